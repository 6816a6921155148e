/*
 * Drives the SDK's fixed and unfixed payment calls the way a game would, against the shared test
 * server from SdkTestBase, and checks what reaches the game's pay callback. login() starts the SDK
 * once per test instance, registers and logs in a fresh account, selects server s1 and stores in
 * mark how many request paths the server has seen, so paths() covers only later requests.
 * payScreen() builds the PelriTecPayActivity from the Intent the SDK started, grid() waits for its
 * channel grid to get an adapter, and pick() taps one channel and takes the first result off pays.
 * ShadowPayTask replaces PayTask.pay for the whole class, so a test can make the payment library
 * answer paid.
 */
package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.AuthFragment;
import android.support.v4.CommonUtils;
import android.support.v4.FastJoinFragment;
import android.support.v4.SpStorage;
import android.support.v4.TradeInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;
import com.pelritec.sdk.view.activity.ScancodeH5Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 16-18: fixed payment (channel grid, Alipay/ipaynow/QR stand-ins), its Tencent path, unfixed payment. */
@Config(shadows = PayJobsTest.ShadowPayTask.class)
public class PayJobsTest extends SdkTestBase {

	/**
	 * Results handed to each pay callback through pays::add. A copy-on-write list lets waitFor
	 * poll it from the test thread while callbacks add to it. Results are removed in arrival
	 * order, so one test can run several payments in turn.
	 */
	private final List<SGResult> pays = new CopyOnWriteArrayList<>();
	private final SGGameProxy sdk = SGGameProxy.instance();
	private int mark;	// server paths before the payment; 0 until the SDK is started

	/** Registers an account on the stand-in (verified or not) and logs in with it on the SDK's login screen. */
	private void login(boolean verified) throws Exception {
		// mark stays 0 until the first login of a test finishes, so initSdk runs only on that
		// first call and a second login() in the same test reuses the started SDK.
		if (mark == 0) {
			assertOk(initSdk());
		}
		// Cleared so that the wait below and logins.get(0) see this login's result, not one from
		// an earlier call.
		logins.clear();
		// The name is "pay" plus System.nanoTime() modulo 10^11, written in base 36, so each call
		// registers a new account on the shared server. The verified flag only decides whether the
		// ID card number and name go into the form.
		String name = "pay" + Long.toString(System.nanoTime() % 100000000000L, 36);
		String reply = registerOnServer("uname=" + name + "&password=" + CommonUtils.md5("secret1") + (verified ? "&cardNum=110101199001011234&name=Zhang" : ""));
		String uid = new JSONObject(reply).getJSONObject("data").getString("uid");
		// The stored token is dropped first, because the test then expects sdk.login to show
		// FastJoinFragment for a typed login.
		SpStorage.remove(game, "token");
		sdk.login(game, null);
		View screen = waitShown(FastJoinFragment.class).getView();
		type(screen, "cx_login_phone", name);
		type(screen, "cx_login_pwd", "secret1");
		click(screen, "cx_account_login_login");
		// Waits both for the login callback and for the screen to close, so the next SDK call does
		// not meet FastJoinFragment still showing.
		waitFor(() -> !logins.isEmpty() && shown(FastJoinFragment.class) == null);
		assertOk(logins.get(0));
		// The uid from the registration reply and server s1 are set before any payment.
		// payWithoutServerIdOrUid shows that an empty value for either makes pay refuse.
		sdk.setUid(uid);
		sdk.initServer(game, "s1", new SGCommonResult() {
		});
		// Taken after the login and initServer calls, so requests made up to this point fall
		// before mark.
		mark = server.paths().size();
	}

	private List<String> paths() {
		List<String> paths = server.paths();
		// For example, with mark at 5 and 8 paths recorded, this returns the last 3.
		return paths.subList(mark, paths.size());
	}

