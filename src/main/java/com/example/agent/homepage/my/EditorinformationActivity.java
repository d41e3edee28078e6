/*
 * Shows the stored nickname and phone of the salesman (flag 1) or of the agent, and saves a new
 * nickname. The avatar path is read from the "upload" store in onStart. Only the agent can open
 * UploadImageActivity from here. Saving posts flag, id and nickname. On result 1 the handler
 * writes the nickname back to the matching login store, then closes.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息: the avatar, the nickname (editable) and the phone. int extra flag: 1 the salesman's
 * profile, otherwise the agent's.
 */
public class EditorinformationActivity extends MyBaseActivity {

	private ImageView edit_head;
	private EditText edit_nickname;
	private int flag;
	private String nickName;
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editorinformation);
		// A missing extra gives 0, which is handled as the agent.
		flag = getIntent().getIntExtra("flag", 0);
		edit_head = findViewById(R.id.edit_head);
		edit_nickname = findViewById(R.id.edit_nickname);
		TextView edit_phone = findViewById(R.id.edit_phone);
		if (flag == 1) {
			SharedPreferences sp = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			edit_nickname.setText(sp.getString("SalamanNickname", ""));
			edit_phone.setText(sp.getString("SalamanPhone", ""));
		} else {
			SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
			edit_nickname.setText(sp.getString("AgentsNickname", ""));
			edit_phone.setText(sp.getString("AgentsPhone", ""));
		}
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("个人信息");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart rather than onCreate, so an avatar changed in UploadImageActivity shows
		// on return. A salesman's path is read from SalamanImg, an agent's from ImgPath.
		String ImgPath = getSharedPreferences("upload", MODE_PRIVATE).getString(flag == 1 ? "SalamanImg" : "ImgPath", "");
		// When no path is stored, nothing is loaded and the layout's own image stays.
		if (!ImgPath.equals("")) {
			Picasso.with(getApplicationContext()).load(ImgPath).error(R.drawable.z12)
					.transform(new CircleTransform()).into(edit_head);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.edit_head:
			// 代理商头像
			if (flag != 1) {
				startActivity(new Intent(this, UploadImageActivity.class));
			}
			break;
		case R.id.btn_save:
			// Kept in a field so the handler stores the same text that was sent, once the server
			// accepts it.
			nickName = edit_nickname.getText().toString().trim();
			if (nickName.length() == 0) {
				CommonUtils.showToast(getApplicationContext(), "请输入昵称");
				return;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("flag", flag);
				jsonObject.put("id", flag == 1 ? getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0)
						: getSharedPreferences("login", MODE_PRIVATE).getInt("AgentsId", 0));
				jsonObject.put("nickName", nickName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setDialog();
			netutils.getInstance().postToDialog(HttpUrlConstant.UPDATEINFO_DATA, jsonObject, handler, 1, dia,
					getApplicationContext());
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			case 1:
				dia.dismiss();
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					if (json.getInt("result") == 1) {
						// The nickname goes back to the store it was read from in onCreate, so the
						// next opening shows the saved name.
						if (flag == 1) {
							getSharedPreferences("loginSaleman", MODE_PRIVATE).edit().putString("SalamanNickname", nickName).commit();
						} else {
							getSharedPreferences("login", MODE_PRIVATE).edit().putString("AgentsNickname", nickName).commit();
						}
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	// 加载AVloadingview
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}
}
