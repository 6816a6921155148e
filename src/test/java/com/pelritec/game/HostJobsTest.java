/*
 * Robolectric tests that drive the SDK through SGGameProxy as a host game would: a guest login,
 * the floating button in the window manager, the server's prohibit notice, exit, lifecycle
 * forwarding, and application start-up. The helpers build on SdkTestBase's game activity,
 * request-recording server, result lists (logins), waitFor polling and fragment lookups (shown,
 * waitShown, click). The @Config shadow replaces MdidSdkHelper for every test in the class, so the
 * application's OAID listener gets a fixed value without a device service.
 */
package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.ApkDownloadReceiver;
import android.support.v4.DraggableHideView;
import android.support.v4.FastJoinFragment;
import android.support.v4.OaidApplication;
import android.support.v4.ProhibitFragment;
import android.support.v4.UserCenterFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 12 (floating button), 20 (prohibit notice), 21 (exit), 22 (lifecycle), 24 (application start). */
@Config(shadows = HostJobsTest.ShadowMdidSdkHelper.class)
public class HostJobsTest extends SdkTestBase {

	/**
	 * One SDK singleton serves every test, so state left by one test (login, floating button) is
	 * seen by the next unless it is undone.
	 */
	private final SGGameProxy sdk = SGGameProxy.instance();

	/**
	 * Login may report a result at once, or it may show the fast-join screen. In that case the
	 * guest button is tapped, and the first entry of an account-history chooser is picked if one
	 * appears. Either way it waits for a result and asserts it succeeded.
	 */
	private void loginAsGuest() {
		sdk.login(game, null);
		waitFor(() -> !logins.isEmpty() || shown(FastJoinFragment.class) != null);
		if (logins.isEmpty()) {
			click(shown(FastJoinFragment.class).getView(), "cx_account_button_guest");
			AlertDialog history = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (history != null && history.isShowing()) {
				shadowOf(history).clickOnItem(0);
			}
			waitFor(() -> !logins.isEmpty());
		}
		assertOk(logins.get(0));
	}

