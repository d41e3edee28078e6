/*
 * Static helpers for a toast, a network check and runtime permission requests; lastLocation,
 * permissionLocation and permission all route through request.
 */
package com.example.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

public class CommonUtils {

	public static void showToast(Context context, String msg) {
		// A null context, such as getActivity() after a fragment has left, just skips the toast.
		if (context == null)
			return;
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** true when the device has a connected network. */
	public static boolean checkNetworkInfo(Context context) {
		if (context == null)
			return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null info and so false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The last known position, when the location permission is granted; null otherwise (it is asked for). */
	public static Location lastLocation(Activity activity) {
		// The request is asynchronous, so on the first call the check below still fails and null
		// is returned; only a later call after the grant gets a location.
		permissionLocation(activity);
		if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return null;
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is asked; it gives null when it has no stored fix.
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	/** Asks for the location permission the screens with a map route need. */
	public static void permissionLocation(Activity activity) {
		request(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Asks for the camera and storage permissions the photo uploads need. */
	public static void permission(Activity activity) {
		request(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private static void request(Activity activity, String... permissions) {
		// Before API 23, permissions are granted at install, so nothing is asked.
		if (Build.VERSION.SDK_INT < 23)
			return;
		for (String permission : permissions) {
			// As soon as one permission is missing, the whole group is requested once with request
			// code 1.
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(permissions, 1);
				return;
			}
		}
	}
}
