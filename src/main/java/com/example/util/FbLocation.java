/*
 * Picks the freshest last-known fix across the enabled providers. getLngAndLat passes the manager
 * given to the constructor, while getLocation takes both context and manager as arguments.
 */
package com.example.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/** The last known location of the device, from the newest fix of its location providers. */
public class FbLocation {

	private Context context;
	private LocationManager locationManager;

	public FbLocation(Context context, LocationManager locationManager) {
		this.context = context;
		this.locationManager = locationManager;
	}

	/** The newest fix, or null when there is none or the location permission is not granted. */
	public Location getLocation(Context context, LocationManager locationManager) {
		// && binds tighter than ||, so null comes back when the manager is null or when neither
		// fine nor coarse permission is granted.
		if (locationManager == null
				|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		Location best = null;
		// Only enabled providers are tried, and each may have no fix.
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				// The fix with the latest getTime wins, regardless of accuracy.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return best;
	}

	public Location getLngAndLat(Context context) {
		return getLocation(context, locationManager);
	}
}
