/*
 * Requests one page of profit records for a region and appends each record as a row map to a list
 * shared with a GainssystemAdapter. getProfitListData builds the JSON body and posts it through
 * netutils with message code 1. The handler parses the reply, records the page's row count in sum
 * and notifies the adapter. Rows are only ever added, so a caller wanting a fresh list must clear
 * it before calling.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouYiListMgr {

	private GainssystemAdapter adapter;
	private List<Map<String, Object>> listitems;
	private Context  context;
	public ShouYiListMgr(Context context,GainssystemAdapter adapter,List<Map<String, Object>> listitems) {
		this.context=context;
		this.adapter=adapter;
		this.listitems=listitems;
		
	}
	public void getProfitListData(int regionId,int profitType,int PageIndex,int pagesize,String OverTime,String LessTime,final PullToRefreshGridView view) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agRegionId",regionId);
			jsonObject.put("moneyType",profitType);
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize",pagesize);
			jsonObject.put("startDate", OverTime);
			// A null or empty LessTime sends an empty endDate; otherwise endDate is
			// DateUtil.gettomerrow applied to LessTime.
			if (LessTime!=null && !LessTime.equals("")) {
				jsonObject.put("endDate", DateUtil.gettomerrow(LessTime));
			}
			else {
				jsonObject.put("endDate", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("jsonObject"+jsonObject.toString());
		netutils.getInstance().postToServer(HttpUrlConstant.AGENTPROFIT_DATA,
				jsonObject, handler, 1);	
	}
	/**
	 * Set before the rows are parsed, so it holds the page length even if a later row fails. It is
	 * left unchanged when data is empty or the result code is not 1.
	 */
	public int sum;
	/**
	 * 网络请求回调
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				CommonUtils.showToast(context,
						"前方拥挤，请稍后再试...");
				break;

			case 1:
				//收益
				String obj = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(obj);
					int code = jsonObject.getInt("result");
					String	msgg = jsonObject.getString("message");
					if (code == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.length() > 0) {
							JSONArray pdUserProfit = data.getJSONArray("pdUserProfit");
							sum=pdUserProfit.length();
							for (int i = 0; i < pdUserProfit.length(); i++) {									
								Map<String, Object> map = new HashMap<String, Object>();
									//使用DecimalFormat格式化十进制数字
							     Double userAProfits=pdUserProfit.getJSONObject(i).getDouble("moneyCount");
							     // Five decimal places, so a moneyCount of 1.5 is stored as the
							     // string 1.50000.
							     DecimalFormat df = new DecimalFormat("0.00000");	
							     String v=df.format(userAProfits);
							     String typeId=pdUserProfit.getJSONObject(i).getString("typeId");
							     String UserPhone;
							     // A record with fewer than five fields is not read for userNo and
							     // gets the literal string "null".
							     if (pdUserProfit.getJSONObject(i).length()<5) {
							    	 UserPhone="null";
								}else {
									 UserPhone=pdUserProfit.getJSONObject(i).getString("userNo");
								}
							     String days=pdUserProfit.getJSONObject(i).getString("createDate");
								 map.put("userAProfits",v);
								 map.put("typeId",typeId);
								 map.put("UserPhone",UserPhone);
								 map.put("days",days);
								 listitems.add(map);
							} 	 
							adapter.notifyDataSetChanged();
						}else {
							// Shown only when data is an empty object; a result code other than 1
							// shows nothing.
							Toast.makeText(context,msgg, Toast.LENGTH_SHORT).show();	
						}					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(context,
							"前方拥挤，请稍后再试.");
				}
				break;

			}
		}
	};

}
