/*
 * Hosts the SDK from one Activity. onCreate prepares the SDK singleton and registers a user
 * listener. It then starts init with a config whose callback asks for a login only when init
 * reports success. Each lifecycle override below forwards to the same singleton, and onDestroy
 * tears down both the activity part and the application part.
 */
package com.pelritec.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelritec.game.SGGameProxy;
import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGUserListenerInf;
import com.pelritec.game.model.SGGameConfig;
import com.pelritec.game.model.SGResult;

/**
 * The example game: does the host's part of the SDK and no more. It initialises the SDK, forwards
 * its Activity lifecycle, listens for user events and asks for a login once init succeeds.
 */
public class ExampleGameActivity extends Activity {

	/**
	 * Package-visible so that ExampleGameRun can collect the callback lines logged under this tag.
	 */
	static final String TAG = "ExampleGame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// applicationInit is the first call made on the proxy.
		final SGGameProxy sdk = SGGameProxy.instance();
		sdk.applicationInit(this);
		SGGameConfig config = new SGGameConfig();
		config.setProductId("10001");
		config.setSignKey("example-sign-key");
		config.setLocation("cn");
		config.setorientation(1);
		config.setDebugState(true);
		config.setSupportLogout(true);
		// The listener is set before initWithConfig, whose callback may call login, so onLogin
		// already has a receiver by then.
		sdk.setUserListener(this, new SGUserListenerInf() {
			@Override
			public void onLogin(SGResult result) {
				Log.i(TAG, "onLogin " + result.getCode() + " " + result.getMsg());
			}

			@Override
			public void onLogout(SGResult result) {
				Log.i(TAG, "onLogout " + result.getCode() + " " + result.getMsg());
			}
		});
		sdk.initWithConfig(this, config, new SGCommonResult() {
			@Override
			public void onComplete(SGResult result) {
				Log.i(TAG, "init " + result.getCode() + " " + result.getMsg());
				// On failure the init result is only logged and no login is attempted.
				if (result.isOK()) {
					sdk.login(ExampleGameActivity.this, null);
				}
			}
		});
		// The first forwarded lifecycle call, made after init has been started.
		sdk.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SGGameProxy.instance().onResume(this);
	}

	@Override
	protected void onPause() {
		// Setup-side calls follow the framework's super call, and teardown-side calls (pause,
		// stop, destroy) come before it.
		SGGameProxy.instance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		SGGameProxy.instance().onStop(this);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SGGameProxy.instance().onRestart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SGGameProxy.instance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SGGameProxy.instance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		SGGameProxy.instance().onDestroy(this);
		// Pairs with applicationInit in onCreate and runs after the activity-level onDestroy.
		SGGameProxy.instance().applicationDestroy(this);
		super.onDestroy();
	}
}
