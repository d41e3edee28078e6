/*
 * Shows a pull-to-refresh list of agents for the stored regionCode. FirstAgentMgr fetches pages
 * into the shared listitems, which the SimpleAdapter displays. Pulling down clears the list and
 * loads page 1. Pulling up loads the next page only when the last page was full. The first page is
 * requested as soon as the view is created.
 */
package com.example.agent.homepage.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一级代理商: the agents the agent recommended, 10 a page.
 */
public class FirstAgentFragemnt extends Fragment {

	PullToRefreshListView listView;
	List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private FirstAgentMgr firstAgentMgr;
	private String regionCode;
	private int pageIndex = 1;

	/** Which agents the page lists: 1 first-level, 2 second-level. */
	int level() {
		// Package-private and not final, so a subclass in this package can override it to list
		// another level.
		return 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (PullToRefreshListView) inflater.inflate(R.layout.recommend_agent_list, container, false);
		regionCode = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE).getString("regionCode", "");
		// Maps agName, agAccount and cdate of each row to the name, phone and date views.
		adapter = new SimpleAdapter(getActivity(), listitems, R.layout.recommend_agent_item,
				new String[] { "agName", "agAccount", "cdate" }, new int[] { R.id.ra_name, R.id.ra_phone, R.id.ra_date });
		listView.setAdapter(adapter);
		listView.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		firstAgentMgr = new FirstAgentMgr(getActivity(), adapter, listitems);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				listitems.clear();
				// The adapter is told right after the clear, so the list never shows rows that are
				// no longer in listitems.
				adapter.notifyDataSetChanged();
				pageIndex = 1;
				firstAgentMgr.getAgentData(regionCode, level(), pageIndex, 10, listView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a full page can have more behind it. For example, 23 agents load as 10, 10
				// and 3, and the pull after the page of 3 only shows the toast.
				if (firstAgentMgr.sum == 10) {
					pageIndex++;
					firstAgentMgr.getAgentData(regionCode, level(), pageIndex, 10, listView);
				} else {
					CommonUtils.showToast(getActivity(), "已加载所有数据了");
					// The refresh animation is ended here because no request is made that would
					// end it.
					listView.onRefreshComplete();
				}
			}
		});
		listitems.clear();
		pageIndex = 1;
		firstAgentMgr.getAgentData(regionCode, level(), pageIndex, 10, listView);
		return listView;
	}
}
