/*
 * Holds one PermissionManager, created when InstanceHolder is first used.
 */
package android.support.v4;

public final class PermissionManager {


    public static final class InstanceHolder {
        private static final PermissionManager instance = new PermissionManager();
        public static PermissionManager getInstance() {
            return InstanceHolder.instance;
        }
    }

}
