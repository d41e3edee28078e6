/*
 * Shows one bound card, masked to its last four digits, with its bank image and logo, and unbinds
 * it on confirmation. Pressing the confirm button creates the loading dialog. It then posts the
 * full number with either salemanId or agentId, chosen by flag. The handler dismisses the dialog
 * on every reply and shows the server's message. On result 1 it returns RESULT_OK and closes.
 * onDestroy dismisses any dialog still open.
 */
package com.example.agent.homepage.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡详情: a card of the list (bundle "bank_card": name, number, flag, bankLogo, bankImg) and its
 * unbinding, after which the list reloads (RESULT_OK).
 */
public class BankMainActivity extends MyBaseActivity {

	private TextView text1, text2;
	private String number;
	private int flag;
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_main);
		Bundle bundle = getIntent().getBundleExtra("bank_card");
		number = bundle.getString("number");
		flag = bundle.getInt("flag");
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("银行卡详情");
		text2.setVisibility(View.GONE);
		((TextView) findViewById(R.id.bank_name)).setText(bundle.getString("name"));
		((TextView) findViewById(R.id.bank_number)).setText("**** **** **** " + number.substring(number.length() - 4));
		String bankImg = bundle.getString("bankImg");
		// Images load only when the URL is longer than one character; otherwise the layout's own
		// image stays. A failed load shows the bundled placeholder.
		if (bankImg != null && bankImg.length() > 1) {
			Picasso.with(this).load(bankImg).error(R.mipmap.bankcardbg).into((ImageView) findViewById(R.id.bank_img));
		}
		String bankLogo = bundle.getString("bankLogo");
		if (bankLogo != null && bankLogo.length() > 1) {
			Picasso.with(this).load(bankLogo).error(R.mipmap.banklogo).into((ImageView) findViewById(R.id.bank_logo));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_unbind:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否解除绑定该银行卡");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setDialog2();
					unbind();
				}
			});
			// A null listener lets the cancel button simply close the alert.
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		}
	}

	private void unbind() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("bankNo", number);
			// flag 1 sends the salesman's stored id under salemanId. Any other value sends the
			// agent's id under agentId. Either is 0 when nothing is stored.
			if (flag == 1) {
				jsonObject.put("salemanId", getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0));
			} else {
				jsonObject.put("agentId", getSharedPreferences("login", MODE_PRIVATE).getInt("AgentsId", 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.DELETE_CARD, jsonObject, handler, 1, dia,
				getApplicationContext());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// dia is created before unbind posts, so it is already set when this reply
				// arrives.
				dia.dismiss();
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
					if (jsonObject.getInt("result") == 1) {
						// RESULT_OK is set only on success, so the caller reloads its list only
						// when the card was really unbound.
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				// The null check covers an error that arrives when no dialog was made.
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
		// A dialog still showing is dismissed when the screen closes, so its window does not
		// outlive the activity.
		if (dia != null) {
			dia.dismiss();
		}
	}
}
