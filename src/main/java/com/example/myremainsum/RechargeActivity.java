/*
 * An amount comes from the field or from a preset button, and it must be positive. RECHARGE is
 * then posted with the region id, the amount and the static recharge choice while a loading dialog
 * shows. The handler shows the server's message and closes the screen only when both result and
 * payState are 1.
 */
package com.example.myremainsum;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/*
 * 充值: an amount is chosen and paid through the platform's billing. The balance grows only once
 * the payment is made.
 */
public class RechargeActivity extends MyBaseActivity {

	/** 1: the account's balance (set by the account and the bounty); otherwise the ads' pre-paid money. */
	public static int recharge = 0;

	private TextView text1, text2;
	private EditText edt_money;
	/**
	 * A new dialog is made by setDialog2 on each pay press.
	 */
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		titleView();
		edt_money = findViewById(R.id.edt_money);
		RadioGroup rg_money = findViewById(R.id.rg_money);
		rg_money.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The preset's label is copied into the field, so the field is the only value read
				// at pay time and may still be edited.
				edt_money.setText(((RadioButton) findViewById(checkedId)).getText());
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_pay:
			String money = edt_money.getText().toString().trim();
			// Empty text, "0" or "-5" are refused with a toast and nothing is sent.
			if (money.isEmpty() || Double.parseDouble(money) <= 0) {
				CommonUtils.showToast(getApplicationContext(), "请输入充值金额");
				return;
			}
			// The dialog is shown before the request because postToDialog is handed dia.
			setDialog2();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("agentRegionId", getSharedPreferences("address", MODE_PRIVATE).getInt("regionId", 0));
				// Sent as the trimmed text, not as the parsed number.
				jsonObject.put("money", money);
				// Read at the moment of paying, so whatever set the static field beforehand picks
				// the target.
				jsonObject.put("recharge", recharge);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			netutils.getInstance().postToDialog(HttpUrlConstant.RECHARGE, jsonObject, handler, 1, dia,
					getApplicationContext());
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dia.dismiss();
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// The message is shown whatever the result.
					CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
					// the order is made; the balance grows only when the payment is made
					if (jsonObject.getInt("result") == 1 && jsonObject.getJSONObject("data").getInt("payState") == 1) {
						// Any other outcome keeps the screen open for another try.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// what -1 carries an error text instead of a reply.
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}
		}
	};

	private void setDialog2() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		params.width = display.getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}

	/**
	 * Dismissing here keeps the dialog from outliving the activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dia != null) {
			dia.dismiss();
		}
	}

	/**
	 * Sets the title bar text and hides its second title.
	 */
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("充值");
		text2.setVisibility(View.GONE);
	}
}
