/*
 * Lifecycle hooks that each take the Activity, for every step from onCreate to onDestroy, plus
 * onActivityResult with its request code, result code and Intent.
 */
package com.pelritec.sdk.interfaces;

import android.app.Activity;
import android.content.Intent;

public interface IPelriTecGameLifecycle {

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
