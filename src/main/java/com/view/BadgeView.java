/*
 * Styles itself entirely in code, so XML attributes reach TextView but the background, text
 * colour, size, gravity and padding set here replace them.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A count badge: white text on a round red mark. */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable mark = new GradientDrawable();
		// A radius larger than half the height rounds the ends fully: a circle for one digit, a
		// pill for longer counts.
		mark.setCornerRadius(100);
		mark.setColor(Color.RED);
		setBackground(mark);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setPadding(8, 0, 8, 0);
	}
}
