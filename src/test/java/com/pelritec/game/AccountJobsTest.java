/*
 * Robolectric tests that drive the SDK's account screens against `server`, whose answers each test
 * can set. They cover registering from the fast join screen, recovering a forgotten password by
 * SMS code, and changing the password from the user centre. The helpers build on each other:
 * fastJoin sets the isindentify answer and inits the SDK, register and resetPwd go on from there
 * to the screen under test, and loginOnFastJoin checks a new password by logging in. Tests wait on
 * the logins and logouts lists, on shown fragments and on toasts.
 */
package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.AgreementDialogFragment;
import android.support.v4.AppConfig;
import android.support.v4.ApproveFragment;
import android.support.v4.FastJoinFragment;
import android.support.v4.ForgotPasswordFragment;
import android.support.v4.InputPasswordFragment;
import android.support.v4.RegisterFragment;
import android.support.v4.ResetPwdFragment;
import android.support.v4.SpStorage;
import android.support.v4.UserCenterFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;

/** Jobs 5-7: register, forgot password, change password while logged in. */
public class AccountJobsTest extends SdkTestBase {

	/**
	 * Appended to each generated name, so that two names made in the same millisecond still
	 * differ.
	 */
	private static int count;

	@After
	public void leaveTestMode() {
		// Both the server answer and the flag are reset, because AppConfig.isTestMode is static
		// and would otherwise carry into the next test.
		server.answer("isindentify", "{\"indentify\":\"false\"}");
		AppConfig.isTestMode = false;
	}

	private static String newName() {
		// Takes the time modulo 10^8, padded to eight digits, then appends the counter. At
		// 1234567890123 ms with count becoming 3, this gives acc678901233.
		return String.format("acc%08d%d", System.currentTimeMillis() % 100000000L, ++count);
	}

	/** An account made on the stand-in backend directly. */
	private static String account() throws IOException {
		String name = newName();
		registerOnServer("uname=" + name + "&password=x");
		return name;
	}

	/** Init, test mode as isindentify answers, then login() up to FastJoinFragment. */
	private View fastJoin(boolean testMode) {
		// The answer is set before init so that the init which follows sees it; with true, the
		// test waits until init has turned AppConfig.isTestMode on.
		server.answer("isindentify", "{\"indentify\":\"" + testMode + "\"}");
		// Cleared first, so the wait below passes only once init has set the flag, not because an
		// earlier value remained.
		AppConfig.isTestMode = false;
		assertOk(initSdk());
		if (testMode) {
			waitFor(() -> AppConfig.isTestMode);
		}
		SGGameProxy.instance().login(game, null);
		return waitShown(FastJoinFragment.class).getView();
	}

	/** Registers a new account on RegisterFragment (not test mode) and waits for onLogin. */
	private String register() {
		// Uses the path without test mode, so neither the name check nor the ID step comes between
		// signing up and onLogin.
		click(fastJoin(false), "cx_account_login_sign");
		View reg = waitShown(RegisterFragment.class).getView();
		String name = newName();
		type(reg, "cx_regist_phone", name);
		type(reg, "cx_regist_pwd", "secret1");
		((CheckBox) view(reg, "cx_regist_agreement_check_box")).setChecked(true);
		click(reg, "cx_regist_sign");
		waitFor(() -> !logins.isEmpty());
		assertOk(logins.get(0));
		return name;
	}

	/** The user centre's reset password button. */
	private View resetPwd() {
		UserCenterFragment.getInstance().show(game.getFragmentManager(), null);
		click(waitShown(UserCenterFragment.class).getView(), "cx_usercenter_imageView_resetPwd");
		return waitShown(ResetPwdFragment.class).getView();
	}

	private void loginOnFastJoin(String name, String password) {
		View fast = waitShown(FastJoinFragment.class).getView();
		type(fast, "cx_login_phone", name);
		type(fast, "cx_login_pwd", password);
		// Cleared right before the click, so the wait ends on this login and not on one from an
		// earlier registration in the same test.
		logins.clear();
		click(fast, "cx_account_login_login");
		waitFor(() -> !logins.isEmpty());
	}

