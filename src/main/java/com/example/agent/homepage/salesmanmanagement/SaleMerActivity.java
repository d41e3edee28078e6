/*
 * Shows one partner's settled merchants through the merchant management's StayinAdapter and
 * StayinMgr. onCreate clears the category and date filters StayinMgr reads from preferences and
 * takes the last known location. It then builds the loading dialog and the manager and requests
 * page 1 for state 3. Pull-down clears the shared list and reloads page 1. Pull-up asks for the
 * next page only when the last page was full, judged by StayinMgr.sum. StayinMgr fills listitems
 * and redraws the adapter.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.merchantadministrate.StayinAdapter;
import com.example.agent.homepage.merchantadministrate.StayinMgr;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 合伙人商户: the settled merchants (state 3) of one partner (int extra salemanId), 10 a page, with the rows of
 * the merchant management's settled tab.
 */
public class SaleMerActivity extends MyBaseActivity {

	private PullToRefreshListView lv;
	private List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
	private StayinAdapter adapter;
	private StayinMgr stayinMgr;
	private Dialog dialog;
	/**
	 * These stay 0 when no last location is known, and they are passed with every request.
	 */
	private double lat, lng;
	private int salemanId, regionId;
	private int PageIndex = 1, pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salemer_main);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("合伙人商户");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		findViewById(R.id.tv_num).setVisibility(View.GONE);
		// 0 when the extra is absent.
		salemanId = getIntent().getIntExtra("salemanId", 0);
		regionId = getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);
		Location location = CommonUtils.lastLocation(this);
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		// StayinMgr applies the merchant management's category and date filters; none apply here
		SharedPreferences.Editor type = getSharedPreferences("type", Context.MODE_PRIVATE).edit();
		type.putInt("storeSort", 0);
		type.putInt("storeSortSmall", 0);
		// commit writes before returning, so the values are stored before the first request is
		// built. The "type" and "time" files are shared, so any screen that reads them later also
		// finds the filters cleared.
		type.commit();
		SharedPreferences.Editor time = getSharedPreferences("time", Context.MODE_PRIVATE).edit();
		time.putString("start_date", null);
		time.putString("end_date", null);
		time.commit();
		lv = findViewById(R.id.listView1);
		lv.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		adapter = new StayinAdapter(listitems, this, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
		// This must run before StayinMgr is built, because the manager receives this dialog
		// object, and the dialog is already showing while page 1 loads.
		setDialog();
		stayinMgr = new StayinMgr(this, adapter, listitems, dialog);
		// Replies reach the main thread only after onCreate returns, so binding the adapter on the
		// next lines is still in time.
		stayinMgr.getRuZhuData(regionId, 3, PageIndex, pagesize, salemanId, lat, lng, 0, null);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first keeps the new page 1 from being appended after the old rows.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;
				stayinMgr.getRuZhuData(regionId, 3, PageIndex, pagesize, salemanId, lat, lng, 0, null);
				// The pull indicator closes at once; the reply arrives later and only changes the
				// list.
				lv.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// StayinMgr.sum is the size of the last page: a full one may have a next
				if (StayinMgr.sum / 10 > 0) {
					// sum is static, so it holds the size of the last page any StayinMgr loaded.
					// With 10 rows, 10/10 is 1 and page 2 is requested; with 7 rows, 7/10 is 0 and
					// the toast reports that everything is loaded.
					PageIndex++;
					stayinMgr.getRuZhuData(regionId, 3, PageIndex, pagesize, salemanId, lat, lng, 0, null);
				} else {
					Toast.makeText(SaleMerActivity.this, "已加载所有数据了", Toast.LENGTH_LONG).show();
				}
				lv.onRefreshComplete();
			}
		});
	}

	public void onClick(View v) {
		if (v.getId() == R.id.image_back)
			finish();
	}

	/**
	 * Builds a full-width loading dialog centred on the screen and shows it at once. Closing it is
	 * left to StayinMgr, which receives it, or to onDestroy.
	 */
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing so it does not outlive the activity's window.
		if (dialog != null)
			dialog.dismiss();
	}
}
