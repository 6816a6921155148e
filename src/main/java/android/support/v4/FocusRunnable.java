/*
 * Undoes a failed name check on the main thread. Focus goes back to the name field, and the sign
 * button turns gray and stops taking clicks until EnableButtonRunnable restores it.
 */
package android.support.v4;

final class FocusRunnable implements Runnable {
  final RegisterCallback callback;

  FocusRunnable(final RegisterCallback callback) {
    this.callback = callback;
  }

  public final void run() {
    this.callback.focusListener.fragment.phoneInput.requestFocus();
    this.callback.focusListener.fragment.signButton.setBackgroundColor(this.callback.focusListener.fragment.getResources().getColor(ResourceUtils.getIdentifier(this.callback.focusListener.fragment.activity,"color","cx_text_click_gray_style")));
    this.callback.focusListener.fragment.signButton.setClickable(false);
  }
}
