/*
 * Lets a salesman create a red packet for one of his settled merchants. onCreate reads SalamanId
 * from the loginSaleman preferences and requests up to 100 merchants with settledState 3, handled
 * as what 1. That reply fills storeIds and the spinner adapter side by side, so the same index
 * names the same merchant in both. The validity range starts as today to today and is replaced by
 * a RESULT_OK from DateDetailActivity. Submit packs the form into JSON and posts it as what 2.
 * When result is 1 it opens PushCompleteActivity, returns RESULT_OK and closes.
 */
package com.example.salesman.redpackage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.redpackageadministrate.PushCompleteActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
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
 * 业务员为自己已入驻的商户创建红包（红包管理进入，Bundle "create" 的 tag 为 "1"），提交后等待代理商审核，
 * 显示投放完成页并返回 RESULT_OK，红包管理刷新当前列表。
 */
public class CreateRedpackageActivity extends MyBaseActivity {
	private Spinner sp_merchant;
	private EditText et_name, et_money, et_condition, et_num, et_remark, et_rule;
	private RadioGroup rg_type;
	private TextView tv_date;
	/**
	 * Sent as is with the request and shown as start~end. Only a RESULT_OK from request 1
	 * overwrites them.
	 */
	private String startDate, endDate;
	/**
	 * Read once in onCreate. It is 0 when the preference is absent, and is reused as salemanId in
	 * both requests.
	 */
	private int SalamanId;
	private Dialog dialog;
	/**
	 * Kept parallel to the merchants adapter. Submit turns the spinner position into a storeId by
	 * indexing this list.
	 */
	private List<String> storeIds = new ArrayList<String>();
	private ArrayAdapter<String> merchants;

	/**
	 * One handler serves both requests: what 1 is the merchant list, what 2 the create result, and
	 * -1 an error text. The dialog is dismissed before either is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
				case 1://已入驻的商户
					try {
						// Appends a storeId and a display name per entry. Any parse error is
						// reported with a generic toast.
						JSONArray data = new JSONObject((String) msg.obj).getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							storeIds.add(data.getJSONObject(i).getString("merchantId"));
							merchants.add(data.getJSONObject(i).getString("merchantName"));
						}
					} catch (JSONException e) {
						CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试");
					}
					break;
				case 2://创建结果
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.getInt("result") == 1) {
							// The completion page is started before finish so it opens over the
							// caller. The message toast below runs on success and failure alike.
							startActivity(new Intent(CreateRedpackageActivity.this, PushCompleteActivity.class));
							setResult(RESULT_OK);
							finish();
						}
						CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					} catch (JSONException e) {
						CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试");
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
		setContentView(R.layout.activity_create_redpackage);
		View title = findViewById(R.id.title_layout);
		((TextView) title.findViewById(R.id.title_name)).setText("创建红包");
		title.findViewById(R.id.title_name2).setVisibility(View.GONE);
		sp_merchant = findViewById(R.id.sp_merchant);
		et_name = findViewById(R.id.et_name);
		et_money = findViewById(R.id.et_money);
		et_condition = findViewById(R.id.et_condition);
		et_num = findViewById(R.id.et_num);
		et_remark = findViewById(R.id.et_remark);
		et_rule = findViewById(R.id.et_rule);
		rg_type = findViewById(R.id.rg_type);
		tv_date = findViewById(R.id.tv_date);
		// Both ends default to the current date, giving a one-day range until the user picks
		// another.
		startDate = DateUtil.getCurrentDate();
		endDate = DateUtil.getCurrentDate();
		tv_date.setText(startDate + "~" + endDate);
		merchants = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		sp_merchant.setAdapter(merchants);
		SalamanId = getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0);
		JSONObject json = new JSONObject();
		try {
			json.put("salemanId", SalamanId);
			json.put("settledState", 3);
			json.put("pageIndex", 1);
			// Only the first page of 100 is requested, so only those merchants can be chosen.
			json.put("pageSize", 100);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setDialog();
		// The reply arrives as what 1.
		netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANSRUZHU_DATA, json, handler, 1, dialog, this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.image_back:
				finish();
				break;
			case R.id.tv_date://有效期
				Intent intent = new Intent(this, DateDetailActivity.class);
				intent.putExtra("start_date", startDate);
				intent.putExtra("end_date", endDate);
				startActivityForResult(intent, 1);
				// Sets DateDetailActivity's static datedetail to 8 after the start call. The
				// launch completes later on the main thread, so the new activity is created after
				// this assignment.
				DateDetailActivity.datedetail = 8;
				break;
			case R.id.btn_submit:
				// Without loaded merchants there is no storeId to send, so submission stops here.
				if (storeIds.isEmpty()) {
					CommonUtils.showToast(getApplicationContext(), "暂无已入驻的商户");
					break;
				}
				JSONArray rules = new JSONArray();
				// Rule text is split into lines, trimmed, and blank lines are dropped. Example: "
				// a\n\n b " gives ["a","b"], sent in rule as JSON array text.
				for (String rule : et_rule.getText().toString().split("\n")) {
					if (rule.trim().length() > 0) {
						rules.put(rule.trim());
					}
				}
				JSONObject json = new JSONObject();
				try {
					json.put("salemanId", SalamanId);
					// Spinner position and storeIds share an index. Example: position 2 sends the
					// third merchantId received.
					json.put("storeId", storeIds.get(sp_merchant.getSelectedItemPosition()));
					json.put("bounsName", et_name.getText().toString());
					// rb_goods sends bonusTypeId 3. Any other checked button, or none, sends 2.
					json.put("bonusTypeId", rg_type.getCheckedRadioButtonId() == R.id.rb_goods ? 3 : 2);
					// Amount, condition and count are sent as the typed strings, not parsed into
					// numbers.
					json.put("account", et_money.getText().toString());
					json.put("conditionMoney", et_condition.getText().toString());
					json.put("putNum", et_num.getText().toString());
					json.put("startDate", startDate);
					json.put("endDate", endDate);
					json.put("remark", et_remark.getText().toString());
					json.put("rule", rules.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setDialog();
				// The create reply arrives as what 2, which keeps it apart from the merchant list.
				netutils.getInstance().postToDialog(HttpUrlConstant.SALEMANADDHONGBAO_DATA, json, handler, 2, dialog, this);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request 1 replaces the range and its label.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			startDate = data.getStringExtra("start_date");
			endDate = data.getStringExtra("end_date");
			tv_date.setText(startDate + "~" + endDate);
		}
	}

	/**
	 * Builds and shows a centered loading dialog as wide as the display. Both requests call it
	 * before posting.
	 */
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing at destroy time.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
