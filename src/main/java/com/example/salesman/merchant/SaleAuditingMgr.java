/*
 * Requests one page of merchants awaiting review and appends the returned rows to a list that it
 * shares with the caller. The request carries paging, location, distance sorting and the category
 * and date filters stored in preferences. netutils posts it together with a loading dialog, and
 * the handler dismisses that dialog, turns each JSON row into a map and then notifies the adapter.
 * The number of rows in the latest page goes into the static sum, which SaleAuditingFragment reads
 * to decide whether to ask for the next page.
 */
package com.example.salesman.merchant;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleAuditingMgr {
	private Context context;
	private SaleAuditingAdapter adapter;
	private Dialog dialog;
	private List<Map<String, Object>> listitems;
	/**
	 * Static, so it outlives the manager instance: a manager created on refresh still exposes the
	 * last page's row count. It is 0 until the first successful page arrives.
	 */
	public static int sum;
	
	public SaleAuditingMgr(Context context, SaleAuditingAdapter adapter2,
			List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter2;
		this.dialog = dialog;
		// Keeps the caller's list reference; rows are added to that same object.
		this.listitems = listitems;
	}
	public void getYiRuZhuData(int SalamanId, int SettledState, int PageIndex, int pagesize, double lat,
			double lng,int distanceSort,PullToRefreshGridView view) 
	{
		SharedPreferences sp=context.getSharedPreferences("saleType", Context.MODE_PRIVATE);
		int storeSort=sp.getInt("storeSort", 0);
		int storeSortSmall=sp.getInt("storeSortSmall", 0);
		sp=context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String lessTime=sp.getString("end_date", null);
		String OverTime=sp.getString("start_date", null);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("salemanId", SalamanId);
			jsonObject.put("settledState", SettledState);
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize", pagesize);
			jsonObject.put("lat", lat);
			jsonObject.put("lng", lng);
			jsonObject.put("distanceSort", distanceSort);
			// storeSortSmall is sent only alongside a non-zero storeSort.
			if(storeSort!=0)
			{
				jsonObject.put("storeSort", storeSort);
				jsonObject.put("storeSortSmall", storeSortSmall);
			}
			// The date range is sent only when end_date is stored; end_date goes out as lessTime
			// and start_date as overTime.
			if(lessTime!=null)
			{
				jsonObject.put("lessTime", lessTime);
				jsonObject.put("overTime", OverTime);
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The dialog is passed along with the request; the reply reaches the handler as what 1
		// with the body or -1 with error text.
		netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANSRUZHU_DATA, jsonObject, handler, 1, dialog, context);

	}
	 Handler handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case 1:
					String s = (String) msg.obj;
					dialog.dismiss();
					try {
						JSONObject js = new JSONObject(s);
						int result = js.getInt("result");
						String message = js.getString("message");
						// For any result other than 1, no rows are added and sum keeps its
						// previous value.
						if (result == 1) {
							JSONArray jsonArray = js.getJSONArray("data");
							if(jsonArray!=null){
									// Set before the loop from the page size received; for
									// example, 10 rows gives 10, and the fragment's 10 / 10 = 1
									// allows the next page.
									sum = jsonArray.length();
									for (int i = 0; i < jsonArray.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										String MerchantName = jsonArray.getJSONObject(i).getString("merchantName");
										String ImgURL = jsonArray.getJSONObject(i).getString("imgUrl");
										String MerchantId = jsonArray.getJSONObject(i).getString("merchantId");
										String time = jsonArray.getJSONObject(i).getString("enterTime");
										String SalamanName = jsonArray.getJSONObject(i).getString("salemanName");
										String Address = jsonArray.getJSONObject(i).getString("address");
										
										double distance=jsonArray.getJSONObject(i).getDouble("distance");
										
										map.put("MerchantName", MerchantName);
										map.put("ImgURL", ImgURL);
										map.put("sum", sum);
										map.put("MerchantId", MerchantId);
										map.put("time", time);
										map.put("SalamanName", SalamanName);
										map.put("Address", Address);
										map.put("distance", distance);
										// Rows are appended, never replaced, so the caller must
										// clear the list before reloading page 1.
										listitems.add(map);
										
									}
								
								// Notified once, after all rows are added.
								adapter.notifyDataSetChanged();

							}
						}

					} catch (JSONException e) {
						// Rows parsed before the bad field stay in the list, but the adapter is
						// not notified of them here.
						e.printStackTrace();
						dialog.dismiss();
					}
					break;
					
				case -1:
					
					if (dialog != null) {
						dialog.dismiss();
					}
					String msg1 = (String) msg.obj;
					CommonUtils.showToast(context, msg1);

					break;

				default:
					break;
				}
				
			};
		};
}
