/*
 * Shows a salesman's red packets in a pull-to-refresh list, ten per page, and opens a detail
 * screen for a tapped packet. The row list and adapter are created once and shared with
 * SalemanAllredpackageMgr, which posts the request and appends the parsed rows to that same list
 * before notifying the adapter. A pull down, or a RESULT_OK return from the detail screen, clears
 * the list and reloads page 1 with the merchant filter saved under "SaleAll". A pull up asks for
 * the next page only when the last page came back full. Each new manager is handed the loading
 * dialog that setDialog2 has just shown, and the manager dismisses it.
 */
package com.example.salesman.redpackage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalemanAllredpackageFragment extends Fragment {
	private int SalamanId;
	private int AgentsId;
	private List<Map<String, Object>> listitems;
	PullToRefreshListView gvw;
	private SalemanAllredpackageMgr allredpackageMgr;
	/**
	 * 1-based page number sent with each request; it is reset to 1 on every reload and raised only
	 * by a pull up.
	 */
	private int PageIndex;
	private String MerchantPYName;
	/**
	 * Static, so it holds the adapter of the most recently created fragment.
	 */
	static Drainage_Adapter adapter;
	private int pagesize = 10;
	private SharedPreferences sp;
	private FragmentActivity context;
	public Handler mHandle;
	/**
	 * Latest loading dialog; each setDialog2 call replaces it, and it is handed to the manager
	 * that dismisses it.
	 */
	private static Dialog dia;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.allredpackage_main, container, false);
		// InitView must run first, because setAdapter and the listeners below use gvw.
		InitView(v);

		gvw.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		context = getActivity();

		mHandle = new Handler(getActivity().getMainLooper());

		SharedPreferences sprefences = getActivity().getSharedPreferences(
				"loginSaleman", Context.MODE_PRIVATE);
		SalamanId = sprefences.getInt("SalamanId", 0);

		// The default is the field's current value, which is 0 on first creation.
		AgentsId = sprefences.getInt("AgentsId", AgentsId);

		PageIndex = 1;
		setAdapter();

		gvw.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of listitems, so position 0 is ignored and position
				// 3 reads listitems.get(2).
				if (position != 0) {
					// These casts unbox what the manager stored: ints as Integer and Account as
					// Double; a missing key gives null and throws here.
					int state = (int) listitems.get(position - 1).get(
							"BonusState");
					int BonusId = (int) listitems.get(position - 1).get(
							"BonusId");
					String ImgURL = (String) listitems.get(position - 1).get(
							"ImgURL");
					String BounsName = (String) listitems.get(position - 1)
							.get("BounsName");
					double Account = (double) listitems.get(position - 1).get(
							"Account");
					int putNum = (int) listitems.get(position - 1).get("putNum");
					int ReceiveNum = (int) listitems.get(position - 1).get(
							"ReceiveNum");
					int UsingNum = (int) listitems.get(position - 1).get(
							"UsingNum");

					// BonusTypeId is stored as an int but passed on as a String, so 12 becomes
					// "12".
					String BonusTypeId = String.valueOf(listitems.get(position - 1).get(
							"BonusTypeId"));

					int setUserType = (int) listitems.get(position - 1).get(
							"setUserType");
					
					// Only states 0 to 4 and 6 open the detail screen; state 5 or any other value
					// ignores the tap.
					if (state == 0 || state == 1 || state == 2 || state == 3
							|| state == 4 || state == 6) {
						if(CommonUtils.checkNetworkInfo(getActivity())){
							
						Intent intent = new Intent(getActivity(),
								SalemanRedpackDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("state", state);
						bundle.putInt("BonusId", BonusId);
						bundle.putString("ImgURL", ImgURL);
						bundle.putString("BounsName", BounsName);
						bundle.putDouble("Account", Account);
						bundle.putInt("putNum", putNum);
						bundle.putInt("ReceiveNum", ReceiveNum);
						bundle.putInt("UsingNum", UsingNum);
						bundle.putInt("AgentsId", AgentsId);
						bundle.putInt("SalamanId", SalamanId);
						bundle.putString("BonusTypeId", BonusTypeId);
						bundle.putInt("setUserType", setUserType);
						intent.putExtras(bundle);
						// Request code 8 is the one onActivityResult checks before reloading the
						// list.
						startActivityForResult(intent, 8);
						OffShelfActivity.offshelf = 3;
						}
						else{
							CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
						}
					}
				}
			}
		});

		gvw.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				if(CommonUtils.checkNetworkInfo(getActivity())){
					sp = getActivity().getSharedPreferences("SaleAll",
							Context.MODE_PRIVATE);
					MerchantPYName = sp.getString("MerchantPYName", null);

					// The list is emptied first so that page 1 replaces the rows instead of
					// extending them.
					listitems.clear();
					adapter.notifyDataSetChanged();
					PageIndex = 1;
					if (allredpackageMgr == null) {
						// Opened offline: the manager is made on the first pull with the network up.
						setDialog2();
						allredpackageMgr = new SalemanAllredpackageMgr(getActivity(), adapter, listitems, dia);
					}
					allredpackageMgr.getAllRedPackageData(SalamanId, PageIndex,
							pagesize, MerchantPYName, null);
				}
				else{
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}

				// The refresh indicator is closed after 500 ms whether or not a request was sent
				// or has returned.
				gvw.postDelayed(new Runnable() {
					@Override
					public void run() {
						gvw.onRefreshComplete();
					}
				}, 500);

			}

			// 上拉刷新，加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				if(CommonUtils.checkNetworkInfo(getActivity())){
					sp = getActivity().getSharedPreferences("SaleAll",
							Context.MODE_PRIVATE);
					MerchantPYName = sp.getString("MerchantPYName", null);

					// sum is the row count of the last page the manager parsed. A total of 10
					// gives pages 1 and loads the next page, while a total of 7 gives 0 and shows
					// the all-loaded toast. No manager yet counts as 0.
					int total = allredpackageMgr == null ? 0 : allredpackageMgr.sum;
					int pages = total / 10;
					if (pages > 0) {
						PageIndex++;
						allredpackageMgr.getAllRedPackageData(SalamanId,
								PageIndex, pagesize, MerchantPYName, null);
					} else {
						CommonUtils.showToast(getActivity(), "已加载所有数据了");
					}
				}
				else{
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}

				gvw.postDelayed(new Runnable() {
					@Override
					public void run() {
						gvw.onRefreshComplete();
					}
				}, 500);
			}
		});

		return v;
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// A new list is made here, and the adapter and every manager share this one instance.
		listitems = new ArrayList<Map<String, Object>>();
		// 屏幕大小
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();

		adapter = new Drainage_Adapter(getActivity(), listitems, h, w);
		
		// Without a network no manager is made, so the first pull down that has a network creates
		// it.
		if(CommonUtils.checkNetworkInfo(getActivity())){
			setDialog2();
			allredpackageMgr = new SalemanAllredpackageMgr(getActivity(),
					adapter, listitems,dia);
			allredpackageMgr.getAllRedPackageData(SalamanId, PageIndex, pagesize,
					null, null);
		}
		else{
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}

		gvw.setAdapter(adapter);
	}

	private void InitView(View v) {

		gvw = v.findViewById(R.id.listView1);
		// 下拉刷新
		ILoadingLayout startLayout = gvw.getLoadingLayoutProxy(true, false);
		startLayout.setPullLabel("正在下拉刷新...");
		startLayout.setRefreshingLabel("正在玩命加载中...");
		startLayout.setReleaseLabel("放开以刷新");

		// 上拉加载更多
		ILoadingLayout endLayout = gvw.getLoadingLayoutProxy(false, true);
		endLayout.setPullLabel("正在上拉刷新...");
		endLayout.setRefreshingLabel("正在玩命加载中...");
		endLayout.setReleaseLabel("放开以刷新");

	}



	/**
	 * Reloads page 1 with the given filter; a null filter sends no merchant name.
	 */
	public void refreshPullRefreshAdapter(final String MerchantPYName) {
		if(CommonUtils.checkNetworkInfo(getActivity())){
			if (mHandle != null) {
				// Posted to the main looper so that the list, adapter and dialog are touched on
				// the UI thread.
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						listitems.clear();
						PageIndex = 1;
						setDialog2();
						// A fresh manager built on the saved activity context replaces the old
						// one, and a later pull up reads its sum.
						allredpackageMgr = new SalemanAllredpackageMgr(context, adapter, listitems,dia);
						allredpackageMgr.getAllRedPackageData(SalamanId, PageIndex, pagesize,
								MerchantPYName, null);
						// Notifies at once so the cleared list shows empty until the response
						// appends rows.
						adapter.notifyDataSetChanged();
						
						gvw.onRefreshComplete();
					}
				});
			}
		}
		else{
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 对话框框
	 */

	private void setDialog2() {
		// Builds and shows a centred loading dialog as wide as the display.
		View view = context.getLayoutInflater().inflate(R.layout.av_loading,
				null);

		dia = new Dialog(context, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view
				.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);

		dia.setContentView(view);

		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		params.width = display.getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}

	/**
	 * 返回执行该方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from request 8 triggers a reload, using the same saved filter as a pull
		// down.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 8:
				SharedPreferences sp = context.getSharedPreferences("SaleAll",
						Context.MODE_PRIVATE);
				String MerchantPYName = sp.getString("MerchantPYName", null);
				refreshPullRefreshAdapter(MerchantPYName);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * fragment砸毁释放调用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the latest loading dialog so it does not outlive the fragment.
		if(dia != null){
			dia.dismiss();
		}
	}

}
