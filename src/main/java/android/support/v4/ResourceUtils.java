/*
 * Looks up a resource id by type and name in the app's own package.
 */
package android.support.v4;

import android.content.Context;

public final class ResourceUtils {
    @SuppressWarnings("unused")
    public static int getIdentifier(Context context, String resType, String name) {
        int identifier = context.getResources().getIdentifier(name, resType, context.getPackageName());
        // Resources.getIdentifier returns 0 when no such resource exists; the id is returned
        // either way, so callers must check for 0.
        if (identifier <= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("sandglass resource ").append(resType).append(".").append(name).append(" is not defined!");

        }
        return identifier;
    }

}
