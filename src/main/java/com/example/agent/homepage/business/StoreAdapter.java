/*
 * Binds each store ranking entry into an item_store row; an entry is a map holding rank, name,
 * picture URL, and transaction, turnover and member figures. Inflated rows cache their child views
 * in a ListItemView tag, so recycled rows skip the lookups, and each row is sized from the w and h
 * passed to the constructor. The list is held by reference, so rows the caller appends show up
 * once notifyDataSetChanged is called.
 */
package com.example.agent.homepage.business;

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
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * 代理自己商户排名适配器
 */
public class StoreAdapter extends BaseAdapter {
	private LayoutInflater listConainer;
	private List<Map<String, Object>> listitems;
	private Context context;
	/**
	 * Width and height in pixels supplied by the caller, used only to size each row.
	 */
	private int w;
	private int h;
	public StoreAdapter(Context context,List<Map<String, Object>> listitems,int w,int h){
		this.context = context;
		this.listConainer=LayoutInflater.from(context);
		this.listitems=listitems;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreAdapter.ListItemView liv=null;
		if(convertView==null){
			liv=new StoreAdapter.ListItemView();
			convertView=listConainer.inflate(R.layout.item_store, null);
			liv.iv_image=convertView.findViewById(R.id.iv_image);
			liv.ima_rank=convertView.findViewById(R.id.ima_rank);
			liv.name=convertView.findViewById(R.id.name);
			liv.text_rank=convertView.findViewById(R.id.text_rank);
			liv.money=convertView.findViewById(R.id.money);
			liv.num=convertView.findViewById(R.id.num);
			liv.vip = convertView.findViewById(R.id.vip);
			liv.store = convertView.findViewById(R.id.store);
			// Row height is 12% of h (0.8 × 0.15); with h = 1920 that is (int)230.4 = 230 pixels.
			// It is set only when a row is first inflated, and recycled rows keep it.
			AbsListView.LayoutParams  params =  new AbsListView.LayoutParams(w, (int)(h*0.8*0.15));
			liv.store.setLayoutParams(params);
			convertView.setTag(liv);
		}else{
			liv=(StoreAdapter.ListItemView)convertView.getTag();
		}
		Map<String,Object> map=listitems.get(position);
		liv.name.setText((String)map.get("storeName"));
		// Rank is zero-based. The map must hold an Integer here and for transactionNum and
		// memberCount, and a Double for totalPayValue, since a missing value throws
		// NullPointerException on unboxing.
		int rank = (Integer)(map.get("rank"));
		// Ranks 0, 1 and 2 show the n11, n12 and n13 images and hide the text; any other rank
		// shows the text instead. Both visibilities are set on every branch because rows are
		// recycled.
		if(rank == 0){
			liv.ima_rank.setImageResource(R.mipmap.n11);
			liv.ima_rank.setVisibility(View.VISIBLE);
			liv.text_rank.setVisibility(View.GONE);
		}else if(1 == rank){
			liv.ima_rank.setImageResource(R.mipmap.n12);
			liv.ima_rank.setVisibility(View.VISIBLE);
			liv.text_rank.setVisibility(View.GONE);
		}else if(2 == rank){
			liv.ima_rank.setImageResource(R.mipmap.n13);
			liv.ima_rank.setVisibility(View.VISIBLE);
			liv.text_rank.setVisibility(View.GONE);
		}else{
			liv.ima_rank.setVisibility(View.GONE);
			liv.text_rank.setVisibility(View.VISIBLE);
		}
		// Displays the one-based rank, so rank 5 shows "6"; the text is set even when hidden.
		liv.text_rank.setText(""+(rank+1));
		String storePic = (String)map.get("storePic");//商户图像
		int transactionNum = (Integer)map.get("transactionNum");//交易笔数
		double totalPayValue = (Double)map.get("totalPayValue");//商户流水量
		int memberCount = (Integer)map.get("memberCount");//商户会员数
		liv.money.setText("流水："+totalPayValue);
		liv.num.setText("笔数："+transactionNum);
		liv.vip.setText("会员："+memberCount);
		if(map != null){
			// A null, empty or one-character picture path uses the platform rotate icon. Otherwise
			// the URL loads with that icon as the error fallback, and both paths go through
			// CircleTransform.
			if(" ".equals(storePic) || "".equals(storePic) || storePic == null || storePic.length() <=1){
				Picasso.with(context).load(android.R.drawable.ic_menu_rotate)
				.transform(new CircleTransform())
				.into(liv.iv_image);
			}else{
				Picasso.with(context).load(storePic)
				.error(android.R.drawable.ic_menu_rotate)
				.transform(new CircleTransform())
				.into(liv.iv_image);
			}
		}
		return convertView;
	}
	/**
	 * Holder stored as the row's tag, so a recycled convertView hands back its already-found
	 * views.
	 */
	public class ListItemView {
		public ImageView iv_image;
		public ImageView ima_rank;
		public TextView name;
		public TextView num;
		public TextView money;
		public TextView text_rank;
		public TextView vip;
		public PercentLinearLayout store;
	}
}
