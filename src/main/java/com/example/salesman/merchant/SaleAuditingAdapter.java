/*
 * Binds settled-merchant rows, maps with MerchantName, distance, time and ImgURL keys, to
 * auditing_item views through a cached ViewHolder. Each row shows the logged-in salesman's
 * nickname from the loginSaleman preferences rather than a per-row value, plus the distance in km,
 * the entry date, and the merchant image loaded with Picasso.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class SaleAuditingAdapter extends BaseAdapter {
	private List<Map<String, Object>> listitems;
	private LayoutInflater inflater;// 视图容器
	/**
	 * A single field reused across calls; it is valid only for the getView call that set it.
	 */
	private ViewHolder holder;
	private int w;
	private int h;
	private Context context;

	// 视图容器
	class ViewHolder {
		public TextView name;
		public TextView title;
		public TextView date;
		public ImageView image;
		public PercentLinearLayout layout;
		public TextView distance;
	}

	public SaleAuditingAdapter(List<Map<String, Object>> listitems,Context context, int w, int h) {
		this.listitems = listitems;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.w = w;
		this.h = h;
	}

	public int getCount() {
		return listitems.size();
	}

	public Object getItem(int position) {
		return listitems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.auditing_item, null);
			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.name);
			holder.title = convertView.findViewById(R.id.title);
			holder.date = convertView.findViewById(R.id.date);
			holder.image = convertView.findViewById(R.id.image);
			holder.distance= convertView.findViewById(R.id.distance);

			holder.layout = convertView.findViewById(R.id.auditing_percent);
			// Row height is h × 0.135: h = 1920 gives 259.2, cast to 259 px, with the full width
			// w.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, (int) (h* 0.75 * 0.18));
			holder.layout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = listitems.get(position);
		
		
		SharedPreferences sp = context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		String salamanName = sp.getString("SalamanNickname", "");
		holder.name.setText("业务员：" + salamanName);
		holder.title.setText(map.get("MerchantName").toString());
		
		// The cast needs a Double in the map; MymerchantMgr stores a boxed double.
		double distance = (Double) map.get("distance");
		holder.distance.setText(distance + "Km");

		String time = map.get("time").toString();

		// A new formatter is made for each row; it uses the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// time must be a decimal string of epoch milliseconds; non-numeric text throws
		// NumberFormatException.
		Long l = Long.valueOf(time);
		String times = sdf.format(l);
		holder.date.setText("入驻时间：" + times);

		String ImgPath = (String) map.get("ImgURL");
		if (map != null) {

			// An empty or null path shows the z12 drawable, and a failed load falls back to it
			// too.
			if ("".equals(ImgPath) || ImgPath == null) {
				Picasso.with(context).load(R.drawable.z12).into(holder.image);
			} else {
				Picasso.with(context).load(ImgPath) .error(R.drawable.z12).into(holder.image);
			}
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		return convertView;
	}
}
