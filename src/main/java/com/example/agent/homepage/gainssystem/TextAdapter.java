/*
 * Backs the filter panel lists with one TextView per string. getView creates or reuses a TextView,
 * applies the text size, the text and the background chosen by selectedPosition, and attaches a
 * click listener. A tap moves the selection, redraws all rows and then reports the position to the
 * registered listener. The selection lives only in this adapter. A caller can preset it with
 * setSelectedPositionNoNotify, which takes effect at the next redraw.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per entry of the filter panels (ViewLeft, ViewRight); the selected row gets the
 * selected background, a tap selects the row and reports it.
 */
public class TextAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private int selectedDrawable, normalDrawable;
	/**
	 * In sp, as TextView.setTextSize(float) reads it; a change appears on the next getView.
	 */
	private float textSize = 15;
	/**
	 * -1 means no row is selected, so every row gets normalDrawable.
	 */
	private int selectedPosition = -1;
	private OnItemClickListener mOnItemClickListener;

	public TextAdapter(Context context, int noDataText, List<String> data, int selectedDrawable, int normalDrawable) {
		this.context = context;
		this.data = data;
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setSelectedPositionNoNotify(int position) {
		// No redraw is triggered: visible rows keep their old background until the list next calls
		// getView.
		selectedPosition = position;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever creates TextViews, so any recycled view is
		// one.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER_VERTICAL);
			// Padding is in pixels, not dp.
			view.setPadding(30, 24, 30, 24);
		}
		view.setTextSize(textSize);
		view.setText(data.get(position));
		// Set on every bind because a recycled view still carries the background of the row it
		// showed before.
		view.setBackgroundResource(position == selectedPosition ? selectedDrawable : normalDrawable);
		// A new listener is set on each bind so that it captures this row's position and replaces
		// the one left from a recycled row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				// The redraw removes the highlight from the previously selected row. The selection
				// is updated before the callback, so the listener already sees the new row as
				// selected.
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}
}
