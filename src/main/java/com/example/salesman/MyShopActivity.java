/*
 * Shows one merchant's shop, looked up by the merchantId in the "shop" bundle extra. getShop shows
 * the loading dialog and posts the query, and handler fills the text views and keeps the reply's
 * data object in shop. Both buttons read from shop, so they do nothing until a reply has
 * succeeded. The meal-detail and edit screens are both started with request code 1, and a
 * RESULT_OK from either runs getShop again so the page shows the change.
 */
package com.example.salesman;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.merchant.AddMerchantActivity;
import com.example.salesman.merchant.MerMealDetailActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺：商户的店铺信息、套餐，可查看套餐详情、编辑店铺
 */
public class MyShopActivity extends MyBaseActivity {
	private TextView tv_shopname, tv_address, tv_owner, tv_phone, tv_opentime, tv_meal;
	private String merchantId;
	/**
	 * Null until a reply with result 1 arrives; onClick checks it before building either bundle.
	 */
	private JSONObject shop;
	private Dialog dialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or failure, closes the dialog that getShop opened.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getInt("result") == 1) {
						shop = jsonObject.getJSONObject("data");
						// getString throws when merchantName, address or feeName is missing. The
						// exception is caught below, so the views after the missing field keep
						// their old text. The opt fields fall back to "" instead.
						tv_shopname.setText(shop.getString("merchantName"));
						tv_address.setText("地址：" + shop.getString("address"));
						tv_owner.setText("店主：" + shop.optString("cpName"));
						tv_phone.setText("电话：" + shop.optString("cpAccount"));
						tv_opentime.setText("营业时间：" + shop.optString("openTime"));
						tv_meal.setText("套餐：" + shop.getString("feeName"));
					} else {
						CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_shop);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("店铺");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		tv_shopname = findViewById(R.id.tv_shopname);
		tv_address = findViewById(R.id.tv_address);
		tv_owner = findViewById(R.id.tv_owner);
		tv_phone = findViewById(R.id.tv_phone);
		tv_opentime = findViewById(R.id.tv_opentime);
		tv_meal = findViewById(R.id.tv_meal);
		// A "shop" bundle holding merchantId is required, because getBundleExtra gives null when
		// the extra is absent.
		merchantId = getIntent().getBundleExtra("shop").getString("merchantId");
		getShop();
	}

	private void getShop() {
		// A new dialog is made and shown for every query, including the reload after an edit.
		setDialog();
		JSONObject json = new JSONObject();
		try {
			json.put("storeId", merchantId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.SHOPINFO, json, handler, 1, dialog, this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		} else if (shop != null && v.getId() == R.id.btn_meal) {
			// 套餐详情
			Bundle meal = new Bundle();
			// These are copied as strings, using optString, so a key the reply lacks is passed on
			// as "".
			for (String key : new String[] { "rewardMoney", "totalMoney", "backMoney", "backNum", "cpAccount",
					"rechargeMoney", "mealId", "feeName" }) {
				meal.putString(key, shop.optString(key));
			}
			meal.putInt("iphoneFlag", shop.optInt("iphoneFlag"));
			meal.putInt("feeId", shop.optInt("feeId"));
			// The meal screen takes the store id as an int, parsed from the string id.
			meal.putInt("corpStoreId", Integer.parseInt(merchantId));
			meal.putInt("skipState", shop.optInt("skipState"));
			meal.putInt("payState", shop.optInt("payState"));
			Intent intent = new Intent(this, MerMealDetailActivity.class);
			intent.putExtra("meal", meal);
			startActivityForResult(intent, 1);
		} else if (shop != null && v.getId() == R.id.btn_edit) {
			// 编辑店铺
			Bundle bundle = new Bundle();
			// The "0" tag is passed in the bundle for AddMerchantActivity.
			bundle.putString("tag", "0");
			bundle.putString("MerchantName", shop.optString("merchantName"));
			// the form sends the detail part: the address less the region that the server puts before it
			String address = shop.optString("address");
			SharedPreferences region = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			// Removes province, city and area from the front of the address, in that order, and
			// only where each one is present. For example, with 广东省, 广州市 and 天河区 stored,
			// "广东省广州市天河区XX路1号" becomes "XX路1号". A part that is empty or not at the front is left
			// alone.
			for (String part : new String[] { region.getString("province", ""), region.getString("city", ""),
					region.getString("area", "") })
				if (!part.isEmpty() && address.startsWith(part))
					address = address.substring(part.length());
			bundle.putString("Address", address);
			bundle.putString("storeId", merchantId);
			bundle.putDouble("Per", shop.optDouble("perCapita"));
			Intent intent = new Intent(this, AddMerchantActivity.class);
			intent.putExtra("tag", bundle);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens use request code 1, so a RESULT_OK from either one reloads the shop.
		if (resultCode == RESULT_OK && requestCode == 1) {
			getShop();
		}
	}

	/**
	 * Builds a centred loading dialog as wide as the display and shows it before the request goes
	 * out.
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
		// Closes a dialog still showing when the activity goes, so it does not outlive the window.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