	@Test
	public void registerShowsTheAgreementAndLogsIn() {
		click(fastJoin(false), "cx_account_login_sign");
		View reg = waitShown(RegisterFragment.class).getView();
		// Opens and closes the agreement dialog, and waits until it is gone so that the later
		// clicks reach the register screen.
		click(reg, "cx_regist_agreement_text");
		click(waitShown(AgreementDialogFragment.class).getView(), "cx_agreement_close");
		waitFor(() -> shown(AgreementDialogFragment.class) == null);
		String name = newName();
		type(reg, "cx_regist_phone", name);
		type(reg, "cx_regist_pwd", "secret1");
		CheckBox agree = view(reg, "cx_regist_agreement_check_box");
		agree.setChecked(false); // the shared screen keeps its check from an earlier showing
		click(reg, "cx_regist_sign");
		// With the box unchecked, signing shows the ly_sign_uncheck_agreement string as a toast,
		// and no login happens.
		waitToast(game.getString(game.getResources().getIdentifier("ly_sign_uncheck_agreement", "string", game.getPackageName())));
		assertTrue(logins.isEmpty());
		agree.setChecked(true);
		click(reg, "cx_regist_sign");
		waitFor(() -> !logins.isEmpty());
		assertOk(logins.get(0));
		waitFor(() -> shown(RegisterFragment.class) == null && shown(FastJoinFragment.class) == null);
	}

	@Test
	public void testModeChecksTheNameAndRegistersWithIdCard() throws IOException {
		// An existing account, used to make the name check fail.
		String taken = account();
		click(fastJoin(true), "cx_account_login_sign");
		View reg = waitShown(RegisterFragment.class).getView();
		type(reg, "cx_regist_phone", taken);
		view(reg, "cx_regist_pwd").requestFocus();
		// Moving focus off the name field runs the availability check; a taken name gives this
		// toast and makes the sign button unclickable.
		waitToast("该账号已被注册");
		waitFor(() -> !view(reg, "cx_regist_sign").isClickable());
		String name = newName();
		type(reg, "cx_regist_phone", name);
		// Focus returns to the name field and then leaves it again, so the check runs for the new
		// name and the button becomes clickable again.
		view(reg, "cx_regist_phone").requestFocus();
		view(reg, "cx_regist_pwd").requestFocus();
		waitFor(() -> view(reg, "cx_regist_sign").isClickable());
		type(reg, "cx_regist_pwd", "secret1");
		((CheckBox) view(reg, "cx_regist_agreement_check_box")).setChecked(true);
		click(reg, "cx_regist_sign");
		View approve = waitShown(ApproveFragment.class).getView();
		type(approve, "cx_approve_inputpwd_cardName", "abc");
		// The ID number stays the same while the Latin name abc is rejected; then a Chinese name
		// passes with that same number.
		type(approve, "cx_approve_inputpwd_cardNum", "110101199003071234");
		click(approve, "cx_approve_button_submit");
		waitToast("真实姓名不合法");
		type(approve, "cx_approve_inputpwd_cardName", "张三");
		click(approve, "cx_approve_button_submit");
		waitFor(() -> !logins.isEmpty());
		assertOk(logins.get(0));
		waitFor(() -> shown(ApproveFragment.class) == null && shown(RegisterFragment.class) == null);
		// In test mode, registration goes through /u/userRegister and leaves the user's identify
		// value at "1" after the ID step.
		assertTrue(server.paths().contains("/u/userRegister"));
		assertEquals("1", AppConfig.currentUser.getIdentify());
	}

	@Test
	public void forgotPasswordResetsByCode() throws IOException {
		String name = account();
		// checkLogin refuses it: FastJoin shows with the stale token still on the user
		SpStorage.putString(game, "token", "expired");
		click(fastJoin(false), "cx_account_login_forgetpwd");
		View forget = waitShown(ForgotPasswordFragment.class).getView();
		type(forget, "cx_forget_pwd_phone", name);
		Button send = view(forget, "cx_obtain_ver_code_btn");
		send.performClick();
		waitFor(() -> "60s后重试".equals(send.getText().toString()));
		assertFalse(send.isEnabled());
		// Advancing the main looper by 58 seconds keeps the button disabled. Three more seconds,
		// 61 in all, pass the 60-second mark, and the button is enabled again with the re-send
		// text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertFalse(send.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(send.isEnabled());
		assertEquals(game.getString(game.getResources().getIdentifier("ly_forget_pwd_re_send", "string", game.getPackageName())), send.getText().toString());
		type(forget, "cx_ver_phone", server.smsCode(name));
		click(forget, "cx_ver_next_step");
		View input = waitShown(InputPasswordFragment.class).getView();
		type(input, "cx_forget_inputpwd_pwd", "newpass1");
		type(input, "cx_forget_inputpwd_pwd2", "newpass1");
		click(input, "cx_forget_inputpwd_finish");
		waitFor(() -> shown(InputPasswordFragment.class) == null && shown(ForgotPasswordFragment.class) == null);
		loginOnFastJoin(name, "newpass1");
		assertOk(logins.get(0));
	}

