/*
 * Receives each host Activity lifecycle step, including new intents, activity results and
 * configuration changes, plus separate applicationInit and applicationDestroy hooks. Every method
 * takes the Activity except onNewIntent, which receives only the Intent.
 */
package com.pelritec.game.interf;

import android.app.Activity;
import android.content.Intent;

public abstract interface SGActivityStubInf {

	public abstract void onCreate(Activity activity);

	public abstract void onNewIntent(Intent intent);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onStart(Activity activity);

	public abstract void onRestart(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public abstract void onConfigurationChanged(Activity activity);

	public abstract void applicationInit(Activity activity);

	public abstract void applicationDestroy(Activity activity);
}
