/*
 * Shows fee packages in a ListView, one row per package with its name, amount and description.
 * Every entry of lists must be a JSONObject, and getView reads its feeName, payMoney and feeDetail
 * into a recycled row. The list is held by reference, so its owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 套餐列表：每行一个套餐（名称、金额、说明）
 */
public class MerchantMealAdapter extends BaseAdapter {
	/**
	 * Typed as Object, but getView casts every entry to JSONObject, so any other element type
	 * throws ClassCastException when its row is drawn.
	 */
	private List<Object> lists;
	private Context context;

	public MerchantMealAdapter(List<Object> lists, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.merchant_meal_item, parent, false);
		}
		// The opt getters do not throw on a missing key: a missing payMoney shows as NaN, and a
		// missing feeName leaves only the suffix text.
		JSONObject meal = (JSONObject) lists.get(position);
		((TextView) convertView.findViewById(R.id.meal_name)).setText(meal.optString("feeName") + "套餐");
		((TextView) convertView.findViewById(R.id.meal_money)).setText("￥" + meal.optDouble("payMoney"));
		((TextView) convertView.findViewById(R.id.meal_detail)).setText(meal.optString("feeDetail"));
		return convertView;
	}
}