	@Test
	public void changePasswordLogsOut() {
		String name = register();
		View reset = resetPwd();
		assertEquals(name, ((TextView) view(reset, "cx_resetpwd_old")).getText().toString());
		sendCode(reset, "cx_resetpwd_ver_code_btn");
		type(reset, "cx_resetpwd_ver", server.smsCode(name));
		type(reset, "cx_resetpwd_new", "changed1");
		click(reset, "cx_resetpwd_finish");
		// A successful change ends in a logout callback and closes the user centre.
		waitFor(() -> !logouts.isEmpty());
		assertOk(logouts.get(0));
		assertNull(shown(UserCenterFragment.class));
		// The new password then works on the fast join screen that follows the logout.
		loginOnFastJoin(name, "changed1");
		assertOk(logins.get(0));
	}

	@Test
	public void forgotPasswordRejectsUnknownAccountWrongCodeAndMismatch() throws IOException {
		click(fastJoin(false), "cx_account_login_forgetpwd");
		View forget = waitShown(ForgotPasswordFragment.class).getView();
		Button send = view(forget, "cx_obtain_ver_code_btn");
		type(forget, "cx_forget_pwd_phone", newName());
		send.performClick();
		// An unknown name gives an error toast and leaves the send button enabled, with no
		// countdown.
		waitToast("账号不存在");
		assertTrue(send.isEnabled());
		String name = account();
		type(forget, "cx_forget_pwd_phone", name);
		sendCode(forget, "cx_obtain_ver_code_btn");
		// A wrong code keeps the flow on the forgot-password screen; the real code then opens the
		// password screen.
		type(forget, "cx_ver_phone", "12345");
		click(forget, "cx_ver_next_step");
		waitToast("验证码错误");
		assertNull(shown(InputPasswordFragment.class));
		type(forget, "cx_ver_phone", server.smsCode(name));
		click(forget, "cx_ver_next_step");
		View input = waitShown(InputPasswordFragment.class).getView();
		type(input, "cx_forget_inputpwd_pwd", "newpass1");
		type(input, "cx_forget_inputpwd_pwd2", "newpass2");
		click(input, "cx_forget_inputpwd_finish");
		waitToast("两次密码输入不一致，请检查");
	}

	@Test
	public void codeScreensClosedWhileTheCodeIsSentStillToastIt() {
		String name = register();
		resetPwd();
		// The same close-while-sending step runs here for the user centre's reset screen and below
		// for the forgot-password screen.
		sendCodeAndClose(shown(ResetPwdFragment.class), "cx_resetpwd_ver_code_btn");
		// With the saved token removed, the next login stops at FastJoinFragment instead of
		// reusing the old session.
		SpStorage.remove(game, "token");
		SGGameProxy.instance().login(game, null);
		click(waitShown(FastJoinFragment.class).getView(), "cx_account_login_forgetpwd");
		ForgotPasswordFragment forget = waitShown(ForgotPasswordFragment.class);
		type(forget.getView(), "cx_forget_pwd_phone", name);
		sendCodeAndClose(forget, "cx_obtain_ver_code_btn");
	}

	@Test
	public void changePasswordWithWrongCodeStaysLoggedIn() {
		String name = register();
		View reset = resetPwd();
		sendCode(reset, "cx_resetpwd_ver_code_btn");
		// A wrong code leaves the user logged in: no logout callback arrives, and the reset screen
		// stays shown.
		type(reset, "cx_resetpwd_ver", "12345");
		type(reset, "cx_resetpwd_new", "changed1");
		click(reset, "cx_resetpwd_finish");
		waitToast("验证码错误");
		assertTrue(logouts.isEmpty());
		assertNotNull(shown(ResetPwdFragment.class));
	}
}
