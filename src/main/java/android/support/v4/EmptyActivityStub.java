/*
 * No-op implementation of the activity stub interface, where every lifecycle, result,
 * configuration and application hook has an empty body, so it can be passed wherever these
 * callbacks are required but nothing needs to react.
 */
package android.support.v4;

import android.app.Activity;
import android.content.Intent;

import com.pelritec.game.interf.SGActivityStubInf;

public class EmptyActivityStub implements SGActivityStubInf {

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    /**
     * Activity results are ignored, and the request and result codes are never inspected.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity) {

    }

    @Override
    public void applicationInit(Activity activity) {

    }

    @Override
    public void applicationDestroy(Activity activity) {

    }
}