	/** The pay screen the SDK started from the game, built as Android would. */
	private PelriTecPayActivity payScreen() {
		// Robolectric records started activities without creating them. The test takes the
		// recorded Intent and builds the activity itself, and setup() runs its create, start and
		// resume.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PelriTecPayActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PelriTecPayActivity.class, intent).setup().get();
	}

	private GridView grid(Activity pay) {
		// Waits until the grid exists and also has an adapter, because its items come from the
		// server's channel answer.
		waitFor(() -> view(pay.getWindow().getDecorView(), "ly_pay_cp_list") != null && ((GridView) view(pay.getWindow().getDecorView(), "ly_pay_cp_list")).getAdapter() != null);
		return view(pay.getWindow().getDecorView(), "ly_pay_cp_list");
	}

	private SGResult pick(Activity pay, int channel) {
		// performItemClick with a null view and the channel's position acts as a tap on that cell.
		// The result is then awaited and removed, which leaves pays empty for the next payment.
		grid(pay).performItemClick(null, channel, 0);
		waitFor(() -> !pays.isEmpty());
		return pays.remove(0);
	}

	@Test
	public void fixedPaymentShowsTheChannelsAndAnUnpaidAlipayAnswerReachesTheGameAsFailure() throws Exception {
		login(true);
		sdk.payFixed(game, "p1", "game-order-1", 600, 1, "60 gems", pays::add);
		PelriTecPayActivity pay = payScreen();
		// With no answer overridden, four channels are listed. Across these tests, position 0 goes
		// through PayTask, position 2 answers cancelled and position 3 opens the QR page.
		assertEquals(4, grid(pay).getAdapter().getCount());
		// Without the paid flag, the real PayTask answer is unpaid, so the game gets code -990000
		// with this message.
		SGResult result = pick(pay, 0);
		assertEquals(-990000, result.getCode());
		assertEquals("用户取消支付", result.getMsg());
		// containsAll rather than equals, because other requests can fall in the same range.
		assertTrue(paths().toString(), paths().containsAll(List.of("/Getorder/getOrder", "/p/payChannels", "/p/createOrder")));
	}

	@Test
	public void unverifiedCancelledAndQrPaymentsReachTheGameAsFailures() throws Exception {
		// An unverified account gets a failure result and the AuthFragment screen instead of a
		// channel grid.
		login(false);
		sdk.payFixed(game, "p1", "game-order-2", 600, 1, "60 gems", pays::add);
		payScreen();
		waitFor(() -> !pays.isEmpty());
		assertEquals("未实名认证", pays.remove(0).getMsg());
		assertNotNull(waitShown(AuthFragment.class));

		// Logging in again resets mark, so paths() from here on starts at the verified login.
		login(true);
		sdk.payFixed(game, "p1", "game-order-3", 600, 1, "60 gems", pays::add);
		assertEquals("交易状态:取消", pick(payScreen(), 2).getMsg());

		sdk.payFixed(game, "p1", "game-order-4", 600, 1, "60 gems", pays::add);
		PelriTecPayActivity pay = payScreen();
		grid(pay).performItemClick(null, 3, 0);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent qr = shadowOf(pay).getNextStartedActivity();
		// The QR channel starts ScancodeH5Activity from the pay activity. The page is built from
		// the recorded Intent, and its WebView must have loaded data containing the createQr URL.
		ScancodeH5Activity page = Robolectric.buildActivity(ScancodeH5Activity.class, qr).setup().get();
		WebView web = view(page.getWindow().getDecorView(), "webview");
		assertTrue(shadowOf(web).getLastLoadData().data.contains("/p/createQr?codeUrl="));
		// A RESULT_CANCELED with no data must not produce a game result; only the result set by
		// the close button below does.
		shadowOf(pay).receiveResult(qr, Activity.RESULT_CANCELED, null); // as from a page ended without a result
		assertTrue(pays.isEmpty());
		click(page.getWindow().getDecorView(), "tv_close");
		// After tv_close, the page's own result code is passed to the pay activity by hand through
		// receiveResult, which then gives -990000.
		shadowOf(pay).receiveResult(qr, shadowOf(page).getResultCode(), new Intent());
		assertEquals(-990000, pays.remove(0).getCode());
		// Moving the main looper's clock forward ten seconds runs delayed main-thread work, after
		// which a /adapi/reportornot request is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> paths().contains("/adapi/reportornot"));
	}

