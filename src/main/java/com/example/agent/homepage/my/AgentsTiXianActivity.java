/*
 * Collects a withdrawal amount and a card, then hands them with the caller's name, id and phone to
 * NoFaPiaoActivity. The card starts from the extras. It can be replaced by the result of
 * AddCardMainActivity (request code 1), after which showCard redraws it. flag picks which login
 * store supplies the identity and is passed on to the rule page and the card picker.
 */
package com.example.agent.homepage.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 提现: the amount and the card (the account's card, or one picked in AddCardMainActivity with tag
 * "0"); NoFaPiaoActivity then asks for the pay password and sends it, and closes this screen
 * through content. Extras: agentsAccount (balance), bankNo, bankName, flag (1 a salesman).
 */
public class AgentsTiXianActivity extends MyBaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so other screens can reach the open instance. A
	 * newer instance replaces an older one.
	 */
	public static Activity context = null;

	private TextView text1, text2;
	private TextView tixian_card;
	private EditText tixian_money;
	private double agentsAccount;
	private String bankNo;
	private String bankName;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agents_tixian);
		context = this;
		Bundle bundle = getIntent().getExtras();
		agentsAccount = bundle.getDouble("agentsAccount");
		bankNo = bundle.getString("bankNo");
		bankName = bundle.getString("bankName");
		flag = bundle.getInt("flag");
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("提现");
		text2.setText("提现规则");
		tixian_card = findViewById(R.id.tixian_card);
		tixian_money = findViewById(R.id.tixian_money);
		DecimalFormat df = new DecimalFormat("0.00");
		// FLOOR rounds the balance down to cents, so the shown balance never exceeds the real one.
		// For example, 12.349 shows as 12.34.
		df.setRoundingMode(RoundingMode.FLOOR);
		((TextView) findViewById(R.id.tixian_balance)).setText("可提现余额：" + df.format(agentsAccount) + "元");
		showCard();
	}

	private void showCard() {
		// Only numbers longer than 4 characters are shown, as the bank name plus the last four
		// digits. For example, bankNo 6222021234 gives "(1234)". Otherwise the card text is left
		// as it was.
		if (bankNo != null && bankNo.length() > 4) {
			tixian_card.setText(bankName + " (" + bankNo.substring(bankNo.length() - 4) + ")");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.title_name2:// 提现规则
			Intent rule = new Intent(this, TixianWebActivity.class);
			rule.putExtra("flag", flag);
			startActivity(rule);
			break;
		case R.id.tixian_card:// 选择银行卡
			Intent pick = new Intent(this, AddCardMainActivity.class);
			Bundle addCard = new Bundle();
			addCard.putString("tag", "0");
			addCard.putInt("flag", flag);
			pick.putExtra("addCard", addCard);
			startActivityForResult(pick, 1);
			break;
		case R.id.btn_tixian:
			String money = tixian_money.getText().toString().trim();
			// The literal text "null" counts as no card, just as null and empty do.
			if (bankNo == null || bankNo.isEmpty() || bankNo.equals("null")) {
				CommonUtils.showToast(getApplicationContext(), "请选择银行卡");
			} else if (money.isEmpty() || Double.parseDouble(money) <= 0) {
				CommonUtils.showToast(getApplicationContext(), "请输入提现金额");
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("money", money);
				bundle.putString("card", bankNo);
				bundle.putString("bankName", bankName);
				// A salesman sends SalamanId under the key AgentsId. An agent sends the regionId
				// from the "address" store there instead of its AgentsId.
				if (flag == 1) {
					SharedPreferences sp = getSharedPreferences("loginSaleman", MODE_PRIVATE);
					bundle.putString("name", sp.getString("SalamanName", ""));
					bundle.putInt("AgentsId", sp.getInt("SalamanId", 0));
					bundle.putString("Phone", sp.getString("SalamanPhone", ""));
				} else {
					SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
					bundle.putString("name", sp.getString("AgentsName", ""));
					bundle.putInt("AgentsId", getSharedPreferences("address", MODE_PRIVATE).getInt("regionId", 0));
					bundle.putString("Phone", sp.getString("AgentsPhone", ""));
				}
				Intent intent = new Intent(this, NoFaPiaoActivity.class);
				intent.putExtra("tixian", bundle);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked card replaces the current one only on RESULT_OK. A cancelled pick keeps the
		// old card.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			bankNo = data.getStringExtra("bankCard");
			bankName = data.getStringExtra("bankName");
			showCard();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// context is cleared only if it still points here, so destroying an older instance does
		// not drop a newer one.
		if (context == this) {
			context = null;
		}
	}
}
