/*
 * Collects a name, phone and address for a new delivery address, then either continues to the
 * signing screen or returns the values to the caller, depending on the tag extra. onCreate reads
 * the order values passed in, and onClick requires all three fields to be filled. onActivityResult
 * passes a RESULT_OK from the signing screen back up and closes this screen.
 */
package com.example.salesman.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;

/**
 * 新建收货地址
 *
 */
public class NewAddressActivity extends MyBaseActivity{
	private EditText edit_name;
	private EditText edit_tel;
	private EditText edit_address;
	private Button btn_add;
	
	private TextView text1,text2;
	private int feeId;
	private int storeId;
	private double payMoney;
	private int iphoneFlag;
	private double totalMoney;
	private int periods;
	/**
	 * 0 forwards to SignPromoteAgreeActivity; any other value returns the address as this screen's
	 * result.
	 */
	private int tag;      //不同跳转 标识
	private String agentLinkUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		
		titleView();
		initView();
		
		Intent intent =getIntent();
		// Each missing extra defaults to 0, or to null for agentLinkUrl.
		feeId =  intent.getIntExtra("feeId", 0);
		storeId =  intent.getIntExtra("storeId", 0);
		payMoney = intent.getDoubleExtra("payMoney", 0.0);
		iphoneFlag  =  intent.getIntExtra("iphoneFlag", 0);
		totalMoney  =  intent.getDoubleExtra("totalMoney", 0.0);
		periods = intent.getIntExtra("periods", 0);
		tag = intent.getIntExtra("tag", 0);
		agentLinkUrl = intent.getStringExtra("agentLinkUrl");
	}

	private void initView() {
		edit_name = findViewById(R.id.edit_name);
		edit_tel = findViewById(R.id.edit_tel);
		edit_address = findViewById(R.id.edit_address);
		btn_add = findViewById(R.id.btn_add);
	}
	

	/**
	 * 标题栏
	 */
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("新增地址");
		text2.setVisibility(View.GONE);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
			
		case R.id.btn_add:
			String name  = edit_name.getText().toString();
			String address  = edit_address.getText().toString();
			String tel   = edit_tel.getText().toString();
			
			// Only empty fields are rejected; text made only of spaces passes.
			if ((name.length() <= 0) || (address.length() <= 0) || (tel.length() <= 0)) {
				CommonUtils.showToast(getApplicationContext(), "请完善您的地址信息");
			} else {
				if(tag == 0){
					Intent intent = new Intent(getApplicationContext(), SignPromoteAgreeActivity.class);
					intent.putExtra("feeId", feeId);
					// On this path whetherIphone, tag and flag are sent as 1, and iphoneFlag,
					// totalMoney and periods as 0, whatever was received.
					intent.putExtra("whetherIphone", 1);
					intent.putExtra("tag", 1);
					intent.putExtra("storeId", storeId);
					intent.putExtra("payMoney", payMoney);
					intent.putExtra("iphoneFlag", 0);
					intent.putExtra("totalMoney", 0);
					intent.putExtra("periods", 0);
					intent.putExtra("flag", 1);
					intent.putExtra("name", name);
					intent.putExtra("tel", tel);
					intent.putExtra("address", address);
					// addressId is sent as an empty string on both paths.
					intent.putExtra("addressId", "");
					intent.putExtra("agentLinkUrl", agentLinkUrl);
					startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent();
					intent.putExtra("name", name);
					intent.putExtra("tel", tel);
					intent.putExtra("address", address);
					intent.putExtra("agentLinkUrl", agentLinkUrl);
					intent.putExtra("addressId", "");
					NewAddressActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with RESULT_OK closes this screen; a cancel leaves it open for editing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				NewAddressActivity.this.setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
}