	@Test
	public void tencentPaymentOpensTheRebateScreenAndLogoutStillReachesTheGame() throws Exception {
		login(true);
		// switchOrNot answers isOk 1001, getOrder answers a scale of 80, and the channel is set to
		// "tencent". The finally block restores all three, so later tests see the defaults.
		server.answer("switchOrNot", "{\"isOk\":\"1001\"}");
		server.answer("getOrder", "{\"orderid\":\"SG-T1\",\"channelRet\":{\"scale\":80}}");
		SGVar.channel = "tencent";
		try {
			sdk.payFixed(game, "p1", "game-order-5", 600, 1, "60 gems", pays::add);
			PelriTecPayActivity pay = payScreen();
			assertEquals("tencent", pay.getIntent().getStringExtra("payChannel"));
			assertEquals(80, pay.getIntent().getIntExtra("rebate", 0));
			assertEquals("交易状态:取消", pick(pay, 0).getMsg());
			// The amount is scaled by the getOrder answer: 600 with scale 80 arrives as 480 in the
			// PelriTecPayInfo extra, that is 600 × 80 / 100.
			assertEquals(480, ((PelriTecPayInfo) pay.getIntent().getSerializableExtra("info")).getMoney());
			assertTrue(paths().toString(), paths().containsAll(List.of("/Mpay/switchOrNot", "/p/getAccount", "/p/createOrder")));
		} finally {
			SGVar.channel = "pelritec";
			server.answer("switchOrNot", null);
			server.answer("getOrder", null);
		}
		// Logout after a payment in this channel must still reach the listener with 1000.
		sdk.logout(game, null);
		waitFor(() -> !logouts.isEmpty());
		assertOk(logouts.get(0));
	}

	@Test
	public void unfixedPaymentGetsAnOrderAndTheChannelsAnswer() throws Exception {
		login(true);
		sdk.payUnFixed(game, "p1", "game-order-6", 600, 1, "60 gems", pays::add);
		waitFor(() -> !pays.isEmpty());
		// The unfixed path requests an order and then passes the shared SGResult.unknown value to
		// the callback.
		assertEquals(SGResult.unknown, pays.get(0));
		assertTrue(paths().contains("/Getorder/getOrder"));
	}

	@Test
	public void payWithoutServerIdOrUidOnlyToastsAndAsksTheServerNothing() throws Exception {
		login(true);
		sdk.initServer(game, "", new SGCommonResult() {
		});
		sdk.payFixed(game, "p1", "game-order-7", 600, 1, "60 gems", pays::add);
		waitRefusal();
		sdk.initServer(game, "s1", new SGCommonResult() {
		});
		// An empty server id, and then an empty uid, each make both pay calls only show the
		// refusal toast: no result, no started activity and no getOrder request.
		sdk.setUid("");
		sdk.payFixed(game, "p1", "game-order-8", 600, 1, "60 gems", pays::add);
		waitRefusal();
		sdk.payUnFixed(game, "p1", "game-order-9", 600, 1, "60 gems", pays::add);
		waitRefusal();
		assertTrue(pays.isEmpty());
		assertNull(shadowOf(game).peekNextStartedActivity());
		assertFalse(paths().contains("/Getorder/getOrder"));
	}

