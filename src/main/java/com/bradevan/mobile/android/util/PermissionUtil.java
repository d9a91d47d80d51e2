package com.bradevan.mobile.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
