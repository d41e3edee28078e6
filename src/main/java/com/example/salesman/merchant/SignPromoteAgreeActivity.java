/*
 * Shows an agreement page in a WebView when agentLinkUrl is given. Once the agree box is checked,
 * it posts the package and merchant fields taken entirely from its launching intent. Missing int
 * and double extras fall back to 0, and missing strings drop their keys. When result is 1 it
 * returns RESULT_OK and closes, which MerchantMealDetailActivity passes further back. The server
 * message is shown as a toast whether the request succeeded or not.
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
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签署套餐协议：同意后所选套餐成为商户的套餐（待商户支付）
 */
public class SignPromoteAgreeActivity extends MyBaseActivity {
	private CheckBox check_agree;
	private Dialog dialog;

	@SuppressLint("HandlerLeak")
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
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getInt("result") == 1) {
						// Runs before the toast below. Using the application context lets the
						// message appear after this activity has finished.
						setResult(RESULT_OK);
						finish();
					}
					CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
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
		setContentView(R.layout.activity_add_merchant_thr);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("签署协议");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		check_agree = findViewById(R.id.check_agree);
		String url = getIntent().getStringExtra("agentLinkUrl");
		// Without a URL the WebView stays blank, but signing still works.
		if (url != null) {
			((WebView) findViewById(R.id.web_agreement)).loadUrl(url);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_sign:
			// Signing requires the checkbox. Otherwise a toast is shown and nothing is sent.
			if (!check_agree.isChecked()) {
				CommonUtils.showToast(this, "请先阅读并同意协议");
				break;
			}
			Intent intent = getIntent();
			// totalMoney 由调用方以 int 0 或 double 传入
			Object totalMoney = intent.getExtras().get("totalMoney");
			JSONObject json = new JSONObject();
			try {
				json.put("storeId", intent.getIntExtra("storeId", 0));
				json.put("feeId", intent.getIntExtra("feeId", 0));
				json.put("payMoney", intent.getDoubleExtra("payMoney", 0));
				json.put("iphoneFlag", intent.getIntExtra("iphoneFlag", 0));
				// get() returns the boxed value whatever its type. Example: an Integer 0 becomes
				// 0.0, a Double 333.0 stays 333.0, and an absent or non-numeric value sends 0.
				json.put("totalMoney", totalMoney instanceof Number ? ((Number) totalMoney).doubleValue() : 0);
				json.put("periods", intent.getIntExtra("periods", 0));
				json.put("flag", intent.getIntExtra("flag", 0));
				// org.json removes a key whose value is null, so a missing string extra leaves its
				// field out of the request instead of sending null.
				json.put("name", intent.getStringExtra("name"));
				json.put("tel", intent.getStringExtra("tel"));
				json.put("address", intent.getStringExtra("address"));
				json.put("addressId", intent.getStringExtra("addressId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog is created before the post because postToDialog receives it, and the
			// handler dismisses it.
			setDialog();
			// The reply is delivered to handler as what 1.
			netutils.getInstance().postToDialog(HttpUrlConstant.SIGNPROMOTE, json, handler, 1, dialog, this);
			break;
		}
	}

	/**
	 * Builds and shows a centered loading dialog as wide as the display, replacing any earlier
	 * dialog reference.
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
		// Dismisses a dialog still showing when the activity is destroyed.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
