/*
 * Shows a paged, pull-to-refresh list of salesmen for the region id saved in the "address"
 * preferences, fetched through SaleManListMgr. SaleManListMgr fills the shared listitems list
 * behind the adapter and receives a freshly shown loading dialog. The sort order lives in
 * signShopSort, and the optional date range lives in the "Sale_time" preferences. Every reload
 * reads those values back, clears the list and restarts at page 1. The intent's tag value picks a
 * mode: 1 opens the filter popup, and 2 hides the add button and returns a salesman id of 0 to the
 * caller.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.merchantadministrate.ActionItem;
import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.DateUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalesmanmanagementActivity extends MyBaseActivity{

	
	public Handler mHandle;
    public SalesmanmanagementActivity context;
    /**
     * Page number of the last page requested; reset to 1 on every full reload and raised by one on
     * each pull-up load.
     */
    public int PageIndex=1;
    public int pagesize=10;    //定义每页显示数量
    public SaleManListMgr saleManListMgr;
    /**
     * Sort direction passed to every fetch; only "DESC" or "ASC" is ever assigned here.
     */
    public String signShopSort;
    /**
     * Read once in onCreate from the "address" preferences, and 0 when no region was saved.
     */
    public int regionId;
    public PullToRefreshListView  lv;
    /**
     * Owned by this activity and shared with the adapter and SaleManListMgr, so clearing it here
     * empties what the list shows.
     */
    public List<Map<String, Object>> listitems;
    public SalesmanmanagementAdapter adapter;
    private TitlePopup titlePopup; //首页上方筛选
    private PercentRelativeLayout add_sale;
    
    private SharedPreferences sp;
    private String startDate;
    private String endDate;
    
    private Dialog dialog;
    private View view;
    private AVLoadingIndicatorView av;
    
    //统计营销活动销售人用来辨别点击事件
    private int tag;
    
    //自定义标题
    private TextView text1 ; //标题文字
    private TextView text2 ; //筛选
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesmanmanagement_main);
		
		// Bound to the main looper so the Runnable posted by refreshPullRefreshAdapter touches the
		// views on the UI thread.
		mHandle=new Handler(getMainLooper());       //更新线程
		findid();
		titleView();        //加载title_layout
		initTitlePupup();   //筛选
		// Must be set before setMyAdapter, because setDialog inflates and builds the dialog
		// through context.
		context=this;
		signShopSort="DESC";
		
		lv.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view,null));  //用于显示无数据
		
		  SharedPreferences sf=getSharedPreferences("address", MODE_PRIVATE);
		  regionId=sf.getInt("regionId", 0);
          
          //用于保存下拉菜单中对时间的选择
          sp=getSharedPreferences("Sale_time",Context.MODE_PRIVATE);  
          //清空默认的筛选时间
          SharedPreferences.Editor e = sp.edit();
	      // Putting null removes the key, so later getString calls return their null default and
	      // the first load is unfiltered.
	      e.putString("start_date",null); 
	      e.putString("end_date",null);
          e.commit();             //提交
          
          // Callers must start this activity with a Bundle extra named "tag" that holds an int
          // "tag".
          tag=getIntent().getBundleExtra("tag").getInt("tag");
          if(tag==1){
          	text2.setText("筛选");
          }else if(tag==2){
          	add_sale.setVisibility(View.GONE);
         	text2.setText("全部");
          }
          
          // Starts on page 1 before setMyAdapter issues the first fetch.
          PageIndex=1;
          setMyAdapter();
          
          // Set a listener to be invoked when the list should be refreshed.
          lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
              @Override
              public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
              	 //加载数据
          	     SharedPreferences sp=getSharedPreferences("Sale_time",Context.MODE_PRIVATE);
          		 // Re-reads the range on each pull, because the date picker or the "all" filter
          		 // may have changed it.
          		 startDate=sp.getString("start_date",null);
          		 endDate=sp.getString("end_date", null);
          		 listitems.clear();
          		 PageIndex=1;
                   saleManListMgr.getSaleManListData(regionId, PageIndex, pagesize,signShopSort,startDate,endDate,null);
                  // Call onRefreshComplete when the list has been refreshed.
                  lv.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          lv.onRefreshComplete();
                      }
                  }, 500);
              }
              @Override
              public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
              	SharedPreferences sp=getSharedPreferences("Sale_time",Context.MODE_PRIVATE);
           		    startDate=sp.getString("start_date",null);
           		    endDate=sp.getString("end_date", null);
                  // Counts the rows loaded so far across all pages.
                  int count=listitems.size();
                  
                  // Uses the literal 10, which equals pagesize. For example, 20 rows on page 2
                  // gives 0, so page 3 is fetched, while 15 rows on page 2 gives -5, meaning the
                  // last page came back short.
                  int pages=(count-PageIndex*10);
                  
                  if(pages>=0){
                      PageIndex++;
                      //加载本店下所有的销售人数据    
           		      saleManListMgr.getSaleManListData(regionId, PageIndex, pagesize,signShopSort,startDate,endDate,null);
                  }else{
                      // Shown when the previous page was not full, so no further page is
                      // requested.
                      Toast.makeText(SalesmanmanagementActivity.this, "已加载所有数据了", Toast.LENGTH_LONG).show();
                  }
                  
                  lv.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          // Runs 500 ms after the fetch call, whether or not the data has arrived.
                          lv.onRefreshComplete();
                      }
                  }, 500);
              }
          });
	}
	
	
    private void setMyAdapter() {

        // 获取WindowManager
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕宽度
		int width =  wm.getDefaultDisplay().getWidth();
		// 获取屏幕高度
		int height =  wm.getDefaultDisplay().getHeight();
        // Creates a new list, so every later clear and fill goes through this same instance.
        listitems = new ArrayList< Map<String,Object> >();
		// Passes the screen height, screen width and the mode tag to the adapter.
		adapter = new SalesmanmanagementAdapter(listitems, this, height, width,tag);
		
		// Builds and shows the loading dialog before the first fetch, which hands it to
		// SaleManListMgr.
		setDialog();

        //加载本店下所有的销售人数据    
		saleManListMgr = new SaleManListMgr(SalesmanmanagementActivity.this, adapter, listitems,dialog);
		// The first load never has a date range, since the preferences were cleared in onCreate.
		saleManListMgr.getSaleManListData(regionId, PageIndex, pagesize,signShopSort,null,null,null);
		lv.setAdapter(adapter);
    }
	
	
	/**
	 * Runs before titleView and the adapter setup, which both use lv.
	 */
	private void findid() {
		lv=findViewById(R.id.listView1);
		
		add_sale=findViewById(R.id.add_sale);
		
        // The flags (true, false) select the pull-down header labels; (false, true) below selects
        // the pull-up footer.
        ILoadingLayout startLabels = lv
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示

        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时

        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        // 上拉刷新
        ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
	}
	
	/**
     * 点击按钮时弹出筛选
     */
    private void initTitlePupup() {
			// Popup item positions 0 to 3 match the switch in the listener below, so add or
			// reorder items only together with those cases.
			titlePopup = new TitlePopup(this, -2, -2);
			titlePopup.addAction(new ActionItem(this, "数量(倒序)"));
			titlePopup.addAction(new ActionItem(this, "数量(正序)"));
			titlePopup.addAction(new ActionItem(this, "时间"));
			titlePopup.addAction(new ActionItem(this, "全部"));
			
			// 给Item设置监听
			titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

				@Override
				public void onItemClick(ActionItem item, int position) {
					switch (position) {
					case 0: //数量(倒序)
						signShopSort="DESC";
						refreshPullRefreshAdapter();
						break;
					case 1: //数量(正序)
						signShopSort="ASC";
						refreshPullRefreshAdapter();
						break;
					case 2: //时间
	             	         // Opens the date picker with the current date as the end and
	             	         // DateUtil.getSevendate of that date as the start; the list reloads
	             	         // only when it returns RESULT_OK.
	             	         String starttime = DateUtil.getCurrentDate();
	             			 String oldtime = DateUtil.getSevendate(starttime);
						Intent mIntent = new Intent(getApplicationContext(),DateDetailActivity.class);
	        			Bundle mBundle=new Bundle();
	        			mBundle.putString("start_date",oldtime);
	        			mBundle.putString("end_date", starttime);
	        			mIntent.putExtras(mBundle);
	        		    startActivityForResult(mIntent, 1);
	                    // Sets a static field that DateDetailActivity reads; it is set after the
	                    // start call on the same thread.
	                    DateDetailActivity.datedetail = 5;
						break;
					case 3: //全部
						// Resets both the sort order and the saved range so the reload lists
						// everything in descending order.
						signShopSort="DESC";
						SharedPreferences sp=getSharedPreferences("Sale_time",Context.MODE_PRIVATE);  
			            //清空筛选时间
			            SharedPreferences.Editor e = sp.edit();
				        e.putString("start_date",null); 
				        e.putString("end_date",null);
			            e.commit();             //提交
			            refreshPullRefreshAdapter();
						break;
					
					}
				}
			});
		}
	
	/**
	 * Handles clicks by view id: back, the title's right-hand text and the add button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
		      finish();
		      break;
		case R.id.title_name2:
			if(tag==1){
				titlePopup.show(text2);
			}else if(tag==2){
				 // Clears the selection held in a static field and returns 0 as the chosen id.
				 Merchantadministrate_Activity.SalamanId=0;
				 Intent intent = new Intent();
				 intent.putExtra("salamanId", 0);
				 context.setResult(RESULT_OK, intent);
				 finish();
			}
			break;
		case R.id.add_sale:
			Intent intent=new Intent(SalesmanmanagementActivity.this,AddsalesmanActivity.class);
			// Shares request code 1 with the date picker, so a RESULT_OK from either screen
			// reloads the list.
			startActivityForResult(intent, 1);
		    break;
		default:
			break;
		}

	}
	@Override
    protected void onStart() {
        super.onStart();
    }
	/*
	 * 刷新列表
	 */
	public void refreshPullRefreshAdapter(){
		// Skips the reload when the handler was never set up.
		if(mHandle !=null){
			mHandle.post( new Runnable() {
				 public void run() {
					 SharedPreferences sp=context.getSharedPreferences("Sale_time",Context.MODE_PRIVATE);
					 String startDate=sp.getString("start_date",null);
					 String endDate=sp.getString("end_date", null);
					 // Resets to page 1 and empties the list before the new query, so rows from
					 // the old filter do not mix with new ones.
					 listitems.clear();
					 PageIndex=1;
					 //显示加载对话框
					 setDialog();
					 // Replaces the manager so it receives the dialog just created by setDialog.
					 saleManListMgr = new SaleManListMgr(context, adapter, listitems,dialog);
					 saleManListMgr.getSaleManListData(regionId, PageIndex, pagesize,signShopSort,startDate,endDate,null);
		             //刷新完调用
					 adapter.notifyDataSetChanged();
					 lv.onRefreshComplete();
				 }});
		}
	}
	
	 /**
	  * Builds a fresh centered dialog each time it is called, sets it to the screen width, and
	  * shows it at once.
	  */
	 private void setDialog() {
			view = context.getLayoutInflater().inflate(R.layout.av_loading,null);
			dialog=new Dialog(context,R.style.Theme_Light_Dia);
			av =view.findViewById(R.id.avi);
			av.setIndicator(new BallSpinFadeLoaderIndicator());
			av.setIndicatorColor(Color.parseColor("#eb5e5e"));
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setContentView(view);
			//设置dialog的宽度为当前手机屏幕的宽度    
			WindowManager windowManager = context.getWindowManager();    
		    Display display = windowManager.getDefaultDisplay();   //为获取屏幕宽、高  
		    WindowManager.LayoutParams params =dialog.getWindow().getAttributes();   
		    params.width =display.getWidth();    
		    dialog. getWindow().setAttributes(params);
			dialog.show();
		 }

	/**
	 * Must run before initTitlePupup and the tag check in onCreate, because both use text2.
	 */
	private void  titleView() {
		View title_layout=findViewById(R.id.title_layout);
		text1 =title_layout.findViewById(R.id.title_name);
		text2 =title_layout.findViewById(R.id.title_name2);
		text1.setText("合伙人管理");
		text2.setText("筛选");
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the most recently created dialog so it is not left showing after the activity
		// is destroyed.
		if(dialog != null){
			dialog.dismiss();
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK with request code 1 from either child screen triggers a full reload, and
		// other results are ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch(requestCode){
			case 1:
				refreshPullRefreshAdapter();
				break;
			}
		default:
			break;
		}
		
	}
	
}
