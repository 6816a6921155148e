// Stand-in for the XXPermissions library's result listener (not served); the members SGGameProxy uses.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

	void hasPermission(List<String> granted, boolean isAll);

	void noPermission(List<String> denied, boolean quick);
}
