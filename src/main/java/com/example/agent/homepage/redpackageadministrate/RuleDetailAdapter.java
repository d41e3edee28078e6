/*
 * Lists rule names from maps under BonusRuleName. Type 1 numbers them from 1, and any other type
 * prefixes a dot.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

/**
 * 规则列表：每行一条 BonusRuleName。type 1 是红包的使用规则（编号），type 2 是商品的规则和服务。
 */
public class RuleDetailAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listitems;
	private int type;

	public RuleDetailAdapter(Context context, List<Map<String, Object>> listitems, int type) {
		this.context = context;
		this.listitems = listitems;
		this.type = type;
	}

	@Override
	public int getCount() {
		return listitems.size();
	}

	@Override
	public Object getItem(int position) {
		return listitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rule, parent, false);
		}
		// String.valueOf turns a missing name into the text null; the first row shows 1.name under
		// type 1 and · name otherwise.
		String rule = String.valueOf(listitems.get(position).get("BonusRuleName"));
		((TextView) convertView.findViewById(R.id.rule_text)).setText(type == 1 ? (position + 1) + "." + rule : "· " + rule);
		return convertView;
	}
}
