/*
 * Drop-down pane of categories with an all-categories entry first. init posts a request with state
 * 0, then inflates the list. The handler turns each key of the reply's data object into a label,
 * and the mainId of that key's first item into its id. A tap stores the chosen label and id and
 * passes them to the OnSelectListener.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewRight extends RelativeLayout implements ViewBaseAction{

	private ListView mListView;
	private int vules;
	/** 选择监听 */
	private OnSelectListener mOnSelectListener;

	private TextAdapter adapter;

	private List<String> data = new ArrayList<String>();
	/**
	 * Index-aligned with data: position i holds the id for the label at i, and 0 for all
	 * categories.
	 */
	private List<Integer> vulesData=new ArrayList<Integer>();
	public ViewRight(Context context) {
		super(context);
		init(context);
	}

	public ViewRight(Context context, AttributeSet attrs ) {
		super(context, attrs);
		init(context);
	}

	public ViewRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public int getVules() {
		return vules;
	}

	private String showText="全部分类";
	public String getShowText() {
		return showText;
	}

	private void init(Context context) {
		setData();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		mListView = findViewById(R.id.listView);
		adapter = new TextAdapter(context, R.string.no_data, data, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		// Runs at most once, selecting row 0 only if data already has rows.
		for (int i = 0; i < data.size(); i++) {
			adapter.setSelectedPositionNoNotify(i);
			showText = data.get(i);
			vules=vulesData.get(i);
			break;
		}
		mListView.setAdapter(adapter);

		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					showText = data.get(position);
					vules=vulesData.get(position);
					// Reports the 1-based position as text, so the all-categories row gives "1".
					mOnSelectListener.getValue((position + 1) + "", data.get(position));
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

	private void setData(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("state",0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SX, jsonObject,handler, 1);	
	}
  
	Handler  handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String obj = (String) msg.obj;
				List<String> list=new ArrayList<String>();
				List<Integer> lister=new ArrayList<Integer>();
				// The all-categories row is prepended on every reply. setData is called only from
				// init, so one reply is expected.
				list.add("全部分类");
				lister.add(0);
				try {
					//分类数据
					JSONObject reply = new JSONObject(obj);
						JSONObject jsonObject = reply.getJSONObject("data");
						// Keys come in whatever order keys() returns, and the key named keys is
						// skipped.
						Iterator<String> iterator = jsonObject.keys();
						while (iterator.hasNext()) {
							String keyname = iterator.next();
								if (!keyname.equals("keys")) {
									list.add(keyname);
									JSONArray jsonArray = jsonObject.getJSONArray(keyname);
									// A category with an empty array throws here. The exception is
									// caught below, and nothing from this reply is added, because
									// the lists are merged only after the loop.
									int mainId = jsonArray.getJSONObject(0).getInt("mainId");
									lister.add(mainId);
								}			
						}
						vulesData.addAll(lister);
						data.addAll(list);
						adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};


}
