/*
 * Turns a list of maps into rows of the item_drainage_system layout for a list view. getView
 * inflates a row only when no recycled one is given, keeps its child views in a ListItemView
 * holder stored as the row's tag, and on every call rebinds the name, price, counts, image and
 * state from the map at that position. The BonusState code picks the state text and switches the
 * price color, state color and six background blocks between a red set and a gray set, while
 * BonusTypeId picks the type icon. The h and w given to the constructor fix each row's size, and
 * setListitems swaps the data set and redraws.
 */
package com.example.agent.homepage.redpackageadministrate;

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

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 导流详情适配器
 */
public class Drainage_Adapter extends BaseAdapter {

	/**
	 * Built once from the constructor's context and reused to inflate every new row.
	 */
	private LayoutInflater 				listConainer;	// 视图容器
	/**
	 * Each map must carry the keys read in getView with the types cast there, and the list must be
	 * non-null, since getCount and getItem call it directly.
	 */
	private List<Map<String,Object>> 	listitems;		// 数据源
	/**
	 * h and w are used only when a new row is created, to make it w wide and h*0.8*0.2, that is
	 * 16% of h, high.
	 */
	private int	 h;	//屏幕高度
	private int	w;
	private Context context;

	/**
	 * Replaces the list reference rather than copying into it, then notifies so the list view asks
	 * for counts and rows again.
	 */
	public void setListitems(List<Map<String, Object>> listitems) {
		this.listitems = listitems;
		notifyDataSetChanged();
	}

