/*
 * Final step of adding a bank card: it shows the bank name and card number passed in, collects the
 * holder name, phone and an SMS code, and submits them. The "bundle" extra supplies name, number,
 * AgentsName and flag; flag 1 submits as a salesman to ADDBANK, otherwise as an agent to ADD_CARD.
 * Both buttons show a new loading dialog and post through netutils to one handler: what 2 answers
 * the code request and, on success, starts a 60-second countdown that locks the code button, and
 * what 1 answers the submit and, on result 1, sets RESULT_OK and finishes. A text watcher on the
 * three fields restyles the submit button once all of them have text.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardSecondMainActivity extends MyBaseActivity implements TextWatcher {

	private ImageView imageView_back;
	private TextView text1;
	private TextView text2;

	private String nameString;
	private TextView textViewname;
	private TextView textViewnumber;

	private Button button_yam;
	private EditText editTextname;
	private EditText editTextPhone;
	private EditText editTextYzm;
	/**
	 * Countdown for the code button, built in initData with a 60 000 ms total and 1000 ms ticks.
	 */
	private TimeCount time;

	private Button button_other;

	private TextView textView;
	private Dialog dia;
	/**
	 * Filled from preferences only at submit time, in the salesman branch.
	 */
	private int salemanId;

	/**
	 * 1 means submit as a salesman; any other value submits as an agent.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_second_main);
		// The views must be found in initView and titleView before initData fills them and
		// setListener attaches handlers to them.
		initView();
		titleView();
		initData();
		setListener();
	}

	private void setListener() {

		editTextname.addTextChangedListener(this);
		editTextPhone.addTextChangedListener(this);
		editTextYzm.addTextChangedListener(this);

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), TixianAgreeActivity.class);
				startActivity(intent);
			}
		});

		imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button_yam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The phone is checked only before requesting a code; the submit button sends
				// whatever phone text is present.
				if (checkPhone(editTextPhone.getText().toString())) {

					setDialog2();
					getYZMData();
				} else {
					CommonUtils.showToast(getApplicationContext(), "请输入正确的手机号");
				}

			}
		});

		button_other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setDialog2();
				getAddBankData();
			}
		});
	}

	private void initData() {

		Bundle bundle = getIntent().getBundleExtra("bundle");
		nameString = bundle.getString("name");
		String numberString = bundle.getString("number");
		String agentsName = bundle.getString("AgentsName");
		flag = bundle.getInt("flag");

		textViewname.setText(nameString);
		textViewnumber.setText(numberString);
		// An empty name shows the placeholder text; any other value, including a missing one, is
		// set as it stands.
		if (!"".equals(agentsName)) {
			editTextname.setText(agentsName);
		} else {
			editTextname.setText("暂未设置");
		}

		time = new TimeCount(60 * 1000, 1000);
	}

	private void initView() {
		textViewname = findViewById(R.id.second_name);
		textViewnumber = findViewById(R.id.second_number);
		button_yam = findViewById(R.id.btn_bank_yzm);
		editTextname = findViewById(R.id.edt_bank_name);
		editTextPhone = findViewById(R.id.edt_bank_phone);
		editTextYzm = findViewById(R.id.edt_bank_yzm);
		button_other = findViewById(R.id.add_card_second_btn);
		textView = findViewById(R.id.agent_text);
	}

	/**
	 * 验证手机号
	 * 
	 * @param phone
	 */
	public static boolean checkPhone(String phone) {
		// Accepts exactly 11 digits starting with 1; for example "13812345678" matches, while a
		// 10-digit string or one with a "+86" prefix does not.
		Pattern pattern = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * Each tick keeps the code button disabled and shows the seconds left; onFinish enables it
	 * again and restores its label.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			button_yam.setEnabled(true);
			button_yam.setText("验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button_yam.setEnabled(false);
			// Integer division truncates, so 59 500 ms left shows as "59秒".
			button_yam.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The submit button is restyled only when all three fields have text.
		if (editTextname.length() > 0 && editTextPhone.length() > 0 && editTextYzm.length() > 0) {
			button_other.setFocusable(true);
			button_other.setBackgroundResource(R.drawable.btn_round_red2);
		}
	}

	/**
	 * what 1 carries the submit reply and what 2 the code-request reply; each shows the server
	 * message, and a missing "result" or "message" key is caught and only printed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response;
			switch (msg.what) {

			case 1:

				try {
					response = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("result");
					String mesg = jsonObject.getString("message");

					if (code == 1) {
						CommonUtils.showToast(getApplicationContext(), mesg);
						// Success returns RESULT_OK to the caller and closes this screen; any
						// other code keeps the form open.
						setResult(RESULT_OK);
						finish();
					} else {
						CommonUtils.showToast(getApplicationContext(), mesg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2:
				try {
					response = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("result");
					String message = jsonObject.getString("message");

					if (code == 1) {
						CommonUtils.showToast(getApplicationContext(), message);
						// The countdown starts only when the server reports success, so a failed
						// request leaves the code button enabled.
						time.start();
					} else {
						CommonUtils.showToast(getApplicationContext(), message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 添加
	 */
	private void getAddBankData() {

		JSONObject jsonParam = new JSONObject();
		String url;
		try {
			// Spaces are removed from the displayed number, so "6222 0000 1111" is sent as
			// "622200001111".
			String[] nums = textViewnumber.getText().toString().split(" ");
			StringBuffer num = new StringBuffer();
			for (int i = 0; i < nums.length; i++) {
				num.append(nums[i]);
			}
			jsonParam.put("bankName", nameString);
			jsonParam.put("bankNo", num.toString());
			jsonParam.put("code", editTextYzm.getText().toString());

			if (flag == 1) {
				SharedPreferences sp = getSharedPreferences("loginSaleman", MODE_PRIVATE);
				// The id falls back to 0 when it is not stored.
				salemanId = sp.getInt("SalamanId", 0);
				jsonParam.put("bankCode", "1");
				jsonParam.put("salemanTel", editTextPhone.getText().toString());
				jsonParam.put("salemanName", editTextname.getText().toString());
				jsonParam.put("salemanId", salemanId);
				url = HttpUrlConstant.ADDBANK;

			} else {
				SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				// The agent branch sends the stored agent name, not the text in the name field.
				String agentsName = sp.getString("AgentsName", "");
				int AgentsId = sp.getInt("AgentsId", 0);
				jsonParam.put("bankCode", "1");
				jsonParam.put("agentPhone", editTextPhone.getText().toString());
				jsonParam.put("agentId", AgentsId);
				jsonParam.put("agentName", agentsName);
				url = HttpUrlConstant.ADD_CARD;
			}
			// The reply is routed to handler with what 1.
			netutils.getInstance().postToServerWithSession(url, jsonParam, handler, 1, dia);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getYZMData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", 6);
			jsonObject.put("phone", editTextPhone.getText().toString());
			// The reply is routed to handler with what 2.
			netutils.getInstance().postToServerWithSession(HttpUrlConstant.ForgetYZCODE_DATA, jsonObject, handler, 2, dia);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each click creates and shows a new dialog, which replaces the dia field.
	 */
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

	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		imageView_back = title_layout.findViewById(R.id.image_back);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("添加银行卡");
		text2.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not stay open after the activity is destroyed.
		super.onDestroy();
		if (dia != null)
			dia.dismiss();
	}

}
