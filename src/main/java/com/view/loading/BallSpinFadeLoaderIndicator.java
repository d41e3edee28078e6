/*
 * Computes every frame from the time alone: the lead position comes from the time within a
 * one-second period, and each ball's alpha and size fall off with its distance behind the lead.
 */
package com.view.loading;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Eight balls round a circle; the bright, large one runs round and the others fade behind it. */
public class BallSpinFadeLoaderIndicator extends Indicator {

	private static final int BALLS = 8;
	private static final long PERIOD = 1000;

	@Override
	public void draw(Canvas canvas, Paint paint, int width, int height, long time) {
		float size = Math.min(width, height);
		float ball = size / 10;
		// The orbit keeps one ball radius of margin so the largest ball stays inside the box.
		float radius = size / 2 - ball;
		// Lead position in 0..8 over each second: time % 1000 = 375 gives 3.0.
		float lead = (time % PERIOD) * BALLS / (float) PERIOD;
		for (int i = 0; i < BALLS; i++) {
			// How far ball i trails the lead, wrapped into 0..8: lead 3.0 and ball 5 give 6, so
			// fade is 1 - 6/8 = 0.25.
			float behind = (lead - i + BALLS) % BALLS;
			float fade = 1 - behind / BALLS;
			double angle = 2 * Math.PI * i / BALLS;
			paint.setColor(getColor());
			// Alpha runs from 30% to 100% of opaque and the radius below from 40% to 100% of ball.
			paint.setAlpha((int) (255 * (0.3f + 0.7f * fade)));
			canvas.drawCircle(width / 2f + (float) (radius * Math.cos(angle)),
					height / 2f + (float) (radius * Math.sin(angle)), ball * (0.4f + 0.6f * fade), paint);
		}
	}
}
