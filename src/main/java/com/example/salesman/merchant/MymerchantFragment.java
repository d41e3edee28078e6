/*
 * Shows the merchants a salesman has settled (state 3) in a pull-to-refresh list, requested ten
 * per page. onCreateView reads the salesman id from the loginSaleman preferences and an optional
 * location from the fragment arguments. It creates the listitems list that MymerchantAdapter
 * displays and MymerchantMgr fills, then asks the manager for page 1 and separately posts a
 * request for the merchant count shown in tv_num. Pull-down clears the list and restarts at page
 * 1, and pull-up advances PageIndex. A sort change or a RESULT_OK from the merchant detail screen
 * goes through refreshPullRefreshAdapter, which rebuilds the manager with a new loading dialog.
 */
package com.example.salesman.merchant;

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

/**
 * 已入住
 */
public class MymerchantFragment extends Fragment implements AdapterView.OnItemClickListener {

	public PullToRefreshListView lv;
	public MymerchantAdapter adapter;
	public List<Map<String, Object>> listitems;
	public MymerchantMgr mymerchantMgr;

	private Dialog dia;
	/**
	 * Starts at 1 in onCreateView, is reset to 1 on pull-down and re-sort, and is incremented on
	 * pull-up.
	 */
	public int PageIndex;
	View v;
	private Context context;
	public TextView tv_num;
	
