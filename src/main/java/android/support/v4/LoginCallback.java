/*
 * Result handler for the login check started by LoginingFragment, carrying that fragment, its
 * loading dialog and the activity so the answer can close them. On success the token is saved and
 * the fragment closes. On failure the message is shown and the fast-join dialog opens in its
 * place.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;

import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

final class LoginCallback extends SdkCallbacks.ResultCallback {
    final LoginingFragment fragment;
    final LoadingDialog loadingDialog;
    final Activity activity;

    LoginCallback(LoginingFragment loginingFragment, LoadingDialog loadingDialog, Activity activity) {
        fragment = loginingFragment;
        this.loadingDialog = loadingDialog;
        this.activity = activity;
    }

    @Override
    public final void onResult(final PelriTecResult pelriTecResult, Bundle bundle) {
        // The answer comes on the request thread; the dialogs change on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                // Closed before either branch runs, so it never stays up after an answer.
                loadingDialog.dismiss();
                if (pelriTecResult.isOK()) {
                    PelriTecMainActivity.saveTokenAndNotify(activity, pelriTecResult);
                    fragment.dismiss();
                    return;
                }
                ToastUtil.showToast(activity, pelriTecResult.getMsg());
                FastJoinFragment.getInstance().show(activity.getFragmentManager(), null);
                fragment.dismiss();
            }
        });
    }
}
