/*
 * String checks for the JPush setup, plus a network check delegated to CommonUtils.
 */
package com.example.util;

import android.content.Context;

import java.util.regex.Pattern;

/** The checks the JPush calls rest on. */
public class ExampleUtil {

	/** Letters, digits, Chinese and _!@#$&*+=.| only, as JPush accepts in a tag or an alias. */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[一-龥0-9a-zA-Z_!@#$&*+=.|]+$");

	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isValidTagAndAlias(String s) {
		// The + needs at least one character, so "" fails as well as null.
		return s != null && TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		return CommonUtils.checkNetworkInfo(context);
	}
}
