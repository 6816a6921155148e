package com.pelritec.sdk.view.fragment.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.O000o000;
import android.support.v4.O00O000o;
import android.support.v4.O00O0o00;
import android.support.v4.O00OoO0o;
import android.support.v4.O00o00;
import android.support.v4.O00o000;
import android.support.v4.O00o0000;
import android.support.v4.O0O00o;
import android.support.v4.O0Oo00;
import android.support.v4.O0Oo000;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class PelriTecAccountLoginFragment extends O0O00o {

    FragmentActivity activity;
    EditText phoneInput;

    EditText pwdInput;

    List<String> savedAccounts;

    public static boolean fromFastJoin = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(O00o0000.O000000o(getActivity(), "layout", "ly_fragment_account_login"), container, false);

        activity = getActivity();

        phoneInput = (EditText) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_login_phone"));
        pwdInput = (EditText) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_login_pwd"));

        TextView tvMsg = (TextView) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_account_Messages"));
        O00OoO0o userInfoView = new O00OoO0o(activity, "wechatMsg");
        userInfoView.O000000o(tvMsg);

        if (!O00o00.O000000o(((PelriTecMainActivity)activity).accountId)) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            phoneInput.setText(((PelriTecMainActivity)activity).accountId);
            pwdInput.setText(((PelriTecMainActivity)activity).accountName);
            ((PelriTecMainActivity)activity).accountId = ((PelriTecMainActivity)activity).accountName = null;
        } else {
            String uname = O00o000.O000000o(activity, "uname", "");
            if (!O00o00.O000000o(uname)) {
                phoneInput.setText(uname);
            }
        }

        phoneClearIcon = (ImageView) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_login_phone_clear"));
        pwdClearIcon = (ImageView) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_login_pwd_clear"));

        loginButton = (Button) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_account_login_login"));
        forgetPwdView = (TextView) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_account_login_forgetpwd"));
        forgetPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        guestLoginButton = (Button) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_account_login_guest_login"));
        signButton = (Button) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_account_login_sign"));

        ImageView backIcon = (ImageView) rootView.findViewById(O00o0000.O000000o(activity, "id", "ly_login_back"));

        if (fromFastJoin) {
            backIcon.setImageResource(O00o0000.O000000o(activity, "drawable", "ly_back_selector"));
            ViewGroup.LayoutParams params = backIcon.getLayoutParams();
            params.height = params.width = O00o00.O00000o0(activity);
            backIcon.setLayoutParams(params);

            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        phoneClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        pwdClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdInput.setText("");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (O00o00.O000000o(phoneInput.getText().toString())) {
                    O0Oo00.O000000o(activity, TextUtils.isEmpty(O00O0o00.O0000Oo.getUserLimit().getUnameTip()) ? "请输入用户名/邮箱" : O00O0o00.O0000Oo.getUserLimit().getUnameTip());
                    return;
                }
                if (O00o00.O000000o(pwdInput.getText().toString())
                        || pwdInput.getText().toString().length() < O00O0o00.O0000Oo.getUserLimit().getPwdLenMin()
                        || pwdInput.getText().toString().length() > O00O0o00.O0000Oo.getUserLimit().getPwdLenMax()) {
                    O0Oo00.O000000o(activity, TextUtils.isEmpty(O00O0o00.O0000Oo.getUserLimit().getPwdTip()) ? "密码长度6到20位" : O00O0o00.O0000Oo.getUserLimit().getPwdTip());
                    return;
                }

                final O0Oo000 dialog = O0Oo000.O000000o(activity);
                dialog.setCancelable(false);
                dialog.show();

                final String account = phoneInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                ((O00O000o.O000000o) null).O000000o().O000000o(account, pwd,
                        new O000o000.O000000o() {
                            @Override
                            public void O000000o(PelriTecResult result, Bundle params) {
                                dialog.dismiss();
                                if (result.isOK()) {
                                    O00o000.O00000Oo(activity, "uname", account);
                                    ((PelriTecMainActivity)activity).onLoginResult(result);
                                } else {
                                    O0Oo00.O000000o(activity, result.getMsg());
                                }
                            }
                        });
            }
        });

        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelriTecMainActivity.clearState();
            }
        });

        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savedAccounts != null && savedAccounts.size() > 0) {
                    final List<String> accountIds = savedAccounts;
                    if (accountIds == null || accountIds.size() == 0) {
                        return;
                    }

                    int length = accountIds.size();

                    CharSequence[] items = new CharSequence[length];

                    for (int i = 1; i <= items.length; i++) {
                        items[i - 1] = "账号" + i;
                    }

                    new AlertDialog.Builder(activity)
                            .setTitle("请选择账号")
                            .setItems(items,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            final String deviceId = accountIds.get(which);

                                            final O0Oo000 dialog1 = O0Oo000.O000000o(activity);
                                            dialog1.setCancelable(false);
                                            dialog1.show();
                                            ((O00O000o.O000000o) null).O000000o().O000000o(deviceId, new O000o000.O000000o() {
                                                @Override
                                                public void O000000o(PelriTecResult result, Bundle params) {
                                                    dialog1.dismiss();
                                                    if (result.isOK()) {
                                                        PelriTecMainActivity.tipMessage = deviceId;
                                                        ((PelriTecMainActivity) activity).onLoginResult(result);
                                                    } else {
                                                        O0Oo00.O000000o(activity, result.getMsg());
                                                    }
                                                }
                                            });
                                        }
                                    }
                            )
                            .create()
                            .show();

                } else {
                    final O0Oo000 dialog = O0Oo000.O000000o(activity);
                    dialog.setCancelable(false);
                    dialog.show();
                    ((O00O000o.O000000o) null).O000000o().O000000o(null, new O000o000.O000000o() {
                        @Override
                        public void O000000o(PelriTecResult result, Bundle params) {
                            dialog.dismiss();
                            if (result.isOK()) {
                                PelriTecMainActivity.tipMessage = null;
                                ((PelriTecMainActivity) activity).onLoginResult(result);
                            } else {
                                O0Oo00.O000000o(activity, result.getMsg());
                            }
                        }
                    });                }
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!O00o00.O000000o(phoneInput.getText().toString())) {
                    PelriTecMainActivity.pageTitle = phoneInput.getText().toString();
                }
                PelriTecMainActivity.resetState();
            }
        });

        phoneInput.setHint(TextUtils.isEmpty(O00O0o00.O0000Oo.getUserLimit().getUnameTip()) ? "请输入用户名/邮箱" : O00O0o00.O0000Oo.getUserLimit().getUnameTip());
        pwdInput.setHint(TextUtils.isEmpty(O00O0o00.O0000Oo.getUserLimit().getPwdTip()) ? "密码长度6到20位" : O00O0o00.O0000Oo.getUserLimit().getPwdTip());

        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(O00O0o00.O0000Oo.getUserLimit().getUnameLenMax())});
        pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(O00O0o00.O0000Oo.getUserLimit().getPwdLenMax())});

        savedAccounts = loadSavedAccounts();
        if (savedAccounts != null && savedAccounts.size() > 0) {
            signButton.setVisibility(View.GONE);
            guestLoginButton.setText("选择账号");
        }

        return rootView;
    }

    // Reads previously used device accounts, one per line, until the first empty line.
    private List<String> loadSavedAccounts() {
        String savePath;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            savePath = Environment.getExternalStorageDirectory().toString();
        }else{
            savePath = activity.getCacheDir().toString();
        }

        String fileName = O00o00.O00000Oo("cid");

        String filePath = savePath + "/pelritec/" + fileName + ".txt";

        File file = new File(filePath);
        List<String> accountIds = null;
        if(file.exists()){
            accountIds = new ArrayList<>();
            try {
                FileReader fr = new FileReader(file);
                BufferedReader reader = new BufferedReader(fr);
                String line;
                while (!TextUtils.isEmpty(line = reader.readLine())) {
                    accountIds.add(line);
                }
                reader.close();
                fr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return accountIds;
    }

    private ImageView pwdClearIcon;
    private ImageView phoneClearIcon;

    private Button loginButton;
    private TextView forgetPwdView;
    private Button guestLoginButton;
    private Button signButton;
}
