/*
 * Binds a list of merchant maps to rows that show the logged-in salesman's nickname and the
 * merchant's name, distance, join date and picture. getView reuses rows through a ViewHolder
 * stored as the view's tag. New rows are sized from the w and h passed to the constructor. Each
 * row's values come from the map keys MerchantName, time, distance and ImgURL.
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
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/*
 * 我的商家适配器
 */
public class MymerchantAdapter extends BaseAdapter {

	private List<Map<String, Object>> listitems;
	private Context context;
	private LayoutInflater inflater;
	private ViewHolder holder;
    /**
     * Used only when a row is first inflated: width w and height h*0.75*0.18.
     */
    private int w,h;
    

	public MymerchantAdapter(List<Map<String, Object>> listitems, Context context ,int w , int h) {
		super();
		this.listitems = listitems;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.w = w;
		this.h = h;
		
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
	public View getView(int position, View convertView, ViewGroup arg2) {
	
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mymerchant_item, null);
			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.name);
			holder.title = convertView.findViewById(R.id.title);
			holder.date = convertView.findViewById(R.id.date);
			holder.distance = convertView.findViewById(R.id.distance);
			holder.image = convertView.findViewById(R.id.image);	
			holder.layout = convertView.findViewById(R.id.my_percent);
			// For h = 1920, 1920 * 0.75 = 1440, and 1440 * 0.18 = 259.2, which the int cast
			// truncates to 259 pixels.
			ViewGroup.LayoutParams params = new AbsListView.LayoutParams(w, (int) (h*0.75*0.18));
			holder.layout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object>  map = listitems.get(position);//key-value	
		// The nickname is read from preferences on every bind and defaults to an empty name.
		SharedPreferences  sPreferences = context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		String salamanName = sPreferences.getString("SalamanNickname", "");
		holder.name.setText("业务员：" + salamanName);
		// 将每个map中的商家名字显示出来
		holder.title.setText(map.get("MerchantName").toString());		
		// time must be a numeric millisecond string, or Long.valueOf below throws
		// NumberFormatException.
		String time = map.get("time").toString();		
	   // 转换为double类型 
		double  distance = (double) map.get("distance");

		// The distance value must be a boxed Double, or the cast above throws ClassCastException;
		// it is printed as is with Km appended.
		holder.distance.setText(distance+"Km");
		// 转换日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Long start = Long.valueOf(time);
		String date = sdf.format(start);
		holder.date.setText("入驻时间：" + date);
		
		String ImgPath = (String) map.get("ImgURL");
		
		  if (map != null) { 
			  
			  // An empty URL loads the bundled placeholder directly; otherwise the URL is loaded,
			  // with the same placeholder used as the error image.
			  if (!"".equals(ImgPath)) {
				  Picasso.with(context).load(ImgPath).error(R.drawable.cai).into(holder.image);
				}else{
					 Picasso.with(context).load(R.drawable.cai).into(holder.image); 
				}
			
			holder.image.setScaleType(ScaleType.FIT_XY);

		  }
		 		
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView title;
		public TextView date;
		public TextView distance;
		public ImageView image ;
		public PercentLinearLayout layout ;
	}

}
