/*
 * Fetches one page of red packages for a region and turns each returned item into a map, appended
 * to a list shared with the fragment's adapter. getAllRedPackageData builds the JSON request and
 * passes it to netutils together with the handler and the loading dialog. The handler parses the
 * reply, records the page's row count in sum, appends the rows, dismisses the dialog and notifies
 * the adapter. Pages accumulate because the list is never cleared here; the caller clears it
 * before a reload.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class AllredpackageMgr {
	private List<Map<String, Object>> listitems;
	private Context context;
	private Drainage_Adapter adapter;
	/**
	 * Row count of the last non-null data array; the fragment divides it by 10 to decide whether
	 * to request another page. It keeps its old value when a reply carries no rows.
	 */
	public int sum;
	private Dialog dialog;

	public AllredpackageMgr(Context context, Drainage_Adapter adapter, List<Map<String, Object>> listitems,
			Dialog dialog) {
		super();
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;

	}

	/**
	 * regionId is sent as agentRegionId. merchantName is added only when MerchantPYName is
	 * non-null; otherwise the request is not filtered.
	 */
	public void getAllRedPackageData(int regionId, int PageIndex, int pagesize, String MerchantPYName,
			final PullToRefreshGridView gvw) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (MerchantPYName != null) {
				jsonObject.put("agentRegionId", regionId);
				jsonObject.put("pageIndex", PageIndex);
				jsonObject.put("pageSize", pagesize);
				jsonObject.put("merchantName", MerchantPYName);
			} else {
				jsonObject.put("agentRegionId", regionId);
				jsonObject.put("pageIndex", PageIndex);
				jsonObject.put("pageSize", pagesize);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("tag", jsonObject.toString());
		// The handler below treats message what 1 as the reply string and -1 as a failed request.
		netutils.getInstance().postToDialog(HttpUrlConstant.HONGBAO_DATA, jsonObject, handler, 1, dialog, context);
	}

	/**
	 * Created without a looper, so it runs on the thread that built this manager, which is the
	 * fragment's main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String response = (String) msg.obj;
				if (response != null) {
					try {
						JSONObject js = new JSONObject(response);
						int code = js.getInt("result");
						String msg1 = js.getString("message");
						if (code == 1) {
							// A JSON null data field reads back as the text "null"; in that case
							// the server message is shown and the list is left unchanged.
							if (!js.getString("data").equals("null")) {
								JSONArray data = js.getJSONArray("data");
								sum = data.length();
								for (int i = 0; i < data.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									// 获取商家图片
									String ImgURL = data.getJSONObject(i).getString("imageUrl");
									String BounsName = data.getJSONObject(i).getString("bounsName");
									Double Account = data.getJSONObject(i).getDouble("account");
									int putNum = data.getJSONObject(i).getInt("putNum");
									int ReceiveNum = data.getJSONObject(i).getInt("receiveNum");
									int UsingNum = data.getJSONObject(i).getInt("usingNum");
									int BonusState = data.getJSONObject(i).getInt("bonusState");
									int BonusId = data.getJSONObject(i).getInt("bonusId");
									int BonusTypeId = data.getJSONObject(i).getInt("bonusTypeId");

									// These keys must match the ones the fragment reads when a row
									// is tapped; numbers are stored as Integer and Double so its
									// casts unbox them.
									map.put("ImgURL", ImgURL);
									map.put("BounsName", BounsName);
									map.put("Account", Account);
									map.put("putNum", putNum);
									map.put("ReceiveNum", ReceiveNum);
									map.put("UsingNum", UsingNum);
									map.put("BonusState", BonusState);
									map.put("BonusId", BonusId);
									map.put("BonusTypeId", BonusTypeId);

									listitems.add(map);
								}

								// 关闭圆形进度条
								dialog.dismiss();
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(context, msg1, Toast.LENGTH_SHORT).show();
							}

						}

					} catch (JSONException e) {
						// Reached when the reply is not valid JSON or a field is missing or of the
						// wrong type.
						CommonUtils.showToast(context, "前方拥挤，请稍后再试.");
					}

				}
				break;
			case -1:
				CommonUtils.showToast(context, "前方拥挤，请稍后再试...");
				break;
			}
		}
	};
}
