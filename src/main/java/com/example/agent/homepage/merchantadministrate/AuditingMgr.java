/*
 * Loads one page of merchants for a region and settled state and appends the parsed rows to a list
 * shared with an adapter. getRuZhuData builds the request from its arguments plus the date and
 * category filters kept in shared preferences. It sends the request through netutils together with
 * the caller's loading dialog. The handler receives the reply, dismisses that dialog, turns each
 * row into a map and notifies the adapter. Rows are only appended, so callers clear the list
 * themselves before loading page 1.
 */
package com.example.agent.homepage.merchantadministrate;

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

public class AuditingMgr {
	/**
	 * Static, so it is shared by every instance; set to the number of rows in the latest
	 * successful page, e.g. 10 for a full page, and read by AuditingFragment to decide whether to
	 * load more.
	 */
	public static  int sum;
	private Dialog dialog;
	private AuditinAdapter adapter;
	private List<Map<String, Object>> listitems;
	private Context context;

	/**
	 * Keeps the caller's list, adapter and dialog by reference; the list must be the one the
	 * adapter displays, or appended rows will not show.
	 */
	public AuditingMgr(Context context, AuditinAdapter adapter,
			List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	/**
	 * 获取数据对象
	 * 
	 * @param regionId
	 * @param PageIndex
	 * @param pagesize
	 * @param gridView
	 */
	public void getRuZhuData(int regionId, int SettledState, int PageIndex,
			int pagesize, int salemanId, double lat, double lng, int distanceSort, PullToRefreshGridView gridView) {
		SharedPreferences sp = context.getSharedPreferences("time",
				Context.MODE_PRIVATE);
		// As in the count request, start_date becomes overTime and end_date becomes lessTime, and
		// both are sent only when end_date exists.
		String OverTime = sp.getString("start_date", null);
		String LessTime = sp.getString("end_date", null);
		sp = context.getSharedPreferences("type",
				Context.MODE_PRIVATE);
		int storeSort = sp.getInt("storeSort", 0);
		int storeSortSmall = sp.getInt("storeSortSmall", 0);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agentRegionId", regionId);
			jsonObject.put("settledState", SettledState);
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize", pagesize);
			jsonObject.put("salemanId", salemanId);
			jsonObject.put("storeSort", storeSort);
			jsonObject.put("storeSortSmall", storeSortSmall);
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
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA,
				jsonObject, handler, 1, dialog, this.context);
	}

	// 请求数据回调函数
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 失败
			case -1:

				if (dialog != null) {
					dialog.dismiss();
				}
				String msgStr = (String) msg.obj;
				CommonUtils.showToast(context, msgStr);

				break;
			// 成功
			case 1:

				String s = (String) msg.obj;
				dialog.dismiss();
				if (s != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(s);

						int code = jsonObject.getInt("result");
						if (code == 1) {
							JSONArray jArray = jsonObject.getJSONArray("data");
							if (!jsonObject.getString("data").equals("null")) {
								if (jArray != null) {
									sum = jArray.length();
									for (int i = 0; i < jArray.length(); i++) {
										// Each map uses the keys the fragment reads: MerchantId is
										// what onItemClick passes to the detail screen, and
										// distance is stored as a double.
										Map<String, Object> map = new HashMap<String, Object>();
										String MerchantName = jArray
												.getJSONObject(i).getString(
														"merchantName");
										String ImgURL = jArray.getJSONObject(i)
												.getString("imgUrl");
										String MerchantId = jArray
												.getJSONObject(i).getString(
														"merchantId");
										String time = jArray.getJSONObject(i)
												.getString("enterTime");
										String SalamanName = jArray.getJSONObject(i)
                                                .getString("salemanName");
										map.put("distance", jArray.getJSONObject(i).getDouble("distance"));
										map.put("MerchantName", MerchantName);
										map.put("ImgURL", ImgURL);
										map.put("SalamanName", SalamanName);
										map.put("time", time);
										map.put("MerchantId", MerchantId);
										listitems.add(map);
									}
									adapter.notifyDataSetChanged();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	};
}
