/*
 * Binds each row map built by the manager to a grid cell showing shop name, packet name, value,
 * count, purchase time and picture. Cells are reused through a ViewHolder kept in the view's tag,
 * so views are looked up and sized only when a cell is first inflated. The adapter keeps the list
 * it is given rather than a copy, so rows appended elsewhere appear after notifyDataSetChanged.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class BuyredpackageAdapter extends BaseAdapter {

	private List<Map<String, Object>> listitems;
	private LayoutInflater inflater;
	private Context context;

	public BuyredpackageAdapter(List<Map<String, Object>> listitems, Context context) {
		this.listitems = listitems;
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	public int getCount() {

		// Reads the live shared list, so the count follows appends made by the manager.
		return listitems.size();
	}

	public Object getItem(int position) {
		return listitems.get(position);
	}

	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new cell has its views found once and stored in its tag. A reused cell takes the
		// holder back from the tag instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.buyredpackage_item, null);
			holder = new ViewHolder();
			holder.image = convertView.findViewById(R.id.image);
			holder.name = convertView.findViewById(R.id.name);
			holder.money = convertView.findViewById(R.id.money);
			holder.money2 = convertView.findViewById(R.id.money2);
			holder.textView2 = convertView.findViewById(R.id.num);
			holder.time = convertView.findViewById(R.id.time);
			holder.layout = convertView.findViewById(R.id.buy_percent);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);    
			int w = wm.getDefaultDisplay().getWidth();
			int h = wm.getDefaultDisplay().getHeight();
			// Each cell is the full screen width and a fifth of the screen height. For example, a
			// 1080 by 1920 screen gives cells of 1080 by 384 pixels.
			android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, (int) (h*0.2));
			holder.layout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = listitems.get(position);
		holder.name.setText(map.get("MerchantName").toString());
		holder.money.setText(map.get("BounsName").toString());
		// The value is a Double put in by the manager, so a value of 5 shows as "价值5.0元".
		holder.money2.setText("价值" + map.get("money") + "元");
		holder.textView2.setText("数量：" + map.get("buyRedbagCount") + "个");
		holder.time.setText("购买时间：" + map.get("createDate"));

		String ImgPath = (String) map.get("ImgURL");

		if (map != null) {
			if (ImgPath != null) {
				// Backslashes in the server path become forward slashes before Picasso loads it,
				// so "img\a.png" becomes "img/a.png". A failed load shows the system rotate icon.
				ImgPath = ImgPath.replace('\\', '/');
				Picasso.with(context).load(ImgPath).error(android.R.drawable.ic_menu_rotate)
						.into(holder.image);
			} else {
				// With no picture path, that same system icon is loaded in place of a picture.
				Picasso.with(context).load(android.R.drawable.ic_menu_rotate)
						.error(android.R.drawable.ic_menu_rotate).into(holder.image);
			}
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return convertView;
	}

	

	/**
	 * A single holder field shared by every getView call. Each call reassigns it before reading
	 * it.
	 */
	private ViewHolder holder;

	class ViewHolder {
		public TextView name;
		public TextView money;
		public TextView money2;
		public TextView textView2;
		public TextView time;
		public ImageView image;
		PercentLinearLayout layout;
	}

}
