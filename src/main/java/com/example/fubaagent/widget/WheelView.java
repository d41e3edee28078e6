/*
 * The wheel's state is currentItem plus scrollingOffset. A drag feeds pixel deltas straight into
 * doScroll. A fling or a snap runs the Scroller, and computeScroll turns each of its positions
 * into a delta for doScroll. doScroll turns whole item heights into setCurrentItem calls, which
 * notify the listeners. onDraw draws the rows around currentItem shifted by the offset, reusing
 * one view.
 */
package com.example.fubaagent.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.example.fubaagent.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel picker: the items of its adapter in a column, visibleItems of them in sight and the
 * current one in the middle between two lines. A drag or a fling turns it; it comes to rest on an
 * item, and every change of the current item reaches the changing listeners.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	/**
	 * Changed only through setCurrentItem, which keeps it within the items.
	 */
	private int currentItem = 0;
	private int visibleItems = 5;
	/**
	 * 0 means not yet measured; getItemHeight fills it in lazily.
	 */
	private int itemHeight = 0;
	/** Pixels the wheel has turned past the current item, towards the next ones when positive. */
	private int scrollingOffset = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * The scroller's last y; only the difference goes to doScroll, so it is reset to 0 before
	 * every scroller start.
	 */
	private int lastScrollY;
	/**
	 * True from a fling until its scroller stops, so the release does not snap mid-fling;
	 * computeScroll snaps when it ends.
	 */
	private boolean flinging;
	private float lastTouchY;
	/**
	 * One view reused for every row drawn, handed back to the adapter each time.
	 */
	private View cachedView;
	private Paint linePaint = new Paint();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change only redraws; currentItem and itemHeight are kept.
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(Color.parseColor("#cccccc"));
		linePaint.setStrokeWidth(2);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true lets the detector follow the whole gesture, so it can report a
				// fling.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				flinging = true;
				// Velocity is negated so an upward fling turns toward later items; the wide bounds
				// leave the stopping to doScroll at the ends.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -100000, 100000);
				invalidate();
				return true;
			}
		});
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Clearing itemHeight makes the next measure use the new adapter's first item.
		cachedView = null;
		itemHeight = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index (kept within the items) and tells the changing listeners of a change. */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// With 10 items, 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(count - 1, index));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners are called on a copy, so one may add a listener during its call.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			// The first item is measured without limits; with no items, or a height of 0, 40 dp is
			// used (80 px at density 2).
			View item = viewAdapter != null && viewAdapter.getItemsCount() > 0 ? viewAdapter.getItem(0, null, null) : null;
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = item.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 5 visible rows of 80 px ask for 400 px, which the parent's spec may limit.
		int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		// In a 400 px view with 80 px rows, the current row starts at 160.
		int top = getHeight() / 2 - h / 2;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// One extra row on each side is drawn so rows partly scrolled into view appear: 5 visible
		// gives rows -3 to +3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			cachedView = viewAdapter.getItem(index, cachedView, null);
			cachedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			cachedView.layout(0, 0, getWidth(), h);
			canvas.save();
			// A 30 px offset moves every row up by 30 px.
			canvas.translate(0, top + i * h - scrollingOffset);
			cachedView.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || !isEnabled()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any fling or snap where it is.
			scroller.forceFinished(true);
			flinging = false;
			lastTouchY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll((int) (lastTouchY - event.getY()));
			lastTouchY = event.getY();
			break;
		}
		gestureDetector.onTouchEvent(event);
		// A plain release snaps now; a release that started a fling leaves the snap to
		// computeScroll.
		if (event.getAction() == MotionEvent.ACTION_UP && !flinging) {
			justify();
		}
		return true;
	}

	/** Turns the wheel by delta pixels, stepping the current item for each whole item passed. */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero: with 80 px rows, 120 gives one step and -120
		// gives -1.
		int steps = scrollingOffset / h;
		int pos = currentItem + steps;
		if (pos < 0) {
			steps = -currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = count - 1 - currentItem;
			pos = count - 1;
		}
		int offset = scrollingOffset - steps * h;
		// With 80 px rows at item 3, an offset of 50 plus a delta of 70 is 120, giving item 4 with
		// 40 left; at item 0, -30 is cut to 0 so the wheel cannot pass the ends.
		if (pos == 0 && offset < 0 || pos == count - 1 && offset > 0) {
			offset = 0;
		}
		setCurrentItem(pos);
		// setCurrentItem cleared the offset, so the remainder is stored after it.
		scrollingOffset = offset;
		invalidate();
	}

	/** Brings the wheel to rest on the nearest item. */
	private void justify() {
		int h = getItemHeight();
		int delta = -scrollingOffset;
		// With 80 px rows, an offset of 50 moves 30 on to the next item, -50 moves -30, and 20
		// moves -20 back.
		if (scrollingOffset > h / 2) {
			delta = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2) {
			delta = -h - scrollingOffset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame passes the scroller's new y minus the last one to doScroll.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			postInvalidate();
		} else if (flinging) {
			flinging = false;
			justify();
		}
	}
}
