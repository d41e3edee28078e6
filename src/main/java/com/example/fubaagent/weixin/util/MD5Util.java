/*
 * Hands text to MD5Utils.MD5 and returns its result unchanged.
 */
package com.example.fubaagent.weixin.util;

import com.example.util.MD5Utils;

public class MD5Util {

	public static String md5(String text) {
		return MD5Utils.MD5(text);
	}
}
