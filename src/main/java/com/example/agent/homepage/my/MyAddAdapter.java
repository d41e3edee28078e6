package com.example.agent.homepage.my;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddAdapter extends BaseAdapter {
	private List<JSONObject> datas;
	private Context context;
	private int w, h;

	public MyAddAdapter(List<JSONObject> datas, Context context, int w, int h) {
		super();
		this.datas = datas;
		this.context = context;
		this.w = w;
		this.h = h;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodle viewHodle;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.add_item, parent, false);
			viewHodle = new ViewHodle(convertView);
			convertView.setTag(viewHodle);
		} else {
			viewHodle = (ViewHodle) convertView.getTag();
		}
		try {
			if (!datas.get(position).getString("bankName").equals("")) {
				String name = datas.get(position).getString("bankName");
				String bankImg = datas.get(position).getString("bankImg");
				if (bankImg != null && bankImg.length() > 1) {
					Picasso.with(context).load(bankImg).error(R.mipmap.bankcardbg)
							.into(viewHodle.image);
				}
				String bankLogo = datas.get(position).getString("bankLogo");
				if (bankLogo != null && bankLogo.length() > 1) {
					Picasso.with(context).load(bankLogo).error(R.mipmap.banklogo)
							.into(viewHodle.card_image);
				}

				if (name.split("[.]").length != 1) {
					String[] names = name.split("[.]");
					viewHodle.textViewname.setText(names[0]);
					viewHodle.textViewname2.setText(names[1]);
				} else {
					if (name.split("[·]").length != 1) {
						String[] names = name.split("[·]");
						viewHodle.textViewname.setText(names[0]);
						viewHodle.textViewname2.setText(names[1]);
					} else {
						viewHodle.textViewname.setText("未知银行");
						viewHodle.textViewname2.setText("未知卡");
					}
				}
			} else {
				viewHodle.textViewname.setText("未知银行");
				viewHodle.textViewname2.setText("未知卡");
			}
			viewHodle.textViewCard.setText("**** **** **** "
					+ datas.get(position).getString("bankNo").substring(
							datas.get(position).getString("bankNo").length() - 4,
							datas.get(position).getString("bankNo").length()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHodle {
		private TextView textViewname;
		private TextView textViewCard;
		private TextView textViewname2;
		private ImageView image;
		private ImageView card_image;
		private PercentLinearLayout layout, card_layout;

		public ViewHodle(View view) {
			textViewname = view.findViewById(R.id.card_name);
			textViewCard = view.findViewById(R.id.card_number);
			textViewname2 = view.findViewById(R.id.card_name2);
			card_image = view.findViewById(R.id.card_image);
			image = view.findViewById(R.id.image);
			card_layout = view.findViewById(R.id.card_layout);
			layout = view.findViewById(R.id.add_precent);
			layout.setLayoutParams(new AbsListView.LayoutParams(w, (int) (h * 0.2)));
		}
	}
}
