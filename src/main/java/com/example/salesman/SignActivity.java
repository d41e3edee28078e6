/*
 * Shows a merchant owner's real-name status and lets the salesman start real-name signing for that
 * store. onCreate reads merchantId from the intent and posts it as storeId to the shop-info
 * endpoint with what 1, and the shared handler then fills in the owner name, ID number and status.
 * The sign button posts the same storeId to the signing endpoint with what 2. A successful sign
 * sets the status locally and does not fetch the shop info again. Each request opens a new loading
 * dialog held in one field, which the handler and onDestroy dismiss.
 */
package com.example.salesman;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
 * 实名：商户店主的实名签约
 */
public class SignActivity extends MyBaseActivity {
	/**
	 * Filled in by the handler; setState keeps tv_state and btn_sign in step with each other.
	 */
	private TextView tv_name, tv_card, tv_state;
	private Button btn_sign;
	/**
	 * Read from the "merchantId" extra; every request sends it as storeId.
	 */
	private String merchantId;
	/**
	 * Latest loading dialog created by setDialog; the handler dismisses it on each reply and
	 * onDestroy dismisses it on exit.
	 */
	private Dialog dialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before any parsing, so the spinner closes on success, on a failure message
			// and on a parse error alike.
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				switch (msg.what) {
				// Shop info: result 1 carries data with cpName, cardNo and realNameFlag. The opt
				// reads give "" or 0 when a key is absent, so a missing flag shows the store as
				// not verified and leaves signing enabled.
				case 1:
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getInt("result") == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						tv_name.setText("店主：" + data.optString("cpName"));
						tv_card.setText("身份证号：" + data.optString("cardNo"));
						setState(data.optInt("realNameFlag"));
					} else {
						CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
					}
					break;
				// Signing reply: the server message is shown whatever the result, but only result
				// 1 marks the store as verified.
				case 2:
					JSONObject json = new JSONObject((String) msg.obj);
					if (json.getInt("result") == 1) {
						setState(1);
					}
					CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					break;
				// What -1 carries a plain error text in msg.obj, not JSON.
				case -1:
					CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("实名签约");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		tv_name = findViewById(R.id.tv_name);
		tv_card = findViewById(R.id.tv_card);
		tv_state = findViewById(R.id.tv_state);
		btn_sign = findViewById(R.id.btn_sign);
		merchantId = getIntent().getExtras().getString("merchantId");
		post(HttpUrlConstant.SHOPINFO, 1);
	}

	/**
	 * Flag 1 shows 已实名 and disables the button, so signing cannot be sent again. Any other value,
	 * for example 0, shows 未实名 and leaves the button enabled.
	 */
	private void setState(int realNameFlag) {
		tv_state.setText(realNameFlag == 1 ? "已实名" : "未实名");
		btn_sign.setEnabled(realNameFlag != 1);
	}

	/**
	 * The dialog is shown first because the same dialog object is passed into the request. The
	 * what value picks the handler branch: 1 for shop info, 2 for signing.
	 */
	private void post(String url, int what) {
		setDialog();
		JSONObject json = new JSONObject();
		try {
			json.put("storeId", merchantId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(url, json, handler, what, dialog, this);
	}

	/**
	 * Dispatches by view id: back closes the page, and the sign button posts the signing request
	 * with what 2.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_sign:
			post(HttpUrlConstant.SIGNREAL, 2);
			break;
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
