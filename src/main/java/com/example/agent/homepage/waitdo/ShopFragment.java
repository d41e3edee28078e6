/*
 * Lists the products awaiting approval in the agent's region, in a pull-to-refresh list with its
 * own adapter over listitems. refresh clears the list and loads page 1. getData builds the query
 * from putKeys plus paging, shows a new loading dialog and posts the query. The handler appends
 * the rows and records the page size in sum for pull-up paging. tag and putKeys are protected, so
 * a subclass can change the detail mode and the query while loading, paging and display stay
 * shared. Clicking a row opens ShopDetailActivity for a result, and RESULT_OK reloads from page 1.
 */
package com.example.agent.homepage.waitdo;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.salesman.waitDo.ShopDetailActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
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
 * 代理商待办：待上架（status 1）的商品，点击进入商品详情审核（tag 2），审核后列表刷新。
 */
public class ShopFragment extends Fragment {
	private PullToRefreshListView gvw;
	private List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
	/**
	 * Always a ShopAdapter, created in onCreateView, which reads listitems directly.
	 */
	private BaseAdapter adapter;
	private int PageIndex = 1;
	private int sum;//最后一页的条数
	private Dialog dialog;

	/**
	 * Every reply dismisses the dialog before it is read. Rows are appended and never replaced, so
	 * refresh must clear the list first.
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
						if (js.getInt("result") == 1) {
							JSONArray data = js.getJSONArray("data");
							// Only updated on result 1; pull-up divides it by the fixed page size
							// of 10.
							sum = data.length();
							for (int i = 0; i < data.length(); i++) {
								JSONObject item = data.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("productId", item.getInt("productId"));
								map.put("proName", item.getString("proName"));
								map.put("storeName", item.getString("storeName"));
								// realMoney is kept as the server's string and shown unchanged
								// after the ￥ sign.
								map.put("realMoney", item.getString("realMoney"));
								map.put("proPic", item.getString("proPic"));
								listitems.add(map);
							}
							adapter.notifyDataSetChanged();
						} else {
							CommonUtils.showToast(getActivity(), js.getString("message"));
						}
					} catch (JSONException e) {
						// Parse errors and missing fields show a generic toast. Rows added before
						// the failure remain without a redraw.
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
		View view = inflater.inflate(R.layout.bridgeding_main, container, false);
		gvw = view.findViewById(R.id.listView1);
		// Inflated against container without being attached, and shown by the list while listitems
		// is empty.
		gvw.setEmptyView(inflater.inflate(R.layout.empty_view, container, false));
		adapter = new ShopAdapter();
		gvw.setAdapter(adapter);
		gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header, so the list rows start at 1.
				if (position != 0) {
					Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("productId", (Integer) listitems.get(position - 1).get("productId"));
					// tag() chooses the mode the detail screen opens in, and info is always 0 from
					// here.
					bundle.putInt("tag", tag());
					bundle.putInt("info", 0);
					// The bundle travels as one extra named shopDetail, not as the intent's own
					// extras.
					intent.putExtra("shopDetail", bundle);
					// Started from the fragment, so the result comes back to this fragment's
					// onActivityResult with request code 1.
					startActivityForResult(intent, 1);
				}
			}
		});
		gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
				gvw.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With 10 rows last time, 10/10 is 1 and the next page loads; with 7 rows, 7/10 is
				// 0 and the toast reports the end.
				if (sum / 10 > 0) {
					PageIndex++;
					getData();
				} else {
					CommonUtils.showToast(getActivity(), "已加载所有数据了");
				}
				gvw.onRefreshComplete();
			}
		});
		// Loads page 1 each time the view is created, and clears the list first so rows are not
		// doubled.
		refresh();
		return view;
	}

	/** 审核模式：代理商审核待上架的商品 */
	protected int tag() {
		return 2;
	}

	/** 列表的查询条件：本区域待上架的商品 */
	protected void putKeys(JSONObject json) throws JSONException {
		// 0 when no region is stored. This needs the fragment to be attached, because it goes
		// through getActivity().
		json.put("agRegionId", getActivity().getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0));
		json.put("status", 1);
	}

	private void refresh() {
		listitems.clear();
		adapter.notifyDataSetChanged();
		PageIndex = 1;
		getData();
	}

	private void getData() {
		JSONObject json = new JSONObject();
		try {
			// putKeys runs first, so a subclass's keys are in place before pageIndex and pageSize
			// are added.
			putKeys(json);
			json.put("pageIndex", PageIndex);
			json.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setDialog();
		netutils.getInstance().postToDialog(HttpUrlConstant.SALESHOPLIST, json, handler, 1, dialog, getActivity());
	}

	/**
	 * Needs an attached activity, because the inflater, the dialog's context and the screen width
	 * all come from getActivity().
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 审核完成后刷新
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing if the fragment is destroyed while a page loads.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private class ShopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listitems.size();
		}

		@Override
		public Object getItem(int position) {
			return listitems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, and inflates item_shop otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop, parent, false);
			}
			Map<String, Object> map = listitems.get(position);
			((TextView) convertView.findViewById(R.id.shop_name)).setText((String) map.get("proName"));
			((TextView) convertView.findViewById(R.id.shop_store)).setText("商户名：" + map.get("storeName"));
			((TextView) convertView.findViewById(R.id.shop_price)).setText("￥" + map.get("realMoney"));
			String pic = (String) map.get("proPic");
			ImageView image = convertView.findViewById(R.id.shop_image);
			// An empty proPic loads the z12 placeholder directly, and a URL that fails to load
			// also ends on z12.
			if (pic.length() > 0) {
				Picasso.with(getActivity()).load(pic).error(R.drawable.z12).into(image);
			} else {
				Picasso.with(getActivity()).load(R.drawable.z12).into(image);
			}
			return convertView;
		}
	}
}
