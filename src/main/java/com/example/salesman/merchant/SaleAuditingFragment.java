/*
 * Shows the salesman's merchants that are awaiting review in a pull-to-refresh list, plus a label
 * with their total count. onStart builds the shared row list, adapter and a SaleAuditingMgr, then
 * starts two requests: SaleAuditingMgr fetches a page of rows into the list, and getYiRuZhuData
 * here fetches the count into tv_num. Pull-down and refreshPullRefreshAdapter clear the list and
 * reload page 1 of both. Pull-up asks for the next page only while the last page came back full.
 * Tapping a row opens ShopparticularsActivity with that merchant's id and name.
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
import com.example.util.CommonUtils;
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
 * 销售商户管理-待审核商户
 */
public class SaleAuditingFragment extends Fragment implements AdapterView.OnItemClickListener{
	private Context context;
	View rootView;
	/**
	 * Static, so every instance shares it; setDialog2 replaces it, and both the count handler and
	 * onDestroy dismiss whichever dialog it holds at that moment.
	 */
	private static Dialog dia;//全局变量dialog
	public PullToRefreshListView lv;
	/**
	 * The same list object is handed to the adapter and to SaleAuditingMgr; the manager appends
	 * rows to it and this fragment clears it before reloading page 1.
	 */
	public List<Map<String, Object>> listitems;//商户信息集合
	private int SalamanId; //业务员ID
	/**
	 * Sent unchanged as settledState in both the list request and the count request.
	 */
	public int SettledState = 2; // 商户状态
	/**
	 * Starts at 1; reset to 1 on every reload and raised by one on each pull-up that asks for more
	 * rows.
	 */
	public int PageIndex; // 页码
	public int pagesize=10; // 页大小
	/**
	 * Stays 0.0, as does locaLin, when the arguments carry no "location".
	 */
	private double locaLat; // 当前位置纬度
	private double locaLin; // 当前位置经度
	/**
	 * Stays 0 until refreshPullRefreshAdapter reads it from the host activity; the first request
	 * in onStart passes 0 directly.
	 */
	private int distanceSort; // 距离排序
	
	
	public SaleAuditingAdapter adapter;
	/**
	 * Created in onStart on the main looper; while it is null, refreshPullRefreshAdapter does
	 * nothing.
	 */
	public Handler mHandle; // UI线程的handler
	
