package com.pelritec.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.NoticeDialogFragment;

import org.junit.Test;

/** Job 1: init reads the config, asks permissions, fetches the notice and platformKey, answers 1000. */
public class InitTest extends SdkTestBase {

	@Test
	public void initAnswers1000AndShowsTheNotice() {
		assertOk(initSdk());
		assertNotNull(waitShown(NoticeDialogFragment.class));
		assertTrue(server.paths().toString(), server.paths().toString().contains("/api/platformKey"));
	}
}
