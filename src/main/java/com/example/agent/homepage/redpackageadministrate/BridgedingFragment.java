/*
 * Lists bonus records for one fixed state in a pull-to-refresh list, fetched page by page from the
 * server. On creation it reads regionId from the "address" preferences and builds the adapter over
 * listitems. If the network is up, it shows a loading dialog and asks BridgedingMgr to post the
 * request. The reply comes back to handler, which parses the JSON "data" array into maps, appends
 * them to listitems and notifies the adapter. Pulling down clears the list and reloads page 1, and
 * pulling up asks for the next page. Tapping a row opens RedpackDetailActivity, and an OK result
 * reloads the list through refreshPullRefreshAdapter. listitems is one list held by the fragment,
 * the adapter and the manager, so it must be changed in place, never reassigned after setAdapter.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgedingFragment extends Fragment {
	private BridgedingMgr bridgedingMgr;//数据请求业务
	/**
	 * Sent as the request's "state" value; this fragment never changes it.
	 */
	private int BonusState = 1;//审核中的商铺
	private List<Map<String, Object>> listitems;//数据适配
	private Drainage_Adapter adapter;
	private PullToRefreshListView gvw;
	private int PageIndex = 1;//默认显示第一页
	private int pagesize = 10;
	/**
	 * Set to the number of rows in the latest response, not a server total; the pull-up handler
	 * divides it by 10.
	 */
	public int sum;// 商家总数

	public FragmentActivity context;
	private Dialog dialog;
	private AVLoadingIndicatorView av;
	private View view;
    public Handler mHandle;
    public String MerchantPYName;
    private int regionId;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.bridgeding_main, container,false);
		gvw = view.findViewById(R.id.listView1);
		View emptyView = inflater.inflate(R.layout.empty_view,container,false);
		gvw.setEmptyView(emptyView);

		 context = getActivity();
		// 获取下拉刷新
		ILoadingLayout startLabels = gvw.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

		// 获取上拉加载更多
		ILoadingLayout endLabels = gvw.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");

		/**
		 * 为下來刷新、下拉加載設置监听事件
		 */
		mHandle = new Handler(getActivity().getMainLooper());
		// regionId falls back to 0 when no "address" preference was stored.
		sp = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
		regionId = sp.getInt("regionId",0);


		PageIndex = 1;
		setAdapter();
		gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and the rest are shifted by one, so listitems index n sits
				// at list position n+1, e.g. the first record is position 1.
				if(position!=0 ){
					// The casts rely on handler storing both keys as Integer values.
					int state = (int) listitems.get(position-1).get("BonusState");
					int BonusId = (int) listitems.get(position-1).get("BonusId");

					if (CommonUtils.checkNetworkInfo(getActivity())) {
						Intent intent = new Intent(getActivity(),
								RedpackDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("state", state);
						bundle.putInt("BonusId", BonusId);
						bundle.putString("tag", "in");

						intent.putExtras(bundle);
						// Request code 1 is the one onActivityResult matches to reload the list.
						startActivityForResult(intent, 1);
					} else {
						CommonUtils.showToast(getActivity(),
								"网络连接异常，请检查网络");
					}
				}
			}
		});
		gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {

					// 下拉刷新操作
						if (CommonUtils.checkNetworkInfo(getActivity())) {
							// The search name is read from the separate "bri" preferences, and
							// null means no merchant filter.
							sp= getActivity().getSharedPreferences("bri", Context.MODE_PRIVATE);
							MerchantPYName = sp.getString("MerchantPYName",null);
							// The list is cleared in place and the adapter told at once, so stale
							// rows vanish before page 1 arrives.
							listitems.clear();
							adapter.notifyDataSetChanged();
							PageIndex = 1;
							if (bridgedingMgr == null) {
								// Opened offline: the manager is made on the first pull with the network up.
								setDialog();
								bridgedingMgr = new BridgedingMgr(getActivity(), adapter, listitems, dialog);
							}
							bridgedingMgr.getDaiShenHeData(regionId,
									BonusState, PageIndex, pagesize,
									MerchantPYName, null,handler);
						} else {
							CommonUtils.showToast(getActivity(),
									"网络连接异常，请检查网络");
						}
						// Call onRefreshComplete when the list has been refreshed.
						gvw.postDelayed(new Runnable() {
							@Override
							public void run() {
								gvw.onRefreshComplete();
							}
						}, 500);
					}

			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {

					// 上拉刷新操作
						if (CommonUtils.checkNetworkInfo(getActivity())) {
							sp= getActivity().getSharedPreferences("bri", Context.MODE_PRIVATE);
							MerchantPYName = sp.getString("MerchantPYName",null);
							// With sum 10, pages is 1 and the next page is requested; with sum 7,
							// pages is 0 and the "all loaded" toast shows instead.
							int total = sum;
							int pages = total / 10;
							if(pages>0) {
								PageIndex++;
								bridgedingMgr.getDaiShenHeData(regionId,
										BonusState, PageIndex, pagesize,
										MerchantPYName, null,handler);
							}else {
								Toast.makeText(getActivity(),"已加载所有数据了",Toast.LENGTH_SHORT).show();
							}
						} else {
							CommonUtils.showToast(getActivity(),
									"网络连接异常，请检查网络");
						}

				// Call onRefreshComplete when the list has been refreshed.
				gvw.postDelayed(new Runnable() {
					@Override
					public void run() {
						gvw.onRefreshComplete();
					}
				}, 500);
			}
		});


		return view;
	}
	/**
	 * Every request posts its result here: what -1 carries error text in obj, and what 1 carries
	 * the raw JSON response.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case -1:
					if(dialog!=null){
						dialog.dismiss();
					}
					String msgStr = (String) msg.obj;
					CommonUtils.showToast(getActivity(),msgStr);
					break;
				case 1:
					if(dialog!=null){
						dialog.dismiss();
					}
					String response = (String) msg.obj;
					if (response != null) {
						try {
							JSONObject js = new JSONObject(response);
							// Only result 1 is handled; any other code, and its message, gets no
							// visible response.
							int code = js.getInt("result");

							String message = js.getString("message");
								if (code==1) {
									String data = js.getString("data");
									// A JSON null "data" reads back as the string "null", so the
									// array parse is skipped.
									if (!data.equals("null")) {
										JSONArray data1 = js.getJSONArray("data");
										//判断是否生成数据
										if(data1!=null){
											//获取商家总数
											sum = data1.length();
											for(int i = 0;i<data1.length();i++){
												Map<String, Object> map
														= new HashMap<String, Object>();
												String ImgURL = data1.getJSONObject(i)
														.getString("imageUrl");
												String BounsName = data1.getJSONObject(i)
														.getString("bounsName");
												Double Account = data1.getJSONObject(i)
														.getDouble("account");
												int putNum = data1.getJSONObject(i)
														.getInt("putNum");
												int ReceiveNum = data1.getJSONObject(i)
														.getInt("receiveNum");
												int UsingNum = data1.getJSONObject(i)
														.getInt("usingNum");
												// This local shadows the BonusState field, so the
												// field sent in requests is unchanged.
												int BonusState = data1.getJSONObject(i)
														.getInt("bonusState");
												int BonusId = data1.getJSONObject(i)
														.getInt("bonusId");
												int BonusTypeId = data1.getJSONObject(i)
														.getInt("bonusTypeId");

												/**
												 * 将数据保存到集合中的map中去
												 */
												map.put("ImgURL", ImgURL) ;
												map.put("BounsName", BounsName) ;
												map.put("Account", Account) ;
												map.put("putNum", putNum);
												map.put("ReceiveNum", ReceiveNum);
												map.put("UsingNum", UsingNum);
												map.put("BonusState", BonusState);
												map.put("BonusId", BonusId);
												map.put("BonusTypeId", BonusTypeId);

												// Rows are appended, never replaced, so pages build
												// up until a pull-down or a refresh clears the list.
												listitems.add(map);
											}
											dialog.dismiss();
											//刷新数据
											adapter.notifyDataSetChanged();
										}else {
											Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
										}
									}
								}

							}catch (JSONException e) {
						   e.printStackTrace();
							// A parse failure partway through leaves the rows added so far in the
							// list.
							CommonUtils.showToast(getActivity(),"前方拥挤，请稍后再试.");

						}
					}
					break;
				default:
					break;
			}
		};
	};
	/**.
	 *  实例化适配器,并且实例化服务类对象
	 */
	private void setAdapter(){
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Screen width and height are handed to the adapter for laying out rows.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// This is the single list shared with the adapter and every BridgedingMgr made later.
		listitems = new ArrayList<Map<String,Object>>();
		adapter = new Drainage_Adapter(getActivity(), listitems, height, width);
		// When offline no manager is made here; the pull-down handler makes it on the first pull
		// with the network up.
		if (CommonUtils.checkNetworkInfo(getActivity())) {
			setDialog();
			bridgedingMgr = new BridgedingMgr(getActivity(),adapter,listitems,dialog);
			//初始化数据
			bridgedingMgr.getDaiShenHeData(regionId, BonusState, PageIndex, pagesize, null, null,handler);
		} else {
			CommonUtils.showToast(getActivity(),"网络连接异常，请检查网络");
		}
		// The adapter is set even when offline, so the empty view shows.
		gvw.setAdapter(adapter);
	}

	/**
	 * 供该碎片外部调用
	 * @param MerchantPName
	 *
	 */
    public  void refreshPullRefreshAdapter(final String MerchantPName){
    	// The reload is posted to the main looper so it runs on the UI thread; before
    	// onCreateView, mHandle is null and the call does nothing.
    	if (CommonUtils.checkNetworkInfo(getActivity())) {
			if (mHandle != null) {
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						setDialog();
						listitems.clear();
						adapter.notifyDataSetChanged();
						PageIndex = 1;
						// A fresh manager is built so that it holds the dialog setDialog just
						// made.
						bridgedingMgr = new BridgedingMgr(context, adapter,
								listitems, dialog);
						bridgedingMgr.getDaiShenHeData(regionId,
								BonusState, PageIndex, pagesize,
								MerchantPName, null,handler);
						gvw.onRefreshComplete();
					}
				});

			}
		} else {
			CommonUtils.showToast(getActivity(),"网络连接异常，请检查网络");
		}
    }
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}



	/**
	 * 显示加载对话框
	 */
	private void setDialog() {
		// Each call inflates a new spinner dialog into the dialog field; managers built earlier
		// still hold the dialog they were given.
		view = context.getLayoutInflater().inflate(
				R.layout.av_loading, null);
		dialog = new Dialog(context,
				R.style.Theme_Light_Dia);
		av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// The dialog is widened to the full display width and shown at once.
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1: {
					// The merchant filter saved in the "bri" preferences is kept when reloading
					// after the detail screen returns OK.
					MerchantPYName = getActivity().getSharedPreferences("bri", Context.MODE_PRIVATE).getString("MerchantPYName",null);
					refreshPullRefreshAdapter(MerchantPYName);
					break;
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a loading dialog from staying up after the fragment is destroyed.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
