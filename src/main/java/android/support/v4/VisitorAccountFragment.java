/*
 * Lets a user who has just verified a phone in VisitorBindPhoneFragment choose an account name and
 * password, then applies them through ApiClient.resetPassword. The finish button checks both
 * fields against AppConfig.currentUser's user limits, shows a LoadingDialog and sends the request
 * with the SMS code stored in PelriTecMainActivity. The result callback first prunes
 * guestAccountId from a history file on storage. Then, on the UI thread, it updates the current
 * user, stores the name, logs out, opens FastJoinFragment and closes both dialogs. One shared
 * instance is handed out by getInstance, and its inputs are cleared in onStart.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The views and the activity are reassigned on every onCreateView, so the listeners always act on
 * the views of the current showing.
 */
public final class VisitorAccountFragment extends BaseDialogFragment {
    private ImageView backButton;

    EditText phoneInput;
    EditText pwdInput;
    Activity activity;
    private Button finishButton;

    // Holder.
    static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded by getInstance; class initialization runs
         * once, so every getInstance call returns this same object.
         */
        private static final VisitorAccountFragment instance
                = new VisitorAccountFragment();
    }

    /**
     * Static inner class to return instance.
     *
     * @return Single VisitorAccountFragment instance.
     */
    public static VisitorAccountFragment getInstance() {
        return VisitorAccountFragment.InstanceHolder.instance;
    }

    /**
     * Adds nothing to BaseDialogFragment's dismiss; it is called from the back button and after a
     * successful reset.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so the listeners and the network callback can reach the hosting activity for
        // toasts, resources, storage paths and runOnUiThread.
        activity = getActivity();
        // The layout and every view id are looked up by name through ResourceUtils at run time
        // instead of through generated R constants.
        View v = inflater.inflate(ResourceUtils.getIdentifier(getActivity(),
                "layout", "cx_fragment_inputpwd_layout"), container, false);
        backButton = (ImageView) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_inputpwd_back"));
        phoneInput = (EditText) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_inputpwd_phone"));
        pwdInput = (EditText) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_inputpwd_pwd"));
        finishButton = (Button) v.findViewById(ResourceUtils.getIdentifier(activity,
                "id", "cx_inputpwd_finish"));

        // Hints come from the current user's limit tips, with a built-in text used only when a tip
        // is empty; the click handler toasts the same tips with no such fallback.
        phoneInput.setHint(TextUtils.isEmpty(AppConfig.currentUser.getUserLimit().getUnameTip())
                ? "请输入用户名/邮箱" : AppConfig.currentUser.getUserLimit().getUnameTip());
        pwdInput.setHint(TextUtils.isEmpty(AppConfig.currentUser.getUserLimit().getPwdTip())
                ? "请输入6到20位密码" : AppConfig.currentUser.getUserLimit().getPwdTip());
        // LengthFilter stops typing or pasting beyond the configured maximum lengths, which are
        // read once here when the view is built.
        phoneInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(AppConfig.currentUser.getUserLimit().getUnameLenMax())
        });
        pwdInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(AppConfig.currentUser.getUserLimit().getPwdLenMax())
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitorAccountFragment.this.dismiss();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed entry is the account name: it is sent to resetPassword and, on
                // success, saved as the user name and under the "uname" key.
                final String account = phoneInput.getText().toString().trim();
                if (CommonUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    ToastUtil.showToast(activity, AppConfig.currentUser.getUserLimit().getUnameTip());
                } else if (!(pwdInput.getText().toString().trim().length()
                        >= AppConfig.currentUser.getUserLimit().getPwdLenMin()
                        && pwdInput.getText().toString().trim().length()
                        <= AppConfig.currentUser.getUserLimit().getPwdLenMax())) {
                    // Reached when the trimmed password length lies outside the inclusive range
                    // from getPwdLenMin to getPwdLenMax; with limits of 6 and 20, "abc" (length 3)
                    // lands here and "abcdef" (length 6) passes on.
                    ToastUtil.showToast(activity, AppConfig.currentUser.getUserLimit().getPwdTip());
                } else {
                    // A new loading dialog is made for each request and is dismissed in the UI
                    // runnable whatever the result.
                    final LoadingDialog loadingDialog = LoadingDialog.createLoadingDialog(activity);
                    loadingDialog.show();
                    // verifiedSmsCode holds the code verified in VisitorBindPhoneFragment. The password sent
                    // is the trimmed text.
                    ApiClient.InstanceHolder.getInstance().resetPassword(null, account, PelriTecMainActivity.verifiedSmsCode,
                            pwdInput.getText().toString().trim(), new SdkCallbacks.ResultCallback() {
                                // The same result drives both the history update here and the
                                // success or failure branch in the runnable posted below.
                                @Override
                                public void onResult(final PelriTecResult result, Bundle extraData) {
                                    // This history bookkeeping runs in the callback itself, before
                                    // anything is posted to the UI thread. It runs only on success
                                    // and only while a guestAccountId is pending.
                                    if (result.isOK() && !TextUtils.isEmpty(PelriTecMainActivity.guestAccountId)) {
                                        String dirPath;
                                        // The history file lives under external storage when it is
                                        // mounted, otherwise under the app cache dir, at that dir
                                        // plus /pelritec/ plus the MD5 of "cid" plus .txt.
                                        if (Environment.getExternalStorageState().equals(
                                                Environment.MEDIA_MOUNTED)) {
                                            dirPath = Environment.getExternalStorageDirectory().toString();
                                        } else {
                                            dirPath = activity.getCacheDir().toString();
                                        }
                                        File messageHistoryFile = new File(dirPath + "/pelritec/"
                                                + CommonUtils.md5("cid") + ".txt");
                                        // When the file is absent nothing is changed and
                                        // guestAccountId stays set.
                                        if (messageHistoryFile.exists()) {
                                            List<String> tipMessageList = new ArrayList<>();
                                            try {
                                                FileReader fr = new FileReader(messageHistoryFile);
                                                BufferedReader br = new BufferedReader(fr);
                                                String s;
                                                // Lines are collected until end of file or the first
                                                // empty line, whichever comes first.
                                                while (!TextUtils.isEmpty(s = br.readLine())) {
                                                    tipMessageList.add(s);
                                                }
                                                br.close();
                                                fr.close();
                                            } catch (Exception e) {
                                                // A read error is only printed; the lines collected
                                                // before it are still used.
                                                e.printStackTrace();
                                            }
                                            if (tipMessageList.size() > 0
                                                    && tipMessageList.contains(PelriTecMainActivity.guestAccountId)) {
                                                // remove(Object) drops only the first matching line;
                                                // for [a, b, a] and id a the list becomes [b, a].
                                                tipMessageList.remove(PelriTecMainActivity.guestAccountId);
                                                if (0 == tipMessageList.size()) {
                                                    // When the removed id was the only entry, the file
                                                    // is deleted instead of being left empty.
                                                    messageHistoryFile.delete();
                                                } else {
                                                    try {
                                                        // FileWriter without append truncates the file, so
                                                        // it is rewritten with the remaining entries, one
                                                        // per line.
                                                        FileWriter fileWriter = new FileWriter(messageHistoryFile);
                                                        BufferedWriter bw = new BufferedWriter(fileWriter);
                                                        for (String message : tipMessageList) {
                                                            bw.write(message);
                                                            bw.newLine();
                                                        }
                                                        bw.close();
                                                        fileWriter.close();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // Cleared only when the id was found and removed; if
                                                // the file lacked it, guestAccountId keeps its
                                                // value.
                                                PelriTecMainActivity.guestAccountId = "";
                                            }
                                        }
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.dismiss();
                                            if (result.isOK()) {
                                                // verifiedPhone holds the phone number set by
                                                // VisitorBindPhoneFragment after the code was verified.
                                                AppConfig.currentUser.setMobile(PelriTecMainActivity.verifiedPhone);
                                                // On success the user's mobile becomes the verified
                                                // phone, the trial value is set to 0, and the
                                                // account name is stored both in SpStorage and on
                                                // the user.
                                                AppConfig.currentUser.setIsTrial(0);
                                                SpStorage.putString(activity, "uname", account);
                                                AppConfig.currentUser.setUserName(account);
                                                ToastUtil.showToast(activity, getString(
                                                        ResourceUtils.getIdentifier(activity,
                                                                "string",
                                                                "ly_user_center_bind_phone_success")));
                                                // Logout runs before FastJoinFragment is shown; the
                                                // bind-phone dialog is dismissed only if it is still
                                                // added, and this dialog closes last.
                                                SdkManager.getInstance().logout(activity);
                                                FastJoinFragment.getInstance().show(activity.getFragmentManager(), null);
                                                if (VisitorBindPhoneFragment.getInstance().isAdded()) {
                                                    VisitorBindPhoneFragment.getInstance().dismiss();
                                                }
                                                VisitorAccountFragment.this.dismiss();
                                            } else {
                                                // On failure the server message is shown and the
                                                // dialog stays open with its inputs for another try.
                                                ToastUtil.showToast(activity, result.getMsg());
                                            }
                                        }
                                    });
                                }
                            }
                    );
                }
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both fields are emptied on every start, including when the activity returns to the
        // foreground, so typed text does not carry over.
        phoneInput.setText("");
        pwdInput.setText("");
    }
}
