/*
 * Lays out every adapter row in one horizontal LinearLayout inside the scroll view. setAdapter
 * moves the observer to the new adapter, and any change or invalidation calls fill, which rebuilds
 * all rows.
 */
package com.example.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** The rows of its adapter side by side in one scrolling line; it follows the adapter's changes. */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout line;
	private ListAdapter adapter;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT width lets the line grow past the screen so that it scrolls.
		addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Without unregistering, changes in the old adapter would keep refilling this view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	private void fill() {
		// Every refill discards all views, so a null adapter leaves the line empty.
		line.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so every row view is created anew on each change.
			line.addView(adapter.getView(i, null, line));
		}
	}
}
