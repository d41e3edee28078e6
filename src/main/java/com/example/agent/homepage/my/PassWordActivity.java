/*
 * Menu screen that opens ChangepasswordActivity for the login or the payment password, telling
 * them apart by a "tag" string in a bundle stored under "password".
 */
package com.example.agent.homepage.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

//修改密码
public class PassWordActivity extends MyBaseActivity {

	private TextView text1;
	private TextView text2;

	/**
	 * Points at the most recently created instance; onCreate sets it and nothing here clears it.
	 */
	public static PassWordActivity passWordActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_word);
		passWordActivity = this;

		// Registers this screen in the application's activity list.
		MyApplication.getInstance().addActivity(this);

		titleView();
	}

	/**
	 * Public View handler of the form a layout's android:onClick calls; login sends tag "1" and
	 * payment sends "0", while NoFaPiaoActivity's forgot link uses "3".
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.loginPassword:

			Intent intent = new Intent(this, ChangepasswordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tag", "1");
			intent.putExtra("password", bundle);
			startActivity(intent);

			break;
		case R.id.payPassword:
			Intent intent2 = new Intent(this, ChangepasswordActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("tag", "0");
			intent2.putExtra("password", bundle2);
			startActivity(intent2);
			break;

		}
	}

	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);

		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);

		text1.setText("修改密码");
		text2.setVisibility(View.GONE);
	}
}