	public int pagesize = 10; // 每页条数
	/**
	 * Sent as settledState in both the page request and the count request.
	 */
	public int SettledState = 3; // 入驻状态
	/**
	 * The coordinates stay 0.0 when no location argument is given, and are then sent as 0.0.
	 */
	private double locaLat; //当前位置纬度
	private double locaLin; //当前位置经度
	/**
	 * Stays 0 until refreshPullRefreshAdapter reads it from the host activity.
	 */
	private int distanceSort; //距离排序

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.stayin_main, container, false);
		context = getActivity();
		findid();
		//添加空显示
		lv.setEmptyView(inflater.inflate(R.layout.empty_view, null)); 
		method();

		if (isAdded()) {
			
			//当前位置
			 Location location = (Location) getArguments().getParcelable( "location");
			  if (location != null) {
			    locaLat = location.getLatitude(); 
			    locaLin = location.getLongitude();
			  }
		}
		
		// Bound to the main looper so the re-sort work runs on the UI thread; until this line runs
		// it is null and refreshPullRefreshAdapter does nothing.
		mHandle = new Handler(getActivity().getMainLooper());
		SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		// 0 when no login has been saved.
		SalamanId = sp.getInt("SalamanId", 0);
		PageIndex = 1;
		// This one list is shared by the adapter and the manager, so rows the manager appends show
		// up through the adapter.
		listitems = new ArrayList<Map<String, Object>>();
		
		WindowManager wm = (WindowManager) getActivity().getSystemService( Context.WINDOW_SERVICE);
		// The screen size is passed to the adapter to size each row.
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();

		adapter = new MymerchantAdapter(listitems, getActivity(), w, h);
		// Must run before the manager is built, because it assigns dia, which the manager
		// dismisses when the reply arrives.
		setDialog2();
		mymerchantMgr = new MymerchantMgr(getActivity(), adapter, listitems,dia);
		mymerchantMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex, locaLat,locaLin,distanceSort,pagesize,null);
		lv.setAdapter(adapter);

		// 下拉刷新上拉加载更多商家数据
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Cleared before the request so page 1 is not appended after the old rows.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;
				mymerchantMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex, locaLat,locaLin,distanceSort,pagesize,null);
				
				getYiRuZhuData(SalamanId, SettledState); //商户数量
				// Hides the refresh indicator after a fixed 500 ms, whether or not the reply has
				// arrived.
				lv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						// 刷新完成
						lv.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// sum is the row count of the latest page reply, not a grand total: 10 rows gives
				// pages 1 and loads the next page, while 7 rows gives 0 and shows the toast. The
				// divisor is the literal 10, not pagesize.
				int total =  mymerchantMgr.sum;
				int pages = total / 10;
				if(pages > 0){
					PageIndex++;
					mymerchantMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex, locaLat,locaLin,distanceSort,pagesize,null);
				}else{
					Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
				}
				
				lv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						// 刷新完成
						lv.onRefreshComplete();
					}
				}, 500);
			}
		});
		//商户数量
		getYiRuZhuData(SalamanId, SettledState);
		
		return v;
	}

	private void findid() {
		lv = v.findViewById(R.id.listView1);
		tv_num = v.findViewById(R.id.tv_num);
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新..."); // 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中..."); // 刷新时
		startLabels.setReleaseLabel("放开以刷新"); // 下拉达到一定距离时，显示的提示
		
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新..."); // 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中..."); // 刷新时
		endLabels.setReleaseLabel("放开以刷新"); // 上拉达到一定距离时，显示的提示
	}
	
	private void method() {
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Position 0 is treated as a non-data row, so data rows are read at position - 1.
		if (position != 0) {
			String  MerchantId = (String) listitems.get(position - 1).get("MerchantId");
			String MerchantName = (String) listitems.get(position - 1).get("MerchantName");
			Bundle bundle = new Bundle();
			bundle.putString("MerchantId", MerchantId);
			bundle.putString("MerchantName", MerchantName);
			Intent intent = new Intent(getActivity(), ShopparticularsActivity.class);
			intent.putExtras(bundle);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// 排序重新内容加载
	
	public void refreshPullRefreshAdapter() {
		// The work is posted to mHandle, which runs it on the main looper.
		if (mHandle != null) {
			mHandle.post(new Runnable() {

				@Override
				public void run() {
					// The cast requires the host activity to be SalesmanMerchantActivity.
					distanceSort =   ((SalesmanMerchantActivity)getActivity()).getDistanceSort();
					listitems.clear();
					setDialog2();
					PageIndex = 1;
					// A new manager gets the new dialog, and its sum starts again at 0.
					mymerchantMgr = new MymerchantMgr(context, adapter, listitems, dia);
					mymerchantMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex, locaLat,locaLin,distanceSort,pagesize,null);
					getYiRuZhuData(SalamanId, SettledState);
					adapter.notifyDataSetChanged();
					lv.onRefreshComplete();
				}
			});
		}
	}

	

    public Handler mHandle;
    private int SalamanId;
	/**
	 * Posts the count request; handler case 1 writes the reply into tv_num. The category filter is
	 * sent only when storeSort is non-zero, and the time range only when end_date is saved.
	 */
	public void getYiRuZhuData(int salamanId, int SettledState) {
		SharedPreferences sp = context.getSharedPreferences("saleType", Context.MODE_PRIVATE);
		int storeSort = sp.getInt("storeSort", 0);
		int storeSortSmall = sp.getInt("storeSortSmall", 0);
		SharedPreferences timePrefs = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String lessTime = timePrefs.getString("end_date", null);
		String OverTime = timePrefs.getString("start_date", null);
		JSONObject json = new JSONObject();
		try {
			json.put("salemanId", salamanId);
			json.put("settledState", SettledState);
			if(storeSort != 0){
				json.put("storeSort", storeSort);
				json.put("storeSortSmall", storeSortSmall);
			}
			
	         if(lessTime != null){
	        		 
	        	 json.put("lessTime", lessTime);
	        	 json.put("overTime", OverTime);
	         }
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SALESRUZHU_NUM, json, handler, 1);

	}

	/**
	 * Handles what 1: a result of 1 puts the data string into tv_num, while other codes or a JSON
	 * error leave the text unchanged.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject;
			switch (msg.what) {
			case 1:
				String s = (String) msg.obj;
				try {
					jsonObject = new JSONObject(s);
					int code = jsonObject.getInt("result");
					// getString throws when message is missing, so such a reply is dropped by the
					// catch.
					jsonObject.getString("message");
					if (code == 1) {
						if (code == 1) {
							String sum = jsonObject.getString("data");
							tv_num.setText("目前入驻商户数:" + sum);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 加载框
	 */
	private void setDialog2() {
		// 自定义布局
		View merch_loading = ((Activity) context).getLayoutInflater().inflate(
				R.layout.av_loading, null);
		// Each call creates and shows a new dialog, and onDestroy dismisses only the one held in
		// dia.
		dia = new Dialog(context, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = merch_loading
				.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));

		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(merch_loading);
		// 设置宽度
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
		// The dialog spans the full display width.
		lp.width = display.getWidth(); // 设置宽度
		dia.getWindow().setAttributes(lp);
		dia.show();
	}
	/**
	 * 返回值(跳转)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// Reloads page 1 with the current sort when the detail screen returns OK.
				refreshPullRefreshAdapter();
			}
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dia != null) {
			dia.dismiss();
		}
	}
}
