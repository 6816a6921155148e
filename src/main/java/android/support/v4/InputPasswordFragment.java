/*
 * Dialog for choosing a new password after a forgotten-password check. It inflates its layout by
 * resource name and takes the hint and maximum length from the current user's limits. It then
 * hands the back and finish buttons to listeners. ResetClickListener later reads the two fields
 * and the activity through package-private fields, so onCreateView must have set them before any
 * click.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public final class InputPasswordFragment extends BaseDialogFragment {

    Activity activity;//上下文

    private ImageView backButton;
    EditText pwdInput;
    EditText pwdConfirmInput;
    private Button finishButton;


    /*
     * 获取实例
     */
    static final class InstanceHolder {
        /**
         * One instance serves every showing and is created when getInstance first loads the holder
         * class; its fields are refilled on each onCreateView.
         */
        private static final InputPasswordFragment instance = new InputPasswordFragment();
    }

    public static InputPasswordFragment getInstance() {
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
        View view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "cx_fragment_forget_inputpwd_layout"), container, false);

        //返回
        backButton = (ImageView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_forget_inputpwd_back"));

        pwdInput = (EditText) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_forget_inputpwd_pwd"));
        // Both fields show the typed characters in plain text rather than masking them.
        pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        pwdConfirmInput = (EditText) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_forget_inputpwd_pwd2"));
        pwdConfirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        //完成
        finishButton = (Button) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_forget_inputpwd_finish"));

        pwdInput.setHint(AppConfig.currentUser.getUserLimit().getPwdTip());
        // The length filter caps what can be typed in the first field at the configured maximum;
        // the confirm field gets no such filter.
        pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfig.currentUser.getUserLimit().getPwdLenMax())});

        // 设置监听器
        backButton.setOnClickListener(new BackClickListener(this));
        finishButton.setOnClickListener(new ResetClickListener(this));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both fields are cleared each time the dialog starts, because the same instance is shown
        // again and would otherwise keep earlier text.
        pwdInput.setText("");
        pwdConfirmInput.setText("");
    }
}
