/*
 * Unlike JPush, which contacts its push service and answers setAliasAndTags later, this only logs,
 * keeps the last tag set, and calls back at once with 0.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (not the real SDK; the push service is not rebuilt): it
 * connects to nothing, records the tags it is given and reports success.
 */
public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void init(Context context) {
		Log.i("JPush", "init (stand-in, no push service)");
	}

	/** The id the push service knows this device by (stand-in: one fixed id per app). */
	public static String getRegistrationID(Context context) {
		return "stub" + Integer.toHexString(context.getPackageName().hashCode());
	}

	public static void setTags(Context context, int sequence, Set<String> tagSet) {
		record(tagSet);
		Log.i("JPush", "setTags " + sequence + " " + tagSet);
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> tagSet, TagAliasCallback callback) {
		record(tagSet);
		if (callback != null) {
			callback.gotResult(0, newAlias, tagSet);
		}
	}

	private static synchronized void record(Set<String> tagSet) {
		tags.clear();
		if (tagSet != null) {
			tags.addAll(tagSet);
		}
	}

	/** The tags recorded last (stand-in only: what the push service would hold). */
	public static synchronized Set<String> getRecordedTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}
}
