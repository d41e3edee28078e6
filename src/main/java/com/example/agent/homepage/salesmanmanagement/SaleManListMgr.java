/*
 * Fetches one page of a region's partners per call, turns each JSON row into a map, appends it to
 * the list the caller owns and tells SalesmanmanagementAdapter to redraw. The caller keeps the
 * page number and decides when to clear the list, because the manager never clears it. Each
 * request goes out through postToDialog with the caller's loading dialog, and the handler
 * dismisses that dialog when the reply comes back.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Dialog;
import android.content.Context;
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

/**
 * Fetches pages of the region's partners and appends them to the list it shares with
 * SalesmanmanagementAdapter, under the keys and types the adapter casts.
 */
public class SaleManListMgr {
	private Context context;
	private SalesmanmanagementAdapter adapter;
	private List<Map<String, Object>> listitems;
	private Dialog dialog;

	public SaleManListMgr(Context context, SalesmanmanagementAdapter adapter,
			List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	/**
	 * signShopSort "DESC" or "ASC" orders by merchant count; with dates, only the merchants signed from
	 * startDate to endDate count.
	 */
	public void getSaleManListData(int regionId, int PageIndex, int pagesize, String signShopSort,
			String startDate, String endDate, PullToRefreshGridView gv) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agentRegionId", regionId);
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize", pagesize);
			jsonObject.put("signShopSort", signShopSort);
			jsonObject.put("startDate", startDate);
			jsonObject.put("endDate", endDate);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The reply returns on handler with what 1 and the JSON text, or -1 and an error message.
		netutils.getInstance().postToDialog(HttpUrlConstant.SALEMANLIST_DATA, jsonObject, handler, 1, dialog, context);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// An error reply only shows a toast, and nothing is added to the list.
			case -1:
				if (dialog != null)
					dialog.dismiss();
				CommonUtils.showToast(context, (String) msg.obj);
				break;
			case 1:
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// When result is not 1, the server's message is shown and the list stays as it
					// was.
					if (jsonObject.getInt("result") != 1) {
						CommonUtils.showToast(context, jsonObject.getString("message"));
						break;
					}
					JSONArray jArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject item = jArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("SalamanName", item.getString("salemanName"));
						map.put("SalamanPhone", item.getString("salemanPhone"));
						// cardNo, proportion, roleFlag and headImg may be missing from a row and
						// then take the opt defaults (proportion 0.0, roleFlag 0). Any other
						// missing field throws, and the loop stops with the rows added so far left
						// in the list but not redrawn.
						map.put("SalamanCard", item.optString("cardNo"));
						map.put("SalamanProportion", item.optDouble("proportion", 0));
						map.put("signCount", item.getInt("signCount"));
						map.put("SalamanId", item.getInt("salemanId"));
						map.put("roleFlag", item.optInt("roleFlag"));
						map.put("headImg", item.optString("headImg"));
						listitems.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