	public Drainage_Adapter(Context context, List<Map<String, Object>> listitems,int h ,int w) {
		super();
		this.context = context;
		listConainer = LayoutInflater.from(context);
		this.listitems = listitems;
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

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView liv = null;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views looked up once; otherwise the holder saved in the tag is reused and only the data
		// binding below runs.
		if (convertView == null) {
			liv = new ListItemView();
			convertView = listConainer.inflate(R.layout.item_drainage_system, null);
			liv.pic = convertView.findViewById(R.id.ima_icon);// 投放图片
			liv.ima_type = convertView.findViewById(R.id.ima_type);// 导流类型
			liv.name= convertView.findViewById(R.id.name);     //名称

			liv.tv_price= convertView.findViewById(R.id.tv_price);//金额
			liv.state=convertView.findViewById(R.id.state);//状态
			liv.num1=convertView.findViewById(R.id.num1);//投放量
			liv.num2=convertView.findViewById(R.id.num2);//领取量
			liv.num3=convertView.findViewById(R.id.num3);//使用量（已添加）
			liv.lay=convertView.findViewById(R.id.lay);//liner布局

			liv.lay1=convertView.findViewById(R.id.lay1);//liner布局

            liv.lay_b1=convertView.findViewById(R.id.lay_b1);
            liv.lay_b2=convertView.findViewById(R.id.lay_b2);
			liv.lay_b3=convertView.findViewById(R.id.lay_b3);
			liv.lay_b4=convertView.findViewById(R.id.lay_b4);
			liv.lay_b5=convertView.findViewById(R.id.lay_b5);
			liv.lay_b6=convertView.findViewById(R.id.lay_b6);

			liv.image= convertView.findViewById(R.id.ima_icon);//投放图标

			liv.layout= convertView.findViewById(R.id.drain_percent);
			// Row height is h*0.8*0.2 cast down to int: with h = 1920 that is 307.2, giving 307
			// pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w,(int) (h*0.8*0.2));
			liv.layout.setLayoutParams(params);

			convertView.setTag(liv);// 绑定ViewHolder对象
		} else {
			liv = (ListItemView) convertView.getTag();// 取出ViewHolder对象
		}



		// 设置文字和图片
		Map<String, Object> m = listitems.get(position);


		liv.name.setText((String) m.get("BounsName"));  //名称
		// Account must be a non-null Double; a missing value makes the format call below fail.
		Double account = (Double) m.get("Account");//价格
		DecimalFormat df = new DecimalFormat("0.00");

		// FLOOR cuts toward negative infinity instead of rounding, so 12.349 shows as ￥12.34 and
		// 12.5 as ￥12.50.
		df.setRoundingMode(RoundingMode.FLOOR);
		String moneys = df.format(account);
		liv.tv_price.setText("￥"+moneys);


		// Both codes are cast from Object to int, so each value must be an Integer; a missing key
		// throws a NullPointerException on unboxing.
		int state=(int) m.get("BonusState");
		int type=(int) m.get("BonusTypeId");
		// Type 3 gets the w6 icon and every other type gets w7.
		if (type==3){
			liv.ima_type.setBackgroundResource(R.mipmap.w6);
		}else{
			liv.ima_type.setBackgroundResource(R.mipmap.w7);
		}
		// Because rows are recycled, each branch sets the state text, both text colors and all six
		// backgrounds, so nothing from a row's previous item is left behind. States 0, 6, 7, 1 and
		// 2 use red #eb5e5e and the bj1 to bj6 backgrounds.
		if (state==0){//待审核
			liv.state.setText("待审核");
			liv.state.setTextColor(Color.parseColor("#eb5e5e"));
			liv.tv_price.setTextColor(Color.parseColor("#eb5e5e"));

			liv.lay_b1.setBackgroundResource(R.drawable.bj1);
			liv.lay_b2.setBackgroundResource(R.drawable.bj2);
			liv.lay_b3.setBackgroundResource(R.drawable.bj3);
			liv.lay_b4.setBackgroundResource(R.drawable.bj4);
			liv.lay_b5.setBackgroundResource(R.drawable.bj5);
			liv.lay_b6.setBackgroundResource(R.drawable.bj6);
		}else if(state==6){//申请下架
            liv.state.setText("申请下架中");
            liv.state.setTextColor(Color.parseColor("#eb5e5e"));
            liv.tv_price.setTextColor(Color.parseColor("#eb5e5e"));

			liv.lay_b1.setBackgroundResource(R.drawable.bj1);
			liv.lay_b2.setBackgroundResource(R.drawable.bj2);
			liv.lay_b3.setBackgroundResource(R.drawable.bj3);
			liv.lay_b4.setBackgroundResource(R.drawable.bj4);
			liv.lay_b5.setBackgroundResource(R.drawable.bj5);
			liv.lay_b6.setBackgroundResource(R.drawable.bj6);
		}else if (state==7){ //待下架
            liv.state.setText("待下架");
            liv.state.setTextColor(Color.parseColor("#eb5e5e"));
            liv.tv_price.setTextColor(Color.parseColor("#eb5e5e"));

			liv.lay_b1.setBackgroundResource(R.drawable.bj1);
			liv.lay_b2.setBackgroundResource(R.drawable.bj2);
			liv.lay_b3.setBackgroundResource(R.drawable.bj3);
			liv.lay_b4.setBackgroundResource(R.drawable.bj4);
			liv.lay_b5.setBackgroundResource(R.drawable.bj5);
			liv.lay_b6.setBackgroundResource(R.drawable.bj6);

        } else if (state==1){
            liv.state.setText("待上架");
            liv.state.setTextColor(Color.parseColor("#eb5e5e"));
            liv.tv_price.setTextColor(Color.parseColor("#eb5e5e"));

			liv.lay_b1.setBackgroundResource(R.drawable.bj1);
			liv.lay_b2.setBackgroundResource(R.drawable.bj2);
			liv.lay_b3.setBackgroundResource(R.drawable.bj3);
			liv.lay_b4.setBackgroundResource(R.drawable.bj4);
			liv.lay_b5.setBackgroundResource(R.drawable.bj5);
			liv.lay_b6.setBackgroundResource(R.drawable.bj6);

        }else if (state==2){ //投放中

			liv.state.setText("投放中");
            liv.state.setTextColor(Color.parseColor("#eb5e5e"));
            liv.tv_price.setTextColor(Color.parseColor("#eb5e5e"));

			liv.lay_b1.setBackgroundResource(R.drawable.bj1);
			liv.lay_b2.setBackgroundResource(R.drawable.bj2);
			liv.lay_b3.setBackgroundResource(R.drawable.bj3);
			liv.lay_b4.setBackgroundResource(R.drawable.bj4);
			liv.lay_b5.setBackgroundResource(R.drawable.bj5);
			liv.lay_b6.setBackgroundResource(R.drawable.bj6);
		}else if(state==3){ //强制下架
            liv.state.setText("强制下架");
            liv.state.setTextColor(Color.parseColor("#c7c7c7"));
            liv.tv_price.setTextColor(Color.parseColor("#c7c7c7"));

			liv.lay_b1.setBackgroundResource(R.drawable.bj1gray);
			liv.lay_b2.setBackgroundResource(R.drawable.bj2gray);
			liv.lay_b3.setBackgroundResource(R.drawable.bj1gray);
			liv.lay_b4.setBackgroundResource(R.drawable.bj2gray);
			liv.lay_b5.setBackgroundResource(R.drawable.bj1gray);
			liv.lay_b6.setBackgroundResource(R.drawable.bj2gray);
        }else if(state==4){//审核未通过
            liv.state.setText("审核未通过");
            liv.state.setTextColor(Color.parseColor("#c7c7c7"));
            liv.tv_price.setTextColor(Color.parseColor("#c7c7c7"));

			liv.lay_b1.setBackgroundResource(R.drawable.bj1gray);
			liv.lay_b2.setBackgroundResource(R.drawable.bj2gray);
			liv.lay_b3.setBackgroundResource(R.drawable.bj1gray);
			liv.lay_b4.setBackgroundResource(R.drawable.bj2gray);
			liv.lay_b5.setBackgroundResource(R.drawable.bj1gray);
			liv.lay_b6.setBackgroundResource(R.drawable.bj2gray);
        } else {//已过期
            liv.state.setText("已过期");
            liv.state.setTextColor(Color.parseColor("#c7c7c7"));
            liv.tv_price.setTextColor(Color.parseColor("#c7c7c7"));

			liv.lay_b1.setBackgroundResource(R.drawable.bj1gray);
			liv.lay_b2.setBackgroundResource(R.drawable.bj2gray);
			liv.lay_b3.setBackgroundResource(R.drawable.bj1gray);
			liv.lay_b4.setBackgroundResource(R.drawable.bj2gray);
			liv.lay_b5.setBackgroundResource(R.drawable.bj1gray);
			liv.lay_b6.setBackgroundResource(R.drawable.bj2gray);
        }


		// toString is called on each count, so putNum, ReceiveNum and UsingNum must be present;
		// whatever object they hold is shown by its string form.
		liv.num1.setText(m.get("putNum").toString());
		liv.num2.setText(m.get("ReceiveNum").toString());
		liv.num3.setText(m.get("UsingNum").toString());
		// ImgURL must be a non-null String: an empty one loads the z12 placeholder directly, and
		// any other value is loaded by Picasso with z12 shown if loading fails.
		final String ImgPath = (String) m.get("ImgURL");
		if (m != null) {
			if (ImgPath.length() > 0) {
				Picasso.with(context).load(ImgPath).error(R.drawable.z12).into(liv.pic);
			} else {
				Picasso.with(context).load(R.drawable.z12).into(liv.pic);

			}
		}

		return convertView;
	}

	/**
	 * Holder kept in each row's tag so findViewById runs only when the row is first inflated. pic
	 * and image are both looked up from ima_icon, and only pic receives the loaded image.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView name;//标题
		public TextView tv_price;//金额
		public TextView state;//状态
		public TextView num1;
        public TextView num2;
		public TextView num3;
		public LinearLayout lay;
		public LinearLayout lay_b1;
		public LinearLayout lay_b2;
		public LinearLayout lay_b3;
		public LinearLayout lay_b4;
		public LinearLayout lay_b5;
		public LinearLayout lay_b6;
		public ImageView pic;//投放图片
		public ImageView ima_type;// 导流类型
		public LinearLayout lay1;
		public CircleImageView image;
		public PercentLinearLayout layout;
	}
}
