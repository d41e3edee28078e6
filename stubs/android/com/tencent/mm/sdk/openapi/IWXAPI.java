package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's IWXAPI (not the real SDK): the app's handle on WeChat. */
public interface IWXAPI {

	/** Registers the app with WeChat; true on success. */
	boolean registerApp(String appId);
}
