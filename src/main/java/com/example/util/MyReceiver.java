/*
 * Reacts to JPush notification broadcasts by reading the role saved under jupsh/jupshTag, then
 * flagging pending work and, when a notification is opened, starting that role's home screen.
 */
package com.example.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.example.agent.homepage.HomepageActivity;
import com.example.salesman.SalesmanActivity;

/**
 * 极光推送的接收器：业务员（jupsh/jupshTag 为 "2"）收到推送时记下有新的待办（isFlag），
 * SalesmanActivity 据此切到待办页；点开通知时打开当前身份的首页。
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Static, so the flag outlives each short-lived receiver instance; both branches overwrite it,
	 * so a notification for any other role clears it.
	 */
	public static boolean isFlag = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// With nothing saved the default "0" matches no role, so nothing is flagged and nothing
		// opens.
		String jupshTag = context.getSharedPreferences("jupsh", Context.MODE_PRIVATE).getString("jupshTag", "0");
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			isFlag = "2".equals(jupshTag);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			isFlag = "2".equals(jupshTag);
			// "2" opens SalesmanActivity, "1" opens HomepageActivity, and any other value opens
			// nothing.
			Class<?> home = "2".equals(jupshTag) ? SalesmanActivity.class : "1".equals(jupshTag) ? HomepageActivity.class : null;
			if (home != null) {
				Intent open = new Intent(context, home);
				open.putExtra("jpush", 1);
				// NEW_TASK is needed because a receiver's Context is not an Activity.
				open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(open);
			}
		}
	}
}
