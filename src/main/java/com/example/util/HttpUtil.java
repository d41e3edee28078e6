/*
 * Wraps CommonUtils.checkNetworkInfo behind a lazily created shared instance, so callers check
 * getInstance().isNetWorkAccess(context) before sending a request.
 */
package com.example.util;

import android.content.Context;

/** Tells whether the network can be reached before a request is made. */
public class HttpUtil {

	private static HttpUtil instance;

	public static HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	public boolean isNetWorkAccess(Context context) {
		return CommonUtils.checkNetworkInfo(context);
	}
}
