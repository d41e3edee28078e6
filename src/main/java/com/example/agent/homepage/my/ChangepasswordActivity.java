/*
 * One form serves four password tasks chosen by tag. onCreate sets the title, hints and visible
 * fields for the task, and the sure button checks the input before posting. A login password goes
 * to UPDATEPWD_DATA as newPwd. Pay passwords go to UPDATEPAYPWD_DATA as payPwd together with the
 * tag. Both requests send the agent's id and the MD5 of the old-password field. On result 1 the
 * handler stores the new hash in "login" and closes.
 */
package com.example.agent.homepage.my;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.ForgetpasswordActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's passwords, by the tag of the "password" bundle: "0" change the pay password, "1"
 * change the login password (a forgotten one is reset in ForgetpasswordActivity), "2" set the
 * missing pay password, "3" a forgotten pay password, set anew with the login password.
 */
public class ChangepasswordActivity extends MyBaseActivity {

	/** The open screen, closed by ForgetpasswordActivity after a reset. */
	public static Activity context = null;

	private TextView text1, text2;
	private EditText edt_oldpwd, edt_newpwd, edt_newpwd2;
	private String tag;
	private String newPwd;
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		context = this;
		tag = getIntent().getBundleExtra("password").getString("tag");
		edt_oldpwd = findViewById(R.id.edt_oldpwd);
		edt_newpwd = findViewById(R.id.edt_newpwd);
		edt_newpwd2 = findViewById(R.id.edt_newpwd2);
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text2.setVisibility(View.GONE);
		// Only the login-password change offers the forgot link.
		if (!"1".equals(tag)) {
			findViewById(R.id.tv_forget).setVisibility(View.GONE);
		}
		if ("1".equals(tag)) {
			text1.setText("修改登录密码");
			edt_oldpwd.setHint("请输入原登录密码");
			edt_newpwd.setHint("请输入新登录密码");
		} else if ("0".equals(tag)) {
			text1.setText("修改支付密码");
			edt_oldpwd.setHint("请输入原支付密码");
		} else if ("2".equals(tag)) {
			text1.setText("设置支付密码");
			edt_oldpwd.setVisibility(View.GONE);
		} else {
			text1.setText("找回支付密码");
			edt_oldpwd.setHint("请输入登录密码");
		}
		// For every pay-password task this replaces the hint; tag "1" keeps the login hint set
		// above.
		if (!"1".equals(tag)) {
			edt_newpwd.setHint("请输入6位数字支付密码");
		}
		edt_newpwd2.setHint("请再次输入新密码");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_forget:
			Intent intent = new Intent(this, ForgetpasswordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("tag", 1);
			intent.putExtra("tag", bundle);
			startActivity(intent);
			break;
		case R.id.btn_sure:
			newPwd = edt_newpwd.getText().toString();
			// Only tag "2" hides the old-password field, so only it skips the check for an old
			// password.
			if (!"2".equals(tag) && edt_oldpwd.getText().length() == 0) {
				CommonUtils.showToast(getApplicationContext(), "请输入原密码");
			} else if ("1".equals(tag) ? newPwd.length() < 6 : !newPwd.matches("\\d{6}")) {
				CommonUtils.showToast(getApplicationContext(), "1".equals(tag) ? "密码不能少于6位" : "支付密码为6位数字");
			} else if (!newPwd.equals(edt_newpwd2.getText().toString())) {
				CommonUtils.showToast(getApplicationContext(), "两次输入的密码不一致");
			} else {
				setDialog2();
				updatePassword();
			}
			break;
		}
	}

	private void updatePassword() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agentId", getSharedPreferences("login", MODE_PRIVATE).getInt("AgentsId", 0));
			jsonObject.put("oldPwd", MD5Utils.MD5(edt_oldpwd.getText().toString()));
			if ("1".equals(tag)) {
				jsonObject.put("newPwd", MD5Utils.MD5(newPwd));
			} else {
				// Only pay-password requests carry the tag. The login change is told apart by its
				// URL.
				jsonObject.put("tag", tag);
				jsonObject.put("payPwd", MD5Utils.MD5(newPwd));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog("1".equals(tag) ? HttpUrlConstant.UPDATEPWD_DATA
				: HttpUrlConstant.UPDATEPAYPWD_DATA, jsonObject, handler, 1, dia, getApplicationContext());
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
					CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
					if (jsonObject.getInt("result") == 1) {
						// the login keeps both in "login": passWord, payPwd
						getSharedPreferences("login", MODE_PRIVATE).edit()
								.putString("1".equals(tag) ? "passWord" : "payPwd", MD5Utils.MD5(newPwd)).commit();
						// The screen closes only after the new hash is stored, so the stored value
						// matches what the server accepted.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// context is cleared only if it still points here, so closing an older instance does not
		// drop a newer one.
		if (context == this) {
			context = null;
		}
		if (dia != null) {
			dia.dismiss();
		}
	}
}
