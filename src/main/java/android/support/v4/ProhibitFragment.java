/*
 * Dialog showing the "prohibit" text, which the user can leave through the agree button.
 * UserInfoText fills the body, and the dialog's key listener swallows the back key. The agree
 * listener dismisses the dialog. One instance is shared through the holder class.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public final class ProhibitFragment extends BaseDialogFragment {

    public static boolean isProhibited = false;
    private Button agreeButton;
    private Activity activity;

    static final class InstanceHolder {
        /**
         * Created once when getInstance first touches the holder; later calls return the same
         * dialog.
         */
        private static final ProhibitFragment instance = new ProhibitFragment();
    }

    public static ProhibitFragment getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        View view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(),"layout","ly_fragment_prohibit"), container, false);
        TextView textView = (TextView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_prohibit_body"));
        // UserInfoText fills the body text with the "prohibit" content.
        new UserInfoText(activity, "prohibit").display(textView);
        // 关闭
        agreeButton = (Button) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_prohibit_agree"));
        // Set on the dialog itself, so the back key is caught before the dialog's own handling
        // would close it.
        getDialog().setOnKeyListener(new ProhibitKeyListener(this));
        //同意 按钮 关闭页面
        agreeButton.setOnClickListener(new ProhibitAgreeListener(this));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
