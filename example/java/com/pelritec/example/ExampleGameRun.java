package com.pelritec.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StubServer;

/**
 * Starts the example game under Robolectric (Android's host here) against the stand-in backend and
 * prints the init result, the screen the SDK shows and each callback. The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("stub.port"));
		// the player allows what the SDK asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		for (int i = 0; i < 40; i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleGameActivity.TAG)) {
			System.out.println("callback: " + item.msg);
		}
		Activity activity = game.get();
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			System.out.println("SDK screen shown: " + fragment.getClass().getSimpleName());
		}
		game.pause().stop().destroy();
		server.stop();
	}
}
