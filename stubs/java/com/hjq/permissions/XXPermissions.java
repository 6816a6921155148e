// Stand-in for the XXPermissions library (not served): checks the permissions through Android, asks for the
// missing ones with Activity.requestPermissions, then reports what is granted and denied after checking again.
// The answer to the request goes to the host Activity's onRequestPermissionsResult, so a denied list here
// means "not granted at the time of asking"; quick is false.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

	private final Activity activity;
	private List<String> permissions = new ArrayList<>();

	private XXPermissions(Activity activity) {
		this.activity = activity;
	}

	public static XXPermissions with(Activity activity) {
		return new XXPermissions(activity);
	}

	public XXPermissions permission(List<String> permissions) {
		this.permissions = permissions;
		return this;
	}

	public void request(OnPermission listener) {
		List<String> denied = denied();
		if (denied.isEmpty()) {
			listener.hasPermission(permissions, true);
			return;
		}
		activity.requestPermissions(denied.toArray(new String[0]), 0);
		denied = denied();
		if (denied.isEmpty()) {
			listener.hasPermission(permissions, true);
			return;
		}
		List<String> granted = new ArrayList<>(permissions);
		granted.removeAll(denied);
		if (!granted.isEmpty())
			listener.hasPermission(granted, false);
		listener.noPermission(denied, false);
	}

	private List<String> denied() {
		List<String> denied = new ArrayList<>();
		for (String permission : permissions)
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
				denied.add(permission);
		return denied;
	}

	public static void gotoPermissionSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
