/*
 * Consumes the back key for the prohibit dialog by returning true on both its down and up events;
 * other keys return false and go on.
 */
package android.support.v4;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProhibitKeyListener implements DialogInterface.OnKeyListener {
    final ProhibitFragment fragment;

    ProhibitKeyListener(ProhibitFragment prohibitFragment) {
        fragment = prohibitFragment;
    }

    // 屏蔽返回键
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
