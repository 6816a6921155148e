/*
 * Shows a login dialog with password login, registration, password recovery, a customer-service
 * page, an account-list page and guest (visitor) login. onCreateView reads the saved user name
 * from SpStorage to pick one of two layouts, loads locally stored guest account ids from a text
 * file, and wires each view either to open another singleton dialog fragment or to call ApiClient.
 * Both guest entry points run the same flow: pick a stored id from an AlertDialog, or log in with
 * a null name when none are stored. A successful login passes the result to
 * PelriTecMainActivity.saveTokenAndNotify and dismisses this dialog, and onStart refills the name
 * field each time the dialog starts.
 */
package android.support.v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.SdkCallbacks.ResultCallback;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecMainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class FastJoinFragment extends BaseDialogFragment
{
	/**
	 * The holder is initialised on first access from getInstance, so the single shared instance is
	 * created lazily by class loading.
	 */
	static final class SingletonHolder
	{
		private static final FastJoinFragment instance = new FastJoinFragment();
	}

	/**
	 * Every caller gets the same fragment, so the view fields and accountLocals are replaced by
	 * each onCreateView rather than kept per instance.
	 */
	public static FastJoinFragment getInstance()
	{
		return SingletonHolder.instance;
	}

	private TextView serviceView;
	private TextView accountListView;
	EditText unameInput;
	EditText pwdInput;
	private TextView fastJoinView;//快速登录
	private TextView forgotPwdView;//忘记密码
	private Button loginButton;//登录
	private Button signButton;//注册
	private Button guestButton;//游客
	private TextView messagesView;
	public static boolean loginFlag = false;
	/**
	 * Read only in onCreateView, so a change shows or hides the account-list entry the next time
	 * the view is created.
	 */
	public static boolean showAccountList = false;//是否展示帐号列表
	/**
	 * Trimmed saved user name; empty means no password login has been stored, which selects the
	 * fuller layout and hides fastJoinView.
	 */
	private String unameSaved;
	Activity activity;
	/**
	 * Guest account ids from readAllAccounts; null when the account file does not exist.
	 */
	List<String> accountLocals;

	/**
	 * Builds the account file path, then returns one id per line, or null when the file is absent.
	 */
	private List<String> readAllAccounts()
	{

		String sdCardDir;
		// Uses external storage when it is mounted, otherwise the app cache directory, so the same
		// file name can resolve to two different places.
		boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(mounted)
		{
			sdCardDir = Environment.getExternalStorageDirectory().toString();
		}else{
			sdCardDir = this.activity.getCacheDir().toString();
		}

		List<String> storedAccounts = null;
		String fileKey = "cid";
		// The file name is the md5 of a fixed key plus .txt, inside a pelritec folder.
		File accountFile = new File(sdCardDir + "/pelritec/" + CommonUtils.md5(fileKey) + ".txt");
		// A missing file yields null rather than an empty list; the click handlers check for both.
		if(accountFile.exists()) {
			storedAccounts = new ArrayList();
			try {
				FileReader fr = new FileReader(accountFile);
				BufferedReader br = new BufferedReader(fr);
				String line = null;

				// Stops at end of file (readLine returns null) or at the first blank line, so any
				// ids after a blank line are not read.
				while(!TextUtils.isEmpty(line = br.readLine())) {
					storedAccounts.add(line);
				}
				br.close();
				fr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return storedAccounts;
	}

	@Override
	public final void dismiss()
	{
		super.dismiss();
	}

	@Nullable
	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater,container,savedInstanceState);
        activity = getActivity();
        unameSaved = SpStorage.getString(activity, "uname", "").trim();
		View rootView;
		// With no saved name the fast_join layout is used; with one, the _gone layout is used.
		if (CommonUtils.isEmpty(unameSaved))
		{
			rootView = inflater.inflate(ResourceUtils.getIdentifier(activity, "layout", "cx_fragment_fast_join"), container, false);
		}
		else
		{
			rootView = inflater.inflate(ResourceUtils.getIdentifier(activity, "layout", "cx_fragment_fast_join_gone"), container, false);
		}
		//初始化各View。
		serviceView = (TextView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_images_service"));
		accountListView = (TextView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_images_accountList"));
		unameInput = (EditText) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_login_phone"));
		pwdInput = (EditText) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_login_pwd"));
		fastJoinView = (TextView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_text_fast_join"));
		forgotPwdView = (TextView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_account_login_forgetpwd"));
		signButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_account_login_sign"));
		loginButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_account_login_login"));
		guestButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_account_button_guest"));
		messagesView = (TextView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_text_account_messages"));

        if(showAccountList)
		{
			accountListView.setVisibility(View.VISIBLE);
		}

		// Closes the account-list dialog 200 ms after this view is created if it is still added;
		// the check and dismiss run on the executor's thread.
		ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
		executor.schedule(new Runnable()
		{
			public final void run()
			{
				if(AccountListFragment.getInstance().isAdded())
				AccountListFragment.getInstance().dismiss();
			}
		},200, TimeUnit.MILLISECONDS);
		executor.shutdown(); // the scheduled run still happens; then the thread ends

		if(CommonUtils.isEmpty(unameSaved))
		fastJoinView.setVisibility(View.INVISIBLE);

		accountLocals = readAllAccounts();

		// Passes the wechatMsg key to UserInfoText, which displays into messagesView.
		UserInfoText userInfoText = new UserInfoText(activity, "wechatMsg");
		userInfoText.display(messagesView);

		//跳转客服页面
		serviceView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {

                ServicesFragment.getInstance().show(activity.getFragmentManager(), null);
            }
        });

		//跳转帐号选择页面
		accountListView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				AccountListFragment.getInstance().show(activity.getFragmentManager(), null);
			}
		});

		//快速登录
		fastJoinView.setOnClickListener(new View.OnClickListener()
        {
			public final void onClick(View v)
			{
                // With stored ids the user picks one from a list; with none, a visitor login is
                // sent with a null name.
                if(accountLocals != null && accountLocals.size()>0)
				{
					if(accountLocals != null && accountLocals.size()!=0) {
						int size = accountLocals.size();
						CharSequence[] items = new CharSequence[size];
						int i = 0;
						// Labels are numbered from 1: with three ids the list shows 账号1, 账号2 and
						// 账号3, and tapping the second item gives which = 1, which maps to
						// accountLocals.get(1).
						for (; i < size; ) {
							i++;
							items[i - 1] = "账号" + i + "";
						}
						new AlertDialog.Builder(activity).setTitle("请选择账号").setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								final String uname = accountLocals.get(which);

								final LoadingDialog dialog1 = LoadingDialog.createLoadingDialog(activity);

								// Not cancelable, so the user cannot leave while the request runs;
								// only the callback dismisses it.
								dialog1.setCancelable(false);
								dialog1.show();
								ApiClient.InstanceHolder.getInstance().visitorLogin(uname, new ResultCallback() {
									@Override
									public void onResult(PelriTecResult pelriTecResult, Bundle bundle) {
										dialog1.dismiss();
										if (pelriTecResult.isOK()) {
											// The chosen id is recorded as the guest account
											// before the token is saved and listeners are
											// notified.
											PelriTecMainActivity.guestAccountId = uname;
											PelriTecMainActivity.saveTokenAndNotify(activity, pelriTecResult);
											FastJoinFragment.this.dismiss();
										} else {
											ToastUtil.showToast(activity, pelriTecResult.getMsg());
										}
									}
								});
							}
						}).create().show();
					}
				}else{
					final LoadingDialog dialog = LoadingDialog.createLoadingDialog(activity);
					dialog.setCancelable(false);
					dialog.show();
					// No stored id is used here, so on success guestAccountId is set to null.
					final String uname = null;
					ApiClient.InstanceHolder.getInstance().visitorLogin(uname, new ResultCallback() {
						@Override
						public void onResult(PelriTecResult pelriTecResult, Bundle bundle) {
							dialog.dismiss();
							if (pelriTecResult.isOK()) {
								PelriTecMainActivity.guestAccountId = uname;
								PelriTecMainActivity.saveTokenAndNotify(activity, pelriTecResult);
								FastJoinFragment.this.dismiss();
							} else {
								ToastUtil.showToast(activity, pelriTecResult.getMsg());
							}
						}
					});
				}
            }
        });

		//游客登录
		guestButton.setOnClickListener(new View.OnClickListener()
		{
			// Runs the same flow as the fast-join handler: pick a stored id, or send a visitor
			// login with a null name.
			public final void onClick(View v)
			{
				if(accountLocals != null && accountLocals.size()>0)
				{
					if(accountLocals != null && accountLocals.size()!=0) {
						int size = accountLocals.size();
						CharSequence[] items = new CharSequence[size];
						int i = 0;
						for (; i < size; ) {
							i++;
							items[i - 1] = "账号" + i + "";
						}
						new AlertDialog.Builder(activity).setTitle("请选择账号").setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								final String uname = accountLocals.get(which);

								final LoadingDialog dialog1 = LoadingDialog.createLoadingDialog(activity);

								dialog1.setCancelable(false);
								dialog1.show();
								ApiClient.InstanceHolder.getInstance().visitorLogin(uname, new ResultCallback() {
									@Override
									public void onResult(PelriTecResult pelriTecResult, Bundle bundle) {
										dialog1.dismiss();
										if (pelriTecResult.isOK()) {
											PelriTecMainActivity.guestAccountId = uname;
											PelriTecMainActivity.saveTokenAndNotify(activity, pelriTecResult);
											FastJoinFragment.this.dismiss();
										} else {
											ToastUtil.showToast(activity, pelriTecResult.getMsg());
										}
									}
								});
							}
						}).create().show();
					}
				}else{
					final LoadingDialog dialog = LoadingDialog.createLoadingDialog(activity);
					dialog.setCancelable(false);
					dialog.show();
					final String uname = null;
					ApiClient.InstanceHolder.getInstance().visitorLogin(uname, new ResultCallback() {
						@Override
						public void onResult(PelriTecResult pelriTecResult, Bundle bundle) {
							dialog.dismiss();
							if (pelriTecResult.isOK()) {
								PelriTecMainActivity.guestAccountId = uname;
								PelriTecMainActivity.saveTokenAndNotify(activity, pelriTecResult);
								FastJoinFragment.this.dismiss();
							} else {
								ToastUtil.showToast(activity, pelriTecResult.getMsg());
							}
						}
					});
				}
			}
		});

		//跳转找回密码页面
		forgotPwdView.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View v)
			{
				// Only a non-empty typed name is copied into prefillAccount; an empty field leaves
				// the previous value there.
				if(!CommonUtils.isEmpty(unameInput.getText().toString()))
				PelriTecMainActivity.prefillAccount = unameInput.getText().toString();
				ForgotPasswordFragment.getInstance().show(activity.getFragmentManager(), null);
			}
		});

		//跳转注册页面
		signButton.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View v)
			{
				// As in the forgot-password handler, a non-empty typed name is handed to the next
				// screen through prefillAccount.
				if(!CommonUtils.isEmpty(unameInput.getText().toString()))
				PelriTecMainActivity.prefillAccount = unameInput.getText().toString();
				RegisterFragment.getInstance().show(activity.getFragmentManager(), null);
			}
		});

		//登录
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View v)
			{
				final String uname = unameInput.getText().toString().trim();
				final String pwd = pwdInput.getText().toString().trim();
				// Length bounds come from AppConfig.currentUser limits and are inclusive; the name
				// is checked before the password, so at most one toast appears per tap.
				if (CommonUtils.isEmpty(uname)
						|| uname.length() < AppConfig.currentUser.getUserLimit().getUnameLenMin()
						|| uname.length() > AppConfig.currentUser.getUserLimit().getUnameLenMax())
				{
					ToastUtil.showToast(activity, "请输入16—20位用户名");
					unameInput.requestFocus();
				}
				else if (CommonUtils.isEmpty(pwd)
						|| pwd.length() < AppConfig.currentUser.getUserLimit().getPwdLenMin()
						|| pwd.length() > AppConfig.currentUser.getUserLimit().getPwdLenMax())
				{
					ToastUtil.showToast(activity, "请输入16—20位密码");
					pwdInput.requestFocus();
				}
				else
				{
					//登录
					final LoadingDialog dialog = new LoadingDialog(activity);
					dialog.setCancelable(false);
					dialog.show();
					// Sends the trimmed name and password; the loading dialog stays up until the
					// callback runs.
					ApiClient.InstanceHolder.getInstance().loginWithPassword(uname, pwd, new ResultCallback()
					{
						@Override
						public void onResult(PelriTecResult result, Bundle args)
						{
							dialog.dismiss();
							if (result.isOK())
							{
                                // Saving the name makes the next onCreateView pick the
                                // returning-user layout and makes onStart prefill it.
                                SpStorage.putString(activity, "uname", uname);
                                PelriTecMainActivity.saveTokenAndNotify(activity, result);
								FastJoinFragment.this.dismiss();
							}
							else
							{
								ToastUtil.showToast(activity, result.getMsg());
							}
						}
					});
				}
			}
		});

		//点击返回键监听
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			// Returning true consumes every back-key event, both down and up, so back cannot close
			// this dialog.
			public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		return rootView;

	}

	/**
	 * Runs after onCreateView, so the input fields already exist; the name is prefilled from
	 * unameSaved and focus moves to the password.
	 */
	@Override
	public final void onStart()
	{
		super.onStart();
		if(!CommonUtils.isEmpty(unameSaved))
		{
			unameInput.setText(unameSaved);
			pwdInput.requestFocus();
		}
		// The password field is cleared on every start, whether or not a name was prefilled.
		pwdInput.setText("");
	}

}
