/*
 * Holds one action entry's title, given as text or resolved from a string resource; the
 * context-plus-text constructor keeps only the text.
 */
package com.example.agent.homepage.merchantadministrate;

import android.content.Context;

public class ActionItem {

	 public CharSequence mTitle;

	public ActionItem(CharSequence title) {
		this.mTitle = title;
	}
	
	public ActionItem(Context context, int titleId) {
		this.mTitle = context.getResources().getText(titleId);
	}

	public ActionItem(Context context, CharSequence title) {
		this.mTitle = title;
	}
}
