package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart 2.x's Entry (not the real library): a value at an x index. */
public class Entry {

	private final float mVal;

	public Entry(float val, int xIndex) {
		mVal = val;
	}

	public float getVal() {
		return mVal;
	}
}
