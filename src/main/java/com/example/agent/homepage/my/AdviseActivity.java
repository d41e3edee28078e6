/*
 * Checks that the typed suggestion is not blank and posts it with the sender's tag and id. The
 * screen closes when the server's result is 1. The id comes from the salesman login store when tag
 * is 1, otherwise from the agent's. The loading dialog made by setDialog is handed to the post,
 * and the handler dismisses it when the reply arrives with what 1.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见建议: sends a suggestion. Bundle "tag" {tag}: 1 from a salesman, otherwise from the agent.
 */
public class AdviseActivity extends MyBaseActivity {

	private EditText edt_advise;
	private int tag;
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advise);
		// Requires a "tag" bundle extra. It decides both which stored id is read and the tag field
		// sent to the server.
		tag = getIntent().getBundleExtra("tag").getInt("tag");
		edt_advise = findViewById(R.id.edt_advise);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("意见建议");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_advise:
			String content = edt_advise.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty and nothing
			// is sent.
			if (content.length() == 0) {
				CommonUtils.showToast(getApplicationContext(), "请填写您的意见或建议");
				return;
			}
			// getInt falls back to 0 when no id is stored under the key.
			int id = tag == 1 ? getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0)
					: getSharedPreferences("login", MODE_PRIVATE).getInt("AgentsId", 0);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tag", tag);
				jsonObject.put("id", id);
				jsonObject.put("content", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog must exist before the post because postToDialog receives dia.
			setDialog();
			netutils.getInstance().postToDialog(HttpUrlConstant.ADVISE, jsonObject, handler, 1, dia,
					getApplicationContext());
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what -1 carries an error text from netutils, which is shown as it is.
			case -1:
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			case 1:
				dia.dismiss();
				try {
					// The reply is JSON with message and result. message is shown whether or not
					// the call succeeded, and the screen closes only on result 1.
					JSONObject json = new JSONObject((String) msg.obj);
					CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					if (json.getInt("result") == 1) {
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
		// Builds a full-width dialog with a spinning indicator and keeps it in dia so the handler
		// can dismiss it.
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
