/*
 * A focusable drop-down list that closes on an outside touch and shows the titles of the
 * ActionItems added to it. Items are kept in mActionItems. show rebuilds the adapter from them
 * every time, so items added after one show appear on the next. A tap maps the list position back
 * to the item at that same index.
 */
package com.example.agent.homepage.merchantadministrate;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.fubaagent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down menu under a title: one row per ActionItem, in the order they were added. A tap
 * closes it and tells the listener the item and its position.
 */
public class TitlePopup extends PopupWindow {

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private Context mContext;
	private ListView mListView;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height, true);
		mContext = context;
		setOutsideTouchable(true);
		// A background drawable must be set for setOutsideTouchable to close the window on an
		// outside touch. A fully transparent one keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(0));
		mListView = getContentView().findViewById(R.id.title_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes on every tap, even when no listener is set.
				dismiss();
				if (mItemOnClickListener != null) {
					// position indexes mActionItems directly. This holds because show builds the
					// titles in the same order, and addAction never stores nulls.
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	/** Shows the items below the anchor. */
	public void show(View anchor) {
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (ActionItem item : mActionItems) {
			titles.add(item.mTitle);
		}
		mListView.setAdapter(new ArrayAdapter<CharSequence>(mContext, R.layout.title_popup_item, titles));
		showAsDropDown(anchor);
	}
}
