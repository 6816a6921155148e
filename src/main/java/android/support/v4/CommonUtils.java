/*
 * Helpers for the UI and reporting code: text and dp-to-pixel measurement, widening a view's touch
 * area, timestamps, MD5 hex, and cached lookups of the app's version name and package name. The
 * two caches are static strings that stay empty until a lookup succeeds, so a failed lookup is
 * retried on the next call. Case conversion in computeMd5 uses Locale.ENGLISH, so the hex output
 * does not depend on the device locale.
 */
package android.support.v4;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import java.security.MessageDigest;
import java.util.Comparator;
import java.util.Locale;

public final class CommonUtils {
    /**
     * Holds the version name after a successful lookup; "" or null means look it up again.
     */
    private static String cachedVersionName = "";
    private static String cachedPackageName = "";

    /**
     * Compares case-insensitively first and breaks ties case-sensitively, so distinct strings
     * never compare equal. "a" and "A" tie at first, then "A" sorts first because 'A' (65) is
     * below 'a' (97). Null inputs throw.
     */
    public static Comparator<String> sortComparator = new Comparator<String>() {
        public int compare(String s1, String s2) {
            int x = String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
            return x == 0 ? s1.compareTo(s2) : x;
        }
    };

    public static int getTextHeight(TextView textView) {
        // getLineTop(lineCount) is the y of the bottom of the last line, i.e. the text height, and
        // the compound padding is added to it. getLayout() is null until the view has been laid
        // out, which makes this throw.
        return textView.getLayout().getLineTop(textView.getLineCount())
                + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }

    public static String getTimestamp() {
        return Long.valueOf(System.currentTimeMillis() / 1000L).toString();
    }

    public static String getAppVersion(Context context) {
        if (isEmpty(cachedVersionName)) {
            String result = "";
            try {
                // On failure the stack trace is printed and "" is returned without touching the
                // cache.
                result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                cachedVersionName = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } else {
            return cachedVersionName;
        }
    }

    public static void addSdkInfo(Bundle bundle) {
        // Writes the fixed SDK version and platform into the caller's bundle, replacing those keys
        // if they are present.
        bundle.putString("sdkVersion", "2.0.8");
        bundle.putString("sdk_platform", "Android");
    }

    /**
     * Posting to the parent defers the work until the parent's message queue runs it, after
     * layout, so getHitRect reports real bounds. The parent must already be a View because of the
     * cast.
     */
    public static void expandTouchArea(final View view) {
        ((View) view.getParent()).post(new Runnable() {
            // Extra raw pixels (not dp) added on each side of the hit rectangle.
            private final int top = 10;
            private final int bottom = 10;
            private final int left = 10;
            private final int right = 10;

            public final void run() {
                Rect mScrollRect = new Rect();
                view.setEnabled(true);
                // getHitRect gives bounds in the parent's coordinates, as TouchDelegate expects;
                // bounds (20,20,60,60) grow to (10,10,70,70).
                view.getHitRect(mScrollRect);
                mScrollRect.top -= this.top;
                mScrollRect.bottom += this.bottom;
                mScrollRect.left -= this.left;
                mScrollRect.right += this.right;
                TouchDelegate mTouchDelegate = new TouchDelegate(mScrollRect, view);
                // A parent holds one TouchDelegate, so calling this for a second child of the same
                // parent replaces the first delegate.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(mTouchDelegate);
                }
            }
        });
    }

    public static boolean isEmpty(String word) {
        return word == null || word.equalsIgnoreCase("");
    }

    public static String getPackageName(Context context) {
        // The same caching rule as getAppVersion: an empty cache means ask the context and store
        // the answer.
        if (isEmpty(cachedPackageName)) {
            String result = "";
            try {
                result = context.getPackageName();
                cachedPackageName = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } else {
            return cachedPackageName;
        }
    }

    public static String md5(String text) {
        return CommonUtils.computeMd5(text);
    }

    public static int getDp24(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 24 dp to pixels, rounding half up: density 1.33 gives 31.92 + 0.5 = 32.42,
        // which the cast truncates to 32.
        return (int) (24 * density + 0.5f);
    }

    private static String computeMd5(String text) {
        String result = null;

        StringBuilder sb = new StringBuilder(32);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] data = digest.digest(text.getBytes("utf-8"));
            for (byte d : data) {
                // The 0x100 trick gives two digits per byte with the leading zero kept.
                String hex = Integer.toHexString((d & 0xFF) | 0x100).toUpperCase(Locale.ENGLISH);
                sb.append(hex.substring(1, 3));
            }

            result = sb.toString().toLowerCase(Locale.ENGLISH);
        } catch (Exception ignored) {

        }

        // null if hashing fails or text is null.
        return result;
    }
}
