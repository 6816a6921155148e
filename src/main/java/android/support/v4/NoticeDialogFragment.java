/*
 * Shows a modal notice whose text comes from newInstance and whose only exit is the agree button.
 * newInstance stores the text in a static field and returns the shared singleton. The text must
 * therefore be set before the view is created, and the latest call decides what every later
 * display shows. The key listener swallows Back so the notice cannot be skipped.
 */
package android.support.v4;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public final class NoticeDialogFragment extends BaseDialogFragment {

    /**
     * Static and shared by the single instance; read only when the view is created.
     */
    private static String message;
    private Activity activity;
    private TextView messageView;
    private Button agreeButton;

    static final class Holder {
        private static final NoticeDialogFragment INSTANCE = new NoticeDialogFragment();
    }

    public static NoticeDialogFragment newInstance(String txt) {
        NoticeDialogFragment.message = txt;
        return Holder.INSTANCE;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // Inflated without a parent, so the inflater does not apply the root's XML layout
        // parameters.
        View v = inflater.inflate(ResourceUtils.getIdentifier(activity, "layout", "cx_dialog_notice_layout"), null);
        messageView = (TextView) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_dialog_notice_msg"));
        messageView.setText(message);
        agreeButton = (Button) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_dialog_notice_agree"));
        // Returning true for KEYCODE_BACK consumes both the down and up events, so Back neither
        // closes the dialog nor reaches the activity. Other keys return false and are handled
        // normally.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

}
