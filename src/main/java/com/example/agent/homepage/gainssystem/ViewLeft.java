/*
 * Drop-down pane listing salesmen for the stored region, with an all-partners entry on top.
 * Construction through init sends a request for page 1, then inflates the list. The handler
 * appends names to data and their ids to vulesList at matching indexes. When scrolling stops on
 * the last row, the next page is requested. A tap records the chosen label and id before reporting
 * them to the OnSelectListener.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewLeft extends RelativeLayout implements ViewBaseAction,AbsListView.OnScrollListener{

	private ListView mListView; 
	
	/**
	 * Id of the chosen entry, 0 for the all-partners row.
	 */
	private int vules;
	/** 选择监听 */
	private OnSelectListener mOnSelectListener;

	private TextAdapter adapter;

	/**
	 * Kept index-aligned with vulesList: position i holds a name, and vulesList at i holds that
	 * salesman's id.
	 */
	private List<String> data = new ArrayList<String>();
	private List<Integer> vulesList=new ArrayList<Integer>();
	/**
	 * The handler reads this field, so it must already be raised before setData sends a later
	 * page.
	 */
	private int  PageIndex=1;
	private Boolean  isflag=false;

	public ViewLeft(Context context) {
		super(context);
		init(context);
	}
	public ViewLeft(Context context, AttributeSet attrs ) {
		super(context, attrs);
		init(context);
	}
	public ViewLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public int getVules() {
		return vules;
	}

	private String showText="全部合伙人";
	public void setShowText(String showText) {
		this.showText = showText;
	}
	public String getShowText() {
		return showText;
	}
	/**
	 * Sets only the label. init is skipped, so no layout, adapter or request is made for this
	 * instance.
	 */
	public ViewLeft(Context context, String showText) {
		super(context);
		this.showText=showText;
	}

	private void init(Context context) {	
		// The request goes out before the adapter is built, and the reply reaches the list through
		// the handler.
		setData(context,1);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_mid));
		mListView = findViewById(R.id.listView);
		adapter = new TextAdapter(context, R.string.no_data, data, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		// Runs at most once: if data already holds rows, row 0 is selected and its label and id
		// become current.
		for (int i = 0; i < data.size(); i++) {
			adapter.setSelectedPositionNoNotify(i);
			showText = data.get(i);
			vules=vulesList.get(i);
			break;
		}
		 mListView.setAdapter(adapter);
		 mListView.setOnScrollListener(this);
		 

		 adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			 @Override
			 public void onItemClick(View view, int position) {
				 // Without a listener, a tap changes neither showText nor vules.
				 if (mOnSelectListener != null) {
					 showText = data.get(position);
					 vules=vulesList.get(position);
					 // The first value is the 1-based position as text, so tapping the
					 // all-partners row reports "1".
					 mOnSelectListener.getValue((position + 1) + "",data.get(position));
				 }
			 }
		 });
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public static interface OnSelectListener {
		public void getValue(String distance, String showText);
	}

	@Override
	public void hide() {
	}

	@Override
	public void show() {
	}
	
	private void setData(Context context,int PageIndex){
		 SharedPreferences sp=context.getSharedPreferences("address", Context.MODE_PRIVATE);
		 int regionId=sp.getInt("regionId", 0);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agentRegionId",regionId);
			jsonObject.put("pagesize", 10);
			jsonObject.put("pageIndex", PageIndex);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SALEMANLIST_DATA,
				jsonObject, handler, 1);
	}
	
	Handler  handler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String obj = (String) msg.obj;
				if (obj!=null ) {
					try {
					JSONObject	reply = new JSONObject(obj);
						int code = reply.getInt("result");
						reply.getString("message");
						if (code == 1) {
							JSONArray datas = reply.getJSONArray("data");
							List<String> list = new ArrayList<String>();
							List<Integer> listvules = new ArrayList<Integer>();
							// Only page 1 gets the all-partners row with id 0, which keeps index 0
							// aligned on both lists.
							if (PageIndex == 1) {
								list.add("全部合伙人");
								listvules.add(0);
							}
							for (int i = 0; i < datas.length(); i++) {
								String SalamanName = datas.getJSONObject(i).getString("salemanName");
								int SalamanId = datas.getJSONObject(i).getInt("salemanId");
								listvules.add(SalamanId);
								list.add(SalamanName);
							}
							
							// Both lists are filled locally and added only after the loop, so a
							// parse failure leaves the shared lists unchanged.
							data.addAll(list);
							vulesList.addAll(listvules);
							adapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//  滚动到底部
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// Fires each time scrolling stops with the last row visible. Each such stop raises
			// PageIndex and asks for one more page.
			if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
				PageIndex++;
				setData(getContext(),PageIndex);
			}
			break;
		}
	
		 
	}
}
