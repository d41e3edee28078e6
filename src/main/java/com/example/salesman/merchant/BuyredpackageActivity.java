/*
 * Shows, in a pull-to-refresh grid, the red packets bought for one merchant, whose id comes from
 * the launching Intent. The activity creates one list and shares it with the adapter and the
 * manager. The manager appends each page of server rows to that list and notifies the adapter, so
 * pages build up in the grid. Pulling to refresh asks for the next page only when the last reply
 * filled a whole page.
 */
package com.example.salesman.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购买红包
 */

public class BuyredpackageActivity extends MyBaseActivity{
	
	PullToRefreshGridView gvw;
	BuyredpackageAdapter adapter;
	private List<Map<String, Object>> listitems;
	/**
	 * 1-based page number sent to the server. It only grows, because the shared list is never
	 * cleared.
	 */
	private int PageIndex = 1;
	private int pagesize = 10;
	private String merchantId;
	private BuyredpackageMgr buyredpackageMgr;
	private TextView text1;
	private TextView text2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去表题栏
		setContentView(R.layout.buyredpackage_main);
		findid();
		method();
		titleView();
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The launching Intent must carry extras with a "MerchantId" string, because getExtras()
		// returns null when there are none.
		merchantId = b.getString("MerchantId");
		
		listitems = new ArrayList<Map<String, Object>>();
		adapter = new BuyredpackageAdapter(listitems, this);
		
		
		buyredpackageMgr=new BuyredpackageMgr(this,adapter,listitems);
		// Passing a null view means the manager's reply handler has no grid to end a refresh on.
		// The refresh listener below ends it itself.
		buyredpackageMgr.getBuyRedData(merchantId, PageIndex, pagesize, null);
		gvw.setAdapter(adapter);
		gvw.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// sum is the row count of the last reply. With pagesize 10, a full page gives
				// 10/10 = 1 and the next page is loaded. A reply of 7 rows gives 0 and shows the
				// all-loaded toast. Before any reply, sum is 0.
				int numberp = buyredpackageMgr.sum / pagesize;
				if(numberp>0){
				PageIndex++;
				buyredpackageMgr.getBuyRedData(merchantId, PageIndex, pagesize, null);
				}else{
					CommonUtils.showToast(getApplicationContext(), "已加载所有数据");
				}
				// Ends the pull animation at once, without waiting for the page request to answer.
				gvw.onRefreshComplete();
			}
		});
	}
	private void findid() {
		gvw = findViewById(R.id.listView1);
		gvw.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
	}
	private void method() {
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1=title_layout.findViewById(R.id.title_name);
		text2=title_layout.findViewById(R.id.title_name2);
		text1.setText("购买的红包");
		text2.setVisibility(View.GONE);
	}
}
