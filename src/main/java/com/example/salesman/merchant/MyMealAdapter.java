/*
 * Shows a list of plain strings, one per row, using the platform simple_list_item_1 layout and
 * recycling rows. The caller's list is held by reference, so the caller adds items and calls
 * notifyDataSetChanged, as MerchantMealDetailActivity does.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 套餐详情的条目，每行一条
 */
public class MyMealAdapter extends BaseAdapter {
	private List<String> lists;
	private Context context;

	public MyMealAdapter(List<String> lists, Context context) {
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no row is recycled, with parent passed for layout params but not
			// attached.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(lists.get(position));
		// Text is rebound on every call, because a recycled row still holds the previous item's
		// text.
		return convertView;
	}
}
