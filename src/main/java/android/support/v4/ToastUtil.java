/*
 * Shows short centred toasts from any thread by moving the work onto the main looper, and reuses
 * one Toast while calls keep passing the same Context.
 */
package android.support.v4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.util.concurrent.Executors;

public class ToastUtil {
    static Toast toast = null;
    static Context toastContext = null;

    static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static void showToast(final Context context, final String content) {
        // A null context is ignored silently, with no toast.
        if (null == context) return;
        final int length = Toast.LENGTH_SHORT;
        // The pool thread only posts to the main handler; the Toast is created and shown on the
        // main thread.
        Executors.newCachedThreadPool().execute(new Runnable() {
            public final void run() {
                mainHandler.post(new Runnable() {
                    public final void run() {
                        synchronized (ToastUtil.class) {
                            // A new Toast is made only on first use or when the context changes.
                            // Otherwise the existing one gets the new text, so a quick second call
                            // replaces the message shown.
                            if (toastContext != context || toast == null) {
                                toastContext = context;
                                toast = android.widget.Toast.makeText(toastContext, content, length);
                            }
                            toast.setText(content);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(length);
                            toast.show();
                        }
                    }
                });
            }
        });
    }
}
