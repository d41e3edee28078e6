/*
 * Loads the packages for a region and hands the chosen one back to the caller. With flag 1 it
 * requests ADDSHIPPING with the role and salesman id; with any other flag it requests PROMOTEMEAL
 * with a fee id. Rows are kept as raw JSONObjects and read only when clicked. With flag 1, a click
 * passes through ShippingAddressActivity and this page relays that result. Otherwise the package
 * fields are returned at once.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新商户选择套餐：常规套餐直接返回；设备套餐再选收货地址
 */
public class MerchantMealActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	/**
	 * One raw JSONObject per package, shared with MerchantMealAdapter; fields are read with opt on
	 * click.
	 */
	private List<Object> lists;
	private MerchantMealAdapter adapter;
	private Dialog dialog;
	/**
	 * From the "flag" extra, 0 when absent; it picks both the endpoint and the click path.
	 */
	private int flag;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every reply, before any parsing.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// Rows are only appended, because the single load happens in onCreate.
					if (json.getInt("result") == 1) {
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							lists.add(jsonArray.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					} else {
						CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				// What -1 carries a plain error text.
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_promote);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("选择套餐");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		listView = findViewById(R.id.list_promote);
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		lists = new ArrayList<Object>();
		adapter = new MerchantMealAdapter(lists, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		flag = getIntent().getIntExtra("flag", 0);
		JSONObject js = new JSONObject();
		try {
			// agRegionId is sent on both paths and is 0 when the extra is missing.
			js.put("agRegionId", getIntent().getIntExtra("agRegionId", 0));
			if (flag == 1) {
				js.put("roleFlag", getIntent().getIntExtra("roleFlag", 0));
				// Read from the "SalamanId" key, 0 when there is no login.
				js.put("salemanId", getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0));
			} else {
				js.put("feeId", getIntent().getIntExtra("feeId", 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setDialog();
		// Reply with what 1; the dialog shown just above is passed along with the request.
		netutils.getInstance().postToDialog(flag == 1 ? HttpUrlConstant.ADDSHIPPING : HttpUrlConstant.PROMOTEMEAL, js,
				handler, 1, dialog, this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// 第0行是下拉刷新的头部
		JSONObject meal = (JSONObject) lists.get(i - 1);
		// Flag 1 sends the fee, the agreement URL, tag 1 and the caller's phone to
		// ShippingAddressActivity; its result comes back in onActivityResult under request code 1.
		if (flag == 1) {
			Intent intent = new Intent(getApplicationContext(), ShippingAddressActivity.class);
			intent.putExtra("phone", getIntent().getStringExtra("phone"));
			intent.putExtra("feeName", meal.optString("feeName"));
			intent.putExtra("feeId", meal.optInt("feeId"));
			intent.putExtra("tag", 1);
			intent.putExtra("agentLinkUrl", meal.optString("agentLinkUrl"));
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent();
			// Names change on the way back: periods becomes feeDate and totalMoney becomes
			// feeMoney. The opt reads give 0 or "" for absent keys.
			intent.putExtra("whetherIphone", meal.optInt("whetherIphone"));
			intent.putExtra("feeName", meal.optString("feeName"));
			intent.putExtra("feeId", meal.optInt("feeId"));
			intent.putExtra("feeDate", meal.optString("periods"));
			intent.putExtra("feeMoney", meal.optString("totalMoney"));
			intent.putExtra("agentLinkUrl", meal.optString("agentLinkUrl"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 设备套餐：收货地址与套餐一并返回
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The Intent returned by ShippingAddressActivity is passed on as this page's result,
			// with whetherIphone set to 0. A cancelled address page leaves this list open for
			// another pick.
			data.putExtra("whetherIphone", 0);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		}
	}

	/**
	 * Builds a centred dialog holding the av_loading spinner, widens it to the full display width
	 * and shows it immediately.
	 */
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
