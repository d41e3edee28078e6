/*
 * Builds the JSON body for one page of the bonus listing and posts it through netutils, which
 * reports back to the caller's handler with code 1, using the dialog passed in at construction.
 * The fragment supplies region, state, page index, page size and an optional merchant name, and
 * parses the reply itself.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgedingMgr {
	private Context context;
	private Dialog dialog;
	private Drainage_Adapter adapter;
	private List<Map<String, Object>> listitems;
	public int sum;// 商家总数
	public void setListitems(List<Map<String, Object>> listitems) {
		this.listitems = listitems;
	}
	public BridgedingMgr(Context context, Drainage_Adapter adapter, List<Map<String, Object>> listitems,
                         Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}
	/**
	 *    获取待审
	 * @param regionId 代理区域id
	 * @param BonusState 状态
	 * @param PageIndex 页数
	 * @param pagesize 每页的数量
	 * @param MerchantPYName 商家名称，查询
	 * @param view
	 */
	public void getDaiShenHeData(final int regionId, final int BonusState, final int PageIndex,
	final int pagesize, final String MerchantPYName, PullToRefreshGridView view, Handler handler) {

		JSONObject jsonObject = new JSONObject();
		try {
			// merchantName is sent only when a name is given; otherwise the body carries just the
			// region, page, state and page size.
			if (MerchantPYName != null) {
				//代理区域id
				jsonObject.put("agentRegionId", regionId);
				//页码
				jsonObject.put("pageIndex", PageIndex);
				//每页数量
				jsonObject.put("pageSize", pagesize);
				//状态
				jsonObject.put("state", BonusState);
				//商家名称
				jsonObject.put("merchantName", MerchantPYName);

			} else {
				//代理区域id
				jsonObject.put("agentRegionId", regionId);
				//页码
				jsonObject.put("pageIndex", PageIndex);
				jsonObject.put("state", BonusState);

				//每页数量
				jsonObject.put("pageSize", pagesize);
			}
		} catch (JSONException e ) {
			e.printStackTrace();
		}

		// Code 1 is the message what the fragment's handler parses as a successful response.
		netutils.getInstance().postToDialog(HttpUrlConstant.HONGBAO_DATA, jsonObject,handler,1, dialog,context);

	}
	}
