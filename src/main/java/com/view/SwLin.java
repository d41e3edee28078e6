/*
 * Lays its children side by side and moves them by scrolling its own content.
 * onInterceptTouchEvent decides whether a gesture is a horizontal drag or a vetoed one,
 * onTouchEvent follows the finger and on release picks a screen, and showScreen starts a Scroller
 * that computeScroll advances frame by frame. The fields written on ACTION_DOWN are read by every
 * later event of the same gesture.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A row that slides sideways. Its first child is the row itself, as wide as the SwLin; its second
 * child (the menu, e.g. a delete button) waits at its right. Screen 0 shows the row, screen 1 the
 * row slid left by the width of the menu. The ScreenListener hears of each touch and each swipe,
 * with the SwLin's tag as text, so that an adapter keeps one menu open at a time.
 */
public class SwLin extends LinearLayout {

	public interface ScreenListener {
		/** A touch begins on this row; true swallows the whole gesture. */
		boolean startTouch(String tag);

		/** A swipe left the row on screen 1, the menu open. */
		void changeScreen(int screen, String tag);

		/** A touch is over with the row on screen 0 (a swipe back, or a swallowed gesture): nothing of it is open. */
		void canTouch(boolean flag);
	}

	private ScreenListener screenListener;
	private Scroller scroller;
	/**
	 * Platform distance in pixels a finger may move before the movement counts as a drag.
	 */
	private int touchSlop;
	/**
	 * Touch-down position, compared with later moves to detect a horizontal drag.
	 */
	private float downX, downY;
	/**
	 * Scroll offset at touch-down, so a drag that starts on an open row continues from menuWidth
	 * rather than jumping to 0.
	 */
	private int downScroll;
	/**
	 * dragging is set once a horizontal drag is recognised; blocked marks a gesture the listener
	 * vetoed, swallowed until it ends.
	 */
	private boolean dragging, blocked;

	public SwLin(Context context) {
		this(context, null);
	}

	public SwLin(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScreenListener(ScreenListener screenListener) {
		this.screenListener = screenListener;
	}

	/** Slides to screen 0 or 1, telling no one. */
	public void showScreen(int screen) {
		// Any value other than 1 means screen 0.
		int x = screen == 1 ? menuWidth() : 0;
		// Animates over 300 ms from the current offset; nothing moves until computeScroll runs on
		// the redraw that invalidate requests.
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 300);
		invalidate();
	}

	private int menuWidth() {
		// With no second child the menu is 0 wide, so the row cannot slide at all.
		return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
	}

	private String tag() {
		// A missing tag reaches the listener as the text "null".
		return String.valueOf(getTag());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The SwLin takes the full width offered; its children together are wider and the extra is
		// reached only by scrolling.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only the row child is forced to the full width; the menu takes its natural width.
			int childWidth = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChild(child, childWidth, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		height = resolveSize(height, heightMeasureSpec);
		// A second pass gives every child the row's final height, so the menu fills the row top to
		// bottom.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right from x=0: with width 400 and a 120-wide menu, the menu
		// spans 400..520, off screen until scrolled.
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downScroll = getScrollX();
			dragging = false;
			// The listener can veto the gesture; returning true then sends every further event to
			// onTouchEvent, where blocked swallows it.
			blocked = screenListener != null && screenListener.startTouch(tag());
			return blocked;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Only a move past touch slop and more horizontal than vertical counts, so vertical
			// scrolling still reaches the parent list.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				// Stops the parent list from taking over the gesture once the drag is recognised.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning true takes the rest of the gesture away from the children.
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A vetoed gesture is consumed entirely and only reported as over on up or cancel.
		if (blocked) {
			if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && screenListener != null) {
				screenListener.canTouch(true);
			}
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down keeps later events coming here when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging left increases the offset: from downScroll 0, a finger 50 px left gives 50,
			// then clamped to 0..menuWidth.
			int x = downScroll + (int) (downX - ev.getX());
			scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half the menu snaps open: with a 120 menu, offset 61 gives screen 1 and 60
			// gives screen 0.
			int screen = getScrollX() > menuWidth() / 2 ? 1 : 0;
			showScreen(screen);
			if (screenListener != null) {
				if (screen == 1) {
					screenListener.changeScreen(1, tag());
				} else {
					screenListener.canTouch(true);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each redraw applies its current x and requests another redraw,
		// until the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
