/*
 * Restores the register fragment's sign button after a successful name check by giving it the blue
 * rounded drawable and making it clickable again. It runs as a Runnable posted to the main looper.
 */
package android.support.v4;

final class EnableButtonRunnable implements Runnable {
  final RegisterCallback callback;

  EnableButtonRunnable(final RegisterCallback callback) {
    this.callback = callback;
  }

  public final void run() {
    this.callback.focusListener.fragment.signButton.setBackground(this.callback.focusListener.fragment.getResources().getDrawable(ResourceUtils.getIdentifier(this.callback.focusListener.fragment.activity,"drawable","cx_button_blue_style_radius")));
    this.callback.focusListener.fragment.signButton.setClickable(true);
  }
}
