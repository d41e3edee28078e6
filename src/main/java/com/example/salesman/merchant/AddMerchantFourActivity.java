/*
 * Last step of adding a merchant: it collects the store phone, opening hours and per-capita price
 * and submits them together with the fee, store and owner ids handed over by the signing step.
 * onCreate keeps the "four" bundle. The submit click checks the fields, shows a loading dialog and
 * posts the request with the session. On result 1 the page returns result code 6 to the signing
 * step and closes; the server message is shown either way.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
 * 添加商户第四步：完善店铺信息，完成后商户进入待审核
 */
public class AddMerchantFourActivity extends MyBaseActivity {
	/**
	 * Bundle from AddMerchantThrActivity holding the int values feeId, storeId and cpId.
	 */
	private Bundle four;
	private EditText edit_tel, edit_opentime, edit_price;
	/**
	 * Loading dialog from setDialog; the -1 branch and onDestroy dismiss it.
	 */
	private Dialog dialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the -1 branch dismisses the dialog here. On success, finish leads to onDestroy,
			// which dismisses it.
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					if (jsonObject.getInt("result") == 1) {
						// 6：信息已完善，商户页面一并关闭
						setResult(6);
						finish();
					}
					// Shown for every result. The application context keeps the toast valid even
					// after finish on success.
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
		setContentView(R.layout.activity_add_merchant_four);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("完善信息");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		edit_tel = findViewById(R.id.edit_tel);
		edit_opentime = findViewById(R.id.edit_opentime);
		edit_price = findViewById(R.id.edit_price);
		four = getIntent().getBundleExtra("four");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_submit:
			String tel = edit_tel.getText().toString();
			String openTime = edit_opentime.getText().toString();
			String price = edit_price.getText().toString();
			// Each field only has to be non-empty; any one empty field stops the submit before a
			// dialog or request is made.
			if (tel.length() == 0 || openTime.length() == 0 || price.length() == 0) {
				CommonUtils.showToast(this, "请完善店铺信息");
				break;
			}
			setDialog();
			JSONObject json = new JSONObject();
			try {
				// getInt gives 0 for any id missing from the bundle.
				json.put("feeId", four.getInt("feeId"));
				json.put("storeId", four.getInt("storeId"));
				json.put("cpId", four.getInt("cpId"));
				json.put("storeTel", tel);
				json.put("openTime", openTime);
				// The price is sent as a number, for example the text "25.5" becomes 25.5.
				json.put("perCapita", Double.parseDouble(price));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// What 1 routes the reply to the handler's case 1; the dialog is passed along with the
			// request.
			netutils.getInstance().postToServerWithSession(HttpUrlConstant.ADDFOUR, json, handler, 1, dialog);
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