	/** The one floating button in a window, or null; fails on two. */
	private static DraggableHideView floatButton() {
		// Every view registered with WindowManagerGlobal is scanned, so the button is found
		// whichever window added it.
		Object[] buttons = WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v instanceof DraggableHideView).toArray();
		assertTrue("one button at most", buttons.length < 2);
		return buttons.length == 0 ? null : (DraggableHideView) buttons[0];
	}

	private static void touch(View view, int action, float x, float y) {
		// downTime, eventTime and metaState are all 0, and x and y are relative to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private int drawable(String name) {
		// Resolves a drawable id by name in the game's package. An unknown name gives 0, which
		// would fail the image comparisons.
		return game.getResources().getIdentifier(name, "drawable", game.getPackageName());
	}

	@Test
	public void floatingButtonIsAddedDragsHidesOpensUserCentreAndGoes() {
		assertOk(initSdk());
		loginAsGuest();
		// Hiding before any show, then showing twice, checks that a repeated show still leaves
		// exactly one button (floatButton asserts at most one).
		sdk.hideFloatMenu(game);
		sdk.showFloatMenu(game);
		sdk.showFloatMenu(game);
		DraggableHideView button = floatButton();
		assertNotNull("button added", button);
		// The hidden image is set later, not during the show call, so it is polled for rather than
		// asserted.
		waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == drawable("cx_user_center_hide"));
		// A touch-down switches the button straight back to the normal image.
		touch(button, MotionEvent.ACTION_DOWN, 10, 100);
		assertEquals(drawable("cx_user_center_nomal"), shadowOf(button.getDrawable()).getCreatedFromResId());
		touch(button, MotionEvent.ACTION_MOVE, 120, 300);
		touch(button, MotionEvent.ACTION_UP, 120, 300);
		// The drag moves 200 pixels down (y 100 to 300), and the window's y is expected to end at
		// 200.
		assertEquals(200, ((WindowManager.LayoutParams) button.getLayoutParams()).y);
		assertNull("a drag is no click", shown(UserCenterFragment.class));
		// A 2-pixel move between down and up counts as a click, so the user centre opens.
		touch(button, MotionEvent.ACTION_DOWN, 10, 100);
		touch(button, MotionEvent.ACTION_UP, 12, 102);
		waitShown(UserCenterFragment.class).dismiss();
		sdk.hideFloatMenu(game);
		assertNull("removed", floatButton());
		sdk.showFloatMenu(game);
		assertNotNull("added again", floatButton());
		// onDestroy must take the button out of the window as well.
		sdk.onDestroy(game);
		assertNull("removed with the game", floatButton());
	}

	@Test
	public void prohibitShowsTheServerNoticeAndOnlyAgreeClosesIt() {
		assertOk(initSdk());
		// The notice text contains a <br>, and the body is expected to show it as a newline.
		server.answer("getForbiddenMsg", "{\"forbiddenMsg\":\"minors<br>play 1h\"}");
		sdk.showProhibit(game);
		ProhibitFragment notice = waitShown(ProhibitFragment.class);
		assertEquals("minors\nplay 1h", ((TextView) view(notice.getView(), "ly_prohibit_body")).getText().toString());
		// The back key goes straight to the dialog; the notice must stay until agree is tapped.
		notice.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNotNull("back is swallowed", shown(ProhibitFragment.class));
		click(notice.getView(), "ly_prohibit_agree");
		waitFor(() -> shown(ProhibitFragment.class) == null);
	}

	@Test
	public void exitLeavesItToTheGame() {
		AtomicInteger calls = new AtomicInteger();
		// The game's exit callback must run exactly once, and no third-party exit view is
		// reported.
		sdk.exit(game, calls::incrementAndGet);
		waitFor(() -> calls.get() == 1);
		assertFalse(sdk.has3rdExitView(game));
	}

	@Test
	public void lifecycleForwardsReachTheSdk() {
		// applicationInit comes first and applicationDestroy last, bracketing the activity
		// callbacks as an app's lifecycle would.
		sdk.applicationInit(game);
		assertOk(initSdk());
		sdk.onStart(game);
		sdk.onResume(game);
		assertTrue("download receiver registered", downloadReceiverRegistered());
		sdk.onPause(game);
		sdk.onStop(game);
		sdk.onRestart(game);
		sdk.onNewIntent(new Intent());
		sdk.onActivityResult(game, 1, 0, null);
		sdk.onDestroy(game);
		sdk.applicationDestroy(game);
		assertFalse("download receiver unregistered", downloadReceiverRegistered());
	}

	private static boolean downloadReceiverRegistered() {
		// The match is by identity with the ApkDownloadReceiver singleton, so only that instance
		// counts as registered.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.getBroadcastReceiver() == ApkDownloadReceiver.getInstance());
	}

	@Test
	public void applicationGivesTheOaidToLogActiveAndStartsBugly() {
		// The Robolectric application must be an OaidApplication, so its start-up has already run
		// the shadowed InitSdk.
		assertTrue(RuntimeEnvironment.getApplication() instanceof OaidApplication);
		assertEquals("OAID listener answered", ShadowMdidSdkHelper.OAID, OaidApplication.getOaid());
		// Bugly is detected only by the package of the default uncaught-exception handler.
		assertTrue("Bugly started", Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly."));
		assertOk(initSdk());
		// The test first waits for any logActive record, then requires one that ends with the
		// shadow's OAID parameter.
		waitFor(() -> server.logs().stream().anyMatch(r -> r.startsWith("func=logActive&")));
		assertTrue(server.logs().stream().anyMatch(r -> r.startsWith("func=logActive&") && r.endsWith("&oaid=" + ShadowMdidSdkHelper.OAID)));
	}

	/** Test-only: the MSA service hands the application's own listener a device's OAID (the stand-in's is empty). */
	@Implements(MdidSdkHelper.class)
	public static class ShadowMdidSdkHelper {
		/**
		 * Shared by the shadow and the assertions, so the OAID checks compare against the same
		 * value.
		 */
		static final String OAID = "a1b2c3d4-oaid";

		@Implementation
		protected static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
			listener.OnSupport(true, new IdSupplier(OAID));
			return 1008614;
		}
	}
}
