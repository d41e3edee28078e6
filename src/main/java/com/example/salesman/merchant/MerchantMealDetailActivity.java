/*
 * Shows one installment package from the intent extras, then posts its feeId to fetch the
 * installment data. The handler fills the detail list, total, period count and per-period amount.
 * Confirm forwards all extras, plus totalMoney, periods and fixed flags, to
 * SignPromoteAgreeActivity with request 1. When that activity returns RESULT_OK, this one also
 * returns RESULT_OK and closes, so success reaches its own caller. The fields totalMoney and
 * periods are shared between the handler and onClick.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分期套餐详情：套餐内容和分期方式，确认后去签署协议
 */
public class MerchantMealDetailActivity extends MyBaseActivity {
	private TextView text_meal_money, text_meal, text_date_money;
	/**
	 * Owned here and shared by reference with MyMealAdapter. The handler appends to it, then
	 * notifies the adapter.
	 */
	private List<String> lists;
	private MyMealAdapter adapter;
	private Dialog dialog;
	private double totalMoney;
	/**
	 * Stays 0 until a successful response arrives. onClick treats 0 as not loaded and ignores
	 * confirm.
	 */
	private int periods;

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
					JSONObject json = new JSONObject((String) msg.obj);
					if (json.getInt("result") == 1) {
						JSONObject data = json.getJSONObject("data");
						JSONArray details = data.getJSONArray("feeDetails");
						for (int i = 0; i < details.length(); i++) {
							// Each entry is stored as its toString form: string entries stay as
							// they are, and object entries become JSON text.
							lists.add(details.get(i).toString());
						}
						adapter.notifyDataSetChanged();
						totalMoney = data.getDouble("totalMoney");
						periods = data.getInt("periods");
						text_meal_money.setText("分期总金额：￥" + totalMoney);
						text_meal.setText("分期期数：" + periods);
						// Rounds to two decimals. Example: total 1000 over 3 periods gives
						// 333.333…; times 100 that is 33333.33, Math.round gives 33333, and
						// dividing by 100.0 shows 333.33.
						text_date_money.setText("每期还款金额：￥" + Math.round(totalMoney / periods * 100) / 100.0);
					} else {
						CommonUtils.showToast(getApplicationContext(), json.getString("message"));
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
		setContentView(R.layout.activity_mer_meal_detail);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("套餐详情");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		((TextView) findViewById(R.id.meal_title)).setText(getIntent().getStringExtra("feeName"));
		((TextView) findViewById(R.id.text_meal_title)).setText("套餐金额：￥" + getIntent().getDoubleExtra("payMoney", 0));
		((TextView) findViewById(R.id.text_meal_num)).setText(getIntent().getStringExtra("feeDetail"));
		((TextView) findViewById(R.id.text_meal_is)).setText("分期套餐：是");
		text_meal_money = findViewById(R.id.text_meal_money);
		text_meal = findViewById(R.id.text_meal);
		text_date_money = findViewById(R.id.text_date_money);
		findViewById(R.id.list_layout01).setVisibility(View.GONE);
		((Button) findViewById(R.id.promote)).setText("确认选择");
		lists = new ArrayList<String>();
		adapter = new MyMealAdapter(lists, this);
		((ListView) findViewById(R.id.list_meal)).setAdapter(adapter);
		// The dialog must exist before postToDialog receives it, and the handler dismisses it when
		// the reply comes.
		setDialog();
		JSONObject obj = new JSONObject();
		try {
			// Sends 0 when the caller passed no feeId.
			obj.put("feeId", getIntent().getIntExtra("feeId", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply comes back to handler as what 1, or as -1 on failure.
		netutils.getInstance().postToDialog(HttpUrlConstant.selamantaocan, obj, handler, 1, dialog, this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.promote:
			// Blocks confirm until a successful response has set a nonzero period count.
			if (periods == 0) {
				break;
			}
			Intent intent = new Intent(getApplicationContext(), SignPromoteAgreeActivity.class);
			// Copies every extra of the launching intent. SignPromoteAgreeActivity reads storeId,
			// feeId, payMoney, name, tel, address and addressId from it, so the caller of this
			// screen must supply them.
			intent.putExtras(getIntent());
			intent.putExtra("iphoneFlag", 1);
			// Passed as a double. SignPromoteAgreeActivity reads it through get() and accepts any
			// Number.
			intent.putExtra("totalMoney", totalMoney);
			intent.putExtra("periods", periods);
			intent.putExtra("flag", 0);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed signing (request 1, RESULT_OK) closes this screen. Backing out of the
		// agreement leaves the package shown.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Builds a centered, full-screen-width loading dialog with a spinner and shows it immediately.
	 * Each call replaces the dialog field.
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
		// Dismisses a dialog that may still be showing when the activity goes away.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
