package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for MPAndroidChart 2.x's PieChart (not the real library). onDraw draws the slices of
 * the data (each the share of its value in the sum, in the data set's colours, from the rotation
 * angle on), the hole, the value (or percentage) and label on each slice, the description, and the
 * legend (colour and label of each slice) below the chart. A drag turns the chart, a tap moves
 * the slice under it out by the selection shift.
 */
public class PieChart extends View {

	private PieData mData;
	private final Legend mLegend = new Legend();
	private float mHoleRadiusPercent = 50f;
	private float mTransparentCircleRadiusPercent = 55f;
	private boolean mDrawCenterText = true;
	private boolean mDrawHole = true;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private boolean mUsePercentValues;
	private boolean mTouchEnabled = true;
	private String mDescription = "Description";
	private float mPhase = 1f;
	private int mHighlighted = -1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mCenterX, mCenterY, mRadius;
	private float mDownX, mDownY, mLastAngle;
	private boolean mMoved;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		mData = data;
		mHighlighted = -1;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	/** The hole's radius, in percent of the chart's radius. */
	public void setHoleRadius(float percent) {
		mHoleRadiusPercent = percent;
	}

	/** The radius of the see-through circle around the hole, in percent of the chart's radius. */
	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadiusPercent = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		// The flag is stored, but onDraw draws no centre text here. The library draws its centre
		// text while this is on.
		mDrawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	/** Where the first slice starts, in degrees clockwise from 3 o'clock. */
	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	/** Whether the slices show their share of the sum in percent instead of their values. */
	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	/** Drawn at the lower right of the chart; "" draws none. */
	public void setDescription(String description) {
		mDescription = description;
	}

	/** Grows the slices from nothing to their size. */
	public void animateXY(int durationMillisX, int durationMillisY) {
		// Runs one phase from 0 to 1 over the longer of the two durations. The library animates
		// its X and Y phases separately, each over its own duration.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(Math.max(durationMillisX, durationMillisY));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || mData.getDataSet() == null || mData.getDataSet().getYVals().isEmpty()) {
			return;
		}
		PieDataSet set = mData.getDataSet();
		List<Entry> entries = set.getYVals();
		float pad = dp(5);
		float legendHeight = drawLegend(canvas, set, entries.size(), pad);
		float shift = set.getSelectionShift();
		mCenterX = getWidth() / 2f;
		mCenterY = pad + (getHeight() - legendHeight - 2 * pad) / 2f;
		mRadius = Math.max(0f, Math.min(getWidth() / 2f - pad, (getHeight() - legendHeight) / 2f - pad) - shift);

