/*
 * Agent to-do screen with two tabs: a pull-to-refresh list of red packets loaded here, and
 * ShopFragment's pending products in a frame. The radio group only changes which of the two is
 * visible, and both start loading on creation. refresh clears the list and asks for page 1.
 * getData posts the current PageIndex behind a new loading dialog. The handler appends the rows
 * and records the page size in sum, which decides whether pull-up may load more. Opening a row
 * starts RedpackDetailActivity for a result, and a RESULT_OK return reloads from page 1.
 */
package com.example.agent.homepage.waitdo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代理商待办事项：待上架、待下架的红包（点击进入红包详情审核）和待上架的商品（ShopFragment）。
 */
public class AgentWaitDoActivity extends MyFragActivity {
	private PullToRefreshListView listView;
	private View frameLayout;
	private List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
	private Drainage_Adapter adapter;
	private int regionId;
	private int PageIndex = 1;
	private int sum;//最后一页的条数
	private Dialog dialog;

	/**
	 * Runs on the main thread. Every reply, success or error, first dismisses the dialog that
	 * getData showed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
				case 1:
					try {
						JSONObject js = new JSONObject((String) msg.obj);
						if (js.getInt("result") == 1) {
							JSONArray data = js.getJSONArray("data");
							// Only set on result 1, so a failed page leaves the previous value in
							// place for pull-up.
							sum = data.length();
							for (int i = 0; i < data.length(); i++) {
								JSONObject item = data.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("ImgURL", item.getString("imageUrl"));
								map.put("BounsName", item.getString("bounsName"));
								// Account is boxed as a Double and the counts and ids as Integer,
								// to match the casts in the row click below.
								map.put("Account", item.getDouble("account"));
								map.put("putNum", item.getInt("putNum"));
								map.put("ReceiveNum", item.getInt("receiveNum"));
								map.put("UsingNum", item.getInt("usingNum"));
								map.put("BonusState", item.getInt("bonusState"));
								map.put("BonusId", item.getInt("bonusId"));
								map.put("BonusTypeId", item.getInt("bonusTypeId"));
								listitems.add(map);
							}
							adapter.notifyDataSetChanged();
						} else {
							CommonUtils.showToast(getApplicationContext(), js.getString("message"));
						}
					} catch (JSONException e) {
						// Replies that can't be parsed and rows missing a field end here. Rows
						// added before the failure stay in the list without a redraw.
						CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
					}
					break;
				case -1:
					CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are added anew below, so none is restored from a saved state.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agent_wait_do);
		View title = findViewById(R.id.title_layout);
		((TextView) title.findViewById(R.id.title_name)).setText("待办事项");
		title.findViewById(R.id.title_name2).setVisibility(View.GONE);
		regionId = getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);
		listView = findViewById(R.id.wait_list);
		frameLayout = findViewById(R.id.FrameLayout1);
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		WindowManager wm = getWindowManager();
		adapter = new Drainage_Adapter(this, listitems, wm.getDefaultDisplay().getHeight(), wm.getDefaultDisplay().getWidth());
		listView.setAdapter(adapter);
		getSupportFragmentManager().beginTransaction().add(R.id.FrameLayout1, new ShopFragment()).commit();
		((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio0 shows the red packet list and hides the frame; any other button does the
				// reverse.
				listView.setVisibility(checkedId == R.id.radio0 ? View.VISIBLE : View.GONE);
				frameLayout.setVisibility(checkedId == R.id.radio0 ? View.GONE : View.VISIBLE);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header, so the row at listitems index n sits
				// at position n+1.
				if (position != 0) {
					Map<String, Object> map = listitems.get(position - 1);
					Intent intent = new Intent(AgentWaitDoActivity.this, RedpackDetailActivity.class);
					Bundle bundle = new Bundle();
					// These casts rely on the types the handler stored; a missing key would throw
					// while unboxing.
					bundle.putInt("state", (Integer) map.get("BonusState"));
					bundle.putString("tag", "in");
					bundle.putInt("BonusId", (Integer) map.get("BonusId"));
					bundle.putString("ImgURL", (String) map.get("ImgURL"));
					bundle.putString("BounsName", (String) map.get("BounsName"));
					bundle.putDouble("Account", (Double) map.get("Account"));
					bundle.putInt("putNum", (Integer) map.get("putNum"));
					bundle.putInt("ReceiveNum", (Integer) map.get("ReceiveNum"));
					bundle.putInt("UsingNum", (Integer) map.get("UsingNum"));
					intent.putExtras(bundle);
					// 审核完成（RESULT_OK）后刷新
					startActivityForResult(intent, 1);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
				// Closes the pull indicator straight away, and the loading dialog covers the wait
				// instead.
				listView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With 10 rows last time, 10/10 is 1 and the next page is requested; with 7 rows,
				// 7/10 is 0 and the toast reports the end. getData always asks for pages of 10.
				if (sum / 10 > 0) {
					PageIndex++;
					getData();
				} else {
					CommonUtils.showToast(getApplicationContext(), "已加载所有数据了");
				}
				listView.onRefreshComplete();
			}
		});
		refresh();
	}

	/**
	 * Clearing and redrawing before the request keeps page 1 from being appended after the old
	 * rows.
	 */
	private void refresh() {
		listitems.clear();
		adapter.notifyDataSetChanged();
		PageIndex = 1;
		getData();
	}

	private void getData() {
		JSONObject json = new JSONObject();
		try {
			json.put("agentRegionId", regionId);
			json.put("pageIndex", PageIndex);
			json.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new dialog is created and shown for every page, and the handler dismisses the one held
		// in dialog when the reply comes.
		setDialog();
		// The reply returns on handler with what 1 and the JSON text, or -1 and an error message.
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTTODO_DATA, json, handler, 1, dialog, this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the red packet detail started from a row click.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			refresh();
		}
	}

	/**
	 * Builds a full-width loading dialog centred on the screen, shows it at once and stores it in
	 * dialog, replacing the previous reference.
	 */
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the last dialog shown if the activity ends while a page is still loading.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
