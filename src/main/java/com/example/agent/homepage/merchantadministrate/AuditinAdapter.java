/*
 * Binds merchant maps to recycled rows showing the partner name, merchant name, distance, entry
 * date and a Picasso-loaded picture. Rows are inflated once and reused through a ViewHolder tag,
 * and each row is sized from the screen dimensions passed in.
 */
package com.example.agent.homepage.merchantadministrate;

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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class AuditinAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private LayoutInflater inflater;
	private List<Map<String, Object>> listitems;
	/**
	 * Screen width and height in pixels, used to size every row.
	 */
	private int w, h;

	public AuditinAdapter(List<Map<String, Object>> listitems,
			Context context, int w, int h) {
		this.listitems = listitems;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
			holder.distance = convertView.findViewById(R.id.distance);
			holder.layout = convertView
					.findViewById(R.id.auditing_percent);
			// Row height is h * 0.75 * 0.18, so a 1280-pixel-high screen gives 172.8, truncated to
			// 172.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w,
					(int) (h * 0.75 * 0.18));
			holder.layout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = listitems.get(position);
		// String concatenation turns a missing "SalamanName" into the text "null" instead of
		// failing.
		holder.name.setText("合伙人：" + map.get("SalamanName"));
		holder.title.setText(map.get("MerchantName").toString());
		// The cast needs "distance" to be stored as a Double.
		double dis = (double) map.get("distance");
		holder.distance.setText(dis + "Km");
		String time = map.get("time").toString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// "time" must hold a whole number of epoch milliseconds, or Long.valueOf throws
		// NumberFormatException; the date is printed as yyyy-MM-dd in the device's default time
		// zone.
		Long start=Long.valueOf(time);
		String date=sdf.format(start);
		holder.date.setText("入驻时间：" + date);

		String ImgPath = (String) map.get("ImgURL");
		if (map != null) {
			// A null or empty URL loads the z12 placeholder; any other URL falls back to z12 only
			// if loading fails.
			if ("".equals(ImgPath) || ImgPath == null) {
				Picasso.with(context).load(R.drawable.z12).into(holder.image);
			} else {
				Picasso.with(context).load(ImgPath).error(R.drawable.z12)
						.into(holder.image);

			}
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView title;
		public TextView date;
		public ImageView image;
		public TextView distance;
		public PercentLinearLayout layout;
	}
}
