/*
 * Holds the colour shared by all subclasses, which read getColor while drawing; the caller passes
 * the time so a subclass derives each frame from it and keeps no timing state.
 */
package com.view.loading;

import android.graphics.Canvas;
import android.graphics.Paint;

/** One kind of loading animation, drawn frame by frame by AVLoadingIndicatorView. */
public abstract class Indicator {

	/**
	 * Opaque white until setColor is called.
	 */
	private int color = 0xffffffff;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/** Draws the frame at time (ms) inside a width x height box. */
	public abstract void draw(Canvas canvas, Paint paint, int width, int height, long time);
}
