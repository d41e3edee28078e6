/*
 * Lists merchants with settled state 5 page by page through AlreadyinMgr, and shows their count in
 * tv_num from a separate request. The location argument and the distance sort taken from
 * SalesmanMerchantActivity go into every page request. PageIndex and listitems are shared by the
 * first load, pull-down, pull-up and re-sort paths. Pull-down and re-sort clear the list and
 * restart at page 1, while pull-up adds the next page. RESULT_OK returned from the shop detail
 * page triggers the same full reload as a re-sort.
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

import com.example.agent.homepage.merchantadministrate.AlreadyinAdapter;
import com.example.agent.homepage.merchantadministrate.AlreadyinMgr;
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
 * 待入驻：本区域内已添加、尚未完成入驻的商户
 */
public class DaiRuZhuFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * adapter, listitems and alreadyinMgr all hold the same list, so clearing listitems empties
	 * what the adapter shows.
	 */
	public AlreadyinAdapter adapter;
	public List<Map<String, Object>> listitems;
	public PullToRefreshListView lv;
	public TextView tv_num;
	public AlreadyinMgr alreadyinMgr;
	/**
	 * Handler on the main looper, used by refreshPullRefreshAdapter to run the reload on the UI
	 * thread.
	 */
	public Handler mHandle;
	private Dialog dialog;
	private Context context;
	/**
	 * Ten rows per page; PageIndex counts from 1.
	 */
	private int pagesize = 10, PageIndex;
	/**
	 * Taken from the "location" argument; both stay 0 when none is passed.
	 */
	private double locaLat, locaLin;
	/**
	 * Re-read from the host activity on each re-sort; 0 until the first re-sort.
	 */
	private int distanceSort;
	/**
	 * Sent both in the page requests and in the count request.
	 */
	private int SettledState = 5;
	View v;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.stayin_main, container, false);
		findid();
		lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		if (isAdded()) {
			Location loc = getArguments().getParcelable("location");
			// A null location leaves both coordinates at 0.
			if (loc != null) {
				locaLat = loc.getLatitude();
				locaLin = loc.getLongitude();
			}
		}
		PageIndex = 1;
		context = getActivity();
		// context is kept for getYiRuZhuData, which reads the preferences through it.
		mHandle = new Handler(getActivity().getMainLooper());
		listitems = new ArrayList<Map<String, Object>>();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		// The display width and height go to the adapter.
		adapter = new AlreadyinAdapter(listitems, getActivity(), w, h);
		// 区域内的待入驻商户按省市区查询
		setDialog();
		// The manager receives the dialog that was just shown, and the first page is requested
		// before the adapter is attached.
		alreadyinMgr = new AlreadyinMgr(getActivity(), adapter, listitems, dialog);
		alreadyinMgr.getRuZhuData(0, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cleared and reset before the request, so page 1 replaces the old rows instead of
				// being added after them.
				listitems.clear();
				PageIndex = 1;
				alreadyinMgr.getRuZhuData(0, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
				// The count is refreshed together with the list.
				getYiRuZhuData(SettledState);
				// The refresh indicator closes after a fixed 500 ms, whether or not the data has
				// arrived.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads another page only when the static AlreadyinMgr.sum divided by 10 is at
				// least 1. For example, sum 25 gives 2 and requests page PageIndex+1, while sum 9
				// gives 0 and shows the all-loaded toast. The divisor is the literal 10, not
				// pagesize.
				if (AlreadyinMgr.sum / 10 > 0) {
					PageIndex++;
					alreadyinMgr.getRuZhuData(0, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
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
		getYiRuZhuData(SettledState);
		return v;
	}

	private void findid() {
		lv = v.findViewById(R.id.listView1);
		tv_num = v.findViewById(R.id.tv_num);
		lv.setOnItemClickListener(this);
		// Labels for the pull-down header and the pull-up footer are set separately.
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");
		startLabels.setRefreshingLabel("正在玩命加载中...");
		startLabels.setReleaseLabel("放开以刷新");
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// 第0行是下拉刷新的头部
		if (position != 0) {
			// The row maps to listitems index position - 1, so position 3 reads index 2;
			// MerchantId and MerchantName are read as strings.
			Bundle bundle = new Bundle();
			bundle.putString("MerchantId", (String) listitems.get(position - 1).get("MerchantId"));
			bundle.putString("MerchantName", (String) listitems.get(position - 1).get("MerchantName"));
			Intent intent = new Intent(getActivity(), ShopparticularsActivity.class);
			intent.putExtras(bundle);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	// 排序重新内容加载
	public void refreshPullRefreshAdapter() {
		// mHandle is null until onCreateView has run, and then the call does nothing; otherwise
		// the reload is posted to the main looper.
		if (mHandle != null) {
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					// The host must be SalesmanMerchantActivity, or the cast throws.
					distanceSort = ((SalesmanMerchantActivity) getActivity()).getDistanceSort();
					listitems.clear();
					setDialog();
					PageIndex = 1;
					// A new manager is built because a fresh dialog was just created for this
					// reload.
					alreadyinMgr = new AlreadyinMgr(context, adapter, listitems, dialog);
					alreadyinMgr.getRuZhuData(0, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
					getYiRuZhuData(SettledState);
					adapter.notifyDataSetChanged();
					// Ends any pull refresh still in progress.
					lv.onRefreshComplete();
				}
			});
		}
	}

	// 区域待入驻商户数量
	public void getYiRuZhuData(int SettledState) {
		// Region ids are read as strings, "" when absent, and the stored regionId is sent as
		// areaId. The parameter hides the field of the same name; callers pass the field.
		SharedPreferences sp = context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		JSONObject json = new JSONObject();
		try {
			json.put("provinceId", sp.getString("provinceId", ""));
			json.put("cityId", sp.getString("cityId", ""));
			json.put("areaId", sp.getString("regionId", ""));
			json.put("settledState", SettledState);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply comes back with what 1; any other what, including failures, falls to the
		// default branch and is ignored.
		netutils.getInstance().postToServer(HttpUrlConstant.SALESRUZHU_NUM, json, handler, 1);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getInt("result") == 1) {
						// The "data" value is shown as text. Any result other than 1 leaves the
						// previous count on screen.
						tv_num.setText("目前待入驻商户数:" + jsonObject.getString("data"));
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

	/**
	 * Builds a centred loading dialog, full display width, through the host activity, so the
	 * fragment must be attached.
	 */
	private void setDialog() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 1 triggers a reload; a cancelled detail page leaves the list
		// as it is.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			refreshPullRefreshAdapter();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