		float sum = set.getYValueSum();
		float angle = mRotationAngle;
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(dp(mData.getValueTextSize()));
		for (int j = 0; j < entries.size(); j++) {
			float sweep = sum == 0 ? 0 : Math.abs(entries.get(j).getVal()) / sum * 360f * mPhase;
			double mid = Math.toRadians(angle + sweep / 2f);
			float dx = j == mHighlighted ? (float) (shift * Math.cos(mid)) : 0;
			float dy = j == mHighlighted ? (float) (shift * Math.sin(mid)) : 0;
			mOval.set(mCenterX - mRadius + dx, mCenterY - mRadius + dy, mCenterX + mRadius + dx, mCenterY + mRadius + dy);
			mPaint.setColor(set.getColor(j));
			float space = Math.min(set.getSliceSpace(), sweep);
			canvas.drawArc(mOval, angle + space / 2f, sweep - space, true, mPaint);
			angle += sweep;
		}
		if (mDrawHole) {
			mPaint.setColor(Color.WHITE);
			if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
				mPaint.setAlpha(100);
				canvas.drawCircle(mCenterX, mCenterY, mRadius * mTransparentCircleRadiusPercent / 100f, mPaint);
				mPaint.setAlpha(255);
			}
			if (mHoleRadiusPercent > 0) {
				canvas.drawCircle(mCenterX, mCenterY, mRadius * mHoleRadiusPercent / 100f, mPaint);
			}
		}
		float hole = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0;
		float textRadius = hole > 0 ? (mRadius + hole) / 2f : mRadius * 0.65f;
		float lineHeight = mTextPaint.getFontSpacing();
		angle = mRotationAngle;
		for (int j = 0; j < entries.size(); j++) {
			float value = Math.abs(entries.get(j).getVal());
			float sweep = sum == 0 ? 0 : value / sum * 360f * mPhase;
			double mid = Math.toRadians(angle + sweep / 2f);
			float x = mCenterX + (float) (textRadius * Math.cos(mid));
			float y = mCenterY + (float) (textRadius * Math.sin(mid));
			// The percentage gets a "%" sign here. The library turns the values into percentages
			// but shows the sign only when a percent formatter is set.
			String text = mUsePercentValues
					? String.format(Locale.US, "%.1f %%", sum == 0 ? 0 : value / sum * 100f)
					: String.format(Locale.US, "%.1f", entries.get(j).getVal());
			canvas.drawText(text, x, y, mTextPaint);
			if (entries.get(j).getXIndex() < mData.getXVals().size()) {
				canvas.drawText(mData.getXVals().get(entries.get(j).getXIndex()), x, y + lineHeight, mTextPaint);
			}
			angle += sweep;
		}
		if (mDescription != null && mDescription.length() > 0) {
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			mTextPaint.setTextSize(dp(9));
			canvas.drawText(mDescription, getWidth() - pad, getHeight() - legendHeight - pad, mTextPaint);
		}
	}

	/** Draws the legend at the bottom, lines centred; returns its height. */
	private float drawLegend(Canvas canvas, PieDataSet set, int count, float pad) {
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(dp(9));
		float form = dp(8), formToText = dp(5), xSpace = dp(mLegend.getXEntrySpace()), ySpace = dp(mLegend.getYEntrySpace());
		float maxWidth = getWidth() - 2 * pad;
		List<Float> lineWidths = new ArrayList<Float>();
		List<Integer> lineStarts = new ArrayList<Integer>();
		float[] widths = new float[count];
		float line = 0;
		for (int j = 0; j < count; j++) {
			widths[j] = form + formToText + mTextPaint.measureText(label(j));
			float add = (line == 0 ? 0 : xSpace) + widths[j];
			if (lineStarts.isEmpty() || (mLegend.isWordWrapEnabled() && line > 0 && line + add > maxWidth)) {
				if (!lineStarts.isEmpty()) {
					lineWidths.add(line);
				}
				lineStarts.add(j);
				line = widths[j];
			} else {
				line += add;
			}
		}
		lineWidths.add(line);
		float lineHeight = Math.max(form, mTextPaint.getFontSpacing());
		int lines = lineStarts.size();
		float height = lines * lineHeight + (lines - 1) * ySpace + pad;
		float top = getHeight() - height;
		for (int l = 0; l < lines; l++) {
			float x = (getWidth() - lineWidths.get(l)) / 2f;
			float y = top + l * (lineHeight + ySpace);
			int end = l + 1 < lines ? lineStarts.get(l + 1) : count;
			for (int j = lineStarts.get(l); j < end; j++) {
				mPaint.setColor(set.getColor(j));
				canvas.drawRect(x, y + (lineHeight - form) / 2f, x + form, y + (lineHeight + form) / 2f, mPaint);
				canvas.drawText(label(j), x + form + formToText, y + lineHeight / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
				x += widths[j] + xSpace;
			}
		}
		return height;
	}

	private String label(int j) {
		return j < mData.getXVals().size() ? mData.getXVals().get(j) : "";
	}

	private float touchAngle(float x, float y) {
		double a = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
		return (float) ((a + 360) % 360);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || mData == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mLastAngle = touchAngle(mDownX, mDownY);
			mMoved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > dp(8)) {
				mMoved = true;
			}
			if (mMoved && mRotationEnabled) {
				float a = touchAngle(event.getX(), event.getY());
				mRotationAngle = (mRotationAngle + a - mLastAngle + 360) % 360;
				mLastAngle = a;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				int slice = sliceAt(event.getX(), event.getY());
				mHighlighted = slice == mHighlighted ? -1 : slice;
				invalidate();
				performClick();
			}
			return true;
		}
		return false;
	}

	/** The index of the slice at (x, y), or -1 outside the slices. */
	private int sliceAt(float x, float y) {
		float distance = (float) Math.hypot(x - mCenterX, y - mCenterY);
		float hole = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0;
		if (distance > mRadius || distance < hole) {
			return -1;
		}
		float offset = (touchAngle(x, y) - mRotationAngle % 360 + 720) % 360;
		PieDataSet set = mData.getDataSet();
		float sum = set.getYValueSum();
		float angle = 0;
		for (int j = 0; j < set.getYVals().size(); j++) {
			angle += sum == 0 ? 0 : Math.abs(set.getYVals().get(j).getVal()) / sum * 360f;
			if (offset < angle) {
				return j;
			}
		}
		return -1;
	}
}
