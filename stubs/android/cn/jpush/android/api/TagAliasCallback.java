package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for JPush's TagAliasCallback (not the real SDK): the answer to setAliasAndTags. */
public interface TagAliasCallback {

	/** responseCode 0 is success. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
