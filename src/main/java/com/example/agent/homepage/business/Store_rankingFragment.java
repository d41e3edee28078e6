/*
 * Shows a paged ranking of the region's stores. onCreateView sets the default range, builds the
 * ranking pop-up and loads page 1 through a StoreRankingMgr that fills listitems and the
 * StoreAdapter. Pull-down, a new ranking choice and a new date range all go through refresh, which
 * starts again at page 1 with a new manager and dialog. Pull-up asks the existing manager for the
 * next page. Dates come back from DateDetailActivity through onActivityResult with request code 1.
 */
package com.example.agent.homepage.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.merchantadministrate.ActionItem;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.fubaagent.R;
import com.example.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商户排名: the region's stores over a date range (default the last 30 days), ranked by turnover,
 * transactions or members (the "search" pop-up), in pages of 10 through StoreRankingMgr.
 */
public class Store_rankingFragment extends Fragment implements View.OnClickListener {
	View v;
	private String startTime, endTime;
	private int regionId;
	/**
	 * Sort key sent to the server; payValue until another ranking is picked.
	 */
	private String conditionType = "payValue";
	/**
	 * Last page requested, starting at 1; pages hold 10 stores.
	 */
	private int pageIndex = 1;
	private TextView start_text, end_text, search;
	private TitlePopup titlePopup;
	PullToRefreshListView gvw;
	StoreAdapter adapter;
	private List<Map<String, Object>> listitems;
	private StoreRankingMgr storeRankingMgr;
	private Dialog dia;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.store_ranking_fragment, container, false);
		regionId = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);
		gvw = v.findViewById(R.id.gvw);
		start_text = v.findViewById(R.id.start_time);
		end_text = v.findViewById(R.id.end_time);
		search = v.findViewById(R.id.search);
		endTime = DateUtil.getCurrentDate();
		// The default range ends today and starts at DateUtil.get30Date of that day.
		startTime = DateUtil.get30Date(endTime);
		start_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		end_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		start_text.setText(startTime);
		end_text.setText(endTime);
		titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(getActivity(), "流水"));
		titlePopup.addAction(new ActionItem(getActivity(), "笔数"));
		titlePopup.addAction(new ActionItem(getActivity(), "会员"));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Positions follow the order the items were added: 1 gives transactionNum, 2 gives
				// memberCount, and 0 or anything else gives payValue.
				conditionType = position == 1 ? "transactionNum" : position == 2 ? "memberCount" : "payValue";
				refresh();
			}
		});
		gvw.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		listitems = new ArrayList<Map<String, Object>>();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The adapter gets the screen width and height.
		adapter = new StoreAdapter(getActivity(), listitems, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
		gvw.setAdapter(adapter);
		// The dialog must exist first, since the manager is built with it.
		setDialog2();
		storeRankingMgr = new StoreRankingMgr(getActivity(), adapter, listitems, dia, pageIndex);
		storeRankingMgr.getStoreRankData(regionId, conditionType, pageIndex, 10, startTime, endTime);
		start_text.setOnClickListener(this);
		end_text.setOnClickListener(this);
		search.setOnClickListener(this);
		gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// More pages are asked for only when every page so far came back full. 10 rows on
				// page 1 give 0, so page 2 is fetched; 7 rows give -3 and the toast.
				if (listitems.size() - pageIndex * 10 >= 0) {
					pageIndex++;
					storeRankingMgr.getStoreRankData(regionId, conditionType, pageIndex, 10, startTime, endTime);
				} else {
					Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
				}
				// The pull indicator is released at once, without waiting for the reply.
				gvw.onRefreshComplete();
			}
		});
		return v;
	}

	/** Page 1 of the current ranking and range. */
	private void refresh() {
		// Emptying the list and notifying first clears the old ranking from the screen before the
		// new page arrives.
		listitems.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		setDialog2();
		// A new manager is built so it holds the dialog just shown and restarts at page 1.
		storeRankingMgr = new StoreRankingMgr(getActivity(), adapter, listitems, dia, pageIndex);
		storeRankingMgr.getStoreRankData(regionId, conditionType, pageIndex, 10, startTime, endTime);
		gvw.onRefreshComplete();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.start_time:
		// Both date labels open the same picker with the current range.
		case R.id.end_time:
			Intent intent = new Intent(getContext(), DateDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("start_date", startTime);
			bundle.putString("end_date", endTime);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			// Set after the start call; DateDetailActivity is created only after this handler
			// returns, so it still sees mode 8.
			DateDetailActivity.datedetail = 8;
			break;
		case R.id.search:
			titlePopup.show(search);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the range and the list unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			startTime = data.getStringExtra("start_date");
			endTime = data.getStringExtra("end_date");
			start_text.setText(startTime);
			end_text.setText(endTime);
			refresh();
		}
	}

	private void setDialog2() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		params.width = display.getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog still shown when the fragment goes.
		if (dia != null) dia.dismiss();
	}
}
