/*
 * Shows merchants in settled state 5 one page at a time with pull-to-refresh, plus a header count
 * of matching merchants. AlreadyinMgr fetches rows and appends them to the shared listitems list
 * that the adapter renders, while getYiRuZhuData fetches the count separately. Both requests carry
 * region and store-type values from shared preferences. Pull-down and an OK result from the detail
 * screen restart at page 1, and pull-up asks for the next page only if the previous reply filled a
 * page.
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

public class AlreadyinFragment extends Fragment implements AdapterView.OnItemClickListener {
	public AlreadyinAdapter adapter;
	private Dialog dialog;
	private AVLoadingIndicatorView av;
	private View view;
	private Context context;
	public Handler mHandle;
	public List<Map<String, Object>> listitems;
	public PullToRefreshListView lv;
	/**
	 * The literal 10 in onPullUpToRefresh must match pagesize; PageIndex is the 1-based page last
	 * requested.
	 */
	private int pagesize = 10, PageIndex;
	
	double locaLat, locaLin;
	public AlreadyinMgr alreadyinMgr;
	public TextView tv_num;
	private int regionId;
	private int distanceSort;
	/**
	 * Settled state sent in every request and passed on to the detail screen.
	 */
	private int SettledState = 5;

	View v;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.alreadyin_main, container, false);
		// findid must run before method and setEmptyView, which both use lv.
		findid();
		lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		method();
		if (isAdded()) {
			Bundle b = getArguments();
			// The arguments bundle is read without a null check; without a "location" entry the
			// coordinates stay at 0.0.
			Location loc = b.getParcelable("location");
			if (loc != null) {
				locaLat = loc.getLatitude();
				locaLin = loc.getLongitude();
			}
		}
		PageIndex = 1;
		// context must be set before getYiRuZhuData, which reads shared preferences through it.
		context = getActivity();
		mHandle = new Handler(getActivity().getMainLooper());
		regionId = getActivity().getSharedPreferences("address",
				Context.MODE_PRIVATE).getInt("regionId", 0);
		// The count request is asynchronous; its reply reaches handler as message 1 after this
		// method returns.
		getYiRuZhuData(regionId, SettledState);
		listitems = new ArrayList<Map<String, Object>>();
		WindowManager wm = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		adapter = new AlreadyinAdapter(listitems, getActivity(), w, h);
		// setDialog shows the loading dialog and must run before AlreadyinMgr is built, because
		// the manager's reply handler dismisses that dialog.
		setDialog();
		alreadyinMgr = new AlreadyinMgr(getActivity(), adapter, listitems,
				dialog);
		alreadyinMgr.getRuZhuData(regionId, SettledState, PageIndex, pagesize,
				locaLat, locaLin, distanceSort, null);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing and notifying first removes the old rows at once, since the page 1
				// reply is appended rather than replacing the list.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;
				alreadyinMgr.getRuZhuData(regionId, SettledState, PageIndex, pagesize,
						locaLat, locaLin, distanceSort, null);
				getYiRuZhuData(regionId, SettledState);
				// The refresh indicator is closed after a fixed 500 ms, whether or not the replies
				// have arrived.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				int sum = AlreadyinMgr.sum;
				// sum holds the row count of the last reply. A reply of 10 rows gives 10 / 10 = 1
				// and requests the next page; a reply of 7 rows gives 0 and shows the all-loaded
				// toast.
				if (sum / 10 > 0) {
					PageIndex++;
					alreadyinMgr.getRuZhuData(regionId, SettledState, PageIndex, pagesize,
							locaLat, locaLin, distanceSort, null);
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
		return v;
	}



	/**
	 * Receives the merchant count reply; when its "result" is 1, the "data" string is shown in
	 * tv_num.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 数据方法的查询返回结果
				String result = (String) msg.obj;
				if (result != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.getInt("result") == 1) {
							String sum = jsonObject.getString("data");
							tv_num.setText("目前待入驻商户数:" + sum);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			default:
				break;
			}
		};
	};
	/**
	 * Reloads from page 1 on the main looper and takes the current sort order from the host
	 * activity, which must be a Merchantadministrate_Activity for the cast to succeed.
	 */
	public void refreshPullRefreshAdapter() {
		if (mHandle != null) {
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					listitems.clear();
					distanceSort = ((Merchantadministrate_Activity) getActivity()).getDistanceSort();//获取最新的排序取值
					PageIndex = 1;
					alreadyinMgr.getRuZhuData(regionId, SettledState,
							PageIndex, pagesize, locaLat, locaLin,distanceSort, null);
					getYiRuZhuData(regionId, SettledState);
					adapter.notifyDataSetChanged();
					lv.onRefreshComplete();
				}

			});
		}
	}

	private void findid() {
		lv = v.findViewById(R.id.listView1);
		tv_num = v.findViewById(R.id.tv_num);

	}

	private void method() {
		lv.setOnItemClickListener(this);
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// 第0行是下拉刷新的头部
		if (position != 0) {
			// Subtracting 1 maps a list position past the header to the listitems index, e.g.
			// position 3 reads listitems.get(2).
			String MerchantId = (String) listitems.get(position - 1).get(
					"MerchantId");
			Bundle b = new Bundle();
			b.putString("MerchantId", MerchantId);
			b.putBoolean("tag", false);
			b.putInt("SettledState",SettledState);
			Intent intent = new Intent(getActivity(),
					MerchantdetailsActivity.class);
			intent.putExtras(b);
			// Request code 1 is matched in onActivityResult to reload the list when the detail
			// screen returns RESULT_OK.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Posts the province, city, area, settled state and store sort values to the count endpoint; a
	 * missing preference string is sent as an empty string and a missing int as 0.
	 */
	public void getYiRuZhuData(int regionId, int SettledState) {
		String provinceId;
		String cityId;
		String areaId;
		int storeSort;
		int storeSortSmall;
		JSONObject jsonObject = new JSONObject();
		SharedPreferences sp = context.getSharedPreferences("loginSaleman",
				Context.MODE_PRIVATE);
		provinceId = sp.getString("provinceId", "");

		cityId = sp.getString("cityId", "");

		areaId = sp.getString("regionId", "");
		SharedPreferences sp_1 = context.getSharedPreferences("type",
				Context.MODE_PRIVATE);
		storeSort = sp_1.getInt("storeSort", 0);
		storeSortSmall = sp_1.getInt("storeSortSmall", 0);
		try {
			jsonObject.put("provinceId", provinceId);
			jsonObject.put("cityId", cityId);
			jsonObject.put("areaId", areaId);
			jsonObject.put("settledState", SettledState);
			jsonObject.put("storeSort",storeSort);
			jsonObject.put("storeSortSmall",storeSortSmall);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.AGENTSRUZHU_NUM,
				jsonObject, handler, 1);
	}

	private void setDialog() {
		view = getActivity().getLayoutInflater().inflate(
				R.layout.av_loading, null);
		dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// The dialog is widened to the full display width before it is shown.
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here stops a dialog that is still showing, because no reply arrived, from
		// outliving the fragment.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				refreshPullRefreshAdapter();
				break;
			}
		}
	}


}
