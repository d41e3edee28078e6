/*
 * Signing step of adding a merchant. It shows the package agreement page named in the "thr" bundle
 * and, once the agree box is ticked, posts the store, owner, fee and flag with the session. On
 * result 1 it opens AddMerchantFourActivity with the three ids under request code 1 and waits.
 * When that step returns, onActivityResult turns its result into this page's own result and
 * closes, so the caller gets one code saying whether the information was also completed.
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
 * 添加商户第三步：签约（阅读套餐协议并签约），之后进入第四步完善信息
 */
public class AddMerchantThrActivity extends MyBaseActivity {
	/**
	 * Caller's bundle: int storeId, cpId, feeId and flag, plus the string agentLinkUrl.
	 */
	private Bundle thr;
	private CheckBox check_agree;
	private Dialog dialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// Only result 1 moves on to step four; the server message is shown either way.
					if (jsonObject.getInt("result") == 1) {
						Intent intent = new Intent(getApplicationContext(), AddMerchantFourActivity.class);
						Bundle four = new Bundle();
						four.putInt("feeId", thr.getInt("feeId"));
						four.putInt("storeId", thr.getInt("storeId"));
						four.putInt("cpId", thr.getInt("cpId"));
						intent.putExtra("four", four);
						// Request code 1 is the one onActivityResult checks.
						startActivityForResult(intent, 1);
					}
					CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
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
		((TextView) title_layout.findViewById(R.id.title_name)).setText("签约");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		check_agree = findViewById(R.id.check_agree);
		thr = getIntent().getBundleExtra("thr");
		// With no URL the agreement view stays blank, but signing is still allowed.
		String url = thr.getString("agentLinkUrl");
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
			// The box must be ticked before any dialog or request is made.
			if (!check_agree.isChecked()) {
				CommonUtils.showToast(this, "请先阅读并同意协议");
				break;
			}
			setDialog();
			JSONObject json = new JSONObject();
			try {
				json.put("storeId", thr.getInt("storeId"));
				json.put("cpId", thr.getInt("cpId"));
				json.put("feeId", thr.getInt("feeId"));
				// Passed on exactly as the caller set it; getInt gives 0 when it is absent.
				json.put("flag", thr.getInt("flag"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			netutils.getInstance().postToServerWithSession(HttpUrlConstant.ADDTHREE, json, handler, 1, dialog);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: step four returns 6, so the caller gets RESULT_OK. If step four is left with
		// back (RESULT_CANCELED), the caller gets 5.
		if (requestCode == 1) {
			// 第四步完成(6)则添加完成；否则已签约、信息待完善(5)
			setResult(resultCode == 6 ? RESULT_OK : 5);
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
