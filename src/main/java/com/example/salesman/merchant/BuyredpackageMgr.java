/*
 * Requests one page of bought red packets for a store and turns the JSON reply into row maps. The
 * caller passes in the list and adapter it displays. The Handler parses each reply, appends the
 * rows to that list, records how many arrived in sum, and notifies the adapter. Errors and
 * non-success results are shown as toasts.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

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
 * 购买红包
 */
public class BuyredpackageMgr {
	private Context context;
	private BuyredpackageAdapter adapter;
	private List<Map<String, Object>> listitems;
	/**
	 * Number of rows in the most recent successful reply, not a running total. Errors and
	 * non-success replies leave it unchanged.
	 */
	public int sum;
	/** The view of the last request, told when its reply has come; may be null. */
	private PullToRefreshGridView listView;
	public BuyredpackageMgr(Context context, BuyredpackageAdapter adapter, List<Map<String, Object>> listitems) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
	}

	/**
	 * Builds the body {storeId, pageIndex, pageSize} and posts it. The reply arrives later as a
	 * message to handler.
	 */
	public void getBuyRedData(String MerchantId, int PageIndex,int pagesize, PullToRefreshGridView listView) {
		this.listView = listView;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("storeId", MerchantId);
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize", pagesize);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.PURCHASEBONUSS_DATA, jsonObject, handler, 1);
	}
	/**
	 * A Handler made without a Looper binds to the thread that creates this manager. Here that is
	 * the activity's main thread, so the adapter and views can be updated in handleMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (listView != null) {
				listView.onRefreshComplete();
			}

			switch (msg.what) {
			case -1:
				// 错误提示
				String msgStr = (String) msg.obj;
				CommonUtils.showToast(context, msgStr);
				break;
			case 1:
				// 成功,解析返回的json数据
				String postJson = (String) msg.obj;
				if (postJson != null) {
					try {
						JSONObject result = new JSONObject(postJson);
						// A "result" of 1 means success, and any other code shows the server's
						// message. A missing field throws JSONException, which is caught below.
						int code = result.getInt("result");
						String message = result.getString("message");

						if (code == 1) {

							JSONArray data = result.getJSONArray("data");
							// A page of 10 rows sets sum to 10, which lets the activity request
							// the next page.
							sum = data.length();

							for (int i = 0; i < data.length(); i++) {
								Map<String, Object> map;
								map = new HashMap<String, Object>();

								String ImgURL = data.getJSONObject(i).getString("redBagPic");
								Double money = data.getJSONObject(i).getDouble("money");
								String BounsName = data.getJSONObject(i).getString("redBagName");
								String MerchantName = data.getJSONObject(i).getString("storeName");
								String buyRedbagCount = data.getJSONObject(i).getString("buyRedbagCount");
								String createDate = data.getJSONObject(i).getString("createDate");
								// These keys must match the ones the adapter reads. "money" is
								// stored as a Double.
								map.put("ImgURL", ImgURL);
								map.put("BounsName", BounsName);
								map.put("MerchantName", MerchantName);
								map.put("money", money);
								map.put("buyRedbagCount", buyRedbagCount);
								map.put("createDate", createDate);
								listitems.add(map);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A parse failure is only logged. Rows appended before it stay in the
						// list.
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
}
