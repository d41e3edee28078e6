/*
 * Sends one page request for a salesman's red packets and turns the JSON reply into row maps. The
 * constructor keeps the adapter, row list and dialog owned by the caller. getAllRedPackageData
 * posts the request through netutils with this handler and message code 1. The handler appends
 * each parsed item to the shared list, records the page's item count in sum, dismisses the dialog
 * and refreshes the adapter. A non-success result shows the server's message, while a parse error
 * or code -1 shows a busy toast.
 */
package com.example.salesman.redpackage;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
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

public class SalemanAllredpackageMgr {

	private List<Map<String, Object>> listitems;
	private Drainage_Adapter adapter;
	private Context context;
	private Dialog dialog;
	/**
	 * Item count of the last parsed page; the fragment compares it with the page size to decide
	 * whether another page exists.
	 */
	public int sum;

	public SalemanAllredpackageMgr(Context context, Drainage_Adapter adapter,
			List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	public void getAllRedPackageData(int SalamanId, int PageIndex,
			int pagesize, String MerchantPYName,
			PullToRefreshGridView mGridView2) {
		JSONObject jObject = new JSONObject();

		try {
			// merchantName is added only when a filter is given; the other three fields are sent
			// either way.
			if (MerchantPYName != null) {
				jObject.put("salemanId", SalamanId);
				jObject.put("pageIndex", PageIndex);
				jObject.put("pageSize", pagesize);
				jObject.put("merchantName", MerchantPYName);
			} else {
				jObject.put("salemanId", SalamanId);
				jObject.put("pageIndex", PageIndex);
				jObject.put("pageSize", pagesize);

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		netutils.getInstance().postToDialog(
				HttpUrlConstant.SALEMANHONGBAO_DATA, jObject, handler, 1,
				dialog, context);

	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the manager, which is the main thread in the fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 成功
				String s = (String) msg.obj;
				if (s != null) {
					try {
						JSONObject jsonObject = new JSONObject(s);
						int code = jsonObject.getInt("result");
						String msgg = jsonObject.getString("message");
						// A result of 1 means success; any other value shows the reply's message
						// and leaves the list unchanged.
						if (code == 1) {
							JSONArray data = jsonObject.getJSONArray("data");
							if (data != null) {
								// Set from this page alone rather than summed, so it describes
								// only the latest page.
								sum = data.length();
								for (int i = 0; i < data.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									String ImgURL = data.getJSONObject(i)
											.getString("imageUrl");
									String BounsName = data.getJSONObject(i)
											.getString("bounsName");

									Double Account = data.getJSONObject(i)
											.getDouble("account");
									int putNum = data.getJSONObject(i).getInt(
											"putNum");
									int ReceiveNum = data.getJSONObject(i)
											.getInt("receiveNum");
									int UsingNum = data.getJSONObject(i)
											.getInt("usingNum");
									int BonusState = data.getJSONObject(i)
											.getInt("bonusState");
									int BonusId = data.getJSONObject(i)
											.getInt("bonusId");
									int BonusTypeId = data.getJSONObject(i)
											.getInt("bonusTypeId");
									int setUserType = data.getJSONObject(i)
											.getInt("setUserType");

									// These keys must match the ones the fragment's click listener
									// reads; BonusTypeId goes in as an int.
									map.put("ImgURL", ImgURL);
									map.put("BounsName", BounsName);
									map.put("Account", Account);
									map.put("putNum", putNum);
									map.put("ReceiveNum", ReceiveNum);
									map.put("UsingNum", UsingNum);
									map.put("BonusState", BonusState);
									map.put("BonusId", BonusId);
									map.put("BonusTypeId", BonusTypeId);
									map.put("setUserType", setUserType);

									// Rows are appended, so a caller that wants page 1 on its own
									// must clear the list first.
									listitems.add(map);
								}
								dialog.dismiss();
								adapter.notifyDataSetChanged();
							}
						}
						// 失败
						else {
							Toast.makeText(context, msgg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.showToast(context, "前方拥挤，请稍后再试");
					}

				}

				break;
			case -1:
				CommonUtils.showToast(context, "前方拥挤，请稍后再试");
				break;
			}
		}
	};

}
