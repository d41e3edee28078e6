package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Stand-in for PullToRefreshGridView of handmark's Android-PullToRefresh (not the real library):
 * a GridView (with the columns etc. of this view's attributes) that can be pulled.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		// The grid gets no id here. The library gives it its own gridview id.
		gv.setId(View.NO_ID);
		return gv;
	}
}
