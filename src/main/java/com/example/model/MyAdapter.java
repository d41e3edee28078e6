/*
 * Binds a list of bill records to rows of the zhangdan_item layout for a list view. The flag
 * passed at construction picks which table of money-type labels the rows use. getView reuses
 * recycled rows through a ViewHodel stored as the view's tag, so the label is cleared before each
 * bind. Each row shows the balance floored to two decimals, the date, and the changed amount
 * floored to five decimals with a sign chosen from the record type.
 */
package com.example.model;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class MyAdapter extends BaseAdapter {
	private Context context;
	private List<ModelZhangdan.Data> datas;
	/**
	 * Only the value 1 selects the two-entry label table in getView; every other value uses the
	 * longer table.
	 */
	private int flag;
	public MyAdapter(List<ModelZhangdan.Data> data, Context context, int flag) {
		super();
		this.datas = data;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the record at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodel hodel = null;
		// A null convertView means a fresh row, so it is inflated, gets one holder, and stores
		// that holder as its tag so recycled rows skip the view lookups.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.zhangdan_item, parent, false);
			hodel = new ViewHodel(convertView);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		if (datas.get(position) != null) {
			// The same code differs per table: moneyType 2 shows 余额提现 when flag is 1, 买单分润
			// otherwise; a type without a label shows none.
			hodel.textView_remake.setText("");
			if (flag == 1) {
				if (datas.get(position).getMoneyType() == 1) {
					hodel.textView_remake.setText("提成收益");
				}else if (datas.get(position).getMoneyType() == 2) {
					hodel.textView_remake.setText("余额提现");
				}
			}else{
				if (datas.get(position).getMoneyType() == 4) {
					hodel.textView_remake.setText("一级代理商收益");
				} else if (datas.get(position).getMoneyType() == 3) {
					hodel.textView_remake.setText("会员收益");
				} else if (datas.get(position).getMoneyType() == 9) {
					hodel.textView_remake.setText("商品分润");
				} else if (datas.get(position).getMoneyType() == 2) {
					hodel.textView_remake.setText("买单分润");
				} else if (datas.get(position).getMoneyType() == 15) {
					hodel.textView_remake.setText("红包奖励金");
				} else if (datas.get(position).getMoneyType() == 12) {
					hodel.textView_remake.setText("签约奖励金");
				} else if (datas.get(position).getMoneyType() == 13) {
					hodel.textView_remake.setText("运维奖励金");
				} else if (datas.get(position).getMoneyType() == 14) {
					hodel.textView_remake.setText("入驻奖励金");
				} else if (datas.get(position).getMoneyType() == 1) {
					hodel.textView_remake.setText("余额提现");
				} else if (datas.get(position).getMoneyType() == 24) {
					hodel.textView_remake.setText("设备奖励金");
				}
			}
			
			// Double.valueOf throws on a null or non-numeric string. FLOOR rounds toward negative
			// infinity, so 12.349 shows 12.34 and -0.001 shows -0.01.
			String money = datas.get(position).getMoney();
			DecimalFormat dm = new DecimalFormat("0.00");
			dm.setRoundingMode(RoundingMode.FLOOR);
			hodel.textView_yue.setText("余额：" + dm.format(Double.valueOf(money)));
			// The date must be non-null because its toString form is shown as is.
			hodel.textView_time.setText(datas.get(position).getDate().toString());
			// Also floored, at five decimals, so 0.123456 gives 0.12345.
			DecimalFormat df = new DecimalFormat("0.00000");
			df.setRoundingMode(RoundingMode.FLOOR);
			String moneys = df.format(Double.valueOf(datas.get(position).getVariableamount()));
			// A type of 0 gets a plus prefix; every other type gets a minus prefix.
			if (datas.get(position).getType() == 0) {
				hodel.textView_money.setText("+ " + moneys);
			} else {
				hodel.textView_money.setText("- " + moneys);
			}
		}
		return convertView;
	}

	/**
	 * Finds the row's text views and sizes the row, once per inflated row.
	 */
	class ViewHodel {
		private TextView textView_yue, textView_time, textView_money, textView_remake;
		private PercentRelativeLayout layout;

		public ViewHodel(View view) {
			textView_yue = view.findViewById(R.id.text_02);
			textView_time = view.findViewById(R.id.text_03);
			textView_money = view.findViewById(R.id.text_04);
			textView_remake = view.findViewById(R.id.text_01);
			layout=view.findViewById(R.id.zhangdan_percent);
			// The row spans the full screen width and 0.9 × 0.12 of the screen height; on a screen
			// 1920 pixels high that is (int) 207.36 = 207 pixels.
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int w = wm.getDefaultDisplay().getWidth();
			int h = wm.getDefaultDisplay().getHeight();
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(w, (int) (h*0.9*0.12));
			layout.setLayoutParams(params);
		}
	}
}
