/*
 * On creation it writes the requested period into the "time" preferences, resets "type", and loads
 * page 1 through a new StayinMgr, which fills listitems shown by adapter. The partner panel stores
 * salemanId in a field, while the category panel writes into "type"; both then call reload.
 * Pull-down reloads and pull-up advances PageIndex and calls load. Every load builds and shows a
 * fresh loading dialog that is handed to StayinMgr. onDestroy clears both preference files, so the
 * period and category last only while this screen is open.
 */
package com.example.agent.homepage.gainssystem;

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
 * 新增商家: the region's merchants settled in the period of the extras start_date/end_date ("" = all
 * time), filtered by partner (ViewLeft) and by category (ViewRight). The list goes through StayinMgr,
 * which reads the period from the "time" prefs and the category from the "type" prefs.
 */
public class NewMerchantActivity extends MyBaseActivity implements View.OnClickListener {

	private TextView tv_left, tv_right, tv_time;
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	private PullToRefreshListView lv;
	private List<Map<String, Object>> listitems;
	private StayinAdapter adapter;
	private StayinMgr mgr;
	private Dialog dialog;
	/**
	 * These stay 0 when CommonUtils.lastLocation returns null.
	 */
	private double lat, lng;
	/**
	 * regionId comes from the "address" preferences and is 0 if absent. salemanId stays 0 until a
	 * partner is picked in ViewLeft.
	 */
	private int regionId, salemanId;
	/**
	 * One-based page number: reload sets it back to 1 and pull-up increments it.
	 */
	private int PageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_merchant);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("新增商家");
		tv_left = findViewById(R.id.tv_left);
		tv_right = findViewById(R.id.tv_right);
		tv_time = findViewById(R.id.tv_time);
		viewLeft = findViewById(R.id.viewLeft);
		viewRight = findViewById(R.id.viewRight);
		lv = findViewById(R.id.listView1);
		lv.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		regionId = getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);
		Location location = CommonUtils.lastLocation(this);
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		// An empty or missing end_date means all time, and start is then ignored both in the label
		// and in the preferences.
		String start = getIntent().getExtras().getString("start_date", "");
		String end = getIntent().getExtras().getString("end_date", "");
		tv_time.setText(end.equals("") ? "全部时间" : start + "至" + end);
		// Passing null to putString removes the key, so for all time StayinMgr finds no period in
		// "time".
		getSharedPreferences("time", Context.MODE_PRIVATE).edit().putString("start_date", end.equals("") ? null : start)
				.putString("end_date", end.equals("") ? null : end).commit();
		// The category filter starts at 0 on every opening of this screen.
		getSharedPreferences("type", Context.MODE_PRIVATE).edit().putInt("storeSort", 0).putInt("storeSortSmall", 0).commit();
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				salemanId = viewLeft.getVules();
				tv_left.setText(showText);
				viewLeft.setVisibility(View.GONE);
				reload();
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				// The category goes through the preferences, not a field, because StayinMgr reads
				// it from "type".
				getSharedPreferences("type", Context.MODE_PRIVATE).edit().putInt("storeSort", viewRight.getVules()).commit();
				tv_right.setText(showText);
				viewRight.setVisibility(View.GONE);
				reload();
			}
		});
		listitems = new ArrayList<Map<String, Object>>();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The adapter receives the screen width and height in pixels.
		adapter = new StayinAdapter(listitems, this, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Integer division: a sum of 25 gives 2 and the next page is requested, while a
				// sum of 9 gives 0 and the "all loaded" toast appears.
				if (StayinMgr.sum / 10 > 0) {
					PageIndex++;
					load();
				} else {
					CommonUtils.showToast(getApplicationContext(), "已加载所有数据了");
					lv.onRefreshComplete();
				}
			}
		});
		load();
	}

	/** Page 1 again, for a new filter or a pull-down. */
	private void reload() {
		// The old rows are dropped first so that page 1 replaces the list instead of being
		// appended, and notifying the adapter empties the view at once.
		listitems.clear();
		adapter.notifyDataSetChanged();
		PageIndex = 1;
		load();
	}

	private void load() {
		// Offline: the refresh indicator is stopped and no request or dialog is made.
		if (!CommonUtils.checkNetworkInfo(getApplicationContext())) {
			CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
			lv.onRefreshComplete();
			return;
		}
		setDialog();
		mgr = new StayinMgr(this, adapter, listitems, dialog);
		// The page size of 10 matches the divisor in onPullUpToRefresh. The new StayinMgr writes
		// into the same listitems and adapter.
		mgr.getRuZhuData(regionId, 3, PageIndex, 10, salemanId, lat, lng, 0, null);
		// The pull indicator is ended after 500 ms whether or not the reply has arrived.
		lv.postDelayed(new Runnable() {
			@Override
			public void run() {
				lv.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_left:
			// The two panels exclude each other: opening one hides the other, and tapping the same
			// label again toggles it shut.
			viewRight.setVisibility(View.GONE);
			viewLeft.setVisibility(viewLeft.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.tv_right:
			viewLeft.setVisibility(View.GONE);
			viewRight.setVisibility(viewRight.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new full-width dialog on each call. The field keeps only the latest one, which
	 * onDestroy dismisses.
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
		// Dismissing here keeps a dialog still showing from outliving the activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}
		// The merchant lists share these prefs; no period or category stays behind.
		getSharedPreferences("time", Context.MODE_PRIVATE).edit().clear().commit();
		getSharedPreferences("type", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
