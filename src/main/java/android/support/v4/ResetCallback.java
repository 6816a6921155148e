/*
 * Receives the password-reset answer and posts a ResetResultRunnable to the UI thread of the input
 * fragment's activity, which is set in that fragment's onCreateView. The runnable reaches the
 * loading dialog and fragment through this object.
 */
package android.support.v4;

import android.os.Bundle;

import com.pelritec.sdk.model.PelriTecResult;

final class ResetCallback extends SdkCallbacks.ResultCallback {
    final ResetClickListener clickListener;
    final LoadingDialog loadingDialog;

    ResetCallback(ResetClickListener resetClickListener, LoadingDialog loadingDialog) {
        clickListener = resetClickListener;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void onResult(final PelriTecResult pelriTecResult, Bundle bundle) {
        clickListener.fragment.activity.runOnUiThread(new ResetResultRunnable(this, pelriTecResult));
    }
}
