package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.AuthFragment;
import android.support.v4.CommonUtils;
import android.support.v4.FastJoinFragment;
import android.support.v4.SpStorage;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;
import com.pelritec.sdk.view.activity.ScancodeH5Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 16-18: fixed payment (channel grid, Alipay/ipaynow/QR stand-ins), its Tencent path, unfixed payment. */
public class PayJobsTest extends SdkTestBase {

	private final List<SGResult> pays = new CopyOnWriteArrayList<>();
	private final SGGameProxy sdk = SGGameProxy.instance();
	private int mark;	// server paths before the payment; 0 until the SDK is started

	/** Registers an account on the stand-in (verified or not) and logs in with it on the SDK's login screen. */
	private void login(boolean verified) throws Exception {
		if (mark == 0) {
			assertOk(initSdk());
		}
		logins.clear();
		String name = "pay" + Long.toString(System.nanoTime() % 100000000000L, 36);
		String reply = registerOnServer("uname=" + name + "&password=" + CommonUtils.md5("secret1") + (verified ? "&cardNum=110101199001011234&name=Zhang" : ""));
		String uid = new JSONObject(reply).getJSONObject("data").getString("uid");
		SpStorage.remove(game, "token");
		sdk.login(game, null);
		View screen = waitShown(FastJoinFragment.class).getView();
		type(screen, "cx_login_phone", name);
		type(screen, "cx_login_pwd", "secret1");
		click(screen, "cx_account_login_login");
		waitFor(() -> !logins.isEmpty() && shown(FastJoinFragment.class) == null);
		assertOk(logins.get(0));
		sdk.setUid(uid);
		sdk.initServer(game, "s1", new SGCommonResult() {
		});
		mark = server.paths().size();
	}

	private List<String> paths() {
		List<String> paths = server.paths();
		return paths.subList(mark, paths.size());
	}

	/** The pay screen the SDK started from the game, built as Android would. */
	private PelriTecPayActivity payScreen() {
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PelriTecPayActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PelriTecPayActivity.class, intent).setup().get();
	}

	private GridView grid(Activity pay) {
		waitFor(() -> view(pay.getWindow().getDecorView(), "ly_pay_cp_list") != null && ((GridView) view(pay.getWindow().getDecorView(), "ly_pay_cp_list")).getAdapter() != null);
		return view(pay.getWindow().getDecorView(), "ly_pay_cp_list");
	}

	private SGResult pick(Activity pay, int channel) {
		grid(pay).performItemClick(null, channel, 0);
		waitFor(() -> !pays.isEmpty());
		return pays.remove(0);
	}

	@Test
	public void fixedPaymentShowsTheChannelsAndAnUnpaidAlipayAnswerReachesTheGameAsFailure() throws Exception {
		login(true);
		sdk.payFixed(game, "p1", "game-order-1", 600, 1, "60 gems", pays::add);
		PelriTecPayActivity pay = payScreen();
		assertEquals(4, grid(pay).getAdapter().getCount());
		SGResult result = pick(pay, 0);
		assertEquals(-990000, result.getCode());
		assertEquals("用户取消支付", result.getMsg());
		assertTrue(paths().toString(), paths().containsAll(List.of("/Getorder/getOrder", "/p/payChannels", "/p/createOrder")));
	}

	@Test
	public void unverifiedCancelledAndQrPaymentsReachTheGameAsFailures() throws Exception {
		login(false);
		sdk.payFixed(game, "p1", "game-order-2", 600, 1, "60 gems", pays::add);
		payScreen();
		waitFor(() -> !pays.isEmpty());
		assertEquals("未实名认证", pays.remove(0).getMsg());
		assertNotNull(waitShown(AuthFragment.class));

		login(true);
		sdk.payFixed(game, "p1", "game-order-3", 600, 1, "60 gems", pays::add);
		assertEquals("交易状态:取消", pick(payScreen(), 2).getMsg());

		sdk.payFixed(game, "p1", "game-order-4", 600, 1, "60 gems", pays::add);
		PelriTecPayActivity pay = payScreen();
		grid(pay).performItemClick(null, 3, 0);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent qr = shadowOf(pay).getNextStartedActivity();
		ScancodeH5Activity page = Robolectric.buildActivity(ScancodeH5Activity.class, qr).setup().get();
		WebView web = view(page.getWindow().getDecorView(), "webview");
		assertTrue(shadowOf(web).getLastLoadData().data.contains("/p/createQr?codeUrl="));
		click(page.getWindow().getDecorView(), "tv_close");
		shadowOf(pay).receiveResult(qr, shadowOf(page).getResultCode(), new Intent());
		assertEquals(-990000, pays.remove(0).getCode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> paths().contains("/adapi/reportornot"));
	}

	@Test
	public void tencentPaymentOpensTheRebateScreenAndLogoutStillReachesTheGame() throws Exception {
		login(true);
		server.answer("switchOrNot", "{\"isOk\":\"1001\"}");
		server.answer("getOrder", "{\"orderid\":\"SG-T1\",\"channelRet\":{\"scale\":80}}");
		SGVar.channel = "tencent";
		try {
			sdk.payFixed(game, "p1", "game-order-5", 600, 1, "60 gems", pays::add);
			PelriTecPayActivity pay = payScreen();
			assertEquals("tencent", pay.getIntent().getStringExtra("payChannel"));
			assertEquals(80, pay.getIntent().getIntExtra("rebate", 0));
			assertEquals("交易状态:取消", pick(pay, 0).getMsg());
			assertEquals(480, ((PelriTecPayInfo) pay.getIntent().getSerializableExtra("info")).getMoney());
			assertTrue(paths().toString(), paths().containsAll(List.of("/Mpay/switchOrNot", "/p/getAccount", "/p/createOrder")));
		} finally {
			SGVar.channel = "pelritec";
		}
		sdk.logout(game, null);
		waitFor(() -> !logouts.isEmpty());
		assertOk(logouts.get(0));
	}

	@Test
	public void unfixedPaymentGetsAnOrderAndTheChannelsAnswer() throws Exception {
		login(true);
		sdk.payUnFixed(game, "p1", "game-order-6", 600, 1, "60 gems", pays::add);
		waitFor(() -> !pays.isEmpty());
		assertEquals(SGResult.unknown, pays.get(0));
		assertTrue(paths().contains("/Getorder/getOrder"));
	}
}
