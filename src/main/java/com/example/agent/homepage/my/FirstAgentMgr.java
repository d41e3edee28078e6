/*
 * Sends a GET with regionCode, level, pageIndex and pageSize. It appends each returned agent to
 * the list it shares with the caller's adapter, as a map of agName, agAccount and cdate. sum is
 * set to the size of the last page, which the fragment reads to decide whether to ask for more.
 */
package com.example.agent.homepage.my;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the recommended agents (level 1: those the agent recommended, level 2: those
 * these recommended) into the list shared with the fragment.
 */
public class FirstAgentMgr {

	public int sum;// 本页条数
	private Context context;
	private BaseAdapter adapter;
	private List<Map<String, Object>> listitems;

	public FirstAgentMgr(Context context, BaseAdapter adapter, List<Map<String, Object>> listitems) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
	}

	public void getAgentData(String regionCode, int level, int pageIndex, int pageSize,
			final PullToRefreshListView view) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("regionCode", regionCode);
		map.put("level", level);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		netutils.getInstance().getFromServer(HttpUrlConstant.MANAGEAGENTS_DATA, map, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Refresh ends on every reply, error or not, so the pull indicator stops either
				// way.
				view.onRefreshComplete();
				switch (msg.what) {
				case -1:
					CommonUtils.showToast(context, (String) msg.obj);
					break;
				case 1:
					try {
						JSONArray ist = new JSONObject((String) msg.obj).getJSONArray("data");
						// sum changes only on a parsed reply; an error or a JSON failure leaves
						// the previous value.
						sum = ist.length();
						for (int i = 0; i < ist.length(); i++) {
							JSONObject item = ist.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("agName", item.getString("agName"));
							map.put("agAccount", item.getString("agAccount"));
							map.put("cdate", item.getString("cdate"));
							// Rows are only ever appended. Clearing the list before page 1 is left
							// to the caller.
							listitems.add(map);
						}
						// Called once after the whole page is added, so the list redraws a single
						// time per page.
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}, 1);
	}
}
