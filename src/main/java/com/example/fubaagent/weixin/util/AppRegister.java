/*
 * A broadcast receiver that, on each broadcast it receives, creates a WeChat API object for the
 * receiving context and registers the app id from Constants with it.
 */
package com.example.fubaagent.weixin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api= WXAPIFactory.createWXAPI(context,null);
		api.registerApp(Constants.APP_ID);
	}
}
