/*
 * Adds a partner to the agent's stored region after checking the form in order. The name must be
 * present and the phone must pass DeletesalesmanActivity.checkPhone. The ID number must be 15 or
 * 18 characters, the share percent must be given and no more than 100, and the password must be
 * present. The first failure is shown as a toast. A valid form is posted with the percent as a
 * fraction and the password MD5-hashed. Only a result of 1 returns RESULT_OK and closes the
 * screen.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加合伙人: a new partner of the agent's region, checked as DeletesalesmanActivity checks an edit; RESULT_OK
 * reloads the partner list.
 */
public class AddsalesmanActivity extends MyBaseActivity {

	private EditText edt_name, edt_phone, edt_sign, edt_bili, edt_pwd;
	private TextView text1, text2;
	/**
	 * Read from the address preferences, 0 if never stored, and sent as agentRegionId.
	 */
	private int regionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addsalesman_main);
		edt_name = findViewById(R.id.edt_name);
		edt_phone = findViewById(R.id.edt_phone);
		edt_sign = findViewById(R.id.edt_sign);
		edt_bili = findViewById(R.id.edt_bili);
		edt_pwd = findViewById(R.id.edt_pwd);
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("添加合伙人");
		text2.setVisibility(View.GONE);
		regionId = getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.commit:
			String name = edt_name.getText().toString().trim();
			String phone = edt_phone.getText().toString().trim();
			String card = edt_sign.getText().toString().trim();
			String fenrun = edt_bili.getText().toString().trim();
			String pwd = edt_pwd.getText().toString().trim();
			// An empty share becomes 0 here and is then refused by the length check below.
			double fr = fenrun.length() != 0 ? Double.parseDouble(fenrun) : 0;
			if (name.length() == 0) {
				Toast.makeText(this, "请填写姓名", Toast.LENGTH_LONG).show();
			} else if (!DeletesalesmanActivity.checkPhone(phone)) {
				Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_LONG).show();
			} else if (card.length() != 15 && card.length() != 18) {
				Toast.makeText(this, "请正确填写身份证号", Toast.LENGTH_LONG).show();
			} else if (fenrun.length() == 0 || fr > 100) {
				Toast.makeText(this, "请正确填写分润比例,必须小于等于100%", Toast.LENGTH_LONG).show();
			} else if (pwd.length() == 0) {
				Toast.makeText(this, "请填写登录密码", Toast.LENGTH_LONG).show();
			} else {
				// The percent goes out as a fraction, so 35 becomes 0.35, and only the MD5 of the
				// trimmed password is sent.
				getAddSalemanData(name, phone, card, fr / 100, MD5Utils.MD5(pwd));
			}
			break;
		default:
			break;
		}
	}

	private void getAddSalemanData(String name, String phone, String card, double radio, String pwd) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("salemanName", name);
			jsonObject.put("salePhone", phone);
			jsonObject.put("cardNo", card);
			jsonObject.put("radio", radio);
			jsonObject.put("salemanPwd", pwd);
			jsonObject.put("agentRegionId", regionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.ADDSALEMAN_DATA, jsonObject, handler, 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// Network failures arrive as -1 with the text to show.
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			case 1:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					if (json.getInt("result") == 1) {
						// RESULT_OK is set only on success, so the caller reloads partners only
						// then; the server's message is shown either way, and the toast uses the
						// application context so it still shows after finish.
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
}
