/*
 * Shows a salesman's messages in a pull-to-refresh grid and lets the user clear them. The salesman
 * id is read from the "loginSaleman" preferences. The fragment owns listitems, which
 * SalesmanmessageAdapter and SalesmanmessageMgr share, so the manager's appends show in the grid
 * and the fragment's clears empty it. Pulling down reloads page 1, and pulling up asks for the
 * next page only when the last page looked full. Clearing goes through a confirm dialog, a loading
 * dialog and a request; its reply, handled in handler, reloads the list and re-requests a count
 * that toggles SalesmanActivity.iv_dian.
 */
package com.example.salesman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanmessageFragment extends Fragment{
	private PullToRefreshGridView lv;
	View v;
	private SalesmanmessageAdapter adapter;
	private int posi;
	private TextView text1, text2;
	private List<Map<String, Object>> listitems;
	private View view;
	private AVLoadingIndicatorView av;
	private Dialog dialog;
	/**
	 * Read from preferences in onCreateView, 0 when no value was stored.
	 */
	public int SalamanId;
	/**
	 * 1-based page number: reset to 1 on pull-down and full refresh, incremented on pull-up.
	 */
	public int PageIndex = 1;
	public int pagesize = 10;
	public SalesmanmessageMgr salesmanmessageMgr;//消息数据操作
	/**
	 * Created in onCreateView; handler's clear reply and onActivityResult use it to reload.
	 */
	public RefreshPullRefreshAdapter refreshAdapter;
	/**
	 * Bound to the main looper, so RefreshPullRefreshAdapter's posted reload runs on the UI
	 * thread.
	 */
	public Handler mHandle;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Stored in v before findid and titleView, which look up views through it.
		v = inflater.inflate(R.layout.salesmanmessage_main, container,false);
		// Must exist before refreshAdapter is created, since its reload posts to this handler.
		mHandle = new Handler(getActivity().getMainLooper());
		findid();
		titleView(v);
		lv.setEmptyView(inflater.inflate(R.layout.empty_view,null));
		method();
		
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
   	    SalamanId= sharedPreferences.getInt("SalamanId", 0);
   	   
		// One list instance, made before the adapter and manager so both hold the same list.
		listitems = new ArrayList<>();
		//初始化适配器
		refreshAdapter = new RefreshPullRefreshAdapter(SalamanId);
	    adapter = new SalesmanmessageAdapter(this, listitems);
	    salesmanmessageMgr = new SalesmanmessageMgr(getActivity(),adapter,listitems);
	
		 // First page load; the null view means the manager ends no pull indicator.
		 salesmanmessageMgr.getInformationData(SalamanId,PageIndex,pagesize,null);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Cleared first so that page 1 replaces the old rows instead of being appended
				// after them.
				listitems.clear();
				PageIndex = 1;
				salesmanmessageMgr.getInformationData(SalamanId,PageIndex,pagesize,null);
				// Ends the indicator 500 ms later whether or not the reply has arrived, since the
				// manager is given null and will not end it.
				lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						lv.onRefreshComplete();

					}
				}, 500);

			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				
				// sum is the size of the last page loaded. With 10 items, 10/10 = 1, so the next
				// page is requested; with 7, 7/10 = 0, so only the toast shows.
				int total = salesmanmessageMgr.sum;
				int pages = total/10;
				if(pages>0){
					PageIndex++;
					salesmanmessageMgr.getInformationData(SalamanId,PageIndex,pagesize,null);
				}else{
				Toast.makeText(getActivity(), "\u5df2\u52a0\u8f7d\u6240\u6709\u6570\u636e\u4e86", Toast.LENGTH_LONG).show();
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
	 * Binds the grid and sets the labels of its pull-down header, chosen by (true, false), and its
	 * pull-up footer, chosen by (false, true).
	 */
	private void findid(){
		 lv = v.findViewById(R.id.listView1);
		ILoadingLayout startLayout = lv.getLoadingLayoutProxy(true, false);
		startLayout.setPullLabel("\u6b63\u5728\u4e0b\u62c9\u5237\u65b0...");
		startLayout.setRefreshingLabel("\u6b63\u5728\u73a9\u547d\u52a0\u8f7d\u4e2d...");
		startLayout.setReleaseLabel("\u653e\u5f00\u4ee5\u5237\u65b0");
		ILoadingLayout endLayout = lv.getLoadingLayoutProxy(false, true);
		endLayout.setPullLabel("\u6b63\u5728\u4e0a\u62c9\u5237\u65b0...");
		endLayout.setRefreshingLabel("\u6b63\u5728\u73a9\u547d\u52a0\u8f7d\u4e2d...");
		endLayout.setReleaseLabel("\u653e\u5f00\u4ee5\u5237\u65b0");
	}
	
	private void method() {
	}
	/**
	 * Runs a full reload on the main thread, using the salesman id it was given at construction.
	 */
	class RefreshPullRefreshAdapter {
		int SalamanId;

		public RefreshPullRefreshAdapter(int SalamanId) {
			super();
			this.SalamanId = SalamanId;
		}

		public void refreshPullRefreshAdapter(){
			 mHandle.post(new Runnable() {
				@Override
				public void run() {
					listitems.clear();
					PageIndex = 1;
					// Also re-requests the count that drives the indicator dot; its reply arrives
					// in handler as what 1.
					getInformationData(SalamanId);
					salesmanmessageMgr.getInformationData(SalamanId,PageIndex,pagesize,null);
					// Notified at once, so the grid shows empty until the page 1 reply appends
					// rows.
					adapter.notifyDataSetChanged();
					lv.onRefreshComplete();
				}
			});
		}

		

	}
	/**
	 * Sends the id as a string and routes the reply to handler with what 1.
	 */
	public void getInformationData(int ReceiveId){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agSaleId",ReceiveId+"");
		} catch (JSONException e1) {
		
			e1.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SALEMESSAG_DATA, jsonObject, handler, 1);
		
		
	}
	/**
	 * Message codes: -1 is a failed request, 1 is the count reply from getInformationData, and 2
	 * is the reply to clearInformation.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				CommonUtils.showToast(getActivity(), "\u524d\u9762\u62e5\u6324\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...");
				if (dialog != null) {
					dialog.dismiss();
				}

				break;
			case 1:
				String s = (String) msg.obj;
				
				try {
					JSONObject json = new JSONObject(s);
					int code=json.getInt("result");
				if (code==1) {
					// "data" holds an int here; above zero shows the dot on SalesmanActivity,
					// otherwise it is hidden.
					int sum=json.getInt("data");
						if(sum>0){
						SalesmanActivity.iv_dian.setVisibility(View.VISIBLE);
						}else{
						SalesmanActivity.iv_dian.setVisibility(View.INVISIBLE);
						}
					
				}
         
				} catch (JSONException e) {
					
					e.printStackTrace();
				}

				break;

			case 2:
				String s1 = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(s1);
					int result=jsonObject.getInt("result");
					String message=jsonObject.getString("message");
					// The loading dialog is dismissed before the result is checked, so it closes
					// on failure too.
					if (dialog != null) {
						dialog.dismiss();
					}
					// Only a successful clear reloads the list; the server's message is shown
					// either way.
					if(result==1){
						if(refreshAdapter != null){
							refreshAdapter.refreshPullRefreshAdapter();
						}
					}
					CommonUtils.showToast(getActivity(), message);
				} catch (JSONException e) {
					// A reply that is not valid JSON also dismisses the loading dialog.
					if (dialog != null) {
						dialog.dismiss();
					}
					e.printStackTrace();
					CommonUtils.showToast(getActivity(), "\u524d\u9762\u62e5\u6324\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5.");
				}
				break;
			}
		};
	};
	

	/**
	 * Hides the back arrow and makes the second title text open the clear confirmation.
	 */
	private void titleView(View v) {
		View title_layout = v.findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		ImageView image_back = v.findViewById(R.id.image_back);
		image_back.setVisibility(View.GONE);
		text1.setText("\u6d88\u606f");
		text2.setText("\u6e05\u7a7a");
		text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showMessage();
			}
		});

	
	}
	/**
	 * Builds and shows a loading dialog as wide as the screen. It is kept in the dialog field so
	 * clearInformation can pass it on and handler and onDestroy can dismiss it, so it must run
	 * before clearInformation.
	 */
	private void setDialog() {
		view = getActivity().getLayoutInflater().inflate(R.layout.av_loading,
				null);
		dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager windowManager = getActivity().getWindowManager();
	    Display display = windowManager.getDefaultDisplay();
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    lp.width = display.getWidth(); 
	    dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	/**
	 * Posts the clear request together with the open loading dialog; the reply reaches handler
	 * with what 2.
	 */
	private void clearInformation(int agSaleId,int operateType){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agSaleId",agSaleId);
			jsonObject.put("operateType", operateType);
			netutils.getInstance().postToDialog(HttpUrlConstant.CLEARINFORMATION,
					jsonObject, handler, 2, dialog, getActivity());
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1 triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
		
			switch (requestCode) {
			case 1:
				// When the field is null a local instance does the reload, and the field stays
				// null.
				if (refreshAdapter == null){
					RefreshPullRefreshAdapter refreshAdapter = new RefreshPullRefreshAdapter(SalamanId);
					refreshAdapter.refreshPullRefreshAdapter();
				}else{
					refreshAdapter.refreshPullRefreshAdapter();
				}
				
				break;
			}
		}
	}
	//询问框
	private void showMessage() {
		// Cancel only closes the box; confirm shows the loading dialog and then sends the clear
		// with operateType 1.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("\u662f\u5426\u8981\u6e05\u7a7a\u6d88\u606f\u63d0\u793a");
		builder.setTitle("\u6e29\u99a8\u63d0\u793a");
		builder.setNegativeButton("\u70b9\u9519\u4e86", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		builder.setPositiveButton("\u786e\u8ba4\u5220\u9664",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setDialog();
						clearInformation(SalamanId,1);
					}
				});

		builder.create().show();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog that may still be open when the fragment goes away.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
}
