/*
 * Tests PelriTecMainActivity, the SDK's login activity. open() runs init and login(), so the
 * activity has its listener, and waits until user limits are loaded. It then builds the activity
 * with Robolectric and waits for the fast-join page. page() returns whichever fragment fills the
 * ly_main_view container, and the tests tap through those pages. Each test checks the login
 * results, whether the activity finishes, and the values stored on the device.
 */
package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.AppConfig;
import android.support.v4.CommonUtils;
import android.support.v4.RegisterFragment;
import android.support.v4.SpStorage;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelritec.sdk.view.activity.PelriTecMainActivity;
import com.pelritec.sdk.view.fragment.user.PelriTecAccountLoginFragment;
import com.pelritec.sdk.view.fragment.user.PelriTecFastJoinFragment;
import com.pelritec.sdk.view.fragment.user.PelriTecWelcomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 25: the SDK's login activity. Nothing in the SDK starts PelriTecMainActivity; the game does, with a plain
 * Intent, after login() has handed the activity its listener (PelriTecMainActivity.callBackListener).
 */
public class MainActivityJobTest extends SdkTestBase {

	@Test
	public void fastJoinShowsTheWelcomePageThenReturnsToTheGame() {
		PelriTecMainActivity main = open();
		click(page(main).getView(), "ly_fast_join_btn");
		waitFor(() -> page(main) instanceof PelriTecWelcomeFragment && !logins.isEmpty());
		assertOk(logins.get(0));
		// A fast join alone does not close the activity; it finishes only after enter is tapped on
		// the welcome page.
		assertFalse("the welcome page stays up", main.isFinishing());
		assertEquals(AppConfig.currentUser.getToken(), SpStorage.getString(main, "token", ""));
		assertTrue(((TextView) view(page(main).getView(), "ly_welcome_text")).getText().toString()
				.contains(AppConfig.currentUser.getUserName()));
		click(page(main).getView(), "ly_welcome_enter");
		assertTrue(main.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageThenTheRightOneLogsIn() throws Exception {
		// The name is "mj" plus up to 8 decimal digits, so each run registers a fresh account.
		String uname = "mj" + (System.nanoTime() % 100000000L);
		registerOnServer("uname=" + uname + "&password=" + CommonUtils.md5("secret12"));
		PelriTecMainActivity main = accountLogin(open());
		type(page(main).getView(), "ly_login_phone", uname);
		type(page(main).getView(), "ly_login_pwd", "wrong123");
		click(page(main).getView(), "ly_account_login_login");
		// The server's own message is shown, and the activity stays open with no login result.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.isFinishing());
		assertTrue(logins.isEmpty());

		type(page(main).getView(), "ly_login_pwd", "secret12");
		click(page(main).getView(), "ly_account_login_login");
		waitFor(() -> main.isFinishing() && !logins.isEmpty());
		assertOk(logins.get(0));
		assertEquals(uname, AppConfig.currentUser.getUserName());
		assertEquals(uname, SpStorage.getString(main, "uname", ""));
	}

	@Test
	public void guestWithHistoryLogsInWithTheChosenAccount() throws Exception {
		// The history file holds "other" and then the device id. Choosing item 1 must make that
		// second line the guest account id.
		String deviceId = "hist" + System.nanoTime();
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : game.getCacheDir();
		File history = new File(dir, "pelritec/" + CommonUtils.md5("cid") + ".txt");
		// mkdirs is needed because the pelritec folder may not exist yet.
		history.getParentFile().mkdirs();
		Files.write(history.toPath(), ("other\n" + deviceId + "\n").getBytes());
		try {
			PelriTecMainActivity main = accountLogin(open());
			click(page(main).getView(), "ly_account_login_guest_login");
			AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(choice).clickOnItem(1);
			waitFor(() -> main.isFinishing() && !logins.isEmpty());
			assertOk(logins.get(0));
			assertEquals(deviceId, PelriTecMainActivity.guestAccountId);
			assertTrue(AppConfig.currentUser.isTrial());
		} finally {
			// The file is deleted so other tests do not see a chooser.
			history.delete();
		}
	}

	@Test
	public void emptyNameAndAPasswordOutsideTheServersLimitShowTheServersTips() {
		// These limits replace the defaults. Name tips come from username.msg and password tips
		// from password.msg, and the password hint is set from the latter.
		server.answer("getUserLimit", "{\"username\":{\"length\":\"6,20\",\"msg\":\"name 6-20\"},"
				+ "\"password\":{\"length\":\"8,20\",\"msg\":\"password 8-20\"}}");
		// Reset so that open() waits for this reply to be loaded, not for limits left over from an
		// earlier test.
		PelriTecMainActivity.userLimitLoaded = false;
		PelriTecMainActivity main = accountLogin(open());
		View screen = page(main).getView();
		int sent = count("/u/login");
		assertEquals("password 8-20", ((TextView) view(screen, "ly_login_pwd")).getHint().toString());
		click(screen, "ly_account_login_login");
		waitToast("name 6-20");
		type(screen, "ly_login_phone", "someone");
		// "secret1" has 7 characters, below the 8 allowed here, so it is refused without a
		// request.
		type(screen, "ly_login_pwd", "secret1");
		click(screen, "ly_account_login_login");
		waitToast("password 8-20");
		assertEquals(sent, count("/u/login"));
	}

	@Test
	public void aStoredTokenLogsInWithItAndFinishes() {
		// The first activity's fast join stores a token. A second activity, started without
		// login(), must log in with exactly one /u/checkLogin and then finish.
		PelriTecMainActivity first = open();
		click(page(first).getView(), "ly_fast_join_btn");
		waitFor(() -> !logins.isEmpty());
		logins.clear();
		int checks = count("/u/checkLogin");
		PelriTecMainActivity main = start();
		waitFor(() -> main.isFinishing() && !logins.isEmpty());
		assertOk(logins.get(0));
		assertEquals(checks + 1, count("/u/checkLogin"));
	}

	@Test
	public void registerFromTheActivityLogsInAndFinishes() {
		PelriTecMainActivity main = open();
		click(page(main).getView(), "ly_fast_join_sign");
		RegisterFragment register = RegisterFragment.getInstance();
		// RegisterFragment is a singleton, so the test waits until it is attached to this activity
		// with its dialog showing before using its view.
		waitFor(() -> register.getActivity() == main && register.getDialog() != null && register.getDialog().isShowing());
		View screen = register.getView();
		type(screen, "cx_regist_phone", "mr" + (System.nanoTime() % 100000000L));
		type(screen, "cx_regist_pwd", "secret12");
		((CheckBox) view(screen, "cx_regist_agreement_check_box")).setChecked(true);
		click(screen, "cx_regist_sign");
		waitFor(() -> main.isFinishing() && !logins.isEmpty());
		assertOk(logins.get(0));
	}

	@Test
	public void backArrowReturnsToTheFastJoinPage() {
		PelriTecMainActivity main = accountLogin(open());
		click(page(main).getView(), "ly_login_back");
		waitFor(() -> page(main) instanceof PelriTecFastJoinFragment);
		assertFalse(main.isFinishing());
	}

	/** login() as the game calls it hands the activity its listener; then the game starts the activity. */
	private PelriTecMainActivity open() {
		assertOk(initSdk());
		SGGameProxy.instance().login(game, null);
		// The test waits here so the activity is built only after the user limits are available.
		waitFor(() -> PelriTecMainActivity.userLimitLoaded);
		PelriTecMainActivity main = start();
		waitFor(() -> page(main) instanceof PelriTecFastJoinFragment);
		return main;
	}

	private PelriTecMainActivity start() {
		// setup() takes the activity through create, start and resume, so its first page can be
		// shown.
		return Robolectric.buildActivity(PelriTecMainActivity.class, new Intent(game, PelriTecMainActivity.class)).setup().get();
	}

	private PelriTecMainActivity accountLogin(PelriTecMainActivity main) {
		click(page(main).getView(), "ly_fast_join_login");
		waitFor(() -> page(main) instanceof PelriTecAccountLoginFragment);
		return main;
	}

	private static Fragment page(PelriTecMainActivity main) {
		// The container id is looked up by name in the activity's package; the fragment in it is
		// the current page.
		return main.getSupportFragmentManager().findFragmentById(
				main.getResources().getIdentifier("ly_main_view", "id", main.getPackageName()));
	}
}
