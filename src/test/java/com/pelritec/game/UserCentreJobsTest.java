/*
 * Walks the user centre flows through the SDK's own screens: binding and unbinding a phone,
 * real-name verification, registering with an ID card, and the centre opened from the welcome
 * popup. Each test calls start(), which initializes the SDK, turns test mode off, enables
 * PopupHelper, hides the floating menu and deletes the login history file. Logins then go through
 * register(), the guest button or login(). Names, phones and uids come from seq, a counter seeded
 * from nanoTime, so accounts differ across runs on the shared server. enterCode types the SMS code
 * the server recorded for a phone.
 */
package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.AppConfig;
import android.support.v4.ApproveFragment;
import android.support.v4.AuthFragment;
import android.support.v4.CommonUtils;
import android.support.v4.DraggableHideView;
import android.support.v4.FastJoinFragment;
import android.support.v4.BindPhoneFragment;
import android.support.v4.VisitorBindPhoneFragment;
import android.support.v4.UnbindPhoneFragment;
import android.support.v4.GuideBindFragment;
import android.support.v4.ResetPwdGuideFragment;
import android.support.v4.VisitorAccountFragment;
import android.support.v4.PopupHelper;
import android.support.v4.RegisterFragment;
import android.support.v4.ServicesFragment;
import android.support.v4.UserCenterFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;

/** Jobs 8-11: bind phone, unbind phone, real-name verification, user centre. */
public class UserCentreJobsTest extends SdkTestBase {

	/**
	 * Accepted by the card checks below, unlike 12345 and 99.
	 */
	private static final String ID_CARD = "110101199003071234";
	/**
	 * Seeded modulo 10^8 and incremented before each use, so names, phones and uids never repeat
	 * within one test.
	 */
	private long seq = System.nanoTime() % 100000000L;

	/** Job 8 (visitor): history pick -> user centre (floating button) -> ResetPwdGuideFragment -> code -> VisitorAccountFragment. */
	@Test
	public void visitorBindsPhoneAndLeavesTheHistory() throws Exception {
		start();
		File history = history();
		SGGameProxy.instance().setUid("game" + (++seq));
		// After setUid, the test waits for the history file to be non-empty; its first line is the
		// entry that must later be gone.
		waitFor(() -> history.exists() && history.length() > 0);
		String entry = Files.readAllLines(history.toPath()).get(0);
		SGGameProxy.instance().login(game, null);
		click(waitShown(FastJoinFragment.class).getView(), "cx_account_button_guest");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The guest button shows an alert listing history entries, and clickOnItem(0) picks the
		// first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> !logins.isEmpty());
		assertOk(logins.get(0));
		View centre = openFromFloatingButton();
		click(centre, "cx_usercenter_imageView_resetPwd");
		click(waitShown(ResetPwdGuideFragment.class).getView(), "cx_guide_bind_img");
		VisitorBindPhoneFragment closed = waitShown(VisitorBindPhoneFragment.class);
		String phone = phone();
		type(closed.getView(), "cx_forget_pwd_phone", phone);
		// The first VisitorBindPhoneFragment is closed right after asking for a code. The flow is
		// then reopened and enterCode requests a code again.
		sendCodeAndClose(closed, "cx_obtain_ver_code_btn");
		click(shown(ResetPwdGuideFragment.class).getView(), "cx_guide_bind_img");
		View bind = waitShown(VisitorBindPhoneFragment.class).getView();
		enterCode(bind, phone);
		// Appending 9 gives a wrong code, which must bring the wrong-code toast before the right
		// one is typed.
		type(bind, "cx_ver_phone", server.smsCode(phone) + "9");
		click(bind, "cx_ver_next_step");
		waitToast("验证码错误");
		type(bind, "cx_ver_phone", server.smsCode(phone));
		click(bind, "cx_ver_next_step");
		View input = waitShown(VisitorAccountFragment.class).getView();
		String name = "vb" + (++seq);
		type(input, "cx_inputpwd_phone", name);
		type(input, "cx_inputpwd_pwd", "abc");
		int binds = count("/u/bindPhone");
		click(input, "cx_inputpwd_finish");
		waitToast("密码为6-20位字符");
		// The 3-character password is refused without a request, so the bindPhone count is
		// unchanged.
		assertEquals(binds, count("/u/bindPhone"));
		type(input, "cx_inputpwd_pwd", "secret1");
		click(input, "cx_inputpwd_finish");
		// Completing the bind logs the visitor out and shows the login screen. The history entry
		// must then be gone, and a login with the new name shows the bound phone.
		waitFor(() -> !logouts.isEmpty() && shown(FastJoinFragment.class) != null);
		assertOk(logouts.get(0));
		assertFalse(history.exists() && Files.readAllLines(history.toPath()).contains(entry));
		login(name, "secret1");
		assertEquals(phone, AppConfig.currentUser.getMobile());
	}

