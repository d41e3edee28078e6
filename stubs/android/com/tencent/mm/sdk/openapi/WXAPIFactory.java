package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (not the real SDK; WeChat is not rebuilt): its
 * IWXAPI reaches no WeChat, so it registers nothing (and so nothing can be paid).
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id + ": no WeChat here, not registered");
				// Always answers false and registers nothing, whatever the id, unlike the WeChat
				// SDK, whose registerApp registers the app with WeChat.
				return false;
			}
		};
	}
}
