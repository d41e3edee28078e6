package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.R;

/**
 * Stand-in for PullToRefreshBase of handmark's Android-PullToRefresh (not the real library).
 * A vertical LinearLayout: a header label, the refreshable view (in a FrameLayout that also holds
 * the empty view) and a footer label. Pulling down at the start of the content past a threshold
 * and letting go calls onRefresh / onPullDownToRefresh, pulling up at its end calls onRefresh /
 * onPullUpToRefresh, as far as the mode (ptr:ptrMode) allows; onRefreshComplete() ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls refresh; the ptrMode attribute values are the ints below. */
	public static enum Mode {
		/**
		 * The library's Mode also has a manual-refresh-only value, 0x4. Here that value, like any
		 * unknown one, falls back to PULL_FROM_START.
		 */
		DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3);

		private final int intValue;

		Mode(int intValue) {
			this.intValue = intValue;
		}

		static Mode mapIntToValue(int modeInt) {
			for (Mode value : Mode.values()) {
				if (modeInt == value.intValue) {
					return value;
				}
			}
			return PULL_FROM_START;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** One callback, for a pull in either direction. */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** One callback for each direction. */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** A pull is divided by this before it is compared with the threshold. */
	private static final float FRICTION = 2.0f;

	private Mode mMode;
	private Mode mCurrentMode;
	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final Label mHeader;
	private final Label mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private float mInitialY;
	private float mLastY;
	private boolean mIsBeingDragged;
	private boolean mRefreshing;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0x1));
		a.recycle();
		mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold is a fixed 60 dp here. The library compares the pull with the size of its
		// loading layout.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);

		mHeader = new Label(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooter = new Label(context, "上拉加载", "松开加载", "正在加载...");
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The view that is pulled (the ListView or GridView), made from this view's attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content shows its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the content shows its end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** The labels of the header (includeStart) and/or the footer (includeEnd). */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				if (includeStart) mHeader.pull = label;
				if (includeEnd) mFooter.pull = label;
			}

			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) mHeader.refreshing = label;
				if (includeEnd) mFooter.refreshing = label;
			}

			public void setReleaseLabel(CharSequence label) {
				if (includeStart) mHeader.release = label;
				if (includeEnd) mFooter.release = label;
			}
		};
	}

	/** Ends the refresh the listener was called for: hides the labels. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	private boolean isReadyForPull() {
		return (mMode.showHeaderLoadingLayout() && isReadyForPullStart())
				|| (mMode.showFooterLoadingLayout() && isReadyForPullEnd());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
				if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
					mIsBeingDragged = true;
				} else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
					mIsBeingDragged = true;
				}
				if (mIsBeingDragged) {
					mInitialY = mLastY;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mInitialY = mLastY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				onInterceptTouchEvent(event);
			}
			if (mIsBeingDragged) {
				mLastY = event.getY();
				// Only the label's text and visibility change, and the content does not move. The
				// library scrolls the header into view as far as the pull.
				label().setVisibility(View.VISIBLE);
				label().setText(pastThreshold() ? label().release : label().pull);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				mLastY = event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && pastThreshold()
						&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
					mRefreshing = true;
					label().setText(label().refreshing);
					callRefreshListener();
				} else {
					onRefreshComplete();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	private Label label() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooter : mHeader;
	}

	private boolean pastThreshold() {
		float pulled = (mCurrentMode == Mode.PULL_FROM_END ? mInitialY - mLastY : mLastY - mInitialY) / FRICTION;
		return pulled >= mThreshold;
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mCurrentMode == Mode.PULL_FROM_START) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	/** The header or footer: a centred text with its three labels, hidden unless pulled. */
	private static class Label extends TextView {
		CharSequence pull;
		CharSequence release;
		CharSequence refreshing;

		Label(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			super(context);
			this.pull = pull;
			this.release = release;
			this.refreshing = refreshing;
			setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			setVisibility(View.GONE);
		}
	}
}
