/*
 * Holds one game role's name and the name of its zone, as shown in each row of the role list.
 */
package android.support.v4;

/**
 * 角色信息
 *
 */
public final class RoleInfo {

    public String roleName;
    public String zoneName;

    public RoleInfo(String roleName, String zoneName) {
        this.roleName = roleName;
        this.zoneName = zoneName;
    }
}
