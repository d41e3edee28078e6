/*
 * Lets a user reset a forgotten password by first requesting an SMS code and then submitting the
 * phone number, the code and two MD5-hashed passwords. onCreate reads CheckCodes from the
 * "CheckCode" preferences and, when the launching intent carries tag 1, fills in and locks the
 * phone field from stored login data. Clicks start requests through netutils, whose replies reach
 * the shared handler: what 1 for the reset, 2 for the code and -1 for an error text. The endpoint
 * and SMS type follow SelectidentityActivity.identity, and when that is 0 they follow CheckCodes
 * instead. setDialog2 keeps a loading dialog in dia, and dia is passed to every request.
 */
package com.example.fubaagent.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.agent.homepage.my.ChangepasswordActivity;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CleanableEditText;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ForgetpasswordActivity extends MyBaseActivity implements
		View.OnClickListener, TextWatcher {
	private LinearLayout outermost;
	private ImageView password_of;
	private CleanableEditText edt_phone;// 登录账号
	private EditText edt_validate, edt_newpassword, edt_newpassword2;// 验证码 新密码
	private Button btn_sure;
	private TextView btn_validate;
	private Dialog dia;
	private TimeCount time;
	/**
	 * Text captured on each click, so a request always sends what the fields held at that click
	 * and not what they hold when the reply arrives.
	 */
	private String mobile, yzm, password, password2, pass, pass2, phone;
	private SharedPreferences.Editor edt;
	/**
	 * Read from the intent's "tag" bundle; 1 pre-fills the phone, and any non-zero value makes a
	 * successful reset clear the saved login state.
	 */
	private int tag;
	private Boolean flagBoolean;

	/**
	 * Chooses which stored phone is used (1 from "login", 2 from "loginSaleman") and the endpoint
	 * when identity is 0; it is read only once here, so later preference changes don't affect it.
	 */
	private int CheckCodes;
	private int type;
	private TextView text1, text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpassword_main);
		findid();
		method();
		// Starts false, so the first password_of click sets it true and shows the passwords.
		flagBoolean = false;
		SharedPreferences sp = getSharedPreferences("CheckCode", MODE_PRIVATE);
		CheckCodes = sp.getInt("CheckCodes", 0);
		// A 60-second countdown with one-second ticks; it is started only after the server accepts
		// a code request.
		time = new TimeCount(60000, 1000);
		tag = getIntent().getBundleExtra("tag").getInt("tag");
		if (tag == 1) {
			if (CheckCodes == 2) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"loginSaleman", MODE_PRIVATE);
				phone = sharedPreferences.getString("SalamanPhone", "");
				edt_phone.setText(sharedPreferences.getString("SalamanPhone",
						""));
				// Locks the field only when a stored number exists; an empty value leaves it
				// editable.
				if (phone != null && phone.length() > 0) {
					edt_phone.setEnabled(false);
				}
			} else if (CheckCodes == 1) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"login", MODE_PRIVATE);
				phone = sharedPreferences.getString("AgentsPhone", "");
				edt_phone.setText(phone);
				if (phone != null && phone.length() > 0) {
					edt_phone.setEnabled(false);
				}
			}
		}
	}

	private void findid() {
		outermost = findViewById(R.id.outermost);
		btn_validate = findViewById(R.id.btn_validate);
		edt_phone = findViewById(R.id.edt_phone);
		edt_validate = findViewById(R.id.edt_validate);
		edt_newpassword = findViewById(R.id.edt_newpassword);
		edt_newpassword2 = findViewById(R.id.edt_newpassword2);
		btn_sure = findViewById(R.id.btn_sure);
		password_of = findViewById(R.id.password_of);
		titleView();
	}

	private void method() {
		edt_phone.addTextChangedListener(this);
		edt_validate.addTextChangedListener(this);
		edt_newpassword.addTextChangedListener(this);
		edt_newpassword2.addTextChangedListener(this);
		btn_validate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.btn_validate:
			mobile = edt_phone.getText().toString();
			edt_phone.setShakeAnimation();
			// The network check comes before the format check, so with no connection the user sees
			// the network message even if the number is also malformed.
			if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
				if (checkPhone(mobile)) {
					setDialog2();
					getForgetPassYZMData();
				} else {
					CommonUtils
							.showToast(ForgetpasswordActivity.this, "请输入正确的手机号码");
				}
			} else {
				CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
			}
			break;
		case R.id.image_back:
			finish();
			break;
		// 确定修改密码
		case R.id.btn_sure:
			mobile = edt_phone.getText().toString();
			yzm = edt_validate.getText().toString();
			password = edt_newpassword.getText().toString();
			password2 = edt_newpassword2.getText().toString();
			// Both entries are hashed and sent separately, so any check that they match is left to
			// the server.
			pass = MD5Utils.MD5(password);
			pass2 = MD5Utils.MD5(password2);
			if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
				setDialog2();
				// identity 1 uses the agent endpoint and 2 the salesman endpoint; 0 falls back to
				// the stored CheckCodes.
				if (SelectidentityActivity.identity == 1) {
					getForgetPassData(HttpUrlConstant.FORGETPWD_DATA);
				} else if (SelectidentityActivity.identity == 2) {
					// 业务员
					getForgetPassData(HttpUrlConstant.SALEFORGETPWD_DATA);
				} else if (SelectidentityActivity.identity == 0) {
					// With any CheckCodes value other than 1 or 2, no request is sent.
					if (CheckCodes == 1) {
						getForgetPassData(HttpUrlConstant.FORGETPWD_DATA);
					} else if (CheckCodes == 2) {
						getForgetPassData(HttpUrlConstant.SALEFORGETPWD_DATA);
					}
				}
			} else {
				CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
			}
			break;
		// 点击取消键盘
		case R.id.outermost:
			//实例化一个InputManager对象
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 强制隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		case R.id.password_of:
			// The flag flips first, so the branch below sets the state the user has just asked
			// for.
			flagBoolean = !flagBoolean;
			if (!flagBoolean) {
				edt_newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edt_newpassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				password_of.setSelected(false);
				// Changing the transformation method moves the cursor, so it is put back at the
				// end of the text.
				edt_newpassword.setSelection(edt_newpassword.getText().length());
			} else {
				edt_newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edt_newpassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				password_of.setSelected(true);
				edt_newpassword.setSelection(edt_newpassword.getText().length());
			}
			break;
		}
	}

	/**
	 * 验证手机号码是不是真数字
	 */
	public static boolean checkPhone(String number) {
		// Needs exactly 11 digits starting with 1, so "13812345678" matches, while "1381234567"
		// (10 digits) and "23812345678" fail.
		Pattern pattern = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(number);
		return matcher.matches();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String phone = edt_phone.getText().toString();
		String validate = edt_validate.getText().toString();
		String newpassword = edt_newpassword.getText().toString();
		String newpassword2 = edt_newpassword2.getText().toString();
		// Runs after every keystroke in any of the four fields; btn_sure is enabled only while all
		// four are non-empty.
		if (phone.length() > 0 && validate.length() > 0
				&& newpassword.length() > 0 && newpassword2.length() > 0) {
			btn_sure.setBackgroundResource(R.drawable.btn_round_red2);
			btn_sure.setEnabled(true);
		} else {
			btn_sure.setBackgroundResource(R.drawable.btn_round_an);
			btn_sure.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The what values match the request codes passed to netutils: 1 for the reset and 2
			// for the SMS code.
			switch (msg.what) {
			// 修改密码结果
			case 1:
				try {
					String msgStr = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(msgStr);
					int code = jsonObject.getInt("result");
					String mesg = jsonObject.getString("message");
					// Only result 1 counts as success; any other value just shows the server's
					// message.
					if (code == 1) {
						finish();
						// With tag 0, success only closes this screen; otherwise the saved login
						// state is cleared and the app is restarted at identity selection.
						if (tag != 0) {
							SharedPreferences sp = getSharedPreferences(
									"CheckCode", MODE_PRIVATE);
							edt = sp.edit();
							edt.putInt("CheckCodes", 0);
							edt.putInt("Salemanlogincheck", 0);
							edt.commit();
							SharedPreferences sp3 = getSharedPreferences(
									"phone", MODE_PRIVATE);
							edt = sp3.edit();
							// CheckCodes still holds the value read in onCreate, so the phone is
							// stored under "phone" when it was 1 and under "Salamanphone"
							// otherwise, even though the preference was just reset to 0.
							edt.putString(CheckCodes == 1 ? "phone" : "Salamanphone", phone);
							edt.commit();
							finish();
							// Also closes the change-password screen if its static context is
							// still set.
							if (ChangepasswordActivity.context != null) {
								ChangepasswordActivity.context.finish();
							}
							// A new identity screen is started only if none is alive, which avoids
							// two copies.
							if (SelectidentityActivity.context == null) {
								Intent mainIntent = new Intent(
										getApplicationContext(),
										SelectidentityActivity.class);
								startActivity(mainIntent);
							}
							// Called after startActivity, so the app's tracked activities are
							// closed while the new identity screen remains.
							MyApplication.getInstance().exit();
						}
						CommonUtils.showToast(getApplicationContext(), mesg);
					} else {
						CommonUtils.showToast(getApplicationContext(), mesg);
					}
				} catch (JSONException e) {
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
				}
				break;
			// Error replies dismiss the loading dialog here and show the text carried in msg.obj.
			case -1:// 判断错误情况
				if (dia != null) {
					dia.dismiss();
				}
				String msgStr = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), msgStr);
				break;

			// 获取验证码结果
			case 2:
				try {
					String msgStr2 = (String) msg.obj;
					JSONObject jsonObject2 = new JSONObject(msgStr2);
					int code2 = jsonObject2.getInt("result");
					String message2 = jsonObject2.getString("message");
					if (code2 == 1) {
						CommonUtils.showToast(getApplicationContext(), message2);
						// The countdown starts only when result is 1; it disables btn_validate
						// until onFinish enables it again.
						time.start();
					} else {
						CommonUtils.showToast(getApplicationContext(), message2);
					}
				} catch (JSONException e) {
					CommonUtils.showToast(getApplicationContext(), "获取验证码失败，请稍后再试.");
				}
				break;
			default:
				break;
			}
		};

	};

	/**
	 * 忘记密码（获取数据）修改
	 */
	private void getForgetPassData(String URLString) {
		// The keys are the field names the reset endpoint reads: the SMS code, the account phone
		// and both hashed passwords.
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("code", yzm);
			jsonParam.put("agaccount", mobile);
			jsonParam.put("agpass", pass);
			jsonParam.put("againpwd", pass2);
			netutils.getInstance().postToServerWithSession(URLString,
					jsonParam, handler, 1, dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 忘记密码获取短信验证码
	 */
	private void getForgetPassYZMData() {
		try {
			JSONObject jsonObject = new JSONObject();
			// SMS type 2 goes with the agent side and 8 with the salesman side, chosen the same
			// way as the reset endpoint.
			if (SelectidentityActivity.identity == 1) {
				jsonObject.put("type", 2);
				jsonObject.put("phone", mobile);
			} else if (SelectidentityActivity.identity == 2) {
				jsonObject.put("phone", mobile);
				jsonObject.put("type", 8);
			} else if (SelectidentityActivity.identity == 0) {
				if (CheckCodes == 1) {
					jsonObject.put("type", 2);
					jsonObject.put("phone", mobile);
				} else if (CheckCodes == 2) {
					jsonObject.put("phone", mobile);
					jsonObject.put("type", 8);
				}
			}
			netutils.getInstance().postToServerWithSession(
					HttpUrlConstant.ForgetYZCODE_DATA, jsonObject, handler,
					2, dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 加载中对话框
	 */
	private void setDialog2() {
		// 必须new一个对话框出来
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		// A new dialog is built on every call; the reference to the previous one in dia is
		// replaced.
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view
				.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		/*
		 * 获取屏幕的宽⾼高
		 */
		WindowManager wManager = getWindowManager();
		Display textDisplay = wManager.getDefaultDisplay();
		// 获取对话框当前的参数值
		WindowManager.LayoutParams p = dia.getWindow()
				.getAttributes();
		// 宽度设置为屏幕
		p.width = textDisplay.getWidth();
		dia.getWindow().setAttributes(p);
		dia.show();
	}

	/**
	 * Shows the remaining seconds on btn_validate and keeps it disabled so no new code can be
	 * requested during the wait.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			btn_validate.setEnabled(true);
			btn_validate.setText("验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_validate.setEnabled(false);
			// Integer division drops the fraction, so for example 45300 ms left shows "45秒".
			btn_validate.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so it doesn't outlive the activity.
		if (dia != null) {
			dia.dismiss();
		}
	}
	/**
	 * Reuses the shared title layout: it sets the main title and hides the second title view.
	 */
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("忘记密码");
		text2.setVisibility(View.GONE);
	}

}
