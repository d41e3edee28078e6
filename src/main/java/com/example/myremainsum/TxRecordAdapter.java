/*
 * Turns withdrawal maps into list rows using the tx_record_item layout. Each row keeps its views
 * in a ViewHodel stored as the view's tag. The adapter holds the caller's list by reference, so
 * rows the caller adds show after it calls notifyDataSetChanged.
 */
package com.example.myremainsum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * Rows of money going out. Keys: toAccountTime, withdrawtime, withdrawmoney (Double), withdrawmode,
 * withdrawal_state (Integer). tag 0 shows the ads' details of MediaActivity (which also put
 * sendArea), any other tag the withdrawals of RecordActivity and SaleTixianActivity.
 */
public class TxRecordAdapter extends BaseAdapter {
	private List<Map<String, Object>> listitems;
	private Context context;
	/**
	 * 0 chooses the ad-detail layout of the fields; any other value chooses the withdrawal layout.
	 */
	private int tag;

	public TxRecordAdapter(List<Map<String, Object>> listitems, Context context, int tag) {
		super();
		this.listitems = listitems;
		this.context = context;
		this.tag = tag;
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
		ViewHodel hodel;
		// A view is inflated only when there is no recycled one; a recycled view already carries
		// its holder as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tx_record_item, parent, false);
			hodel = new ViewHodel(convertView);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		Map<String, Object> map = listitems.get(position);
		DecimalFormat df = new DecimalFormat("0.00");
		// FLOOR cuts the amount to two places instead of rounding it. For example, 12.349 becomes
		// "-12.34元", and 5 becomes "-5.00元".
		df.setRoundingMode(RoundingMode.FLOOR);
		hodel.money.setText("-" + df.format((Double) map.get("withdrawmoney")) + "元");
		if (tag == 0) {
			// For tag 0 the same four views show different fields: sendArea, toAccountTime,
			// withdrawtime and withdrawmode.
			hodel.mode.setText(String.valueOf(map.get("sendArea")));
			hodel.time.setText(String.valueOf(map.get("toAccountTime")));
			hodel.account.setText(String.valueOf(map.get("withdrawtime")));
			hodel.state.setText(String.valueOf(map.get("withdrawmode")));
		} else {
			String toAccountTime = String.valueOf(map.get("toAccountTime"));
			int state = (Integer) map.get("withdrawal_state");
			hodel.mode.setText(String.valueOf(map.get("withdrawmode")));
			hodel.time.setText("申请时间：" + map.get("withdrawtime"));
			// When toAccountTime is empty, the arrival line is left blank instead of showing a
			// bare label.
			hodel.account.setText(toAccountTime.isEmpty() ? "" : "到账时间：" + toAccountTime);
			// State 1 shows as arrived and state 2 as failed; any other value shows as in
			// progress.
			hodel.state.setText(state == 1 ? "已到账" : state == 2 ? "提现失败" : "处理中");
		}
		return convertView;
	}

	class ViewHodel {
		private TextView mode, time, account, money, state;

		public ViewHodel(View view) {
			mode = view.findViewById(R.id.record_mode);
			time = view.findViewById(R.id.record_time);
			account = view.findViewById(R.id.record_account);
			money = view.findViewById(R.id.record_money);
			state = view.findViewById(R.id.record_state);
		}
	}
}
