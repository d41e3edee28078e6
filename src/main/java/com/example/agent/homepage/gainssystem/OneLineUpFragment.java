/*
 * Shows one of four paged lists in a pull-to-refresh list view, picked by the int extra "k" of the
 * hosting activity's intent. onCreateView reads that type and the stored regionId and builds the
 * adapter over listitems. When the network is up, it shows a loading dialog and has
 * OneLineUpDownMgr fetch page 1. Pulling down clears the rows and fetches page 1 again. Pulling up
 * asks for the next page while the manager's sum field allows it. The fragment keeps PageIndex,
 * and the manager receives the adapter, both lists and the dialog.
 */
package com.example.agent.homepage.gainssystem;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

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

public class OneLineUpFragment extends Fragment{
	PullToRefreshListView pullRefreshListView;
	private GainssystemAdapter adapter;
	private List<Map<String, Object>> listitems;
	private List<Map<String, Object>> listitemUp;
	/**
	 * Current page. It is reset to 1 on pull-down and raised by one on each pull-up that passes
	 * the sum check.
	 */
	private int PageIndex=1;
	private  int pagesize=10;
	/**
	 * Null until a request is made with the network up; pull-up treats null as a total of 0.
	 */
	private OneLineUpDownMgr lineUpDownMgr;
	private int agentTypeId=1;//代理商类型
	private  int typeId=1;//上下线类型
	private int profitType=1;
	private int regionId;
	private int  fragmentType;//类型用于区分是那个啊fragment
	private View view;
	/**
	 * Built and shown by setDialog just before each manager is made, and dismissed in onDestroy.
	 */
	private Dialog dialog;
	private AVLoadingIndicatorView loadingIndicator; 
	public OneLineUpFragment() {
		super();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_lineup, container, false);
		pullRefreshListView =  v.findViewById(R.id.listView1);
        
        // The list shows this view while the adapter holds no rows, including right after a
        // pull-down clears them.
        View view = inflater.inflate(R.layout.empty_view, container, false);
        pullRefreshListView.setEmptyView(view);
        
		ILoadingLayout startLayout = pullRefreshListView.getLoadingLayoutProxy(true, false);
		startLayout.setPullLabel("正在下拉刷新...");
		startLayout.setRefreshingLabel("正在玩命加载中...");
		startLayout.setReleaseLabel("放开以刷新");
		
		ILoadingLayout endLayout = pullRefreshListView.getLoadingLayoutProxy(false, true);
		endLayout.setPullLabel("正在上拉刷新...");
		endLayout.setRefreshingLabel("正在玩命加载中...");
		endLayout.setReleaseLabel("放开以刷新");
		// Any value other than 1 to 4, including the default 0, matches no branch below, so no
		// request is ever sent for it.
		fragmentType= getActivity().getIntent().getIntExtra("k", 0);
		SharedPreferences sp=getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
    	regionId=sp.getInt("regionId", 0);//代理区域id
		listitems=new ArrayList<Map<String, Object>>();
		listitemUp=new ArrayList<Map<String, Object>>();
	   // The screen size in pixels is handed to the adapter when it is constructed.
	   WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
	   int w = wm.getDefaultDisplay().getWidth();
	   int h = wm.getDefaultDisplay().getHeight();
	   adapter=new GainssystemAdapter(listitems, getActivity(), w, h);
	  
		if (CommonUtils.checkNetworkInfo(getActivity())) {
			setDialog();
			// The same listitems instance is shared by the adapter and the manager. It must only
			// be cleared, never replaced, or they would stop seeing the same rows.
			lineUpDownMgr=new OneLineUpDownMgr(getActivity(),adapter,listitems,listitemUp,dialog);
			if (fragmentType==1) {
				lineUpDownMgr.getMaiDanFenRunData(regionId, 2, PageIndex,pagesize, null);
			}else if (fragmentType==2) {
				lineUpDownMgr.getHuiYuanShouYiData(regionId, 3, profitType,PageIndex,pagesize, null);
			}else if (fragmentType==3) {;//我的下线页面
				lineUpDownMgr.getYiJiAgentsData(regionId, agentTypeId, 4, PageIndex, pagesize, null);		
			}else if (fragmentType==4) {
				lineUpDownMgr.getShoping(regionId, 9, PageIndex, pagesize, null);	
			}
		} else {
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}
		pullRefreshListView.setAdapter(adapter);
		pullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (CommonUtils.checkNetworkInfo(getActivity())) {
					// Clearing before the request keeps page 1 from being appended after the old
					// rows.
					listitems.clear();
					adapter.notifyDataSetChanged();
					PageIndex=1;
					if (lineUpDownMgr == null) {
						// Opened offline: the manager is made on the first pull with the network up.
						setDialog();
						lineUpDownMgr=new OneLineUpDownMgr(getActivity(),adapter,listitems,listitemUp,dialog);
					}
					if (fragmentType==1) {
						lineUpDownMgr.getMaiDanFenRunData(regionId, 2, PageIndex,pagesize, null);
					}else if (fragmentType==2) {
						lineUpDownMgr.getHuiYuanShouYiData(regionId, 3, profitType,PageIndex,pagesize, null);
					}else if (fragmentType==3) {//我的下线页面
						lineUpDownMgr.getYiJiAgentsData(regionId, agentTypeId, 4, PageIndex, pagesize, null);
					}else if (fragmentType==4) {
						lineUpDownMgr.getShoping(regionId, 9, PageIndex, pagesize, null);	
					}
				} else {
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}
				// The spinner stops after a fixed 500 ms, whether or not the request has answered.
				pullRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullRefreshListView.onRefreshComplete();
					}
				}, 500);	
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (CommonUtils.checkNetworkInfo(getActivity())) {
					int total=lineUpDownMgr == null ? 0 : lineUpDownMgr.sum;
					// Integer division by 10. A sum of 25 gives 2 and loads the next page, while a
					// sum of 9 gives 0 and shows the all-loaded toast instead. The divisor is a
					// literal 10, not pagesize.
					int pages=total/10;
					if (pages>0) {
						PageIndex++;
						if (fragmentType==1) {
							lineUpDownMgr.getMaiDanFenRunData(regionId, 2, PageIndex,pagesize, null);
						}else if (fragmentType==2) {
							lineUpDownMgr.getHuiYuanShouYiData(regionId, 3, profitType,PageIndex,pagesize, null);
						}else if (fragmentType==3) {//我的下线页面
							lineUpDownMgr.getYiJiAgentsData(regionId, agentTypeId, 4, PageIndex, pagesize, null);	
						}else if (fragmentType==4) {
							lineUpDownMgr.getShoping(regionId, 9, PageIndex, pagesize, null);	
						}
					} else {
						CommonUtils.showToast(getActivity(), "已加载所有数据了");
					}
				} else {
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}
				pullRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullRefreshListView.onRefreshComplete();
					}
				}, 500);	 	
			}
		});
		return v;	
	}
	/**
	 *  设置progress动画
	 */
	private void setDialog() {
		// Each call builds a new dialog and overwrites the field, so only the latest one is
		// dismissed in onDestroy.
		view = getActivity().getLayoutInflater().inflate(R.layout.av_loading,null);
		dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		loadingIndicator=view.findViewById(R.id.avi);
		loadingIndicator.setIndicator(new BallSpinFadeLoaderIndicator()); 
		loadingIndicator.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Stretches the dialog to the full display width.
		params.width = display.getWidth();  
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the fragment was opened offline and never pulled down with the network up.
		if (dialog!=null) {
			dialog.dismiss();
		}
	}
}
