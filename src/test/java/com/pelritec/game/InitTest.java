/*
 * Tests SDK initialisation with SdkTestBase's helpers and its server, whose reply for an endpoint
 * can be overridden through server.answer. Overrides for getMsg and platformKey are cleared after
 * each test, so the next test gets the default replies again. Most tests install NO_NOTICE so that
 * no notice dialog is left over to block a later init. Retries are run by later(), which advances
 * the main looper by 3 seconds on each poll of a waitFor condition.
 */
package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.GameSdkProxy;
import android.support.v4.NoticeDialogFragment;
import android.support.v4.SdkManager;

import com.pelritec.game.model.SGResult;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Job 1: init reads the config, asks permissions, fetches the notice and platformKey, answers 1000. */
public class InitTest extends SdkTestBase {

	/**
	 * display "0" marks the notice as not to be shown; the second test asserts that no
	 * NoticeDialogFragment appears with it.
	 */
	private static final String NO_NOTICE = "{\"announcement\":\"A\",\"display\":\"0\",\"supportMsg\":\"\",\"wechatMsg\":\"\","
			+ "\"ext1\":\"\",\"ext2\":\"\",\"ext3\":\"\"}";

	@After
	public void restore() {
		// A null answer drops the override. The retry test also relies on this, at its end, to let
		// the next platformKey try succeed.
		server.answer("getMsg", null);
		server.answer("platformKey", null);
	}

	@Test
	public void initAnswers1000AndShowsTheNotice() {
		assertOk(initSdk());
		assertNotNull(waitShown(NoticeDialogFragment.class));
		// The recorded paths are the failure message, so a missing request shows what was sent
		// instead.
		assertTrue(server.paths().toString(), server.paths().toString().contains("/api/platformKey"));
	}

	@Test
	public void assetPropertiesReachTheStatsAndANoticeNotToDisplayIsNotShown() {
		server.answer("getMsg", NO_NOTICE);
		assertOk(initSdk());
		SharedPreferences prefs = game.getSharedPreferences("userinfo", 0);
		int[] idles = { 0 }; // getMsg's answer is stored, then the notice posted: two more turns run that post
		// ++idles runs only once display is "0", because && short-circuits. The condition
		// therefore passes on the third check after the store at the earliest.
		waitFor(() -> "0".equals(prefs.getString("display", "")) && ++idles[0] > 2);
		assertNull(shown(NoticeDialogFragment.class));
		// adChannelId=1 is only in example/assets/pelritec_10001.properties (SGVar.advertiseId starts "0")
		waitFor(() -> server.logs().toString().contains("func=logActive"));
		for (String log : server.logs()) {
			// Only logActive records are checked, and each of them must carry adChannelId=1.
			assertTrue(log, !log.startsWith("func=logActive") || log.contains("&adChannelId=1&"));
		}
	}

	@Test
	public void platformKeyIsTriedThriceBeforeTheFailureAndALaterSuccessAnswers1000() throws Exception {
		server.answer("getMsg", NO_NOTICE); // the notice is one dialog: a second init could not show it again
		// An errno of 1001 makes every platformKey try fail until the override is cleared.
		server.answer("platformKey", "{\"errno\":1001,\"errmsg\":\"x\",\"data\":{}}");
		// A baseline is taken because requests from earlier tests stay recorded on the shared
		// server.
		int tries = count("/api/platformKey");
		List<SGResult> failed = startSdk();
		waitFor(() -> later() && !failed.isEmpty());
		assertEquals(-990000, failed.get(0).getCode());
		// The first init makes three tries, all failing, before it reports -990000.
		assertEquals(tries + 3, count("/api/platformKey"));
		List<SGResult> results = startSdk();
		// initRetryCount is private and is read by reflection. Once it reads 1, the second init's
		// first try has failed, and clearing the override lets its next try succeed. That gives
		// tries + 3 + 2 = tries + 5 requests in all.
		Field retries = GameSdkProxy.class.getDeclaredField("initRetryCount");
		retries.setAccessible(true);
		waitFor(() -> {
			try {
				return retries.getInt(SGGameProxy.instance()) == 1;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		server.answer("platformKey", null);
		waitFor(() -> later() && !results.isEmpty());
		assertOk(results.get(0));
		assertEquals(tries + 5, count("/api/platformKey"));
	}

	@Test
	public void anAppTargetingApi23InitsWithoutAskingForPermissions() {
		int target = game.getApplicationInfo().targetSdkVersion;
		// The game's ApplicationInfo is shared across tests, so the original target is put back in
		// finally.
		game.getApplicationInfo().targetSdkVersion = 23;
		try {
			assertOk(initSdk());
			assertNotNull(waitShown(NoticeDialogFragment.class));
		} finally {
			game.getApplicationInfo().targetSdkVersion = target;
		}
	}

	@Test
	public void aJsonArrayReplyIsAFailedTry() {
		server.answer("getMsg", NO_NOTICE);
		// A JSON array where an object is expected ends as the same -990000 failure.
		server.answer("platformKey", "[]");
		List<SGResult> failed = startSdk();
		waitFor(() -> later() && !failed.isEmpty());
		assertEquals(-990000, failed.get(0).getCode());
	}

	@Test
	public void aFirstInitWithoutSignKeyAnswersItsFailure() throws Exception {
		server.answer("getMsg", NO_NOTICE);
		// The callback field is declared on SdkManager's superclass. Nulling it resets the
		// singleton to its state before any init, and startSdk is then given null.
		Field callback = SdkManager.class.getSuperclass().getDeclaredField("callback");
		callback.setAccessible(true);
		callback.set(SdkManager.getInstance(), null); // as before the first init
		List<SGResult> results = startSdk(null);
		waitFor(() -> !results.isEmpty());
		assertEquals(-990000, results.get(0).getCode());
	}

	/** Runs what the main thread has due within the next 3 s (the retry delay). */
	private static boolean later() {
		// Always returns true, so it can run inside a waitFor condition before the check joined to
		// it with &&.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return true;
	}
}
