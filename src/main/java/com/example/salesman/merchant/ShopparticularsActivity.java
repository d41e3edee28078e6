/*
 * Shows a salesman one merchant store: its name, two red-packet counts and links to related
 * screens. onCreate reads the store id and name from the intent extras and loads agRegionId from
 * the loginSaleman preferences. It then sends two requests, whose replies reach the handler as
 * what 1 (counts) and what 2 (store status). The status reply sets the ids, flags and agentLinkUrl
 * that onClick reads to choose which screen to open. When a screen started with request code 1
 * returns OK or 5, the status is fetched again; 6 closes this screen too.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.agent.homepage.merchantadministrate.MerchantdetailsActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.MyShopActivity;
import com.example.salesman.SignActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员点击店铺跳转的页面
 */
public class ShopparticularsActivity extends MyBaseActivity {
	private TextView tv_shopname;
	private TextView tv_num, tv_num2;
	private String MerchantName;
	// 获取信息服务器需要用
	private String merchantId;
	private int PageIndex = 1;
	private int pagesize = 10;
	/**
	 * All zero until the status reply arrives, so a tap before then acts as for an unsigned store
	 * whose information is incomplete.
	 */
	int feeId, cpId, storeId, sheerFlag, signatureFlag, enterOrDeviceFlag;
	// 跳入下个注册页面需要
	private String agentLinkUrl;
	private int agRegionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopparticulars_main);
		findid();
		// method must run before salemanPerfectStoreInfo, which sends agRegionId.
		method();
		// 获取商户id和商户名
		merchantId = this.getIntent().getExtras().getString("MerchantId");
		MerchantName = this.getIntent().getExtras().getString("MerchantName");
		tv_shopname.setText(MerchantName);
		// 获取商户拓出和收取到的红包
		getRedCountData(merchantId, PageIndex, pagesize, null);
		// 获取商户完善信息接口
		salemanPerfectStoreInfo(merchantId);
	}

	// 拿到布局中的id
	private void findid() {
		tv_shopname = findViewById(R.id.tv_shopname);
		tv_num = findViewById(R.id.tv_num);
		tv_num2 = findViewById(R.id.tv_num2);
	}

	// 取出登录时保存的数据
	private void method() {
		SharedPreferences sp = getSharedPreferences("loginSaleman", Activity.MODE_PRIVATE);
		// 0 when no value was saved at login.
		agRegionId = sp.getInt("agRegionId", 0);
	}

	// 点击事件
	public void onClick(View view) {
		Bundle bundle = null;
		Intent intent = null;
		switch (view.getId()) {
		// 返回
		case R.id.image_back:
			finish();
			break;
		// 店铺
		case R.id.lay_shop:
			Intent i = new Intent(getApplicationContext(), MyShopActivity.class);
			Bundle b = new Bundle();
			// MyShopActivity gets the id in a nested bundle under key shop, as merchantId. The
			// red-packet and details screens get a flat MerchantId extra, so the keys differ per
			// target screen.
			b.putString("merchantId", merchantId);
			i.putExtra("shop", b);
			startActivity(i);
			break;
		// 拓出红包
		case R.id.l_out:
			Bundle bundle2 = new Bundle();
			bundle2.putString("MerchantId", merchantId);
			Intent l_out = new Intent(ShopparticularsActivity.this, IntroducedRedActivity.class);
			l_out.putExtras(bundle2);
			startActivity(l_out);
			break;
		// 收取红包
		case R.id.l_get:
			Bundle bundle3 = new Bundle();
			bundle3.putString("MerchantId", merchantId);
			Intent buyIntent = new Intent(ShopparticularsActivity.this, BuyredpackageActivity.class);
			buyIntent.putExtras(bundle3);
			startActivity(buyIntent);
			break;
		// 商户详细，点击进入到详细信息
		case R.id.l_information:
			bundle = new Bundle();
			bundle.putString("MerchantId", merchantId);
			intent = new Intent(ShopparticularsActivity.this, MerchantdetailsActivity.class);
			intent.putExtras(bundle);
			// Request code 1, so returning OK or 5 from the details screen refreshes the status in
			// onActivityResult.
			startActivityForResult(intent, 1);
			break;
		// 实名
		case R.id.l_sign:
			// 如果完善直接实名，否则需要完善信息之后才可以
			if (sheerFlag == 0) {
				CommonUtils.showToast(getApplicationContext(), "请去完善你的信息");
			} else {
				bundle = new Bundle();
				bundle.putString("merchantId", merchantId);
				intent = new Intent(ShopparticularsActivity.this, SignActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			break;
		// 根据签约状态进入完善信息页面
		case R.id.lay_message:
			// signatureFlag 0 opens AddMerchantThrActivity with the status ids, enterOrDeviceFlag
			// as flag, and agentLinkUrl. 1 with sheerFlag 0 opens AddMerchantFourActivity without
			// those two. 1 with sheerFlag set only shows a toast, and any other value does
			// nothing. Both pages use request code 1.
			if (signatureFlag == 0) {
				intent = new Intent(getApplicationContext(), AddMerchantThrActivity.class);
				Bundle bundl = new Bundle();
				// 服务器需要
				bundl.putInt("feeId", feeId);
				bundl.putInt("storeId", storeId);
				bundl.putInt("cpId", cpId);
				bundl.putInt("flag", enterOrDeviceFlag);
				bundl.putString("agentLinkUrl", agentLinkUrl);
				intent.putExtra("thr", bundl);
				startActivityForResult(intent, 1);
			}
			else if (signatureFlag == 1) {
				if (sheerFlag == 0) {
					intent = new Intent(this, AddMerchantFourActivity.class);
					Bundle bundl = new Bundle();
					// 服务器需要
					bundl.putInt("feeId", feeId);
					bundl.putInt("storeId", storeId);
					bundl.putInt("cpId", cpId);
					intent.putExtra("four", bundl);
					startActivityForResult(intent, 1);
				} else {
					CommonUtils.showToast(getApplicationContext(), "您的信息已完善");
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 判断商户信息
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str, msgStr;
			switch (msg.what) {
			// 接收服务器端返回的红包数量
			case 1:
				str = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(str);
					// Counts are read from data without looking at result. A missing data, count
					// or buyCount throws JSONException, which is only printed, and the counts stay
					// as they were.
					JSONObject jObject = jsonObject.getJSONObject("data");
					int count = jObject.getInt("count");
					int buyCount = jObject.getInt("buyCount");
					tv_num.setText(count + "");
					tv_num2.setText(buyCount + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 代表完善信息接口返回代码
			case 2:
				str = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(str);
					JSONObject jObject = jsonObject.getJSONObject("data");
					// Status fields change only when result is 1; otherwise the earlier values, 0
					// at first, stay.
					int result = jsonObject.getInt("result");
					if (result == 1 && jObject != null) {
						feeId = jObject.getInt("feeId");
						cpId = jObject.getInt("cpId");
						storeId = jObject.getInt("storeId");
						sheerFlag = jObject.getInt("sheerFlag");
						signatureFlag = jObject.getInt("signatureFlag");
						enterOrDeviceFlag = jObject.getInt("enterOrDeviceFlag");
						agentLinkUrl = jObject.getString("agentLinkUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				msgStr = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), msgStr);
				break;
			default:
				break;
			}
		}
	};

	// 查询商户拓出和收取到的红包
	public void getRedCountData(String MerchantId, int PageIndex, int pagesize, PullToRefreshGridView list_merchant) {
		JSONObject json = new JSONObject();
		try {
			// Only the store id is posted, as storeId; the 1 routes the reply to the handler's
			// count case.
			json.put("storeId", MerchantId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SELECTBONUSSCOUNT_DATA, json, handler, 1);
	}

	// 获取商户完善信息接口
	public void salemanPerfectStoreInfo(String MerchantId) {
		JSONObject json = new JSONObject();
		try {
			json.put("storeId", MerchantId);
			json.put("agRegionId", agRegionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The 2 routes the reply to the handler's status case.
		netutils.getInstance().postToServer(HttpUrlConstant.MERCHANTPERFECT, json, handler, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is used by the details, AddMerchantThrActivity and AddMerchantFourActivity
		// screens. RESULT_OK or 5 from any of them fetches the status again, so the flags match
		// the server.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				salemanPerfectStoreInfo(merchantId);
				break;
			}

		}
		if (resultCode == 5) {
			switch (requestCode) {
			case 1:
				salemanPerfectStoreInfo(merchantId);
				break;
			}

		}
		// 6 closes this screen as well and reports OK to its own caller.
		if (resultCode == 6) {
			switch (requestCode) {
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			}

		}
	}
}
