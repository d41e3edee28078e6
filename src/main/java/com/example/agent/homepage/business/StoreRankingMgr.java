/*
 * Requests one page of store rankings from the server and appends the returned stores to a shared
 * list, as maps in the shape StoreAdapter reads, before refreshing the adapter. The rank counter
 * lives in the manager across calls: it restarts at 0 only for page 1 and otherwise continues from
 * the last page, so rows keep consecutive ranks as pages load. The caller must pass the same list
 * instance the adapter displays, and the dialog is dismissed on both the error and the success
 * reply.
 */
package com.example.agent.homepage.business;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理排名操作管理类。
 */
public class StoreRankingMgr {
	private Context context;
	private StoreAdapter adapter;
	private List<Map<String,Object>> listitems;
	private Dialog dialog;
	/**
	 * Next zero-based rank to assign; it persists between requests so later pages continue
	 * numbering.
	 */
	private int rank;//排名
	/**
	 * Set to the row count of the latest page whose result is 1; left unchanged on other replies.
	 */
	public int sum;
	/**
	 * 构造器。
	 * 
	 * @param context
	 *            应用程序上下文。
	 * @param adapter
	 *            代理排行列表适配器。
	 */
	public StoreRankingMgr(Context context,StoreAdapter adapter,List<Map<String,Object>> listitems ,Dialog dialog,int pageIndex) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}
	/**
	 * @param regionId 代理区域id
	 * @param conditionType 排序条件分类
	 * @param pageIndex 哪页
	 * @param pageSize 每页最多显示个数
	 * @param startDate 起始时间
	 * @param endDate 结束日期
	 */
	public void getStoreRankData(int regionId,String conditionType,final int pageIndex,int pageSize,String startDate,String endDate ){
		JSONObject jsonObject = new JSONObject();
		try{
			// The region id is sent as a string, while pageIndex and pageSize go as numbers.
			jsonObject.put("agRegionId", Integer.toString(regionId));
			jsonObject.put("conditionType", conditionType);
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("startDate", startDate);
			jsonObject.put("endDate", endDate);
			netutils.getInstance().postToDialog(HttpUrlConstant.AGENTRANKING_DATA, jsonObject,
					new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							// what -1 carries an error text in msg.obj, shown as a toast.
							case -1:
								if(dialog != null){
									dialog.dismiss();
								}
								String msgStr = (String)msg.obj;
								CommonUtils.showToast(context, msgStr);
								break;
							// what 1 carries the raw response body; result 1 means the data array
							// holds this page's stores.
							case 1:
								if(dialog != null){
									dialog.dismiss();
								}
								try{
									String response = (String)msg.obj;
									if (response != null) {
										JSONObject jsonObject1 = new JSONObject(response);
										int code = jsonObject1.getInt("result");
										String msgg = jsonObject1.getString("message");
										if(code==1){
										JSONArray data = jsonObject1.getJSONArray("data");
										  sum=data.length();
										 // Page 1 restarts numbering, so a refresh ranks from 0
										 // again; other pages continue, so after a 10-row page 1,
										 // page 2 starts at rank 10.
										 if(pageIndex==1){
											 rank=0;	
										 }

										// A missing field throws JSONException partway through the
										// loop, leaving the earlier rows of this page appended
										// without notifying the adapter.
										for (int i = 0; i < data.length(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											String storePic = data.getJSONObject(i).getString("storePic");
											String storeName = data.getJSONObject(i).getString("storeName");
											String storeId = data.getJSONObject(i).getString("storeId");
											int transactionNum = data.getJSONObject(i).getInt("transactionNum");//交易笔数
											double totalPayValue = data.getJSONObject(i).getDouble("totalPayValue");//商户流水量
											int memberCount = data.getJSONObject(i).getInt("memberCount");//商户会员数
											map.put("rank", rank);
											map.put("storePic", storePic);
											map.put("storeName", storeName);
											map.put("storeId", storeId);
											map.put("transactionNum", transactionNum);//交易笔数
											map.put("totalPayValue", totalPayValue);//商户流水量
											map.put("memberCount", memberCount);//商户会员数
											listitems.add(map);
											rank++;
										}
									  adapter.notifyDataSetChanged();
									  // This break leaves the switch, so the message toast below
									  // is shown only when result is not 1.
									  break;	
										}
										Toast.makeText(context, msgg, Toast.LENGTH_SHORT).show();
									}
								}catch(JSONException e){
									e.printStackTrace();
								}
								break;
							default:
								break;
							}
						}
					}, 1, dialog,context);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
