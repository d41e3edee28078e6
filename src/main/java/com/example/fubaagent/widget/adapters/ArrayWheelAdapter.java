/*
 * Makes one centred one-line TextView per array element for WheelView, reusing the passed view
 * when it is a TextView. A null array counts as no items. Observers are kept in a list in the
 * order they register.
 */
package com.example.fubaagent.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A wheel of the texts of an array, one centred line each. */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView text = cachedView instanceof TextView ? (TextView) cachedView : newText();
		// With items {"A", null}, index 1 and index 5 both show empty text.
		text.setText(index >= 0 && index < getItemsCount() && items[index] != null ? items[index].toString() : "");
		return text;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView text = cachedView instanceof TextView ? (TextView) cachedView : newText();
		text.setText("");
		return text;
	}

	private TextView newText() {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setTextColor(Color.parseColor("#333333"));
		text.setLines(1);
		// The 15 px padding above and below counts toward the measured height that WheelView takes
		// as its row height.
		text.setPadding(0, 15, 0, 15);
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return text;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
