/*
 * Collects a card holder name and card number as the first step of adding a bank card. The number
 * field reformats itself into groups of four digits and enables the next button only at lengths
 * that fit 16 or 19 digits. Tapping the button shows a full-width loading dialog and posts the
 * digits to the bank name lookup. A successful reply opens AddCardSecondMainActivity with the bank
 * name, number, holder name and flag. When that screen returns RESULT_OK, this one passes
 * RESULT_OK back and finishes.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardFristMainActivity extends MyBaseActivity implements
		TextWatcher {
	private EditText editText_name, editText_number;
	private TextView text1, text2;
	private Button button;
	private String AgentsName;
	private Dialog dia;
	public AddCardFristMainActivity context = null;
	private int flag;
	/**
	 * The flag is set before the formatting setText and cleared by the onTextChanged call that
	 * setText triggers, so the formatter skips its own edit.
	 */
	private boolean isRun = false;
	private String formattedNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_frist_main);
		initView();
		titleView();
		initData();
		setListener();
	}

	private void setListener() {
		editText_number.addTextChangedListener(this);
	}

	private void initData() {
		context = AddCardFristMainActivity.this;
		// This expects an extras bundle under "AgentsName" holding the name string and the int
		// flag.
		Bundle bundle = getIntent().getBundleExtra("AgentsName");
		AgentsName = bundle.getString("AgentsName");
		flag = bundle.getInt("flag");
		if (!"".equals(AgentsName)) {
			editText_name.setText(AgentsName);
		} else {
			editText_name.setText("暂未设置");
		}
		// flag 1 clears the prefilled name and focuses the field, so a new holder name is typed
		// in.
		if (flag == 1) {
			editText_name.setFocusableInTouchMode(true);
			editText_name.setFocusable(true);
			editText_name.requestFocus();
			editText_name.setText("");
		}

	}

	private void initView() {
		editText_name = findViewById(R.id.edt_name);
		editText_number = findViewById(R.id.edt_number);
		button = findViewById(R.id.add_card_frist_btn);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.add_card_frist_btn:
			int length = editText_name.getText().length();

			if (length > 0) {

				setDialog2();

				// Removes the group spaces, so "6222 0212 3456 7890" becomes "6222021234567890"
				// before it is sent.
				String s = editText_number.getText().toString();
				String[] split = s.split(" ");
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < split.length; i++) {
					sb.append(split[i]);
				}
				String number = sb.toString();// 关于银行卡的号码

				// The reply goes to handler case 1, which also dismisses dia.
				getBankName(number);

			} else {
				CommonUtils.showToast(getApplicationContext(), "请输入持卡人姓名");
			}

			break;
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int before, int arg3) {
		// 19 is 16 digits plus 3 spaces, and 23 is 19 digits plus 4 spaces. Because setText below
		// re-enters this method, the last check to run sees the formatted text.
		if (editText_number.length() == 19 || editText_number.length() == 23) {

			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.btn_round_red2);// 可点击色
		} else {
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.btn_round_an);// 不可点击色
		}
		// 每四位数字插入一个空格，isRun 防止 setText 再次触发时重复格式化
		if (isRun) {
			isRun = false;
		} else {
			isRun = true;
			int i, index;
			formattedNumber = "";
			String newStr = s.toString().replace(" ", "");
			// The loop stops while more than four digits remain, so the last group gets no
			// trailing space: "12345678" yields "1234 " and then "5678", giving "1234 5678".
			for (index = 0; index + 4 < newStr.length(); index = index + 4) {
				formattedNumber += newStr.substring(index, index + 4) + " ";
			}
			formattedNumber += newStr.substring(index, newStr.length());
			// The cursor position is read before setText, because setText moves it.
			i = editText_number.getSelectionStart();
			editText_number.setText(formattedNumber);
			// If setSelection throws, the exception is swallowed and the cursor stays where
			// setText put it.
			try {
				// An insertion that leaves the cursor at a multiple of 5 has just crossed a group
				// boundary. For example, typing the fifth digit gives "12345" with cursor 5,
				// formatted as "1234 5", so the cursor moves to 6, clamped to the text length.
				if ( i%5==0 && before == 0) {
					if((i+1) <= formattedNumber.length()){
						editText_number.setSelection(i + 1);
					}else{
						editText_number.setSelection(formattedNumber.length());
					}
				} else if (before == 1 && i < formattedNumber.length()) {
					editText_number.setSelection(i);
				} else if (before == 0 && i < formattedNumber.length()) {
					editText_number.setSelection(i);
				} else {
					editText_number.setSelection(formattedNumber.length());
				}
			} catch (Exception e) {
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String s = (String) msg.obj;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(s);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					if (result == 1) {
						Intent intent = new Intent(getApplicationContext(),
								AddCardSecondMainActivity.class);
						String s1 = editText_number.getText().toString();
						String[] split = s1.split(" ");
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < split.length; i++) {
							sb.append(split[i]);
						}
						// The number passed on keeps its group spaces as typed.
						String number = s1;
						// "data" holds the bank name string.
						String data = jsonObject.getString("data");
						Bundle bundle = new Bundle();
						bundle.putString("name", data);// 银行名称
						bundle.putString("number", number);// 银行卡号
						bundle.putString("AgentsName", editText_name.getText()
								.toString());// 代理商名称
						bundle.putInt("flag", flag);
						intent.putExtra("bundle", bundle);
						// onActivityResult matches request code 1 to finish this screen.
						startActivityForResult(intent, 1);
					} else {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					if (dia != null) {
						dia.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// On the failure path, the loading dialog is closed before the text is shown.
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				String msgStr = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), msgStr);
				break;
			}
		}
	};

	private void getBankName(String number) {
		JSONObject js = new JSONObject();
		try {
			js.put("bankNo", number);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		netutils.getInstance().postToDialog(HttpUrlConstant.BANKNAME, js,
				handler, 1, dia, getApplicationContext());

	}

	/**
	 * Builds and shows the loading spinner dialog, stretched to the display width. Each tap
	 * creates a new dialog and stores it in dia.
	 */
	private void setDialog2() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av;
		av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));

		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);

		android.view.WindowManager manager = getWindowManager();
		Display defaultDisplay = manager.getDefaultDisplay();

		WindowManager.LayoutParams attributes = dia.getWindow().getAttributes();

		attributes.width = defaultDisplay.getWidth();

		dia.getWindow().setAttributes(attributes);
		dia.show();
	}

	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);// 标题
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("添加银行卡");
		text2.setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 1 is acted on; other results leave this screen open.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a still-open loading dialog so its window does not outlive the activity.
		if (dia != null) {
			dia.dismiss();
		}
	}
}