	/** Job 8 (account) and job 9: BindPhoneFragment binds, UnbindPhoneFragment unbinds. */
	@Test
	public void accountBindsThenUnbindsPhone() {
		start();
		String name = register();
		String phone = phone();
		View centre = openFromFloatingButton();
		// For a registered account the visitor mark is INVISIBLE.
		assertEquals(View.INVISIBLE, view(centre, "cx_usercenter_img_visitor").getVisibility());
		click(centre, "cx_usercenter_imageView_bindPhoe");
		View bind = waitShown(BindPhoneFragment.class).getView();
		enterCode(bind, phone);
		click(bind, "cx_ver_next_step");
		// Binding ends with a logout and the login screen, so login() is needed before the phone
		// can be read.
		waitFor(() -> !logouts.isEmpty() && shown(FastJoinFragment.class) != null);
		login(name, "secret1");
		assertEquals(phone, AppConfig.currentUser.getMobile());
		click(openFromFloatingButton(), "cx_usercenter_imageView_bindPhoe");
		View unbind = waitShown(UnbindPhoneFragment.class).getView();
		type(unbind, "cx_forget_pwd_phone", phone());
		click(unbind, "cx_obtain_ver_code_btn");
		// A number other than the bound one is refused with this toast.
		waitToast("手机号与绑定的手机号不一致");
		enterCode(unbind, phone);
		click(unbind, "cx_ver_next_step");
		waitFor(() -> logouts.size() == 2 && shown(FastJoinFragment.class) != null);
		assertOk(logouts.get(1));
		login(name, "secret1");
		// After unbinding, the mobile reads as the empty string.
		assertEquals("", AppConfig.currentUser.getMobile());
	}

	/** Job 10: AuthFragment checks the name and ID card, then setIdentifyCard marks the account verified. */
	@Test
	public void authChecksNameAndCardThenVerifies() {
		start();
		register();
		click(openFromFloatingButton(), "cx_usercenter_imageView_idcard");
		View auth = waitShown(AuthFragment.class).getView();
		int sets = count("/u/setIdentifyCard");
		type(auth, "ly_signin_name", "Zhang");
		type(auth, "ly_signin_id", ID_CARD);
		click(auth, "ly_auth_bind");
		waitToast("真实姓名不合法");
		type(auth, "ly_signin_name", "张三");
		type(auth, "ly_signin_id", "12345");
		click(auth, "ly_auth_bind");
		waitToast("请输入正确格式身份证号");
		// Neither the name Zhang nor the card 12345 was sent: the setIdentifyCard count is
		// unchanged.
		assertEquals(sets, count("/u/setIdentifyCard"));
		type(auth, "ly_signin_id", ID_CARD);
		click(auth, "ly_auth_bind");
		waitToast("提交成功");
		assertEquals("1", AppConfig.currentUser.getIdentify());
		click(shown(UserCenterFragment.class).getView(), "cx_usercenter_imageView_idcard");
		// A second tap on the card button only toasts that the account is already verified.
		waitToast("该账号已实名认证");
	}

	/** Job 10: in test mode the register screen goes to ApproveFragment, which registers with the ID card. */
	@Test
	public void approveRegistersWithIdCard() {
		start();
		// Set after start(), which turns test mode off, so this registration goes on to
		// ApproveFragment.
		AppConfig.isTestMode = true;
		String name = fillRegister();
		View approve = waitShown(ApproveFragment.class).getView();
		type(approve, "cx_approve_inputpwd_cardName", "李四");
		type(approve, "cx_approve_inputpwd_cardNum", "99");
		click(approve, "cx_approve_button_submit");
		waitToast("请输入正确格式身份证号");
		type(approve, "cx_approve_inputpwd_cardNum", ID_CARD);
		click(approve, "cx_approve_button_submit");
		waitFor(() -> !logins.isEmpty());
		assertOk(logins.get(0));
		assertEquals(name, AppConfig.currentUser.getUserName());
		assertEquals("1", AppConfig.currentUser.getIdentify());
	}

