/*
 * Salesman to-do screen with two tabs: a pull-to-refresh list of red packets paged from
 * SALETODO_DATA, and a child SaleShopFragment for goods. getData posts the salesman id and page
 * number through netutils with handler and what code 1. handler treats what 1 as the JSON reply
 * and -1 as an error text, and appends rows to listitems, the list that Drainage_Adapter shows.
 * refresh clears the list and reloads page 1; it runs on create, on pull-down and after a detail
 * screen returns RESULT_OK, while pull-up loads the next page only if the last page came back
 * full.
 */
package com.example.salesman.waitDo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务员待办：待审核、申请下架中的红包（点击进入红包详情审核）和待审核的商品（SaleShopFragment）。
 */
public class WaitDoFragment extends Fragment {
	private PullToRefreshListView listView;
	private View frameLayout;
	private List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
	private Drainage_Adapter adapter;
	/**
	 * Read once in onCreateView from the loginSaleman preferences; 0 when none is saved.
	 */
	private int SalamanId;
	/**
	 * 1-based page number sent as pageIndex; refresh resets it and pull-up increments it.
	 */
	private int PageIndex = 1;
	/**
	 * Only its size against the page size of 10 matters, as checked in onPullUpToRefresh.
	 */
	private int sum;//最后一页的条数
	/**
	 * The loading dialog of the latest request; each getData makes a new one, and handler
	 * dismisses it when any reply arrives.
	 */
	private Dialog dialog;

	/**
	 * Built without a Looper argument, it uses the looper of the thread that creates the fragment,
	 * normally the main one, so it can update the adapter directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
				case 1:
					try {
						JSONObject js = new JSONObject((String) msg.obj);
						// result 1 means success; any other value shows the server's message and
						// leaves the list as it is.
						if (js.getInt("result") == 1) {
							JSONArray data = js.getJSONArray("data");
							// Set before the loop, so a page of 0 rows also sets sum to 0 and
							// stops further paging.
							sum = data.length();
							for (int i = 0; i < data.length(); i++) {
								JSONObject item = data.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								// Any get call throws on a missing field; rows added before it
								// stay, but notifyDataSetChanged is then skipped and the catch
								// runs.
								map.put("ImgURL", item.getString("imageUrl"));
								map.put("BounsName", item.getString("bounsName"));
								map.put("Account", item.getDouble("account"));
								map.put("putNum", item.getInt("putNum"));
								map.put("ReceiveNum", item.getInt("receiveNum"));
								map.put("UsingNum", item.getInt("usingNum"));
								map.put("BonusState", item.getInt("bonusState"));
								map.put("BonusId", item.getInt("bonusId"));
								map.put("BonusTypeId", item.getInt("bonusTypeId"));
								map.put("MerchantId", item.getString("merchantId"));
								map.put("MerchantName", item.getString("merchantName"));
								map.put("MerchantPhone", item.getString("merchantPhone"));
								map.put("Starttime", item.getString("startTime"));
								map.put("Endtime", item.getString("endTime"));
								listitems.add(map);
							}
							adapter.notifyDataSetChanged();
						} else {
							CommonUtils.showToast(getActivity(), js.getString("message"));
						}
					} catch (JSONException e) {
						// Any malformed reply, including one with a missing field, ends here with
						// a generic busy message.
						CommonUtils.showToast(getActivity(), "前方拥挤，请稍后再试.");
					}
					break;
				case -1:
					CommonUtils.showToast(getActivity(), (String) msg.obj);
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sale_waitdo_fragment, container, false);
		View title = v.findViewById(R.id.title_layout);
		((TextView) title.findViewById(R.id.title_name)).setText("待办事项");
		title.findViewById(R.id.title_name2).setVisibility(View.GONE);
		title.findViewById(R.id.image_back).setVisibility(View.GONE);
		SalamanId = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("SalamanId", 0);
		listView = v.findViewById(R.id.wait_list);
		frameLayout = v.findViewById(R.id.wait_frame);
		listView.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		WindowManager wm = getActivity().getWindowManager();
		// listitems is handed to the adapter by reference, so later add and clear calls only need
		// notifyDataSetChanged.
		adapter = new Drainage_Adapter(getActivity(), listitems, wm.getDefaultDisplay().getHeight(), wm.getDefaultDisplay().getWidth());
		listView.setAdapter(adapter);
		// The goods tab is a child fragment in wait_frame; the radio group switches between it and
		// the list by visibility only, so neither one reloads on a switch.
		getChildFragmentManager().beginTransaction().add(R.id.wait_frame, new SaleShopFragment()).commit();
		((RadioGroup) v.findViewById(R.id.wait_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				listView.setVisibility(checkedId == R.id.wait_red ? View.VISIBLE : View.GONE);
				frameLayout.setVisibility(checkedId == R.id.wait_red ? View.GONE : View.VISIBLE);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header, so row n of listitems sits at position
				// n + 1.
				if (position != 0) {
					Map<String, Object> map = listitems.get(position - 1);
					Intent intent = new Intent(getActivity(), SalemanWaitdoDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("MerchantId", (String) map.get("MerchantId"));
					// The casts match the types handler stored (Account a Double, BonusState an
					// Integer); a changed type there fails here with ClassCastException.
					bundle.putDouble("Account", (Double) map.get("Account"));
					bundle.putString("MerchantName", (String) map.get("MerchantName"));
					bundle.putInt("BonusState", (Integer) map.get("BonusState"));
					bundle.putString("Starttime", (String) map.get("Starttime"));
					bundle.putString("Endtime", (String) map.get("Endtime"));
					bundle.putString("MerchantPhone", (String) map.get("MerchantPhone"));
					// BonusId is stored as an int but passed on as a String.
					bundle.putString("BonusId", String.valueOf(map.get("BonusId")));
					intent.putExtras(bundle);
					// 审核完成（RESULT_OK）后刷新
					startActivityForResult(intent, 1);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
				// The spinner is released at once because getData only starts the request; the
				// loading dialog covers the wait.
				listView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pages hold 10 rows, so sum / 10 > 0 only when the last page was full: 10 rows
				// give 1 and load the next page, while 7 give 0 and show the end toast. If the
				// data ends exactly on a full page, one more request returns 0 rows and the next
				// pull shows the toast.
				if (sum / 10 > 0) {
					PageIndex++;
					getData();
				} else {
					CommonUtils.showToast(getActivity(), "已加载所有数据了");
				}
				listView.onRefreshComplete();
			}
		});
		refresh();
		return v;
	}

	private void refresh() {
		// Clearing before the request keeps pages from piling up, and the adapter is told at once
		// so stale rows are not shown.
		listitems.clear();
		adapter.notifyDataSetChanged();
		PageIndex = 1;
		getData();
	}

	private void getData() {
		JSONObject json = new JSONObject();
		try {
			json.put("agSaleId", SalamanId);
			json.put("pageIndex", PageIndex);
			json.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// setDialog must run first so that postToDialog receives the new dialog.
		setDialog();
		netutils.getInstance().postToDialog(HttpUrlConstant.SALETODO_DATA, json, handler, 1, dialog, getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one startActivityForResult used for the detail screen.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}

	/**
	 * Builds a full-width dialog around the spinning indicator and shows it before the request
	 * leaves.
	 */
	private void setDialog() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the fragment goes, for example while a request is
		// in flight.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
