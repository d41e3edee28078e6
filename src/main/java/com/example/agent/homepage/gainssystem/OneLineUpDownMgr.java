/*
 * Reuses ShouYiListMgr's request and parsing for the four earnings kinds and adds a loading
 * dialog. The constructor takes the handler that super installed, keeps it, and puts in its place
 * a handler that dismisses the dialog and then passes the message on. That means every reply the
 * parent would handle also closes the dialog. The swap has to happen after super returns, since
 * the parent's handler is what gets wrapped. Each public getter forwards to getProfitListData with
 * empty start and end strings, so only regionId, type, the page and the view shape the request.
 */
package com.example.agent.homepage.gainssystem;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;
import java.util.Map;

/**
 * Pages of one kind of profit records (AGENTPROFIT_DATA with that kind as moneyType, all time),
 * read into the list as ShouYiListMgr reads them; each reply closes the dialog.
 */
public class OneLineUpDownMgr extends ShouYiListMgr {

	private Dialog dialog;

	public OneLineUpDownMgr(Context context, GainssystemAdapter adapter, List<Map<String, Object>> listitems,
			List<Map<String, Object>> listitemUp, Dialog dialog) {
		super(context, adapter, listitems);
		this.dialog = dialog;
		// Held in a final local so the replacement can delegate to it; without it, the parent's
		// parsing of the reply would be lost.
		final Handler reader = handler;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed for every message, whatever its what, before the parent handles it.
				OneLineUpDownMgr.this.dialog.dismiss();
				reader.handleMessage(msg);
			}
		};
	}

	/** 买单分润 (type 2). */
	public void getMaiDanFenRunData(int regionId, int type, int PageIndex, int pagesize, PullToRefreshGridView view) {
		// The two empty strings are the start and end dates, left blank for all time; the other
		// getters pass them the same way.
		getProfitListData(regionId, type, PageIndex, pagesize, "", "", view);
	}

	/** 会员收益 (type 3). */
	public void getHuiYuanShouYiData(int regionId, int type, int profitType, int PageIndex, int pagesize, PullToRefreshGridView view) {
		getProfitListData(regionId, type, PageIndex, pagesize, "", "", view);
	}

	/** 我的下线 (type 4). */
	public void getYiJiAgentsData(int regionId, int agentTypeId, int type, int PageIndex, int pagesize, PullToRefreshGridView view) {
		getProfitListData(regionId, type, PageIndex, pagesize, "", "", view);
	}

	/** 商品收益 (type 9). */
	public void getShoping(int regionId, int type, int PageIndex, int pagesize, PullToRefreshGridView view) {
		getProfitListData(regionId, type, PageIndex, pagesize, "", "", view);
	}
}
