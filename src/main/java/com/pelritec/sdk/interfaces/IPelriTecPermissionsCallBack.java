/*
 * Outcome of a permission request: a granted list with an all-granted flag, or a failed list with
 * a never-ask flag.
 */
package com.pelritec.sdk.interfaces;

import java.util.List;

public interface IPelriTecPermissionsCallBack {

	void PermissionsOk(List<String> permissions, boolean isAllGranted);

	void PermissonsFailed(List<String> permissions, boolean isNeverAsk);
}
