/*
 * Shows the region's red-packet statistics for the date range saved in the "guideTime"
 * preferences. onStart reads the range (today to today when nothing is saved), labels it, opens
 * one loading dialog and sends two posts. Their replies reach the handler as 2, the six use and
 * receive counters, and 3, the grouped list. The date row opens DateDetailActivity, and returning
 * from it runs onStart again with the new range. The list is rebuilt from scratch on every reply
 * 3.
 */
package com.example.agent.homepage.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经营指导 of the agent's region, the twin of the salesman's TextFragment: the red packets used and
 * received in the "guideTime" range, and the red packets grouped by store type (a row opens its
 * detail, "点击查看更多" opens GuideActivity).
 */
public class Business_Guide_Fragment extends Fragment {
	private TextView text_num1, text_num2, text_num3, text_num4, text_num5, text_num6, text_time;
	private PinnedHeaderExpandableListView explistview;
	private PinnedHeaderExpandableAdapter adapter;
	/**
	 * One JSON string per store-type group, in server order; index i pairs with the child list
	 * stored under that group's typeName.
	 */
	private String[] groupData;
	/**
	 * Keyed by typeName, so two groups with the same typeName share the later one's list.
	 */
	private Map<String, List<Object>> childList = new HashMap<String, List<Object>>();
	private Dialog dia;
	private int regionId;
	View v;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.business_guide_fragment, container, false);
		// Read once per view; a region changed while the view exists is not picked up.
		regionId = getActivity().getSharedPreferences("address", Activity.MODE_PRIVATE).getInt("regionId", 0);
		explistview = v.findViewById(R.id.pinned_listView);
		text_num1 = v.findViewById(R.id.text_num1);
		text_num2 = v.findViewById(R.id.text_num2);
		text_num3 = v.findViewById(R.id.text_num3);
		text_num4 = v.findViewById(R.id.text_num4);
		text_num5 = v.findViewById(R.id.text_num5);
		text_num6 = v.findViewById(R.id.text_num6);
		text_time = v.findViewById(R.id.text_time);
		v.findViewById(R.id.layout_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences sp = getActivity().getSharedPreferences("guideTime", Activity.MODE_PRIVATE);
				Intent intent = new Intent(getContext(), DateDetailActivity.class);
				Bundle bundle = new Bundle();
				// The picker opens on the saved range, or on today when none is saved.
				bundle.putString("start_date", sp.getString("startTime", DateUtil.getCurrentDate()));
				bundle.putString("end_date", sp.getString("endTime", DateUtil.getCurrentDate()));
				intent.putExtras(bundle);
				// DateDetailActivity (mode 3) stores the range in "guideTime"; onStart reads it.
				startActivity(intent);
				// Set after startActivity and still seen by DateDetailActivity, which is created
				// only after this click handler returns.
				DateDetailActivity.datedetail = 3;
			}
		});
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences sp = getActivity().getSharedPreferences("guideTime", Activity.MODE_PRIVATE);
		String startTime = sp.getString("startTime", DateUtil.getCurrentDate());
		String endTime = sp.getString("endTime", DateUtil.getCurrentDate());
		text_time.setText(startTime + "至" + endTime + "  共" + DateUtil.getDaySub(startTime, endTime) + "天");
		// The dialog is created before both posts because each post is handed it.
		setDialog2();
		post(HttpUrlConstant.JYZNNUM, 2, startTime, endTime);
		post(HttpUrlConstant.JYZNRED, 3, startTime, endTime);
	}

	/**
	 * Both requests share regionId and the dates; what tells the handler which reply arrived.
	 */
	private void post(String url, int what, String startDate, String endDate) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agRegionId", regionId);
			jsonObject.put("startDate", startDate);
			jsonObject.put("endDate", endDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(url, jsonObject, handler, what, dia, getContext());
	}

	private void setDialog2() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		params.width = display.getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing when the fragment goes, so its window is not left behind.
		if (dia != null) dia.dismiss();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// Either request failing closes the shared dialog; msg.obj carries the text shown.
				if (dia != null) dia.dismiss();
				CommonUtils.showToast(getActivity(), (String) msg.obj);
				break;
			case 2:
				try {
					// Counts are read as strings and shown as sent; a missing field throws
					// JSONException and stops the updates at that field.
					JSONObject js = new JSONObject((String) msg.obj).getJSONObject("data");
					text_num1.setText(js.getString("useCount"));
					text_num2.setText("实物(个)：" + js.getString("useSWCount"));
					text_num3.setText("现金券(个)：" + js.getString("useXJQCount"));
					text_num4.setText(js.getString("receiveCount"));
					text_num5.setText("实物(个)：" + js.getString("receiveSWCount"));
					text_num6.setText("现金券(个)：" + js.getString("receiveXJQCount"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// The replies of both requests share one dialog; the list is the later one.
				if (dia != null) dia.dismiss();
				// The screen was left before the reply came.
				if (getActivity() == null) break;
				try {
					JSONArray array = new JSONObject((String) msg.obj).getJSONArray("data");
					groupData = new String[array.length()];
					childList.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject js = array.getJSONObject(i);
						groupData[i] = js.toString();
						List<Object> lists = new ArrayList<Object>();
						// optJSONArray gives null when redBagList is missing, and the loop guard
						// then adds only the footer.
						JSONArray redBagArray = js.optJSONArray("redBagList");
						for (int j = 0; redBagArray != null && j < redBagArray.length(); j++) {
							lists.add(redBagArray.getJSONObject(j));
						}
						// The adapter draws the last child as the "点击查看更多" footer.
						lists.add("点击查看更多");
						childList.put(js.getString("typeName"), lists);
					}
					// Header view and adapter are rebuilt each time, since the adapter is built on
					// the group array just replaced.
					explistview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.item_head, explistview, false));
					adapter = new PinnedHeaderExpandableAdapter(childList, groupData, getActivity(), explistview);
					explistview.setAdapter(adapter);
					// Every group starts expanded, and status 1 tells the adapter so, keeping its
					// click state in step with the list.
					for (int i = 0; i < groupData.length; i++) {
						explistview.expandGroup(i);
						adapter.setGroupClickStatus(i, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
