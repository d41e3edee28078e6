/*
 * Renders each map of GuideActivity's shared list as one grid cell showing a name, an amount, a
 * type icon, three counts and an image. getView inflates item_body only for a new cell and caches
 * its child views in a ViewHodler stored as the view's tag. It then rebinds every field for the
 * current position, so each view set here is set again on every call. The map keys it reads are
 * the ones GuideActivity's handler writes.
 */
package com.example.agent.homepage.business;

import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.ImageLoader;
import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class GuideAdapter extends BaseAdapter{
	
	private LayoutInflater listConainer;
	private Context context;
	/**
	 * Kept by reference, not copied, so rows the activity appends appear after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listitems;
	/**
	 * Screen height and width in pixels, used only to size each cell.
	 */
	private int h;
	private int w;

	public GuideAdapter(Context context,List<Map<String, Object>> listitems,int h,int w){
		this.context=context;
		listConainer = LayoutInflater.from(context);
		this.listitems=listitems;
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		this.h=h;
		this.w=w;
	}
	@Override
	public int getCount() {
		return listitems.size();
	}

	@Override
	public Object getItem(int position) {
		return listitems.get(position);
	}

	/**
	 * Always 0, so the id passed to item click listeners carries no information; GuideActivity
	 * looks rows up by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler liv = null;
		// Views are looked up only when a cell is first inflated; a recycled convertView brings
		// its holder back through the tag.
		if (convertView == null) {
			liv = new ViewHodler();
			convertView = listConainer.inflate(R.layout.item_body, null);
			liv.pic = convertView.findViewById(R.id.ima_icon);
			liv.ima_type = convertView.findViewById(R.id.ima_type);
			liv.name = convertView.findViewById(R.id.name);
			liv.tv_price = convertView.findViewById(R.id.tv_price);
			liv.state = convertView.findViewById(R.id.state);
			liv.num1 = convertView.findViewById(R.id.num1);
			liv.num2 = convertView.findViewById(R.id.num2);
			liv.num3 = convertView.findViewById(R.id.num3);
			liv.lay = convertView.findViewById(R.id.lay);
			liv.lay1 = convertView.findViewById(R.id.lay1);
			liv.lay_b1 = convertView.findViewById(R.id.lay_b1);
			liv.lay_b2 = convertView.findViewById(R.id.lay_b2);
			liv.lay_b3 = convertView.findViewById(R.id.lay_b3);
			liv.lay_b4 = convertView.findViewById(R.id.lay_b4);
			liv.lay_b5 = convertView.findViewById(R.id.lay_b5);
			liv.lay_b6 = convertView.findViewById(R.id.lay_b6);
			liv.image  = convertView.findViewById(R.id.ima_icon);
			liv.layout=convertView.findViewById(R.id.brid_percent);
			// Each cell is the full screen width and 0.8 × 0.2 = 16% of the screen height; on a
			// 1920-pixel-tall screen that is (int) 307.2 = 307 pixels.
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(w,(int)((h*0.8)*0.2));
			liv.layout.setLayoutParams(params);
			convertView.setTag(liv);
		} else {
			liv = (ViewHodler) convertView.getTag();
		}
		Map<String, Object> map = listitems.get(position);
		String name=(String) map.get("BounsName");
		liv.name.setText(name);
		Double account=(Double) map.get("Account");
		DecimalFormat df = new DecimalFormat("0.00");
		// FLOOR truncates instead of rounding: 12.349 shows as 12.34, and 5 shows as 5.00.
		df.setRoundingMode(RoundingMode.FLOOR);
		String moneys=df.format(account);
		 liv.tv_price.setText("￥"+moneys);
		 // Type id 3 gets icon w6; every other id gets w7.
		 if((Integer)map.get("BonusTypeId")==3){
			 liv.ima_type.setBackgroundResource(R.mipmap.w6);
		 }else{
			 liv.ima_type.setBackgroundResource(R.mipmap.w7);
		 }
		 liv.state.setTextColor(Color.parseColor("#eb5e5e"));
		 liv.tv_price.setTextColor(Color.parseColor("#eb5e5e"));
		 // toString turns the boxed Integer values into text; passing an int to setText would make
		 // it be read as a string resource id.
		 String putNum=map.get("putNum").toString();
		 String ReceiveNum=map.get("ReceiveNum").toString();
		 String UsingNum=map.get("UsingNum").toString();
		 liv.num1.setText(putNum);
		 liv.num2.setText(ReceiveNum);
		 liv.num3.setText(UsingNum);
		String ImgPath=(String) map.get("ImgURL");
		 if(map!=null){
		 // A non-empty URL is loaded with z12 as the error image; an empty one shows z12 directly.
		 if(ImgPath.length()>0){
			 Picasso.with(context).load(ImgPath).error(R.drawable.z12).into(liv.pic);
		 }else{
			 Picasso.with(context).load(R.drawable.z12).into(liv.pic);
		 }
		 }
		return convertView;
	}

	/**
	 * Holds the child views of one cell so that getView does not search for them on each rebind.
	 */
	public final class ViewHodler {
		public ImageView ima_type;
		public ImageView pic;
		public TextView name;
        public TextView tv_price;
        public TextView state;
        public TextView num1;
        public TextView num2;
        public TextView num3;
        public LinearLayout lay;
        public LinearLayout lay1;
        public LinearLayout lay_b1;
        public LinearLayout lay_b2;
        public LinearLayout lay_b3;
        public LinearLayout lay_b4;
        public LinearLayout lay_b5;
        public LinearLayout lay_b6;
        public CircleImageView image;
        public PercentLinearLayout layout;
	}


}