	/** Job 11: the welcome popup opens the user centre with the visitor's data; services and logout work. */
	@Test
	public void welcomePopupOpensUserCentre() {
		start();
		// userCenter answers false before any login.
		assertFalse(SGGameProxy.instance().userCenter(game));
		SGGameProxy.instance().login(game, null);
		click(waitShown(FastJoinFragment.class).getView(), "cx_account_button_guest");
		waitFor(() -> !logins.isEmpty());
		assertOk(logins.get(0));
		String uid = "g" + (++seq);
		SGGameProxy.instance().setUid(uid);
		// The welcome popup is the latest PopupWindow after the guest login; start() enables
		// PopupHelper.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(popup, "cx_btn_account_img");
		View centre = waitShown(UserCenterFragment.class).getView();
		String uname = AppConfig.currentUser.getUserName();
		assertEquals(uname, ((TextView) view(centre, "cx_usercenter_textView_userName")).getText().toString());
		assertEquals(uid, ((TextView) view(centre, "cx_usercenter_textView_userID")).getText().toString());
		assertEquals(View.VISIBLE, view(centre, "cx_usercenter_img_visitor").getVisibility());
		assertFalse(((TextView) view(centre, "cx_usercenter_textView_devicesID")).getText().toString().isEmpty());
		click(centre, "cx_usercenter_imageView_idcard");
		// For a visitor, the card button leads to GuideBindFragment. The services and logout
		// buttons are then pressed on the same centre view.
		waitShown(GuideBindFragment.class);
		click(centre, "cx_usercenter_imageView_services");
		waitShown(ServicesFragment.class);
		click(centre, "cx_usercenter_imageView_logout");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !logouts.isEmpty() && shown(FastJoinFragment.class) != null);
		assertOk(logouts.get(0));
		// Once logout is confirmed, the centre no longer shows.
		assertNull(shown(UserCenterFragment.class));
	}

	private void start() {
		assertOk(initSdk());
		// Reset on each start, because approveRegistersWithIdCard sets this static flag to true.
		AppConfig.isTestMode = false;
		PopupHelper.enabled = true;
		SGGameProxy.instance().hideFloatMenu(game);
		history().delete();
	}

	private File history() {
		// Uses external storage when it is mounted and the cache dir otherwise; the file is named
		// by the md5 of "cid".
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : game.getCacheDir();
		return new File(dir, "pelritec/" + CommonUtils.md5("cid") + ".txt");
	}

	private String phone() {
		// 13 plus the counter zero-padded to nine digits gives an 11-digit number; for example,
		// seq 42 gives 13000000042.
		return "13" + String.format("%09d", (++seq) % 1000000000L);
	}

	private String register() {
		String name = fillRegister();
		waitFor(() -> !logins.isEmpty());
		assertOk(logins.get(0));
		return name;
	}

	private String fillRegister() {
		SGGameProxy.instance().login(game, null);
		click(waitShown(FastJoinFragment.class).getView(), "cx_account_login_sign");
		View reg = waitShown(RegisterFragment.class).getView();
		String name = "tb" + (++seq);
		type(reg, "cx_regist_phone", name);
		type(reg, "cx_regist_pwd", "secret1");
		((CheckBox) view(reg, "cx_regist_agreement_check_box")).setChecked(true);
		click(reg, "cx_regist_sign");
		return name;
	}

	private void login(String name, String password) {
		// before lets a second login in one test wait for a new result and check that one, rather
		// than logins.get(0).
		int before = logins.size();
		View fast = waitShown(FastJoinFragment.class).getView();
		type(fast, "cx_login_phone", name);
		type(fast, "cx_login_pwd", password);
		click(fast, "cx_account_login_login");
		waitFor(() -> logins.size() > before);
		assertOk(logins.get(before));
	}

	private View openFromFloatingButton() {
		SGGameProxy.instance().showFloatMenu(game);
		// The floating button is looked up among the views added to the game's window manager, and
		// the last DraggableHideView found is used.
		ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
		View button = null;
		for (View v : windows.getViews()) {
			if (v instanceof DraggableHideView) {
				button = v;
			}
		}
		// DOWN and UP at 10,10 with no movement in between act as a tap that opens the user
		// centre.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		return waitShown(UserCenterFragment.class).getView();
	}

	/** Asks for a code to the phone and types the one the stand-in sent. */
	private void enterCode(View screen, String phone) {
		type(screen, "cx_forget_pwd_phone", phone);
		sendCode(screen, "cx_obtain_ver_code_btn");
		type(screen, "cx_ver_phone", server.smsCode(phone));
	}

}
