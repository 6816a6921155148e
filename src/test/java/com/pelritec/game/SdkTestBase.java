package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGUserListenerInf;
import com.pelritec.game.model.SGGameConfig;
import com.pelritec.game.model.SGResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Runs the SDK as a game does: a plain host Activity, the stand-in backend, the permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	protected static final StubServer server = StubServer.start(Integer.getInteger("stub.port"));

	protected Activity game;
	protected final List<SGResult> logins = new CopyOnWriteArrayList<>();
	protected final List<SGResult> logouts = new CopyOnWriteArrayList<>();

	@Before
	public void startGame() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** SDK dialogs are singletons: one left open would keep a later login() from showing its screen. */
	@After
	public void closeSdkDialogs() {
		for (Fragment fragment : game.getFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment) {
				((DialogFragment) fragment).dismissAllowingStateLoss();
			}
		}
		waitFor(() -> true);
	}

	/** Makes an account on the stand-in backend directly (its userReg endpoint); returns the reply. */
	protected static String registerOnServer(String form) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("stub.port") + "/u/userReg").openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(reply, reply.contains("\"errno\":1000"));
		return reply;
	}

	/** initWithConfig + onCreate as the example game does; waits for the init callback. */
	protected SGResult initSdk() {
		List<SGResult> results = startSdk();
		waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	/** initWithConfig + onCreate as initSdk does, without waiting: the list the init callback's results go to. */
	protected List<SGResult> startSdk() {
		return startSdk("test-key");
	}

	/** startSdk() with this sign key (null: none given). */
	protected List<SGResult> startSdk(String signKey) {
		final List<SGResult> results = new CopyOnWriteArrayList<>();
		SGGameConfig config = new SGGameConfig();
		config.setProductId("10001");
		config.setSignKey(signKey);
		config.setLocation("cn");
		config.setDebugState(true);
		config.setSupportLogout(true);
		SGGameProxy sdk = SGGameProxy.instance();
		sdk.setUserListener(game, new SGUserListenerInf() {
			@Override
			public void onLogin(SGResult result) {
				logins.add(result);
			}

			@Override
			public void onLogout(SGResult result) {
				logouts.add(result);
			}
		});
		sdk.initWithConfig(game, config, new SGCommonResult() {
			@Override
			public void onComplete(SGResult result) {
				results.add(result);
			}
		});
		sdk.onCreate(game);
		return results;
	}

	/** Lets background HTTP threads finish and runs what they post to the main thread. */
	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The SDK dialog of that class now showing in the game, or null. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T shown(Class<T> type) {
		for (Fragment fragment : game.getFragmentManager().getFragments()) {
			if (type.isInstance(fragment) && (!(fragment instanceof DialogFragment)
					|| ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing())) {
				return (T) fragment;
			}
		}
		return null;
	}

	protected <T extends Fragment> T waitShown(Class<T> type) {
		waitFor(() -> shown(type) != null);
		return shown(type);
	}

	/** Looks up a view of an SDK screen by its resource name, as the SDK does. */
	protected static <V extends View> V view(View root, String name) {
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		return root.findViewById(id);
	}

	protected static void type(View root, String name, String text) {
		((TextView) view(root, name)).setText(text);
	}

	protected static void click(View root, String name) {
		view(root, name).performClick();
	}

	/** How many requests to that path (e.g. "/u/login") the stand-in server has had. */
	protected static int count(String path) {
		return Collections.frequency(server.paths(), path);
	}

	protected static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses a send-code button and waits for the screen's "sent" toast, which would else overtake a later one. */
	protected static void sendCode(View screen, String button) {
		ShadowToast.reset();
		click(screen, button);
		waitToast("验证码发送成功");
	}

	/** Presses a send-code button and closes the screen at once: the answer still shows the "sent" toast. */
	protected static void sendCodeAndClose(DialogFragment screen, String button) {
		ShadowToast.reset();
		click(screen.getView(), button);
		screen.dismiss();
		waitToast("验证码发送成功");
	}

	protected static void assertOk(SGResult result) {
		assertEquals(result.getMsg(), 1000, result.getCode());
	}
}
