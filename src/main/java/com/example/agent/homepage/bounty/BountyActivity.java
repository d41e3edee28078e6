/*
 * Shows the agent's balance. onStart posts the stored region id (0 if none) as agentRegionId. On
 * result 1 the handler formats agentMoney into tv_money; otherwise it shows the server's message.
 */
package com.example.agent.homepage.bounty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.myremainsum.RechargeActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 赏金：代理商账户里可用于赏金的余额，余额不足时去充值（首页入口已设 RechargeActivity.recharge = 1，充值到账户余额）。
 */
public class BountyActivity extends MyBaseActivity {
	private TextView tv_money;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.getInt("result") == 1) {
							// FLOOR truncates instead of rounding, so 12.349 shows as "12.34元" and
							// 5 as "5.00元"; the balance is never shown higher than sent.
							DecimalFormat df = new DecimalFormat("0.00");
							df.setRoundingMode(RoundingMode.FLOOR);
							tv_money.setText(df.format(json.getJSONObject("data").getDouble("agentMoney")) + "元");
						} else {
							CommonUtils.showToast(getApplicationContext(), json.getString("message"));
						}
					} catch (JSONException e) {
						CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
					}
					break;
				// msg.obj holds the failure text to show.
				case -1:
					CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bounty);
		tv_money = findViewById(R.id.tv_money);
		View title = findViewById(R.id.title_layout);
		((TextView) title.findViewById(R.id.title_name)).setText("赏金");
		title.findViewById(R.id.title_name2).setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 充值回来后重新查询余额
		JSONObject json = new JSONObject();
		try {
			json.put("agentRegionId", getSharedPreferences("address", MODE_PRIVATE).getInt("regionId", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SELECTAGENTSALESACCOUNT_DATA, json, handler, 1);
	}

	/**
	 * Handles the back and recharge views by id; other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
			case R.id.btn_recharge:
				startActivity(new Intent(this, RechargeActivity.class));
				break;
		}
	}
}
