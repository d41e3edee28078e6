/*
 * Lazily created singleton that sends GET requests through netutils and returns each reply to the
 * caller's IHandlerBack.
 */
package com.example.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.view.loading.netutils;

import java.util.Map;

/**
 * The GET helper: url plus the params as a query, and the reply body handed to the IHandlerBack
 * on the UI thread. A failed request reaches it as a body that is not JSON.
 */
public class RequestTask {

	private static RequestTask instance;

	public static RequestTask getInstance() {
		if (instance == null) {
			instance = new RequestTask();
		}
		return instance;
	}

	public void requestBase(String url, Map<String, Object> params, final IHandlerBack back) {
		// A Handler on the main Looper makes handleMessage, and so the callback, run on the UI
		// thread whatever thread netutils replies from.
		netutils.getInstance().getFromServer(url, params, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// String.valueOf turns a null msg.obj into the text "null" instead of passing null
				// on.
				back.iHandlerBack(String.valueOf(msg.obj));
			}
		}, 1);
	}
}
