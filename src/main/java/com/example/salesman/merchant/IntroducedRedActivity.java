/*
 * Shows the red packets a merchant put out in a pull-to-refresh grid, reusing BuyredpackageAdapter
 * and BuyredpackageMgr. onCreate reads the store id, requests page 1 and attaches the adapter, and
 * each pull asks for the next page. Replies go to mgr's handler; the manager was given the same
 * listitems and adapter.
 */
package com.example.salesman.merchant;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拓出红包：商户推出的红包，与购买的红包同一种表格
 */
public class IntroducedRedActivity extends MyBaseActivity {
	private PullToRefreshGridView gvw;
	private List<Map<String, Object>> listitems;
	private BuyredpackageMgr mgr;
	/**
	 * Starts at 1 and is raised before each further request; it is never reset.
	 */
	private int PageIndex = 1;
	private int pagesize = 10;
	private String merchantId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buyredpackage_main);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("拓出的红包");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		gvw = findViewById(R.id.listView1);
		gvw.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		// Read from the "MerchantId" extra and sent as storeId on every page.
		merchantId = getIntent().getExtras().getString("MerchantId");
		listitems = new ArrayList<Map<String, Object>>();
		BuyredpackageAdapter adapter = new BuyredpackageAdapter(listitems, this);
		// 行的解析和显示与购买的红包相同
		mgr = new BuyredpackageMgr(this, adapter, listitems);
		getData();
		gvw.setAdapter(adapter);
		gvw.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Loads another page only when mgr.sum divided by pagesize is at least 1. For
				// example, sum 15 gives 1 and requests page 2, while sum 8 gives 0 and shows the
				// all-loaded toast.
				if (mgr.sum / pagesize > 0) {
					PageIndex++;
					getData();
				} else {
					CommonUtils.showToast(getApplicationContext(), "已加载所有数据");
				}
				// Completed straight away, before the requested page arrives.
				gvw.onRefreshComplete();
			}
		});
	}

	private void getData() {
		JSONObject json = new JSONObject();
		try {
			json.put("storeId", merchantId);
			json.put("pageIndex", PageIndex);
			json.put("pageSize", pagesize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// What 1 routes the reply to the manager's handler, not to this activity.
		netutils.getInstance().postToServer(HttpUrlConstant.INTRODUCEDRED_DATA, json, mgr.handler, 1);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		}
	}
}
