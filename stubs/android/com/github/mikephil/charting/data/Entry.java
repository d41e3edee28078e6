package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart 2.x's Entry (not the real library): a value at an x index. */
public class Entry {

	private final float mVal;
	private final int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	/** The index of the entry's label among the data's x values. */
	public int getXIndex() {
		return mXIndex;
	}

	public float getVal() {
		return mVal;
	}
}
