package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/** Stand-in for HiPermission (me.weyye.hipermission, not the real library): the permission check. */
public class HiPermission {

	/** Whether the app holds permission, as the platform answers. */
	public static boolean checkPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
