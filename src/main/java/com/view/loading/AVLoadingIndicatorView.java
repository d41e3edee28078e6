/*
 * Animates without timers or animators: each draw hands the indicator the padded content size and
 * the current clock, and then schedules the next draw FRAME ms later while the view is shown. A
 * frame therefore depends only on wall time, so skipped or delayed draws never put the animation
 * out of step.
 */
package com.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The spinner of the loading dialog: draws its Indicator and redraws while it is shown. */
public class AVLoadingIndicatorView extends View {

	/**
	 * Milliseconds between frames, 20 frames a second.
	 */
	private static final long FRAME = 50;

	private Indicator indicator = new BallSpinFadeLoaderIndicator();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AVLoadingIndicatorView(Context context) {
		super(context);
	}

	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndicator(Indicator indicator) {
		// The new indicator takes the old one's colour, so a colour set before the swap is kept.
		indicator.setColor(this.indicator.getColor());
		this.indicator = indicator;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicator.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		indicator.draw(canvas, paint, getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom(), System.currentTimeMillis());
		// Stops scheduling once the view or an ancestor is hidden or detached; the loop starts
		// again only when something else triggers a draw.
		if (isShown())
			postInvalidateDelayed(FRAME);
	}
}
