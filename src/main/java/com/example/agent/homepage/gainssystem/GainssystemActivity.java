/*
 * Shows profit totals for one region together with a paged list of profit rows, for all time or
 * for a chosen date range. onCreate reads the region from the "address" preferences, clears the
 * stored range in "login", requests the totals through getProfitData and builds the list through
 * setAdapter. The totals reply reaches handler, which fills the text views and caches the values
 * in the "gainssystem" preferences. A range result in onActivityResult, or the title_name2 case of
 * onClick, shows the cached totals at once, then requests new totals and reloads the list from
 * page 1. oldtime and currenttime hold the active range and are shared by the refresh listener,
 * onClick and onActivityResult.
 */
package com.example.agent.homepage.gainssystem;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with profit totals and a paged list of profit rows. The list and its reloads go through
 * ShouYiListMgr; the totals come from the request in getProfitData, whose reply arrives in
 * handler with what 1.
 */
public class GainssystemActivity extends MyBaseActivity implements
		View.OnClickListener {

	private TextView tv_one,tv_two,tv_three,tv_four,tv_all,tv_date,tv_datedetail,tv_num,tv_address;
    private String date;
	PullToRefreshListView lv;
	private View view;
	private Dialog dialog;
	private AVLoadingIndicatorView av;
	private SharedPreferences sprefences;
	private int regionId;
	// 分页
	private int PageIndex = 1;
	/**
	 * Rows per page, sent with every totals and list request.
	 */
	private int pagesize = 10;
	private List<Map<String, Object>> listitems;
	private GainssystemAdapter adapter;
	/**
	 * Public static flag read in onActivityResult: a returned range is applied only while it
	 * equals 1, and this class never assigns it.
	 */
	public static  int skip=0;
	private TextView text1, text2;
	private int count;
	private int upAgentId;
	private Intent intent;
	/**
	 * oldtime and currenttime are the start and end of the active range, and empty strings mean
	 * all time. Both go into every list reload and into the extras for NewMerchantActivity.
	 */
	private String end,start,start_date,end_date,currenttime = "",oldtime="";
	private ShouYiListMgr shouYiListMgr;
	private LinearLayout l1,l2,l3,l4;
	private int page;
	/**
	 * The Handler is created with the activity, on the thread that builds it, so handleMessage
	 * runs there and may touch views. what 1 carries the totals reply as a String, and what -1
	 * only shows a toast.
	 */
	Handler handler=new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String response = (String) msg.obj;
				try {
					JSONObject jsonObject=new JSONObject(response);
					JSONObject data=jsonObject.getJSONObject("data");
					System.out.println("收益系统"+jsonObject.toString());
					// Every total comes from the pdMerProfit object. A missing key makes
					// getJSONObject or getDouble throw, so control jumps to the catch and none of
					// the views or cached values change.
					Double maxAgentProfit=data.getJSONObject("pdMerProfit").getDouble("maxAgentProfit");
					Double buyProfit=data.getJSONObject("pdMerProfit").getDouble("buyProfit");
					Double upAgentProfit=data.getJSONObject("pdMerProfit").getDouble("upAgentProfit");
					Double allProfit=data.getJSONObject("pdMerProfit").getDouble("allProfit");
					Double memberProfit=data.getJSONObject("pdMerProfit").getDouble("memberProfit");
					Double productProfit=data.getJSONObject("pdMerProfit").getDouble("productProfit");
					count=data.getJSONObject("count").getInt("count");
					// FLOOR truncates toward negative infinity to two decimals: 12.349 becomes
					// "12.34" and -1.001 becomes "-1.01".
					DecimalFormat df = new DecimalFormat("0.00");
		            df.setRoundingMode(RoundingMode.FLOOR);
		            df.format(maxAgentProfit);
		            String buy=df.format(buyProfit);
		            String upAgent=df.format(upAgentProfit);
		            String all=df.format(allProfit);
		            String member=df.format(memberProfit);
		            String product=df.format(productProfit);
					tv_one.setText(""+buy);
					tv_two.setText(""+member);
					tv_three.setText(""+upAgent);
					tv_four.setText(""+product);
					tv_all.setText(""+all);
					tv_num.setText("新增商家"+count);
					// These cached strings let onClick and onActivityResult show the last totals
					// straight away while a new request is still pending.
					SharedPreferences sPreferences=getSharedPreferences("gainssystem", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sPreferences.edit();
                    // The stored keys are shuffled against the text views: v1 holds product and v5
                    // holds member. The readers in onClick and onActivityResult undo this mapping, so
                    // change the writer and both readers together.
                    editor.putString("v1",""+product);
                    editor.putString("v2",""+buy);
                    editor.putString("v3",""+upAgent);
                    editor.putString("v4",""+all);
                    editor.putString("v5",""+member);
                    editor.putInt("count",count);
                    editor.commit();
				// The loading dialog is dismissed only once every value has been parsed and
				// stored.
				dialog.dismiss();
				} catch (JSONException e) {
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
				}
				break;
			case -1:
				CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试...");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gainssystem_main);
		// method() registers listeners on l1–l4, tv_datedetail and tv_num, which findid looks up,
		// so findid has to run first.
		findid();
        titleView();
		method();
        sprefences=getSharedPreferences("address",Context.MODE_PRIVATE);
		// regionId falls back to 0 when no region is stored, and that 0 is sent as agRegionId.
		regionId = sprefences.getInt("regionId", 0);
        String city=sprefences.getString("city","");
        String area=sprefences.getString("area","");
		page=1;
        tv_address.setText(city+" "+area);
		// Blanking the range in "login" means onActivityResult can't pick up a range left over
		// from an earlier visit.
		SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("start_date", "");
		editor.putString("end_date", "");
		editor.commit();
        //判断网络，默认初始化
        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
			setDialog();
			getProfitData(regionId, 0, "", "", PageIndex, pagesize, null);
		} else {
			CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
		}
		/**
		 * 刷新功能
		 */
        setAdapter(oldtime,currenttime);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// listitems is the same list the adapter and ShouYiListMgr hold, so it is cleared
				// before page 1 is requested again; otherwise rows would be added twice.
				listitems.clear();
				//刷新加载页面为1
				PageIndex = 1;
				shouYiListMgr.getProfitListData(regionId, 0,PageIndex, pagesize, oldtime,currenttime, null);
				// The spinner is closed after a fixed 500 ms, whether or not the reply has arrived
				// by then.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With integer division, a sum of 25 gives pages 2, so the next page is requested;
				// a sum of 9 gives 0 and only the "all loaded" toast appears.
				int total=shouYiListMgr.sum;
				int pages=total/10;
				if(pages>0){
					PageIndex=PageIndex+1;
					shouYiListMgr.getProfitListData(regionId, 0,PageIndex, pagesize, oldtime,currenttime, null);
				}else {
                     Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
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
      /**
       * Creates the list, the adapter and ShouYiListMgr around one shared listitems, then asks the
       * manager for page PageIndex. OverTime is the start date and LessTime the end date. The
       * screen width and height are passed so the adapter can size its rows.
       */
      private void setAdapter(String OverTime,String LessTime){
    	listitems=new ArrayList<Map<String,Object>>();
  		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
 		 int w = wm.getDefaultDisplay().getWidth();
 		 int h = wm.getDefaultDisplay().getHeight();
 		adapter=new GainssystemAdapter(listitems, GainssystemActivity.this, w, h);
  		shouYiListMgr=new ShouYiListMgr(GainssystemActivity.this,adapter, listitems);
 	    shouYiListMgr.getProfitListData(regionId, 0, PageIndex,pagesize, OverTime, LessTime, null);
  		lv.setAdapter(adapter);
	}
	/**
	 * 初始化控件
	 * */
	private void findid() {
		// Looks up every view the screen uses and sets the pull labels and the empty view on the
		// refresh list.
		lv=findViewById(R.id.listView1);
		l1= findViewById(R.id.l1);
		l2= findViewById(R.id.l2);
		l3= findViewById(R.id.l3);
		l4= findViewById(R.id.l4);
        tv_one=findViewById(R.id.tv_one);
        tv_two=findViewById(R.id.tv_two);
        tv_three=findViewById(R.id.tv_three);
        tv_four=findViewById(R.id.tv_four);
        tv_all=findViewById(R.id.tv_all);
        tv_datedetail=findViewById(R.id.tv_datedetail);
        tv_date=findViewById(R.id.tv_date);
        tv_address =findViewById(R.id.tv_address);
        tv_num=findViewById(R.id.tv_num);
        // getLoadingLayoutProxy(true, false) changes only the pull-down header, and (false, true)
        // only the pull-up footer.
        ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);// 下拉刷新的标签
        startLabels.setPullLabel("正在下拉刷新..."); // 下拉时显示的
        startLabels.setRefreshingLabel("正在玩命加载中..."); // 刷新时显示的
        startLabels.setReleaseLabel("放开以刷新"); // 当下拉到头后继续向下拉时显示的
        ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);// 上拉加载的标签
        endLabels.setPullLabel("正在上拉刷新..."); // 上拉时显示的
        endLabels.setRefreshingLabel("正在玩命加载中..."); // 刷新时显示的
        endLabels.setReleaseLabel("放开以刷新"); // 当上拉到底后继续向上拉时显示的
        // 列表为空时显示的视图
        lv.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view,null));
	}
	private void method() {
		// Clicks from these views all go to onClick, which dispatches on the view id.
		l1.setOnClickListener(this);
		l2.setOnClickListener(this);
		l3.setOnClickListener(this);
		l4.setOnClickListener(this);
		tv_datedetail.setOnClickListener(this);
		tv_num.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_num:
		case R.id.layout_num:
			// Passes the active range, empty when no range is set, together with tag 1 to
			// NewMerchantActivity.
			intent=new Intent(this,NewMerchantActivity.class);
            Bundle bundle1=new Bundle();
            bundle1.putString("start_date",oldtime);
            bundle1.putString("end_date",currenttime);
            bundle1.putInt("tag",1);
            intent.putExtras(bundle1);
            startActivity(intent);
			break;
		case R.id.tv_datedetail:
		case R.id.layout_time:
            // The picker opens with end set to today and start derived from end by
            // DateUtil.getSevendate. Request code 1 matches the case handled in onActivityResult.
            end= DateUtil.getCurrentDate();
            start=DateUtil.getSevendate(end);
            intent=new Intent(this,DateDetailActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("start_date",start);
            bundle.putString("end_date",end);
            intent.putExtras(bundle);
            startActivityForResult(intent,1);
            // startActivityForResult only queues the launch, so the static flag is already set
            // when DateDetailActivity is created on this thread.
            DateDetailActivity.datedetail=1;
			break;
		// Each of l1–l4 colours the tapped tile #fbd301 and the other three #66b0e7, then opens
		// GainssystemDetailActivity with k set to the tile number 1–4.
		case R.id.l1:
			l1.setBackgroundColor(Color.parseColor("#fbd301"));
			l2.setBackgroundColor(Color.parseColor("#66b0e7"));
			l3.setBackgroundColor(Color.parseColor("#66b0e7"));
			l4.setBackgroundColor(Color.parseColor("#66b0e7"));
			intent=new Intent(this,GainssystemDetailActivity.class);
			intent.putExtra("k", 1);
			startActivity(intent);
			break;
		case R.id.l2:
			l1.setBackgroundColor(Color.parseColor("#66b0e7"));
            l2.setBackgroundColor(Color.parseColor("#fbd301"));
            l3.setBackgroundColor(Color.parseColor("#66b0e7"));
            l4.setBackgroundColor(Color.parseColor("#66b0e7"));
			intent=new Intent(this,GainssystemDetailActivity.class);
			intent.putExtra("k", 2);
			startActivity(intent);
			break;
		case R.id.l3:
			l1.setBackgroundColor(Color.parseColor("#66b0e7"));
            l2.setBackgroundColor(Color.parseColor("#66b0e7"));
            l3.setBackgroundColor(Color.parseColor("#fbd301"));
            l4.setBackgroundColor(Color.parseColor("#66b0e7"));
			intent=new Intent(this,GainssystemDetailActivity.class);
			intent.putExtra("k", 3);
			startActivity(intent);
			break;
		case R.id.l4:
			l1.setBackgroundColor(Color.parseColor("#66b0e7"));
            l2.setBackgroundColor(Color.parseColor("#66b0e7"));
            l3.setBackgroundColor(Color.parseColor("#66b0e7"));
            l4.setBackgroundColor(Color.parseColor("#fbd301"));
			intent=new Intent(this,GainssystemDetailActivity.class);
			intent.putExtra("k", 4);
			startActivity(intent);
			break;
		// Drops the date range: clears both labels and times, requests all-time totals, shows the
		// cached totals until the reply arrives, and reloads the list from page 1 with empty
		// dates.
		case R.id.title_name2:
			tv_date.setText("");
			tv_datedetail.setText("全部时间");
			currenttime="";
			oldtime="";
			setDialog();
			getProfitData(regionId, 0, "", "", PageIndex, pagesize, null);
			SharedPreferences sPreferences=getSharedPreferences("gainssystem", Context.MODE_PRIVATE);
			String v1=sPreferences.getString("v1","");
			String v2=sPreferences.getString("v2","");
			String v3=sPreferences.getString("v3","");
			String v4=sPreferences.getString("v4","");
			String v5=sPreferences.getString("v5","");
			int count=sPreferences.getInt("count",0);
			tv_one.setText(""+v2);
			tv_two.setText(""+v5);
			tv_three.setText(""+v3);
			tv_four.setText(""+v1);
			tv_all.setText(""+v4);
			tv_num.setText("新增商家"+count);
			listitems.clear();
			PageIndex = 1;
			shouYiListMgr.getProfitListData(regionId, 0,PageIndex, pagesize, "", "", null);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the JSON body for the totals request. OverTime goes into startDate unchanged, and
	 * LessTime goes into endDate after DateUtil.gettomerrow. The reply comes back to handler with
	 * what 1, and the current dialog is handed to postToDialog.
	 */
	private void getProfitData(int regionId, int profitType,
			String OverTime, String LessTime, int PageIndex, int pagesize,
			PullToRefreshGridView view) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agRegionId", regionId);
			jsonObject.put("moneyType", profitType);
			jsonObject.put("startDate", OverTime);
			// A null or empty end date is sent as an empty string and is not passed to
			// gettomerrow.
			if (LessTime != null && !LessTime.equals("")) {
				jsonObject.put("endDate", DateUtil.gettomerrow(LessTime));
			} else {
				jsonObject.put("endDate","");
			}
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize", pagesize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTPROFIT_DATA,
				jsonObject, handler, 1, dialog, getApplicationContext());
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request code 1 is handled. The range is read from the "login"
		// preferences, not from the returned Intent.
		if (resultCode==RESULT_OK){
			switch (requestCode){

				case 1:
					if (skip==1){
						SharedPreferences sp = getSharedPreferences("login",MODE_PRIVATE);
						start_date = sp.getString("start_date", "");
						end_date = sp.getString("end_date", "");
                       oldtime=start_date;
						currenttime=end_date;
						tv_date.setText(start_date+"至"+end_date);
						// The span from DateUtil.getDaySub is shown as "共N天", and the range is
						// kept in oldtime and currenttime for later reloads.
						long day=DateUtil.getDaySub(start_date,end_date);
						tv_datedetail.setText("共"+day+"天");
						setDialog();
						getProfitData(regionId, 0, start_date, end_date, PageIndex, pagesize, null);
						SharedPreferences sPreferences=getSharedPreferences("gainssystem", Context.MODE_PRIVATE);
						String v1=sPreferences.getString("v1","");
						String v2=sPreferences.getString("v2","");
						String v3=sPreferences.getString("v3","");
						String v4=sPreferences.getString("v4","");
						String v5=sPreferences.getString("v5","");
						int count=sPreferences.getInt("count",0);
						tv_one.setText(""+v2);
						tv_two.setText(""+v5);
						tv_three.setText(""+v3);
						tv_four.setText(""+v1);
						tv_all.setText(""+v4);
						tv_num.setText("新增商家"+count);
						listitems.clear();
						PageIndex = 1;
						// The reload uses the fields just set, so later pull-to-refresh calls keep
						// this range.
						shouYiListMgr.getProfitListData(regionId, 0,PageIndex, pagesize, oldtime,currenttime, null);
					}
					break;
			}

		}
	}

	/**
	 * Inflates the av_loading layout into a new Dialog with a spinning indicator, centres it,
	 * makes it as wide as the display and shows it. The field then refers to this dialog, which
	 * handler case 1 and onDestroy dismiss.
	 */
	private void setDialog() {

		view = getLayoutInflater().inflate(R.layout.av_loading, null);
		// 创建自定义样式dialog
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		// 设置位置
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		android.view.WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// Only the width is overridden. The height stays as the theme and content set it.
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);

		dialog.show();
	}

	/*
	 * 头部控件
	 */
	private void titleView() {
		// The two title labels sit inside the included title_layout, so they are looked up through
		// it.
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("收益系统");
		text2.setText("全部");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // dialog is set only by setDialog, so it stays null when the network check in onCreate
        // failed. A dialog still showing when the activity dies would leak its window.
        if (dialog!=null){
			dialog.dismiss();
		}
	}
}
