/*
 * Binds a list of merchant maps to recycled list rows showing the merchant name, its distance in
 * Km and a picture loaded by Picasso. The list is held by reference, so its owner adds rows and
 * then calls notifyDataSetChanged for them to appear.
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
import com.view.SquareImageView;

import java.util.List;
import java.util.Map;

public class AlreadyinAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private LayoutInflater inflater;
	private List<Map<String, Object>> listitems;
	/**
	 * Screen width and height in pixels; getView derives every row's height from h.
	 */
	private int w, h;

	// 需要对listview显示的数据源
	public AlreadyinAdapter(List<Map<String, Object>> listitems,
			Context context, int w, int h) {
		this.listitems = listitems;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.w = w;
		this.h = h;
	}

	// 获得有多少个Item用于显示
	public int getCount() {
		return listitems.size();
	}

	// 得到每一个Item
	public Object getItem(int position) {
		return listitems.get(position);
	}

	// 得到每一个Item对应的Id
	public long getItemId(int position) {
		return position;
	}

	// 设置每个Item的样式和行为
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views looked up once, then stored as the view's tag,
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alreadyin_item, null);
			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.name);
			holder.title = convertView.findViewById(R.id.title);
			holder.date = convertView.findViewById(R.id.date);
			holder.image = convertView.findViewById(R.id.image);
			holder.distance = convertView.findViewById(R.id.distance);
			holder.layout = convertView.
					findViewById(R.id.alreadyin_Percent);

			// Row height is 13.5% of the screen height, e.g. h = 1920 gives 1920 * 0.75 * 0.18 =
			// 259.2, truncated to 259 pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w,
					(int) (h * 0.75 * 0.18));
			holder.layout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = listitems.get(position);
			// The cast needs the "distance" value to be a boxed Double; 1.5 is shown as "1.5Km".
			double d = (double) map.get("distance");
			holder.distance.setText(d+"Km");
			holder.name.setText("合伙人：");
			holder.title.setText(map.get("MerchantName").toString());
			holder.date.setText("入驻时间：");

			String ImgPath = (String) map.get("ImgURL");
			if (map != null) {
				// A null or empty URL loads the bundled placeholder; otherwise the URL is fetched,
				// and the same placeholder replaces it if loading fails.
				if ("".equals(ImgPath) || ImgPath == null) {
					Picasso.with(context).load(R.drawable.z12)
							.into(holder.image);

				} else {
					Picasso.with(context).load(ImgPath)
							.error(R.drawable.z12).into(holder.image);

				}
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView title;
		public TextView date;
		public SquareImageView image;
		public TextView distance;
		public PercentLinearLayout layout;

	}
}
