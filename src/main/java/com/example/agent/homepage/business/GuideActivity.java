/*
 * Shows a paged, pull-to-refresh grid of bonus items for one store type and date range, and opens
 * RedpackDetailActivity for a tapped item. onCreate must run initView, initData, titleView,
 * setData and setListener in that order: the grid must exist before labels and listeners are set,
 * and initData supplies the title, adapter, list and query values that the later steps read. Each
 * page request goes through netutils together with the loading dialog and handler. The handler
 * parses the reply into maps appended to listitems, the same list GuideAdapter renders, and then
 * notifies the adapter. Pull-down restarts at page 1 and pull-up asks for the next page of 10.
 */
package com.example.agent.homepage.business;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends MyBaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Message code that tags page requests in getGuideData and selects the parsing case in
	 * handler.
	 */
	protected static final int GUIDEDATA =1;
	private PullToRefreshGridView gridView;
	private AVLoadingIndicatorView av;
	private GuideAdapter adapter;
	private Dialog dialog;
	private int agRegionId;
	private int storeType;
	private String endTime;
	private String startTime;
	/**
	 * One list instance shared with GuideAdapter; it is only cleared or appended to, never
	 * replaced, so notifyDataSetChanged shows each change.
	 */
	private List<Map<String, Object>> listitems;
	/**
	 * One-based number of the last page requested.
	 */
	private int pageIndex;
	private View view;
	private String title;
	private TextView text1;
	private TextView text2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		initData();
		titleView();
		setData();
		setListener();
	}
	private void setListener() {
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Old rows are cleared first; otherwise the page-1 reply would be appended after
				// them.
				listitems.clear();
				adapter.notifyDataSetChanged();
				pageIndex = 1;
				getGuideData(pageIndex,startTime,endTime);
				// The spinner stops after a fixed 500 ms, not when the reply arrives, since
				// getGuideData returns before the response is handled.
				gridView.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridView.onRefreshComplete();
					}
				}, 500);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// With 10 rows per page, pages is zero or more only when every requested page came
				// back full. For example, 20 rows at pageIndex 2 gives 0 and page 3 is requested,
				// while 15 rows gives -5 and the toast is shown. A count that is an exact multiple
				// of 10 still leads to one more request.
				int total=listitems.size();
				int pages=total-pageIndex*10;
				if(pages>=0){
					pageIndex++;
					getGuideData(pageIndex,startTime,endTime);
				}else{
					Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
				}
				gridView.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridView.onRefreshComplete();
					}
				}, 500);
			}
		});
	}
	private void setData() {
		// The dialog is built and shown before the request because getGuideData hands it to
		// postToDialog; attaching the adapter afterwards works because the reply is handled later
		// on the handler.
		pageIndex=1;
		setDialog();
		getGuideData(pageIndex,startTime,endTime);
		gridView.setAdapter(adapter);
	}
	
	private void initData() {
		listitems = new ArrayList<Map<String, Object>>();
		// Screen width and height go to GuideAdapter, which sizes each cell from them.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height=wm.getDefaultDisplay().getHeight();
		adapter = new GuideAdapter(getApplicationContext(),listitems,height,width);
		// The launching intent must carry a "guide" bundle holding typeName and storeType; without
		// it bundle is null and the next line throws.
		Bundle bundle=getIntent().getBundleExtra("guide");
		title=bundle.getString("typeName");
		storeType=bundle.getInt("storeType");
		Log.d("tag", "storeType"+storeType);
		SharedPreferences sp = getSharedPreferences("address", MODE_PRIVATE);
		// Region id saved in the "address" preferences, or 0 when none was stored.
		agRegionId = sp.getInt("regionId", 0);
		String currenttime=DateUtil.getCurrentDate();
		// Both defaults come from DateUtil.getCurrentDate, so when no range was saved in
		// "guideTime" the start and end dates are the same.
		String oldtime=DateUtil.getCurrentDate();
		SharedPreferences s= getSharedPreferences("guideTime",Context.MODE_PRIVATE);
		startTime=s.getString("startTime", oldtime);
		endTime=s.getString("endTime", currenttime);
		
	}
	private void initView() {
		gridView = findViewById(R.id.listView1);
		// (true, false) selects the pull-down header labels and (false, true) below selects the
		// pull-up footer labels.
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);  
		startLabels.setPullLabel("正在下拉刷新...");  
		startLabels.setRefreshingLabel("正在玩命加载中...");  
		startLabels.setReleaseLabel("放开以刷新");  
		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);  
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");  
		endLabels.setReleaseLabel("放开以刷新");  

	}
	/**
	 * The parameters shadow the fields of the same names, and callers pass those fields. pageSize
	 * 10 must match the 10 used in onPullUpToRefresh.
	 */
	private void getGuideData(int pageIndex,String startTime,String endTime) {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("agRegionId", agRegionId);
			jsonObject.put("storeType", storeType);
			jsonObject.put("pageIndex",pageIndex );
			jsonObject.put("startDate", startTime);
			jsonObject.put("endDate", endTime);
			jsonObject.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply arrives on handler: its GUIDEDATA case parses it, and its -1 case closes the
		// dialog and shows msg.obj as text.
		netutils.getInstance().postToDialog(HttpUrlConstant.JSZNCKGD, jsonObject, handler, GUIDEDATA, dialog, getApplication());
		
	}
	/**
	 * Only the back image is handled; it closes the screen, and other ids are ignored.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}
	/**
	 * Builds a centered loading dialog as wide as the display and shows it at once; handler or
	 * onDestroy dismisses it.
	 */
	private void setDialog() {
		view = getLayoutInflater().inflate(R.layout.av_loading,null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av=view.findViewById(R.id.avi);
	    av.setIndicator(new BallSpinFadeLoaderIndicator());
	    av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		
	}
	/**
	 * Created during field initialisation on the main thread, so its messages are handled there
	 * and may update the views.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Error case: msg.obj is cast to String for the toast.
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case  GUIDEDATA:
				String response=(String) msg.obj;
				if(response!=null){
		    		JSONObject js;
		    		try {
		    			js=new JSONObject(response);
		    			// A result of 1 means success; any other value shows the empty view. A
		    			// JSON null in data reads back through getString as the text "null", and
		    			// in that case the server message is shown instead.
		    			int code=js.getInt("result");
		    			String msg1=js.getString("message");
		    			if(code==1){
		    				if(!js.getString("data").equals("null")){
		    				JSONArray data =js.getJSONArray("data");
		    				// An empty page sets the empty view but still falls through to the
		    				// dialog dismissal and adapter update.
		    				if(data.length()==0){
		    					gridView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));		
		    				}
		    				for (int i = 0; i < data.length(); i++) {
		    					Map<String, Object> map = new HashMap<String, Object>();
		    					String ImgURL=data.getJSONObject(i).getString("imageUrl");
		    					String BounsName=data.getJSONObject(i).getString("bounsName");
		    					Double Account=data.getJSONObject(i).getDouble("account");
		    					int putNum=data.getJSONObject(i).getInt("putNum");
		    					int surplus=data.getJSONObject(i).getInt("surplus");
		    					int useRedbagCount=data.getJSONObject(i).getInt("useRedbagCount");
		    					int BonusState=data.getJSONObject(i).getInt("bonusState");
		    					int BonusId=data.getJSONObject(i).getInt("bonusId");
		    					int BonusTypeId=data.getJSONObject(i).getInt("bonusTypeId");
		    					// GuideAdapter and onItemClick read these keys. ReceiveNum holds
		    					// useRedbagCount and UsingNum holds surplus. The numbers are
		    					// stored boxed, so those readers cast them back to Integer or
		    					// Double.
		    					map.put("ImgURL", ImgURL);
		    					map.put("BounsName", BounsName);
		    					map.put("Account", Account);
		    					map.put("putNum", putNum);
		    					map.put("ReceiveNum", useRedbagCount);
		    					map.put("UsingNum", surplus);
		    					map.put("BonusState", BonusState);
		    					map.put("BonusId", BonusId);
		    					map.put("BonusTypeId", BonusTypeId);
		    					listitems.add(map);
		    				}
		    				}else{
		    					Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_SHORT).show();
		    				}
		    			}else{
		    				gridView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		    			}
		    			// Dismissal and the adapter refresh follow both the success branch and the
		    			// non-1 branch.
		    			if (dialog != null) {
		    				dialog.dismiss();
		    			}
		    			adapter.notifyDataSetChanged();
		    		} catch (JSONException e) {
		    			e.printStackTrace();
		    		}
		    		}
			}
		}
	};
	
	private void titleView() {
		 	View title_layout = findViewById(R.id.title_layout);
		 	text1=title_layout.findViewById(R.id.title_name);
		 	text2=title_layout.findViewById(R.id.title_name2);
			text1.setText(title);
			text2.setVisibility(View.GONE);
			
		}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null){
			dialog.dismiss();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listitems directly, and the casts rely on the handler having stored
		// these keys as Integer.
		int BonusId=(Integer) (listitems.get(position)).get("BonusId");
		int num=(Integer) (listitems.get(position)).get("ReceiveNum");
		Intent intent=new Intent(getApplicationContext(),RedpackDetailActivity.class);
		Bundle bundle =new Bundle();
		// The fixed state and tag values go to RedpackDetailActivity, together with the row's
		// received count and bonus id.
		bundle.putInt("state", 10);
		bundle.putString("tag", "in");
		bundle.putInt("num", num);
		bundle.putInt("BonusId", BonusId);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
}
