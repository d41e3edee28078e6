/*
 * Collects a six-digit payment password from an on-screen keypad and shows one dot per typed digit
 * in six boxes built at construction. Each key tap changes strPassword and the matching box
 * together, so box i holds a dot exactly when the password has more than i digits. The cancel
 * image and forget text are only handed out for the host to wire up.
 */
package com.example.agent.homepage.advertisementrelease;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.R;

/**
 * 支付密码输入框: six dots over a number keypad. When the sixth digit is typed it calls the
 * OnPasswordInputFinish given to setOnFinishInput, which reads the digits with getStrPassword.
 */
public class PasswordView extends LinearLayout {

	/**
	 * Grid positions equal array indices: 0 to 8 are the digits 1 to 9, 9 is the blank key that
	 * taps ignore, 10 is 0 and 11 is 删除.
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除" };
	private TextView[] tvList = new TextView[6];
	private ImageView imgCancel;
	private TextView tvForget;
	private String strPassword = "";
	private OnPasswordInputFinish pass;

	public PasswordView(Context context) {
		this(context, null);
	}

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		View.inflate(context, R.layout.password_view, this);
		imgCancel = findViewById(R.id.img_cancel);
		tvForget = findViewById(R.id.tv_forget);
		LinearLayout layPass = findViewById(R.id.lay_pass);
		for (int i = 0; i < tvList.length; i++) {
			tvList[i] = new TextView(context);
			tvList[i].setGravity(Gravity.CENTER);
			tvList[i].setBackgroundColor(Color.parseColor("#f2f2f2"));
			LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			params.setMargins(2, 0, 2, 0);
			layPass.addView(tvList[i], params);
		}
		GridView gridView = findViewById(R.id.gv_keybord);
		gridView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, KEYS));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 11) {// 删除
					if (strPassword.length() > 0) {
						// The box of the last digit is cleared before the string is shortened;
						// with "12" typed, box 1 is blanked and "1" remains. Deleting on an empty
						// password does nothing.
						tvList[strPassword.length() - 1].setText("");
						strPassword = strPassword.substring(0, strPassword.length() - 1);
					}
				} else if (position != 9 && strPassword.length() < 6) {
					strPassword += KEYS[position];
					tvList[strPassword.length() - 1].setText("●");
					// Fires only when the sixth digit lands. Further digits are refused until one
					// is deleted, and a listener set after the sixth digit is not called for it.
					if (strPassword.length() == 6 && pass != null) {
						pass.inputFinish();
					}
				}
			}
		});
	}

	public void setOnFinishInput(OnPasswordInputFinish pass) {
		this.pass = pass;
	}

	public String getStrPassword() {
		return strPassword;
	}

	public ImageView getCancelImageView() {
		return imgCancel;
	}

	public TextView getForgetTextView() {
		return tvForget;
	}
}
