/*
 * Sets or changes the salesman's pay password in the shared change-password layout. The "flag"
 * string extra chooses the mode: "update" shows the old-password field, and anything else hides it
 * and titles the page as setting a password. onClick checks the input, then shows the dialog and
 * posts the MD5 hashes with the flag. handler always shows the server's message and closes the
 * page only when result is 1.
 */
package com.example.salesman;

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
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The salesman's pay password: String extra flag "set" (none yet) or "update" (with the old one).
 */
public class SalePayPasswordActivity extends MyBaseActivity {

	private TextView text1, text2;
	private EditText edt_oldpwd, edt_newpwd, edt_newpwd2;
	/**
	 * Sent to the server unchanged, so its value decides which operation is asked for.
	 */
	private String flag;
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		flag = getIntent().getStringExtra("flag");
		edt_oldpwd = findViewById(R.id.edt_oldpwd);
		edt_newpwd = findViewById(R.id.edt_newpwd);
		edt_newpwd2 = findViewById(R.id.edt_newpwd2);
		// The forgot-password link of the shared layout is hidden on this page.
		findViewById(R.id.tv_forget).setVisibility(View.GONE);
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text2.setVisibility(View.GONE);
		if ("update".equals(flag)) {
			text1.setText("修改支付密码");
			edt_oldpwd.setHint("请输入原支付密码");
		} else {
			text1.setText("设置支付密码");
			edt_oldpwd.setVisibility(View.GONE);
		}
		edt_newpwd.setHint("请输入6位数字支付密码");
		edt_newpwd2.setHint("请再次输入支付密码");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_sure:
			String newPwd = edt_newpwd.getText().toString();
			// The checks run in order and only the first failure is shown. The old password is
			// checked only in update mode.
			if ("update".equals(flag) && edt_oldpwd.getText().length() == 0) {
				CommonUtils.showToast(getApplicationContext(), "请输入原密码");
			} else if (!newPwd.matches("\\d{6}")) {
				CommonUtils.showToast(getApplicationContext(), "支付密码为6位数字");
			} else if (!newPwd.equals(edt_newpwd2.getText().toString())) {
				CommonUtils.showToast(getApplicationContext(), "两次输入的密码不一致");
			} else {
				// The dialog is created here, before the request, because handler dismisses dia on
				// the reply.
				setDialog2();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("salemanId", getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0));
					jsonObject.put("flag", flag);
					// In set mode the hidden old field is still read, hashed and sent.
					jsonObject.put("oldPayPwd", MD5Utils.MD5(edt_oldpwd.getText().toString()));
					jsonObject.put("salemanPayPwd", MD5Utils.MD5(newPwd));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				netutils.getInstance().postToDialog(HttpUrlConstant.SALEPAYPWD_DATA, jsonObject, handler, 1, dia,
						getApplicationContext());
			}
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
					CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
					// Other results leave the page open so the salesman can correct the input and
					// try again.
					if (jsonObject.getInt("result") == 1) {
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
		// Null until the first submit, because the dialog is created only in onClick.
		if (dia != null) {
			dia.dismiss();
		}
	}
}
