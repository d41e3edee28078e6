/*
 * Draws one extra header view over the top of an expandable list, filled in by the adapter for the
 * group at the first visible row. The header is not a child view. onMeasure and onLayout size and
 * place it, every scroll calls configureHeaderView to ask the adapter for a state and move it, and
 * dispatchDraw paints it after the rows so it covers them. setHeaderView and setAdapter must both
 * be called before anything shows.
 */
package com.example.agent.homepage.business;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list that keeps the header of the group at the top pinned over the list. The
 * adapter (HeaderAdapter) tells the header's state: 0 gone, 1 shown, 2 pushed up by the next group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * The adapter given to setAdapter must implement this too, since setAdapter casts it.
	 */
	public interface HeaderAdapter {
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth, mHeaderHeight;
	private HeaderAdapter mAdapter;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		// Each constructor registers the list as its own scroll listener; replacing that listener
		// stops the header from following scrolls.
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		// requestLayout makes onMeasure and onLayout size and place the new header.
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (HeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, and its size is kept for
			// placeHeader.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places the header for the row at the top of the list. */
	public void configureHeaderView(int firstVisiblePosition) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter().getGroupCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(firstVisiblePosition);
		int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
		int childPosition = ExpandableListView.getPackedPositionChild(packed);
		// A negative group means the top row belongs to no group, so the header is hidden.
		if (groupPosition < 0) {
			mHeaderVisible = false;
			return;
		}
		switch (mAdapter.getHeaderState(groupPosition, childPosition)) {
		case 0:
			mHeaderVisible = false;
			break;
		case 1:
			mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, 255);
			placeHeader(0);
			mHeaderVisible = true;
			break;
		case 2:
			View firstView = getChildAt(0);
			// With a header 40 high and the top row's bottom at 25, y is -15 and the header slides
			// 15 up; a bottom of 50 gives 0. No first view leaves y at 0.
			int bottom = firstView == null ? mHeaderHeight : firstView.getBottom();
			int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
			mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, 255);
			placeHeader(y);
			mHeaderVisible = true;
			break;
		}
	}

	/** Lays the header out at y, measured again when configureHeader has changed its texts. */
	private void placeHeader(int y) {
		// The header is measured again at its fixed size only when layout was requested, which
		// avoids measuring on every scroll frame; it is laid out again only when it moved or
		// changed.
		if (mHeaderView.isLayoutRequested())
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
		if (mHeaderView.isLayoutRequested() || mHeaderView.getTop() != y)
			mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}
}
