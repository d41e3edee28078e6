/*
 * Holds the app id used for WeChat registration and an API key.
 */
package com.example.fubaagent.weixin.util;

public class Constants {
	public static final String APP_ID="YOUR_WECHAT_APP_ID";
	public static final String API_KEY="YOUR_API_KEY";
}
