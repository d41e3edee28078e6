/*
 * onCreate reads the extras, sets which buttons show, shows the loading dialog and then posts the
 * detail request. The reply reaches handler with what 1 and fills the text fields. Delete and
 * disable open DeleteMerchantaReasonActivity with delFlag 1 or 0, and its RESULT_OK is passed on
 * to this screen's caller. The dialog, handler, buttons and extras are protected so a subclass can
 * reuse them, and the handler also accepts what 2 (an action reply) and -1 (an error text). dia is
 * shown by setDialog2 and dismissed on every message and in onDestroy.
 */
package com.example.agent.homepage.merchantadministrate;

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
import android.widget.Button;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户详情: one merchant's data. Extras: MerchantId (String); tag (boolean, true when it is only looked at, as from
 * the salesman's ranking); SettledState (int, given by the agent's tabs, which may delete the merchant); flag (int,
 * 5 from the settled tab, whose merchants may also be disabled). Deleting or disabling goes through
 * DeleteMerchantaReasonActivity and ends with RESULT_OK, so the caller reloads.
 */
public class MerchantdetailsActivity extends MyBaseActivity {

	/**
	 * Sent to the server as storeId.
	 */
	protected String MerchantId;
	protected boolean tag;
	/**
	 * Extras that are missing read as 0 through the Bundle getters.
	 */
	protected int SettledState, flag;
	protected TextView text1, text2;
	private TextView tv_name, tv_cpname, tv_phone, tv_tel, tv_address, tv_opentime, tv_saleman, tv_time, tv_state,
			tv_remark;
	protected Button btn_disable, btn_delete, btn_recover;
	protected Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchantdetails_main);
		findid();
		titleView();
		Bundle bundle = getIntent().getExtras();
		MerchantId = bundle.getString("MerchantId");
		tag = bundle.getBoolean("tag");
		SettledState = bundle.getInt("SettledState");
		flag = bundle.getInt("flag");
		setButtons();
		// The dialog must exist before getDetailData, which passes it to postToDialog.
		setDialog2();
		getDetailData();
	}

	private void findid() {
		tv_name = findViewById(R.id.tv_name);
		tv_cpname = findViewById(R.id.tv_cpname);
		tv_phone = findViewById(R.id.tv_phone);
		tv_tel = findViewById(R.id.tv_tel);
		tv_address = findViewById(R.id.tv_address);
		tv_opentime = findViewById(R.id.tv_opentime);
		tv_saleman = findViewById(R.id.tv_saleman);
		tv_time = findViewById(R.id.tv_time);
		tv_state = findViewById(R.id.tv_state);
		tv_remark = findViewById(R.id.tv_remark);
		btn_disable = findViewById(R.id.btn_disable);
		btn_delete = findViewById(R.id.btn_delete);
		btn_recover = findViewById(R.id.btn_recover);
	}

	protected void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("商户详情");
		text2.setVisibility(View.GONE);
	}

	/** Only the agent's tabs may change the merchant; the settled tab may also disable it. */
	protected void setButtons() {
		btn_recover.setVisibility(View.GONE);
		// With tag false and SettledState 3, delete shows; a missing SettledState reads as 0 and
		// hides it. Disable shows only when tag is false and flag is 5.
		btn_delete.setVisibility(!tag && SettledState != 0 ? View.VISIBLE : View.GONE);
		btn_disable.setVisibility(!tag && flag == 5 ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_delete:
			// delFlag 1 asks for deletion and 0 for disabling, both handled by the reason screen.
			toReason(1);
			break;
		case R.id.btn_disable:
			toReason(0);
			break;
		default:
			break;
		}
	}

	private void toReason(int delFlag) {
		Intent intent = new Intent(this, DeleteMerchantaReasonActivity.class);
		intent.putExtra("merchantId", MerchantId);
		intent.putExtra("delFlag", delFlag);
		// Request code 1 is the one onActivityResult checks.
		startActivityForResult(intent, 1);
	}

	private void getDetailData() {
		JSONObject json = new JSONObject();
		try {
			json.put("storeId", MerchantId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSMERCHANTDETAIL_DATA, json, handler, 1, dia,
				getApplicationContext());
	}

	protected void setDialog2() {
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
	 * The codes match the agent's tabs; any other value shows an empty state.
	 */
	private static String state(int settledState) {
		switch (settledState) {
		case 2:
			return "待审核";
		case 3:
			return "已入驻";
		case 4:
			return "已禁用";
		case 5:
			return "待入驻";
		default:
			return "";
		}
	}

	/** what 1: the merchant's data; what 2: the reply of an action (result 1 closes with RESULT_OK). */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed on every reply, including errors.
			if (dia != null)
				dia.dismiss();
			switch (msg.what) {
			case -1:
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			case 1:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// On any result other than 1, the server's message is shown and the fields
					// keep their current text.
					if (json.getInt("result") != 1) {
						CommonUtils.showToast(getApplicationContext(), json.getString("message"));
						break;
					}
					JSONObject data = json.getJSONObject("data");
					tv_name.setText(data.getString("merchantName"));
					tv_cpname.setText(data.getString("cpName"));
					tv_phone.setText(data.getString("cpAccount"));
					tv_tel.setText(data.getString("storeTel"));
					tv_address.setText(data.getString("address"));
					tv_opentime.setText(data.getString("openTime"));
					tv_saleman.setText(data.getString("salemanName"));
					// enterTime is a string of epoch milliseconds, formatted with the device's
					// default locale and time zone.
					tv_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(data.getString("enterTime"))));
					tv_state.setText(state(data.getInt("settledState")));
					// optString gives "" for a missing remark, which is shown as 无.
					String remark = data.optString("remark");
					tv_remark.setText(remark.length() == 0 ? "无" : remark);
				} catch (JSONException e) {
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
				}
				break;
			case 2:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// On result 1 the caller is told to reload. The server message is shown in
					// both cases, even after finish.
					if (json.getInt("result") == 1) {
						setResult(RESULT_OK);
						finish();
					}
					CommonUtils.showToast(getApplicationContext(), json.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed so that a dialog still showing does not outlive the activity's window.
		if (dia != null)
			dia.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the merchant was deleted or disabled: the caller's list reloads
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
