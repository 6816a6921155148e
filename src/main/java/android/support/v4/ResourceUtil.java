/*
 * Resolves resource ids at runtime by type and name against the app's own package, so callers can
 * find layouts, styles and view ids without compile-time R references. The three public getters
 * differ only in the type string they pass to getResource.
 */
package android.support.v4;

import android.content.Context;

import com.pelritec.game.model.SGVar;

/**
 * Looks up resource ids by type and name.
 */
public class ResourceUtil {
    private static final String TAG = ResourceUtil.class.getSimpleName();

    public static int getId(Context context, String name) {
        return getResource(context, "id", name);
    }

    /**
     * Static flag that limits the debug note to the first lookup made while debug is on.
     */
    private static boolean debugLogged = false;

    private static int getResource(Context context, String resourceType,
                                   String resourceName) {
        if (SGVar.enableDebug && !debugLogged) {
            FileLogger.InstanceHolder.getInstance().log("use resource util to get resource");
            debugLogged = true;
        }
        // getIdentifier returns 0 for a name that does not exist, so a missing resource yields id
        // 0 rather than an exception.
        int id = context.getResources().getIdentifier(resourceName,
                resourceType, context.getPackageName());
        if (id <= 0) {
            new StringBuilder("sandglass resource ").append(resourceType).append(".").append(resourceName).append(" is not defined!");
        }
        return id;
    }

    public static int getLayout(Context context, String name) {
        return getResource(context, "layout", name);
    }

    public static int getStyle(Context context, String name) {
        return getResource(context, "style", name);
    }
}
