/*
 * Lists the other partners of the stored region so one can be picked to take over a partner's
 * merchants. onCreate reads the partner being removed from the intent and the region id from the
 * "address" preferences, hands both to SaleChoiceAdapter with the shared list, and starts loading.
 * getSaleData posts one page. The handler appends its rows, skips the removed partner, and calls
 * getSaleData again with the next PageIndex while pages come back full, so every page loads in
 * turn without the user scrolling.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择合伙人: the other partners of the region, one of whom takes over the merchants of the partner being
 * removed (String extra salemanId). SaleChoiceAdapter sends the removal and closes this screen with RESULT_OK.
 */
public class ChoiceSaleActivity extends MyBaseActivity {

	private ListView listView;
	/**
	 * Rows shared with SaleChoiceAdapter; the handler only appends to it, so it grows across pages
	 * and is never cleared here.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private SaleChoiceAdapter adapter;
	private String salemanId;
	private int agentRegionId;
	/**
	 * 1-based page to request next; only the handler increases it.
	 */
	private int PageIndex = 1;
	private int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choicesale_main);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("选择迁移合伙人");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		salemanId = getIntent().getStringExtra("salemanId");
		// 0 when no region has been stored, and the request is still sent with it.
		agentRegionId = getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);
		listView = findViewById(R.id.listView);
		// Shown by the list while lists is empty, which includes the time before the first page
		// arrives.
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		adapter = new SaleChoiceAdapter(lists, this, agentRegionId, salemanId);
		listView.setAdapter(adapter);
		getSaleData();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.image_back)
			finish();
	}

	/** A page of the region's partners; the next page is asked for while a page comes back full. */
	private void getSaleData() {
		JSONObject json = new JSONObject();
		try {
			json.put("agentRegionId", agentRegionId);
			json.put("pageIndex", PageIndex);
			json.put("pageSize", pagesize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No loading dialog is shown; the reply comes back on handler with what 1 and the JSON
		// text, or -1 and an error text.
		netutils.getInstance().postToServer(HttpUrlConstant.SALEMANLIST_DATA, json, handler, 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A failed request only shows a toast, and the pages already loaded stay in the list.
			case -1:
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			case 1:
				try {
					JSONArray data = new JSONObject((String) msg.obj).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						// the partner being removed cannot take over his own merchants
						if (item.getString("salemanId").equals(salemanId))
							continue;
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("SalamanName", item.getString("salemanName"));
						map.put("SalamanPhone", item.getString("salemanPhone"));
						map.put("SalamanId", item.getInt("salemanId"));
						lists.add(map);
					}
					adapter.notifyDataSetChanged();
					// This compares the rows received, not the rows kept: with pagesize 10, a page
					// of 10 that includes the removed partner adds 9 rows yet still asks for page
					// 2, while a page of 7 ends the loading.
					if (data.length() == pagesize) {
						PageIndex++;
						getSaleData();
					}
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
