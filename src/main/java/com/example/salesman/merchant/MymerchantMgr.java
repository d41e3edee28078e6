/*
 * Requests one page of settled merchants for a salesman and appends the parsed rows to a list it
 * shares with its caller and the adapter. getYiRuZhuData builds the request from its arguments
 * plus filters from the saleType and time preferences, then posts it with the loading dialog. The
 * handler dismisses that dialog, turns each data entry into a map with the keys the adapter reads,
 * and records the page's row count in sum.
 */
package com.example.salesman.merchant;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入住商家MGR类
 */
public class MymerchantMgr {
    /**
     * Row count of the latest successful page reply, not the total; 0 until the first reply.
     */
    public int sum;
	private List<Map<String, Object>> listitems;
	private Context context;
	private Dialog dialog ;
	private MymerchantAdapter adapter;
	
    /**
     * Keeps references only, so listitems is changed in place and the caller sees every append.
     */
    public MymerchantMgr(Context context,MymerchantAdapter adapter, List<Map<String, Object>> listitems, Dialog dialog){
    	this.context = context;
    	this.adapter = adapter;
    	this.dialog = dialog;
    	this.listitems = listitems;
    }
	/**
	 * 入住商家
	 */
    public void getYiRuZhuData(int SalamanId, int SettledState, int PageIndex,
			double lat, double lng, int distanceSort, int size, PullToRefreshGridView view) {
    	// A storeSort of 0 means no category filter, so both category keys are left out.
    	SharedPreferences sp = context.getSharedPreferences("saleType", Context.MODE_PRIVATE);
    	int storeSort = sp.getInt("storeSort", 0);
		int storeSortSmall = sp.getInt("storeSortSmall", 0);
		SharedPreferences timePrefs = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String lessTime = timePrefs.getString("end_date", null);
		String OverTime = timePrefs.getString("start_date", null);
		
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("salemanId", SalamanId); // 业务员
			jsonObject.put("settledState", SettledState); // 入驻状态
			jsonObject.put("pageIndex", PageIndex); // 页码
			jsonObject.put("pageSize", size); // 每页条数
			jsonObject.put("lat", lat); // 纬度
			jsonObject.put("lng", lng); // 经度
			jsonObject.put("distanceSort", distanceSort); // 距离排序
			if(storeSort != 0){
				jsonObject.put("storeSort", storeSort);
				jsonObject.put("storeSortSmall", storeSortSmall);
			}
			
	         // The time filter is sent only when end_date is saved; overTime comes from
	         // start_date.
	         if(lessTime != null){
	        		 
	        	 jsonObject.put("lessTime", lessTime);
	        	 jsonObject.put("overTime", OverTime);
	         }
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANSRUZHU_DATA, jsonObject, handler, 1,dialog, context);
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject js;
			switch (msg.what) {
			case 1:
				// 入驻商家
				String s = (String) msg.obj;
				// Dismissed before parsing, so the dialog also closes on malformed replies.
				dialog.dismiss();
				try {
					js = new JSONObject(s);
					int code = js.getInt("result");
					js.getString("message");
					if (code == 1) {
						// getJSONArray throws when data is missing, and the catch then skips the
						// page.
						JSONArray jsonArray = js.getJSONArray("data");
						if (jsonArray != null) {
							// Set once per page and also copied into every row under the key sum.
							sum = jsonArray.length();
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								String MerchantName = jsonArray.getJSONObject(i).getString("merchantName");
								String ImgURL = jsonArray.getJSONObject(i).getString("imgUrl");
								String MerchantId = jsonArray.getJSONObject(i).getString("merchantId");
								String time = jsonArray.getJSONObject(i).getString("enterTime");
								String SalamanName = jsonArray.getJSONObject(i).getString("salemanName");
								String Address = jsonArray.getJSONObject(i).getString("address");
								// A missing key throws JSONException, which skips the rest of this
								// page and the notify call.
								double distance = jsonArray.getJSONObject(i).getDouble("distance");
								map.put("distance", distance);
								map.put("MerchantName", MerchantName);
								map.put("ImgURL", ImgURL);
								map.put("sum", sum);
								map.put("MerchantId", MerchantId);
								map.put("time", time);
								map.put("SalamanName", SalamanName);
								map.put("Address", Address);
								listitems.add(map);
							}
							// One notify after the whole page has been appended.
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

				break;
			default:
				break;
			}
		};
	};
}
