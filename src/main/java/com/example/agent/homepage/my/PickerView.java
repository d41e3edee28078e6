/*
 * Draws a vertical list of texts centred on the selected one, which is coloured while the others
 * are grey. A drag only counts when the finger lifts: the distance from the press, in rows, moves
 * the selection, which is clamped to the list, and the listener receives the new text.
 */
package com.example.agent.homepage.my;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the selected one in the middle, its neighbours above and below. A drag moves
 * the selection by one row for each row height dragged; the listener hears the text selected when
 * the finger lifts.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private onSelectListener mSelectListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRowHeight;
	private float mLastDownY;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rows are 40 dp high and the text is half a row, so 2.0 density gives 80 px rows and 40
		// px text.
		mRowHeight = 40 * context.getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mRowHeight / 2);
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		// Starts in the middle: 5 items select index 2, 4 items select index 2.
		mCurrentSelected = datas.size() / 2;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < mDataList.size(); i++) {
			mPaint.setColor(i == mCurrentSelected ? Color.parseColor("#eb5e5e") : Color.GRAY);
			// Each row sits (i - selected) rows from the centre; the quarter-row drop moves the
			// baseline down so the glyphs look centred.
			canvas.drawText(mDataList.get(i), x, y + (i - mCurrentSelected) * mRowHeight + mRowHeight / 4, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// Dragging up is positive and moves toward later items: with 80 px rows, an upward
			// drag of 130 px gives round(1.625) = 2 rows.
			int rows = Math.round((mLastDownY - event.getY()) / mRowHeight);
			// Clamped to 0 to size - 1; an empty list gives min(-1, …) and then max(0, …) = 0.
			mCurrentSelected = Math.max(0, Math.min(mDataList.size() - 1, mCurrentSelected + rows));
			invalidate();
			// The isEmpty check keeps get(0) from running on an empty list, where the clamp still
			// leaves index 0.
			if (mSelectListener != null && !mDataList.isEmpty()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			return true;
		}
		return true;
	}
}