	public SaleAuditingMgr auditingMgr;
	public TextView tv_num;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.stayin_main, container, false);
		context = getActivity();
		findid();
		lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		method();
		
		return rootView;
		
	}
	
	private void findid() {
		lv=rootView.findViewById(R.id.listView1);
		tv_num=rootView.findViewById(R.id.tv_num);
		
	    // (true, false) selects the pull-down header labels; the proxy below with (false, true)
	    // selects the pull-up footer.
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
/* ListView内部item的点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		
	    // Position 0 is not a data row, so rows are read at position-1; for example, a tap at
	    // position 1 reads listitems index 0.
	    if (position != 0) {
	    	
	    	
	    	String MerchantId = (String) listitems.get(position-1).get("MerchantId");
	    	String MerchantName = (String) listitems.get(position-1).get("MerchantName");
	    
	    	
	    	Bundle bundle=new Bundle();
			bundle.putString("MerchantId", MerchantId);
			bundle.putString("MerchantName", MerchantName);
			Intent intent=new Intent(getActivity(),ShopparticularsActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
	    }  
		
	}

	@Override
    public void onResume() { 
        super.onResume(); 
    } 

	/**
	 * 刷新适配器
	 */
	public void refreshPullRefreshAdapter() {

		if (mHandle != null) {
			mHandle.post(new Runnable() {

				@Override
				public void run() {
					// The cast requires the host activity to be SalesmanMerchantActivity.
					distanceSort = ((SalesmanMerchantActivity) getActivity()).getDistanceSort();
					listitems.clear();
					setDialog2();
					PageIndex=1;
					// A new manager is built around the dialog just shown, so its response handler
					// dismisses that dialog.
					auditingMgr = new SaleAuditingMgr(context, adapter, listitems,dia);
					auditingMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex,
							pagesize, locaLat, locaLin,distanceSort,null);
					getYiRuZhuData(SalamanId, SettledState);
					// This runs right after the clear and before either response arrives, so the
					// list shows empty until the manager's handler appends the new rows.
					adapter.notifyDataSetChanged();
					lv.onRefreshComplete();
				}
			});
		}
	}
	
	public void getYiRuZhuData(int salamanId,int SettledState) {
		// Reads the same preference keys as SaleAuditingMgr, so the count uses the same category
		// and date filters as the list.
		SharedPreferences sp=context.getSharedPreferences("saleType", Context.MODE_PRIVATE);
		int storeSort=sp.getInt("storeSort", 0);
		int storeSortSmall=sp.getInt("storeSortSmall", 0);
		sp=context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String lessTime=sp.getString("end_date", null);
		String OverTime=sp.getString("start_date", null);
		JSONObject json=new JSONObject();
		try {
			json.put("salemanId", salamanId);
			json.put("settledState", SettledState);
			// A stored storeSort of 0 means no category filter is sent.
			if(storeSort!=0)
			{
				json.put("storeSort", storeSort);
				json.put("storeSortSmall", storeSortSmall);
			}
			// The date range is sent only when end_date is stored; end_date goes out as lessTime
			// and start_date as overTime.
			if(lessTime!=null)
			{
				json.put("lessTime", lessTime);
				json.put("overTime", OverTime);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply comes back to the handler below as what 1 on success or -1 on failure.
		netutils.getInstance().postToServer(HttpUrlConstant.SALESRUZHU_NUM, json, handler, 1);
	
	}

	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				String s = (String) msg.obj;
				if (dia != null) {
					dia.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(s);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					// The label changes only when result is 1; any other result leaves the
					// previous count on screen.
					if (result == 1) {
							if (result == 1) {
								String sum = jsonObject.getString("data");
								tv_num.setText("目前待审核商户数:" + sum);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
			
				}
				break;
				
			// On failure, obj holds text that is shown as a toast after the shared dialog is
			// closed.
			case -1:
				
				if (dia != null) {
					dia.dismiss();
				}
				String msg1 = (String) msg.obj;
			
				CommonUtils.showToast(getActivity(), msg1);

				break;

			default:
				break;
			}
			
		};
	};
	
	/**
	 * 进度条
	 */
	private void setDialog2() {
		 // context is cast to Activity, so it must come from getActivity().
		 LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.av_loading, null);

		dia = new Dialog(context, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		// 将布局设置给Dialog
		dia.setContentView(view);
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		// Stretches the dialog to the full display width.
		params.width = display.getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// getArguments() must not be null here, or reading "location" throws a
		// NullPointerException.
		if (isAdded()) {
			Bundle bundle = getArguments();
			Location local_location = (Location) bundle
					.getParcelable("location");
			if (local_location != null) {
				locaLat = local_location.getLatitude(); // 纬度
				locaLin = local_location.getLongitude(); // 经度
			}
		}
		
		// onStart runs each time the fragment starts, so it rebuilds the list, adapter and manager
		// and reloads page 1 each time.
		mHandle = new Handler(getActivity().getMainLooper());
		// Falls back to 0 when no salesman id has been stored.
		SalamanId = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("SalamanId", 0);
		PageIndex = 1;
		listitems = new ArrayList<Map<String, Object>>();
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);   
        int w=wm.getDefaultDisplay().getWidth();
        int h=wm.getDefaultDisplay().getHeight();
		adapter = new SaleAuditingAdapter(listitems,getActivity(),w,h);
		// The dialog must exist before the manager is built, because the manager keeps this dialog
		// and dismisses it when the page arrives.
		setDialog2();
		auditingMgr = new SaleAuditingMgr(getActivity(), adapter, listitems,dia);
		auditingMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex,
				pagesize, locaLat, locaLin,0,null);
		// 设定适配器
		lv.setAdapter(adapter);
		

		/* listview的下拉刷新 上拉加载更多 */
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stale rows are cleared and the adapter notified before the request, because the
				// manager only appends the rows it receives.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex=1;
				auditingMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex,
						pagesize, locaLat, locaLin,distanceSort,null);
				getYiRuZhuData(SalamanId, SettledState);
				// The refresh indicator closes after a fixed 500 ms, whether or not either
				// response has arrived.
				lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// sum is the row count of the last page received. For example, 10 rows gives pages =
				// 1, so the next page is loaded. A page with 7 rows gives 0, which is treated as
				// the end of the data.
				int sum = auditingMgr.sum;
				
				int pages=sum/10;
				if(pages>0){
				// PageIndex is raised only when a further request is actually sent, so a later
				// full page continues from the right index.
				PageIndex++;
				auditingMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex,
						pagesize, locaLat, locaLin,distanceSort,null);
				}
				else{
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
		// The count request is sent after the page request, and both are then in flight together.
		getYiRuZhuData(SalamanId, SettledState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the shared loading dialog so it does not stay on screen after the fragment is
		// destroyed.
		if (dia != null) {
			dia.dismiss();
		}
	}
}