	@Test
	public void payChannelsAnswerRefusesMinorsOrListsTheEnabledChannelsAndClosingCancels() throws Exception {
		login(true);
		try {
			// certification 1 with payable 0 makes the pay activity report the minor refusal and
			// finish.
			server.answer("payChannels", "{\"certification\":\"1\",\"payable\":\"0\"}");
			sdk.payFixed(game, "p1", "game-order-10", 600, 1, "60 gems", pays::add);
			PelriTecPayActivity pay = payScreen();
			waitFor(() -> !pays.isEmpty());
			assertEquals("未成年不能支付", pays.remove(0).getMsg());
			assertTrue(pay.isFinishing());

			// Of the four channels, only those with status true are listed, so the grid holds two
			// items, with the enabled zfb entry named 支付宝 first.
			server.answer("payChannels", "{\"certification\":\"1\",\"payable\":\"1\",\"payChannels\":[" + channel("微信", "nowpay", false) + ","
					+ channel("支付宝", "zfb", true) + "," + channel("支付宝扫码", "zfb", false) + "," + channel("微信扫码", "nowpay", true) + "]}");
			sdk.payFixed(game, "p1", "game-order-11", 600, 1, "60 gems", pays::add);
			PelriTecPayActivity pay2 = payScreen();
			GridView grid = grid(pay2);
			assertEquals(2, grid.getAdapter().getCount());
			assertEquals("支付宝", ((TradeInfo) grid.getAdapter().getItem(0)).key);
			// Closing without picking gives -990000 with a cancel message and finishes the
			// activity.
			click(pay2.getWindow().getDecorView(), "ly_pay_close");
			waitFor(() -> !pays.isEmpty());
			SGResult result = pays.remove(0);
			assertEquals(-990000, result.getCode());
			assertEquals("取消支付", result.getMsg());
			assertTrue(pay2.isFinishing());
		} finally {
			// null removes the override, so later tests get the default channel list.
			server.answer("payChannels", null);
		}
	}

	@Test
	public void aPaidAlipayAnswerReachesTheGameAsSuccess() throws Exception {
		login(true);
		sdk.payFixed(game, "p1", "game-order-12", 600, 1, "60 gems", pays::add);
		PelriTecPayActivity pay = payScreen();
		// Set after the pay screen is built and reset in finally, so only this pick sees a paid
		// answer and the static flag cannot reach other tests.
		ShadowPayTask.paid = true;
		try {
			assertOk(pick(pay, 0));
		} finally {
			ShadowPayTask.paid = false;
		}
		assertTrue(pay.isFinishing());
		assertTrue(paths().toString(), paths().contains("/p/createOrder"));
	}

	private static String channel(String name, String channel, boolean on) {
		// Writes one channel entry as JSON text, using the same value for payChannel and
		// childChannel and the boolean unquoted as status. Names are not escaped, so they must
		// contain no quotes.
		return "{\"name\":\"" + name + "\",\"payChannel\":\"" + channel + "\",\"childChannel\":\"" + channel + "\",\"status\":" + on + "}";
	}

	/** The refusal's toast; cleared, as the next refusal shows the same text. */
	private static void waitRefusal() {
		waitToast("没有配置用户ID或服务器ID");
		ShadowToast.reset();
	}

	/** Test-only: Alipay answers paid while paid is set, else as the stand-in (unpaid); class-wide, as a per-method shadow makes a new sandbox that restarts the stub server. */
	@Implements(PayTask.class)
	public static class ShadowPayTask {
		/**
		 * Static so a test can set it without a shadow instance. It is read on each pay call.
		 */
		static boolean paid;
		@RealObject
		private PayTask real;

		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			// The paid answer is resultStatus 9000 with empty memo and result. Otherwise the call
			// goes to the real PayTask.pay through Shadow.directlyOn, which bypasses this shadow
			// and so does not recurse.
			return paid ? "resultStatus={9000};memo={};result={}"
					: Shadow.directlyOn(real, PayTask.class, "pay", ClassParameter.from(String.class, orderInfo), ClassParameter.from(boolean.class, isShowPayLoading));
		}
	}
}
