/*
 * A key listener for the agreement dialog that consumes Back and lets every other key through.
 */
package android.support.v4;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AgreementKeyListener implements DialogInterface.OnKeyListener{
    final AgreementDialogFragment fragment;

    AgreementKeyListener(AgreementDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The key action is not checked, so both the down and up events of Back are consumed.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
