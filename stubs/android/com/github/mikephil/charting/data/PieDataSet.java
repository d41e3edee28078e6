package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x's PieDataSet (not the real library): the slices' values, their
 * colours (used in turn), the gap between slices and how far a tapped slice moves out.
 */
public class PieDataSet {

	private final List<Entry> mYVals;
	private List<Integer> mColors = new ArrayList<Integer>();
	private float mSliceSpace;
	private float mSelectionShift = 18f;

	/**
	 * The label is dropped here. The library keeps it as the data set's label.
	 */
	public PieDataSet(List<Entry> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
		mColors.add(Color.rgb(140, 234, 255));
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public float getYValueSum() {
		float sum = 0;
		for (Entry e : mYVals) {
			sum += Math.abs(e.getVal());
		}
		return sum;
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	/** The colour of slice index: the colours are used in turn. */
	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}

	/** The gap between slices, in degrees (0 to 20). */
	public void setSliceSpace(float spaceDp) {
		mSliceSpace = Math.max(0f, Math.min(spaceDp, 20f));
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	/** How far a tapped slice moves out, in px. */
	public void setSelectionShift(float shift) {
		mSelectionShift = shift;
	}

	public float getSelectionShift() {
		return mSelectionShift;
	}
}
