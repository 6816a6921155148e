/*
 * Tests login and account jobs through SGGameProxy and the fast-join screen: registered-account
 * login, guest login with a history chooser, stored-token login, logout and account change, and
 * setUid's history file. Before each test, freshState enables popups, deletes the history file and
 * runs a successful init. Outcomes are checked in SpStorage, AppConfig.currentUser, the logins and
 * logouts result lists, toasts and the request counts of the shared server.
 */
package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.AppConfig;
import android.support.v4.CommonUtils;
import android.support.v4.FastJoinFragment;
import android.support.v4.LoginingFragment;
import android.support.v4.PopupHelper;
import android.support.v4.SpStorage;
import android.support.v4.StatReporter;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** Jobs 2, 3, 4, 13, 14: password, guest and token login, logout, the game's uid and name. */
public class LoginJobsTest extends SdkTestBase {

	private final SGGameProxy sdk = SGGameProxy.instance();

	@Before
	public void freshState() {
		// Popups are enabled because the password test asserts that a welcome popup is showing.
		PopupHelper.enabled = true;
		// Deleting the file makes lines() start empty, which the setUid tests count on.
		history().delete();
		assertOk(initSdk());
	}

	@Test
	public void passwordLoginSavesUserAndTokenAndGreets() {
		String name = unique("pw");
		register(name, "secret1");
		FastJoinFragment screen = openFastJoin();
		type(screen.getView(), "cx_login_phone", name);
		type(screen.getView(), "cx_login_pwd", "secret1");
		click(screen.getView(), "cx_account_login_login");
		waitFor(this::loggedIn);
		assertOk(logins.get(0));
		String token = AppConfig.currentUser.getToken();
		assertEquals(name, AppConfig.currentUser.getUserName());
		assertEquals(token, SpStorage.getString(game, "token", ""));
		assertEquals(name, SpStorage.getString(game, "uname", ""));
		// The login result's message must include the token that was issued.
		assertTrue(logins.get(0).getMsg(), logins.get(0).getMsg().contains(token));
		PopupWindow welcome = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(welcome != null && welcome.isShowing());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreShownOnTheLoginScreen() {
		String name = unique("pw");
		register(name, "secret1");
		FastJoinFragment screen = openFastJoin();
		// Counted before the invalid inputs; the later assert proves that neither of them sent a
		// login request.
		long sent = count("/u/login");
		type(screen.getView(), "cx_login_phone", "");
		click(screen.getView(), "cx_account_login_login");
		// An empty name is rejected on the device with this toast.
		waitToast("请输入16—20位用户名");
		type(screen.getView(), "cx_login_phone", name);
		// A three-character password is rejected on the device with this toast.
		type(screen.getView(), "cx_login_pwd", "abc");
		click(screen.getView(), "cx_account_login_login");
		waitToast("请输入16—20位密码");
		assertEquals(sent, count("/u/login"));
		// This password does reach the server. The server's toast appears, but no login result,
		// token or closed screen follows.
		type(screen.getView(), "cx_login_pwd", "secret2");
		click(screen.getView(), "cx_account_login_login");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(logins.isEmpty());
		assertNotNull(shown(FastJoinFragment.class));
		assertEquals("", SpStorage.getString(game, "token", ""));
	}

	@Test
	public void fastJoinTakesTheHistoryChoice() {
		// One setUid call writes the single history entry that the fast-join chooser offers as
		// item 0. Picking it logs in as a trial user through /u/visitor.
		sdk.setUid(unique("g"));
		waitFor(() -> lines().size() == 1);
		click(openFastJoin().getView(), "cx_text_fast_join");
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(chooser).clickOnItem(0);
		waitFor(this::loggedIn);
		assertOk(logins.get(0));
		assertTrue(AppConfig.currentUser.isTrial());
		assertTrue(server.paths().contains("/u/visitor"));
	}

	@Test
	public void storedTokenLogsInAndABadOneFallsBackToFastJoin() {
		guestLogin();
		String token = SpStorage.getString(game, "token", "");
		// Cleared so that the token login's result becomes logins.get(0).
		logins.clear();
		sdk.login(game, null);
		waitFor(this::loggedIn);
		assertOk(logins.get(0));
		assertEquals(token, AppConfig.currentUser.getToken());
		assertTrue(server.paths().contains("/u/checkLogin"));

		logins.clear();
		// A token the server rejects leads back to the fast-join screen with a toast, and no login
		// result is reported.
		SpStorage.putString(game, "token", "expired");
		sdk.login(game, null);
		waitFor(() -> shown(FastJoinFragment.class) != null && shown(LoginingFragment.class) == null
				&& "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(logins.isEmpty());
	}

	@Test
	public void logoutAndChangeAccountEndTheSession() {
		guestLogin();
		sdk.logout(game, null);
		waitFor(() -> !logouts.isEmpty());
		assertOk(logouts.get(0));
		// Logout clears the token both in storage and on the current user.
		assertEquals("", SpStorage.getString(game, "token", ""));
		assertEquals("", AppConfig.currentUser.getToken());
		assertTrue(server.paths().contains("/u/logout"));

		guestLogin();
		logouts.clear();
		// Baselines for the account change: it must report a logout, send exactly one more
		// /u/logout and make at least one more /u/checkLogin.
		long sent = count("/u/logout"), relogins = count("/u/checkLogin");
		sdk.changeAccount(game, null);
		waitFor(() -> !logouts.isEmpty() && count("/u/checkLogin") > relogins && shown(LoginingFragment.class) == null);
		assertOk(logouts.get(0));
		assertEquals(sent + 1, count("/u/logout"));
	}

	@Test
	public void setUidAppendsThePidAndTheStatsCarryTheGamesUser() {
		String uid = unique("u");
		sdk.setUid(uid);
		waitFor(() -> lines().size() == 1);
		sdk.setUid(unique("v"));
		waitFor(() -> lines().size() == 2);
		// The second setUid, with a different uid, adds a second line of 32 lowercase hex
		// characters that differs from the first.
		assertTrue(lines().toString(), lines().get(1).matches("[0-9a-f]{32}") && !lines().get(1).equals(lines().get(0)));
		// The last uid, name and role id set are the ones added to the common stat parameters.
		sdk.setUid(uid);
		sdk.setUName("hero");
		sdk.setUserRoleId("r1");
		LinkedHashMap<String, Object> record = new LinkedHashMap<>();
		StatReporter.addCommonParams(game, record);
		assertEquals(uid, record.get("uid"));
		assertEquals("hero", record.get("uname"));
		assertEquals("r1", record.get("roleId"));
	}

	private FastJoinFragment openFastJoin() {
		sdk.login(game, null);
		return waitShown(FastJoinFragment.class);
	}

	private void guestLogin() {
		logins.clear();
		click(openFastJoin().getView(), "cx_account_button_guest");
		waitFor(this::loggedIn);
		assertOk(logins.get(0));
	}

	private boolean loggedIn() {
		// Logged in means a result was reported and both login screens are closed.
		return !logins.isEmpty() && shown(FastJoinFragment.class) == null && shown(LoginingFragment.class) == null;
	}

	private static String unique(String prefix) {
		// nanoTime modulo 10^11 written in base 36 gives up to 8 characters, so names differ
		// between calls, with "pw" + 8 chars as the longest pw case.
		return prefix + Long.toString(System.nanoTime() % 100000000000L, 36);
	}

	private File history() {
		// Uses external storage when it is mounted, otherwise the app's cache directory, and names
		// the file from the md5 of "cid".
		String dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? Environment.getExternalStorageDirectory().toString() : RuntimeEnvironment.getApplication().getCacheDir().toString();
		return new File(dir + "/pelritec/" + CommonUtils.md5("cid") + ".txt");
	}

	private List<String> lines() {
		try {
			// A missing file reads as no lines, and any read error fails the test.
			return history().exists() ? Files.readAllLines(history().toPath()) : Collections.<String>emptyList();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** An account on the stand-in backend, made as its register endpoint makes one. */
	private static void register(String name, String password) {
		try {
			// The password is sent as its md5 hash, not as plain text.
			registerOnServer("uname=" + name + "&password=" + CommonUtils.md5(password));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

}
