/*
 * Requests one page of merchant rows and appends them to a list shared with an adapter and its
 * fragment. getRuZhuData builds the request from shared preferences plus the paging, location and
 * sort arguments, and posts it with a loading dialog. The reply comes back to handler as message
 * 1; handler dismisses the dialog, converts each JSON entry into a map with the keys the adapters
 * read, and notifies the adapter.
 */
package com.example.agent.homepage.merchantadministrate;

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

public class AlreadyinMgr {
	private Context context;
	private AlreadyinAdapter adapter;
	private Dialog dialog;
	private List<Map<String, Object>> listitems;
	/**
	 * Static, so every instance shares it: the row count of the last parsed reply, which the
	 * fragment reads to decide whether another page exists.
	 */
	public static int sum = 0;

	public AlreadyinMgr(Context context, AlreadyinAdapter adapter,
			List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	/**
	 * Rows are not cleared here; a caller loading page 1 clears listitems first, or else the new
	 * page is appended after the old rows.
	 */
	public void getRuZhuData(int regionId, int SettledState, int PageIndex,
			int pagesize, double lat, double lng, int distanceSort,
			PullToRefreshGridView lv) {
		String provinceId;
		String cityId;
		String areaId;
		int storeSort;
		int storeSortSmall;
		SharedPreferences sp = context.getSharedPreferences("loginSaleman",
				Context.MODE_PRIVATE);
		provinceId = sp.getString("provinceId", "");

		cityId = sp.getString("cityId", "");

		areaId = sp.getString("regionId", "");
		SharedPreferences sp_1 = context.getSharedPreferences("type",
				Context.MODE_PRIVATE);
		storeSort = sp_1.getInt("storeSort", 0);
		storeSortSmall = sp_1.getInt("storeSortSmall", 0);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("provinceId", provinceId);
			jsonObject.put("cityId", cityId);
			jsonObject.put("areaId", areaId);
			jsonObject.put("settledState", SettledState);
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize", pagesize);
			jsonObject.put("storeSort", storeSort);
			jsonObject.put("storeSortSmall", storeSortSmall);
			jsonObject.put("lat", lat);
			jsonObject.put("lng", lng);
			jsonObject.put("distanceSort", distanceSort);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The reply is delivered to handler with what = 1; the dialog and context go along to
		// postToDialog.
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA,
				jsonObject, handler, 1, dialog, context);

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 数据方法的查询返回结果
				String result = (String) msg.obj;
				// The dialog is dismissed on every reply, including a null result or one whose
				// "result" is not 1.
				dialog.dismiss();
				if (result != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.getInt("result") == 1) {
							// getJSONArray throws when data is not an array; the catch below
							// absorbs it and leaves the list unchanged, and paging stops.
							sum = 0;
							JSONArray jArray = jsonObject.getJSONArray("data");

							if (!(jsonObject.getString("data").equals("null"))) {

								if (jArray != null) {
									// sum becomes the number of entries in this page, e.g. a full
									// page of 10 entries leaves 10.
									sum = jArray.length();
									// 将后台传回来的json数据转为一个list<>数组保存
									for (int i = 0; i < jArray.length(); i++) {
										// Server keys are renamed to the map keys the adapters
										// read: merchantName to MerchantName, imgUrl to ImgURL,
										// merchantId to MerchantId and enterTime to time; distance
										// is stored as a boxed Double.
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
										double distance = jArray
												.getJSONObject(i).getDouble(
														"distance");

										map.put("distance", distance);
										map.put("MerchantName", MerchantName);
										map.put("ImgURL", ImgURL);
										map.put("time", time);
										map.put("MerchantId", MerchantId);
										// Each map is added as soon as it is built, so if a later
										// entry lacks a field, the JSONException leaves the
										// earlier rows in the list and notifyDataSetChanged is not
										// called.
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
			default:
				break;
			}
		};
	};

}
