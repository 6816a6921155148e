/*
 * Receives the reply to the user-name check that FocusListener starts. It parses the response text
 * and, on failure, shows the server message. In both cases the view change is posted to the main
 * looper as either FocusRunnable or EnableButtonRunnable.
 */
package android.support.v4;

import android.os.Handler;
import android.os.Looper;

import com.pelritec.sdk.model.PelriTecResult;

final class RegisterCallback extends SdkCallbacks.RequestCallback {
  final FocusListener focusListener;

  RegisterCallback(final FocusListener focusListener) {
    this.focusListener = focusListener;
  }

  public final void onRequest(ValidatedResponse validatedResponse) {
    PelriTecResult result = new ApiResponseParser().parse(validatedResponse.getText()).result;
    Handler handler = new Handler(Looper.getMainLooper());

    if (!result.isOK()) {
      ToastUtil.showToast(this.focusListener.fragment.activity,result.getMsg());
      handler.post(new FocusRunnable(this));
    } else {
      handler.post(new EnableButtonRunnable(this));
    }
  }
}
