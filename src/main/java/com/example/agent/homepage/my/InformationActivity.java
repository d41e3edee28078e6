/*
 * Lists the agent's messages for the stored region in a pull-to-refresh list, ten to a page.
 * onCreate builds the adapter over listitems, shows the loading dialog and asks for page 1. The
 * handler's case 1 appends each page and keeps its size in sum, and pull-up only asks for the next
 * page when sum is a full page. Tapping a row sends a mark-read request for an unread message,
 * then opens SystemInfoActivity. Pull-down, or a RESULT_OK from that screen, empties the list and
 * reloads from page 1.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
 * 消息: the agent's messages, 10 a page; a tap marks the message read and opens its detail.
 */
public class InformationActivity extends MyBaseActivity {

	PullToRefreshListView listView;
	private SimpleAdapter adapter;
	/**
	 * Backing list shared with the adapter and the click handler; each map holds MessageId,
	 * SendTime, MessageConect, msgType, msgStatus and the dot drawable.
	 */
	List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
	private int regionId;
	private int pageIndex = 1;
	/**
	 * Size of the most recent page, set before its items are added; 0 until the first reply.
	 */
	private int sum;// 本页消息数
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information);
		titleView();
		regionId = getSharedPreferences("address", MODE_PRIVATE).getInt("regionId", 0);

		listView = findViewById(R.id.info_list);
		adapter = new SimpleAdapter(this, listitems, R.layout.information_item,
				new String[] { "dot", "MessageConect", "SendTime" },
				new int[] { R.id.info_dot, R.id.info_item_content, R.id.info_item_time });
		listView.setAdapter(adapter);
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 10 matches the pageSize sent in getInformationData, so a short page ends paging:
				// after a page of 7, pull-up only shows the toast. If the last page holds exactly
				// 10, one more request comes back empty and sets sum to 0.
				if (sum == 10) {
					pageIndex++;
					getInformationData(pageIndex);
				} else {
					CommonUtils.showToast(getApplicationContext(), "已加载所有数据了");
					listView.onRefreshComplete();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions from this list are one ahead of listitems, so the row at position 1
				// reads listitems[0].
				Map<String, Object> map = listitems.get(position - 1);
				// Only msgStatus 0 (unread) sends the read request; the dot here is not changed,
				// and the list is reloaded when the detail screen answers RESULT_OK.
				if ((Integer) map.get("msgStatus") == 0) {
					readInformation((Integer) map.get("MessageId"));
				}
				Bundle bundle = new Bundle();
				bundle.putString("info_time", (String) map.get("SendTime"));
				bundle.putString("info_content", (String) map.get("MessageConect"));
				bundle.putInt("type", (Integer) map.get("msgType"));
				Intent intent = new Intent(InformationActivity.this, SystemInfoActivity.class);
				intent.putExtra("info", bundle);
				// Request code 1 is the one onActivityResult checks before calling refresh.
				startActivityForResult(intent, 1);
			}
		});

		setDialog();
		getInformationData(pageIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			refresh();
		}
	}

	/**
	 * Clearing and notifying first keeps the old rows from staying on screen, and keeps the page 1
	 * reply from being appended after them.
	 */
	private void refresh() {
		listitems.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		getInformationData(pageIndex);
	}

	private void getInformationData(int pageIndex) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agRegionId", regionId);
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply comes back to the handler as what 1, or as -1 with an error text; dia must
		// already exist, which is why onCreate calls setDialog before the first load.
		netutils.getInstance().postToDialog(HttpUrlConstant.MESSAGEINFOS_DATA, jsonObject, handler, 1, dia,
				getApplicationContext());
	}

	private void readInformation(int msgid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msgid", msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.UPDATEMESSAG_DATA, jsonObject, handler, 2);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// Ends the pull animation so the list can be pulled again after a failed request.
				listView.onRefreshComplete();
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			case 1:
				dia.dismiss();
				listView.onRefreshComplete();
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// result 1 means success; any other value shows the server's message, and the
					// list keeps what it had.
					if (json.getInt("result") == 1) {
						JSONArray ist = json.getJSONArray("data");
						sum = ist.length();
						for (int i = 0; i < ist.length(); i++) {
							JSONObject item = ist.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("MessageId", item.getInt("msgid"));
							map.put("SendTime", item.getString("createTime"));
							map.put("MessageConect", item.getString("msgContent"));
							map.put("msgType", item.getInt("msgType"));
							map.put("msgStatus", item.getInt("msgStatus"));
							// Unread (status 0) shows info_unread, anything else info_read; the
							// adapter binds this to info_dot.
							map.put("dot", item.getInt("msgStatus") == 0 ? R.drawable.info_unread : R.drawable.info_read);
							listitems.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	// 加载AVloadingview
	private void setDialog() {
		// Builds a full-width, centred dialog with a spinner and shows it at once, so it covers
		// the first load until the handler's case 1 dismisses it.
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if it is still showing so it does not outlive the activity's
		// window.
		if (dia != null) {
			dia.dismiss();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}

	/**
	 * Sets the shared title bar to 消息 and hides its right-hand text.
	 */
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		TextView text1 = title_layout.findViewById(R.id.title_name);
		TextView text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("消息");
		text2.setVisibility(View.GONE);
	}
}
