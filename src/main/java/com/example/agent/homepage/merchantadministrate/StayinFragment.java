/*
 * Shows a pull-to-refresh list of merchants in settled state 3, plus a text line with their count.
 * Both are fetched by posting JSON filters to the server. onCreateView finds the views, then calls
 * setData, which reads location, region and salesman, builds the shared listitems list and its
 * adapter, and hands both to a StayinMgr that appends rows from each page response. Pulling down,
 * or returning from a merchant detail screen with RESULT_OK, clears the list, resets PageIndex to
 * 1 and refetches both rows and count. Pulling up asks for the next page.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StayinFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Item positions in this list run one ahead of listitems indices (see onItemClick).
	 */
	public PullToRefreshListView lv;

	/**
	 * Sent as distanceSort in every list request; it stays 0 until refreshPullRefreshAdapter reads
	 * it from the host activity.
	 */
	private int distanceSort;
	/**
	 * Coordinates come from the "location" argument and stay 0.0 when it is absent.
	 */
	private double locaLat;
	private double locaLin;
	public StayinMgr stayinMgr;
	/**
	 * 1-based page number; it is reset to 1 on each full reload and incremented by pull-up.
	 */
	public int PageIndex;
	/**
	 * Sent as settledState in both the list and count requests, and passed on to the detail
	 * screen.
	 */
	public int SettledState = 3;// 已入驻
	public int pagesize = 10;// 每次加载所需的商户数
	private Dialog dialog;
	private AVLoadingIndicatorView av;
	private View view;
	public TextView tv_num;
	public int regionId;
	/**
	 * Main-looper handler created in setData; refreshPullRefreshAdapter does nothing while it is
	 * still null.
	 */
	public Handler mHand;
	public Context context;
	private int w;
	private int h;
	public StayinAdapter adapter;
	/**
	 * Row maps shared with StayinAdapter and StayinMgr: StayinMgr appends to this list, and this
	 * fragment clears it before page 1.
	 */
	public List<Map<String, Object>> listitems;
	View v;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// v must be inflated before findid runs, and setData needs lv from findid, so this call
		// order is required.
		v = inflater.inflate(R.layout.stayin_main, container, false);
		findid();
		lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		method();
		setData();
		return v;
	}

	private void findid() {
		lv = v.findViewById(R.id.listView1);
		tv_num = v.findViewById(R.id.tv_num);

		// The (true, false) proxy labels the top pull-down indicator; (false, true) labels the
		// bottom pull-up one.
		ILoadingLayout startLayout = lv.getLoadingLayoutProxy(true, false);
		startLayout.setPullLabel("正在下拉刷新...");
		startLayout.setRefreshingLabel("正在玩命加载中...");
		startLayout.setReleaseLabel("放开以刷新");
		ILoadingLayout endLayout = lv.getLoadingLayoutProxy(false, true);
		endLayout.setPullLabel("正在上拉刷新...");
		endLayout.setRefreshingLabel("正在玩命加载中...");
		endLayout.setReleaseLabel("放开以刷新");
	}

	private void method() {
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not a merchant row, so position n maps to listitems index n-1; for
		// example, position 3 opens the merchant at index 2.
		if (position != 0) {
			String MerchantId = (String) listitems.get(position - 1).get("MerchantId");
			Bundle bundle = new Bundle();
			bundle.putString("MerchantId", MerchantId);
			bundle.putBoolean("tag", false);
			bundle.putInt("SettledState", SettledState);
			bundle.putInt("flag", 5);
			Intent intent = new Intent(getActivity(), MerchantdetailsActivity.class);
			intent.putExtras(bundle);
			// Request code 1 is matched in onActivityResult, which reloads the list when the
			// detail screen returns RESULT_OK.
			startActivityForResult(intent, 1);
		}
	}

	public void refreshPullRefreshAdapter() {
		if (mHand != null) {
			// Posting to the main looper runs the reload on the UI thread; getActivity() must
			// still be a Merchantadministrate_Activity when it runs.
			mHand.post(new Runnable() {

				@Override
				public void run() {
					distanceSort = ((Merchantadministrate_Activity) getActivity()).getDistanceSort();
					// The list is emptied before the response arrives; StayinMgr notifies again with
					// the rows.
					listitems.clear();
					adapter.notifyDataSetChanged();
					PageIndex = 1;
					stayinMgr.getRuZhuData(regionId, SettledState, PageIndex, pagesize, Merchantadministrate_Activity.SalamanId, locaLat, locaLin, distanceSort, null);
					// The count is refetched together with the rows so tv_num matches the reloaded
					// list.
					getYiRuZhuData(regionId, SettledState);
					lv.onRefreshComplete();
				}
			});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sends the count filter built from region, state, salesman id and the stored preferences; the
	 * reply arrives in handler as message 1.
	 */
	public void getYiRuZhuData(int regionId, int SettledState) {
		int salemanId = Merchantadministrate_Activity.SalamanId;
		int storeSort;
		int	storeSortSmall;

		SharedPreferences sp = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String OverTime = sp.getString("start_date", null);
		String LessTime = sp.getString("end_date", null);
		// The date range comes from the "time" preferences and the store category from the "type"
		// preferences, with categories defaulting to 0.
		sp = context.getSharedPreferences("type", Context.MODE_PRIVATE);
		 storeSort = sp.getInt("storeSort", 0);
		 storeSortSmall = sp.getInt("storeSortSmall", 0);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agentRegionId", regionId);
			jsonObject.put("settledState", SettledState);
			jsonObject.put("salemanId", salemanId);
			jsonObject.put("storeSort", storeSort);
			jsonObject.put("storeSortSmall",storeSortSmall);
			jsonObject.put("salemanId", salemanId);
			// The date pair is sent only when an end_date is stored; end_date goes out as lessTime
			// and start_date as overTime.
			if (LessTime != null) {
				jsonObject.put("lessTime", LessTime);
				jsonObject.put("overTime", OverTime);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.AGENTSRUZHU_NUM, jsonObject, handler, 1);

	}

	/**
	 * Receives the count reply as what 1, with the JSON text in obj. Only result 1 updates tv_num;
	 * null text, other codes and parse errors leave it as it was.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json;
			switch (msg.what) {
				case 1:
					json = (String) msg.obj;
					if (json != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("result");
							if (code == 1) {
								String sum = jsonObject.getString("data");
								// 拿到UI对象 赋值
								tv_num.setText("目前入驻商户数:" + sum);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
					break;
			}
		};
	};

	/**
	 * Builds and shows a full-width loading dialog; StayinMgr keeps it and dismisses it when the
	 * list response arrives.
	 */
	private void setDialog() {
		view = this.getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		av = view.findViewById(R.id.avi);

		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	public void setData() {
		// Coordinates are read only while the fragment is attached; without a "location" argument
		// they stay 0.0.
		if (isAdded()) {
			Bundle bundle = this.getArguments();
			Location location = bundle.getParcelable("location");
			if (location != null) {
				locaLat = location.getLatitude();
				locaLin = location.getLongitude();
			}
		}
		PageIndex = 1;
		context = this.getActivity();
		mHand = new Handler(getActivity().getMainLooper());
		// The region id defaults to 0 when the "address" preferences hold none.
		regionId = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);

		getYiRuZhuData(regionId, SettledState);

		// The dialog must exist before StayinMgr is built, because the manager keeps this
		// reference in order to dismiss it.
		setDialog();
		// The list is created before the adapter and manager so all three share the same instance.
		listitems = new ArrayList<Map<String, Object>>();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		w = wm.getDefaultDisplay().getWidth();
		h = wm.getDefaultDisplay().getHeight();
		adapter = new StayinAdapter(listitems, getActivity(), w, h);
		stayinMgr = new StayinMgr(getActivity(), adapter, listitems, dialog);
		stayinMgr.getRuZhuData(regionId, SettledState, PageIndex, pagesize, Merchantadministrate_Activity.SalamanId, locaLat, locaLin, distanceSort, null);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;
				stayinMgr.getRuZhuData(regionId, SettledState, PageIndex, pagesize, Merchantadministrate_Activity.SalamanId, locaLat, locaLin, distanceSort, null);
				getYiRuZhuData(regionId, SettledState);
				// The refresh indicator is hidden after a fixed 500 ms, not when the response
				// arrives.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// StayinMgr.sum holds the row count of the latest page that had data, so pages > 0
				// only when that page had at least 10 rows. For example, 7 rows gives 7/10 = 0,
				// which shows the "all loaded" toast instead of requesting another page.
				int pages = StayinMgr.sum / 10;
				if (pages > 0) {
					PageIndex++;
					stayinMgr.getRuZhuData(regionId, SettledState, PageIndex, pagesize, Merchantadministrate_Activity.SalamanId, locaLat, locaLin, distanceSort, null);
				} else {
					Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
				}
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 强制性销毁对话框
		if (dialog != null) {
			dialog.dismiss();
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK triggers a reload; cancelled or other results keep
		// the current list.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case 1:
					this.refreshPullRefreshAdapter();
					break;
				default:
					break;
			}
		}}
}
