/*
 * Fetches one page of merchants for a region and settled state and appends them as maps to a list
 * shared with the adapter. getRuZhuData builds the filter JSON from its arguments plus the stored
 * date range and store category, then posts it through netutils together with the loading dialog.
 * The reply comes back to handler as message 1, which dismisses the dialog, turns each data entry
 * into a map and notifies the adapter. This class only appends and never clears, so callers clear
 * listitems before loading page 1.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StayinMgr {
	private Context context;
	private StayinAdapter adapter;
	private List<Map<String, Object>> listitems;
	private Dialog dialog;
	 /**
	  * Static, so it is shared across instances; StayinFragment reads it to decide whether another
	  * page exists. Responses without usable data leave it unchanged.
	  */
	 public static int  sum;


	public StayinMgr(Context context, StayinAdapter adapter, List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	public void getRuZhuData(int regionId, int SettledState, int PageIndex, int pagesize, int salemanId, double lat, double lng, int distanceSort, PullToRefreshGridView gv) {
		int storeSort;
		int	storeSortSmall;
		// Reads the same preferences as the fragment's count request, so the list and count
		// filters match.
		SharedPreferences sp = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String OverTime = sp.getString("start_date", null);
		String LessTime = sp.getString("end_date", null);
		sp = context.getSharedPreferences("type", Context.MODE_PRIVATE);
		 storeSort = sp.getInt("storeSort", 0);
		 storeSortSmall = sp.getInt("storeSortSmall", 0);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agentRegionId", regionId);
			jsonObject.put("settledState", SettledState);
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize", pagesize);
			jsonObject.put("salemanId", salemanId);
			jsonObject.put("storeSort", storeSort);
			jsonObject.put("storeSortSmall",storeSortSmall);
			jsonObject.put("lat", lat);
			jsonObject.put("lng", lng);
			jsonObject.put("distanceSort", distanceSort);
			if (LessTime != null) {
				jsonObject.put("lessTime", LessTime);
				jsonObject.put("overTime", OverTime);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.d("tag",jsonObject.toString());
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA, jsonObject, handler, 1, dialog, context);

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json;
			switch (msg.what) {
				case 1:
					json = (String) msg.obj;
					System.out.println("已入驻+" + json);
					// The dialog is dismissed before any checks, so it also closes on null text,
					// non-1 results or parse errors.
					dialog.dismiss();
					if (json != null) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("result");
							if (code == 1) {
								JSONArray jArray = jsonObject.getJSONArray("data");
								// A data value that is not an array makes getJSONArray throw; the
								// exception is only printed, leaving both the list and sum
								// unchanged.
								if (!jsonObject.getString("data").equals("null") && jArray != null ) {
									sum = jArray.length();
									for (int i = 0; i < jArray.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										String MerchantName = jArray.getJSONObject(i).getString("merchantName");
										String ImgURL = jArray.getJSONObject(i).getString("imgUrl");
										String MerchantId = jArray.getJSONObject(i).getString("merchantId");
										String time = jArray.getJSONObject(i).getString("enterTime");
										String SalamanName = jArray.getJSONObject(i).getString("salemanName");
										// Each entry needs all six fields. A missing key throws,
										// which stops the loop, so entries already added stay in
										// listitems while notifyDataSetChanged is skipped.
										map.put("distance", jArray.getJSONObject(i).getDouble("distance"));
										map.put("SalamanName", SalamanName);
										System.out.println("time--->" + time);
										map.put("MerchantName", MerchantName);
										map.put("ImgURL", ImgURL);
										map.put("time", time);
										map.put("MerchantId", MerchantId);
										// StayinFragment.onItemClick reads "MerchantId" from these
										// maps.
										listitems.add(map);
									}
									adapter.notifyDataSetChanged();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		};
	};
}
