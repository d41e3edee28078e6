/*
 * setPosition and setForm ignore their argument here. The library's Legend stores both and draws
 * the legend by them.
 */
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x's Legend (not the real library): how the chart draws its key of
 * colours and labels (below the chart, centred).
 */
public class Legend {

	public enum LegendPosition {
		BELOW_CHART_CENTER
	}

	public enum LegendForm {
		SQUARE
	}

	private float mXEntrySpace = 6f;
	private float mYEntrySpace = 0f;
	private boolean mWordWrapEnabled = false;

	/** BELOW_CHART_CENTER, the only position, is where onDraw puts it. */
	public void setPosition(LegendPosition position) {
	}

	/** SQUARE, the only form, is what onDraw draws. */
	public void setForm(LegendForm form) {
	}

	/** The space between two entries of a line, in dp. */
	public float getXEntrySpace() {
		return mXEntrySpace;
	}

	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}

	/** The space between two lines, in dp. */
	public float getYEntrySpace() {
		return mYEntrySpace;
	}

	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}

	/** Whether entries that do not fit on a line go on to the next one. */
	public boolean isWordWrapEnabled() {
		return mWordWrapEnabled;
	}

	public void setWordWrapEnabled(boolean enabled) {
		mWordWrapEnabled = enabled;
	}
}
