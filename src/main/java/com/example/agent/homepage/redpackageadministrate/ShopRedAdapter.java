/*
 * Shows one merchant per row with its image and name from the row's map. A click on any row opens
 * FirstTenantActivity for the adapter's red packet, whichever merchant was tapped.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * 红包投放的商户（横向列表），点击进入该红包的优先投放商户
 */
public class ShopRedAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listitems;
	/**
	 * One red packet for every row; it is the only value the click passes on.
	 */
	private int bonusId;

	public ShopRedAdapter(Context context, List<Map<String, Object>> listitems, int bonusId) {
		this.context = context;
		this.listitems = listitems;
		this.bonusId = bonusId;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_red, parent, false);
		}
		Map<String, Object> map = listitems.get(position);
		String ImgPath = (String) map.get("ImgPath");
		ImageView image = convertView.findViewById(R.id.shop_image);
		// A null or empty ImgPath loads z12 directly, and a failed load also falls back to z12;
		// both paths replace a recycled row's old image.
		if (ImgPath != null && ImgPath.length() > 0) {
			Picasso.with(context).load(ImgPath).error(R.drawable.z12).into(image);
		} else {
			Picasso.with(context).load(R.drawable.z12).into(image);
		}
		((TextView) convertView.findViewById(R.id.shop_name)).setText((String) map.get("MerchantName1"));
		// The listener is set again on each bind, so a recycled row never keeps a stale one; the
		// id goes in a Bundle stored under the extra first.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FirstTenantActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("redbagId", bonusId);
				intent.putExtra("first", bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
