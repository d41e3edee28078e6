/*
 * Loads one page of store rankings for a salesman and appends the rows to a list shared with a
 * StoreAdapter. The caller supplies the context, adapter, list and loading dialog.
 * getStoreRankData posts the filters and page number, and its handler turns each returned store
 * into a map, numbers it with a running rank and then notifies the adapter. Rank numbering carries
 * over between calls on the same instance and restarts only when page 1 is requested.
 */
package com.example.salesman.business;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.agent.homepage.business.StoreAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalemanStoreRankingMgr {
	private Context context;

	private StoreAdapter adapter;
	private List<Map<String, Object>> listitems;
	private Dialog dialog;
	/**
	 * Position given to the next row. It persists across pages so ranks continue: page 1 with 10
	 * rows gives 0 to 9, and page 2 starts at 10.
	 */
	private int rank;
	public SalemanStoreRankingMgr(Context context, StoreAdapter adapter, List<Map<String, Object>> listitems, Dialog dialog)
	{
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;

	}

	/**
	 * Number of rows in the most recent successful page; it is left unchanged when a request
	 * fails.
	 */
	public int sum;


	public void getStoreRankData (int salemanId,String conditionType, final int pageIndex,int pageSize,String startDate,String endDate)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			// salemanId is sent as a string, while pageIndex and pageSize are sent as numbers.
			jsonObject.put("salemanId", Integer.toString(salemanId));
			jsonObject.put("conditionType",conditionType);
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("startDate", startDate);
			jsonObject.put("endDate", endDate);
			netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANRANKING_DATA, jsonObject, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what){
						case 1:
							dialog.dismiss();
							try {
								String response = (String) msg.obj;
								if (response != null) {
									JSONObject jsonObject1 = new JSONObject(response);
									int code = jsonObject1.getInt("result");
									String msgg = jsonObject1.getString("message");

									// Only a result of 1 counts as success; any other value shows
									// the server's message as a toast.
									if(code == 1){
										JSONArray data = jsonObject1.getJSONArray("data");
										sum = data.length();
										// Page 1 resets the counter, but listitems is never
										// cleared here, so rows are always appended.
										if (pageIndex == 1) {
											rank = 0;
										}
										for( int i = 0;i<data.length();i++){
											Map<String,Object> map = new HashMap<>();
											String storePic = data.getJSONObject(i).getString("storePic");
											String storeName = data.getJSONObject(i).getString("storeName");
											String storeId = data.getJSONObject(i).getString("storeId");
											int transactionNum = data.getJSONObject(i).getInt("transactionNum");
											double totalPayValue = data.getJSONObject(i).getDouble("totalPayValue");
											int memberCount = data.getJSONObject(i).getInt("memberCount");
											// Rank is stored zero-based, before the increment
											// below.
											map.put("rank", rank);
											map.put("storePic", storePic);
											map.put("storeName", storeName);
											map.put("storeId",storeId);
											map.put("transactionNum", transactionNum);
											map.put("totalPayValue", totalPayValue);
											map.put("memberCount", memberCount);
											listitems.add(map);
											rank ++;
										}
										// The adapter is notified once, after the whole page has
										// been added.
										adapter.notifyDataSetChanged();
									}else {
										Toast.makeText(context,msgg,Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							break;
						// On failure the dialog is closed if present and the message text in obj
						// is shown.
						case -1:
							if (dialog != null) {
								dialog.dismiss();
							}
							String msgStr = (String) msg.obj;
							CommonUtils.showToast(context, msgStr);
							break;
					}
				}
			},1,dialog,context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
