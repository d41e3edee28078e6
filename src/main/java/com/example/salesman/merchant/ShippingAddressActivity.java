/*
 * Lists the shipping addresses the server holds for the phone number in the intent, and lets the
 * user pick one or add a new one. onCreate must find the list view first. It then reads the
 * extras, builds the shared list and adapter, shows the loading dialog and sends the request, and
 * only after that attaches the header and adapter. The handler fills the list and closes the
 * dialog. A pick either continues to SignPromoteAgreeActivity or, when tag is not 0, hands the
 * address back to the caller. Screens started from here report through onActivityResult, which
 * passes their outcome up and closes this screen.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增地址,收货地址
 */
public class ShippingAddressActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private ListView lv;
	private TextView text1, text2;
	/**
	 * Address rows, each a map holding name, tel, address and addressId as strings. The same list
	 * object is handed to addressAdapter, so rows the handler adds appear once
	 * notifyDataSetChanged runs.
	 */
	private List<Map<String, Object>> lists;
	private ShippingAddressAdapter addressAdapter;
	private String phone;
	private Dialog dia;
	/**
	 * Order values read from the launching intent and passed on unchanged to the screens started
	 * from here.
	 */
	private int feeId, storeId, iphoneFlag, periods;
	private double payMoney;
	private Double totalMoney;
	/**
	 * 0 sends a picked or new address on to SignPromoteAgreeActivity; any other value returns the
	 * address to this screen's caller.
	 */
	private int tag;
	private String feeName;
	private int flag, addressId;
	// 跳转到下一个页面需要
	private String agentLinkUrl;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str, msgStr;
			switch (msg.what) {
			// 接收服务器端返回的信息
			case 1:
				str = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(str);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					// Only result 1 adds rows; any other result shows the server's message and
					// leaves the list as it is. Rows are appended to what is already there, so a
					// second reply would add the same addresses again.
					if (result == 1) {
						JSONArray data = jsonObject.getJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								String name = data.getJSONObject(i).getString("name");
								String tel = data.getJSONObject(i).getString("tel");
								String address = data.getJSONObject(i).getString("address");
								// addressId is kept as a string; onItemClick casts it back to
								// String.
								String addressId = data.getJSONObject(i).getString("addressId");
								map.put("name", name);
								map.put("tel", tel);
								map.put("address", address);
								map.put("addressId", addressId);
								lists.add(map);
							}
						}
					} else {
						CommonUtils.showToast(getApplicationContext(), message);
					}
					// The dialog was shown in setDialog before the request, so it is closed here
					// once a reply has been parsed.
					if (dia != null) {
						dia.dismiss();
					}
					addressAdapter.notifyDataSetChanged();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			// 接收服务器端返回的错误信息
			case -1:
				// Errors also close the loading dialog, so the screen is not left covered by it.
				if (dia != null) {
					dia.dismiss();
				}
				msgStr = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), msgStr);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_address);
		// initView must run before initData and setData, which use listView; initData creates the
		// adapter that setData attaches.
		initView();
		titleView();
		initData();
		setData();
		setListener();
	}

	private void setListener() {
		// 点击listview跳转
		listView.setOnItemClickListener(this);
	}

	private void setData() {
		// Inflated with listView as parent only to resolve layout parameters, not attached; the
		// params are then replaced with AbsListView ones because the view becomes a list header.
		View view = LayoutInflater.from(this).inflate(R.layout.shipping_address_head, listView, false);
		AbsListView.LayoutParams la = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(la);
		lv = listView.getRefreshableView();
		// The header is added before setAdapter, an order older platform versions require for
		// ListView headers.
		lv.addHeaderView(view);
		listView.setAdapter(addressAdapter);
	}

	private void initData() {
		// Missing extras fall back to 0, or null for strings; these values are only passed on,
		// never checked here.
		feeId = getIntent().getIntExtra("feeId", 0);
		storeId = getIntent().getIntExtra("storeId", 0);
		payMoney = getIntent().getDoubleExtra("payMoney", 0);
		iphoneFlag = getIntent().getIntExtra("iphoneFlag", 0);
		totalMoney = getIntent().getDoubleExtra("totalMoney", 0);
		periods = getIntent().getIntExtra("periods", 0);
		feeName = getIntent().getStringExtra("feeName");
		feeId = getIntent().getIntExtra("feeId", 0);
		tag = getIntent().getIntExtra("tag", 0);
		flag = getIntent().getIntExtra("flag", 0);
		agentLinkUrl = getIntent().getStringExtra("agentLinkUrl");
		// The list must exist before the adapter is built and before the request whose reply fills
		// it.
		lists = new ArrayList<Map<String, Object>>();
		phone = getIntent().getStringExtra("phone");
		addressAdapter = new ShippingAddressAdapter(lists, this);
		// The dialog is created and shown before the request, so dia is non-null when it is handed
		// to the network call and later dismissed by the handler.
		setDialog();
		selectCorpAddress(phone);
	}

	private void initView() {
		listView = findViewById(R.id.shipping_address_listView);
	}

	private void selectCorpAddress(String phone) {
		Map<String, Object> map = new HashMap<>();
		// The phone number from the intent is the only parameter; the 1 passed below is the
		// message code the handler's first case parses.
		map.put("phone", phone);
		netutils.getInstance().getFromDialog(HttpUrlConstant.selectCorpAddress, map, handler, 1, dia,
				getApplicationContext());
	}

	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER); // 设置居中
		dia.setContentView(view);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The dialog spans the full screen width; its height is left to the layout.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dia.getWindow().setAttributes(p); // 设置生效
		dia.show();
	}

	// 销毁Activity时关闭滚动框
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the dialog here keeps it from outliving the destroyed activity's window.
		if (dia != null) {
			dia.dismiss();
		}
	}

	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("收货地址");
		text2.setVisibility(View.GONE);
	}

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		// 新增地址
		case R.id.new_address_layout:
			// New address: the order values are forwarded, with iphoneFlag, totalMoney and periods
			// fixed at 0, flag at 1 and whetherIphone at 1.
			Intent intent = new Intent(this, NewAddressActivity.class);
			intent.putExtra("feeName", feeName);
			intent.putExtra("feeId", feeId);
			intent.putExtra("whetherIphone", 1);
			intent.putExtra("tag", tag);
			intent.putExtra("storeId", storeId);
			intent.putExtra("payMoney", payMoney);
			intent.putExtra("iphoneFlag", 0);
			intent.putExtra("totalMoney", 0);
			intent.putExtra("periods", 0);
			intent.putExtra("flag", 1);
			intent.putExtra("agentLinkUrl", agentLinkUrl);
			// The request code follows tag: 2 when tag is 0, otherwise 1. onActivityResult treats
			// 1 as a new address to hand back and 2 as a finished flow.
			if (tag == 0) {
				startActivityForResult(intent, 2);
			} else {
				startActivityForResult(intent, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result leaves this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Case 1: the new address from NewAddressActivity, including the agentLinkUrl it
				// returns, goes to this screen's caller with whetherIphone 0, and this screen
				// closes.
				String name = data.getStringExtra("name");
				String tel = data.getStringExtra("tel");
				String address = data.getStringExtra("address");
				String addressId = data.getStringExtra("addressId");
				agentLinkUrl = data.getStringExtra("agentLinkUrl");
				Intent intent = new Intent();
				intent.putExtra("name", name);
				intent.putExtra("tel", tel);
				intent.putExtra("address", address);
				intent.putExtra("feeName", feeName);
				intent.putExtra("feeId", feeId);
				intent.putExtra("addressId", addressId);
				intent.putExtra("whetherIphone", 0);
				intent.putExtra("agentLinkUrl", agentLinkUrl);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 2:
				// Case 2: the later screen completed, so this one closes too and returns OK
				// without data.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		String name, tel, address, addressId;
		// 根据tag决定跳转方式
		if (tag == 0) {
			// Position 1 is the inflated header and is ignored. Addresses start at position 2, so
			// a tap at position 3 maps to lists index 1, the second address.
			if (position != 1) {
				Map<String, Object> map = lists.get(position - 2);
				name = (String) map.get("name");
				tel = (String) map.get("tel");
				address = (String) map.get("address");
				addressId = (String) map.get("addressId");
				// The chosen address goes with the order values to SignPromoteAgreeActivity under
				// request code 2. This screen stays open until that result closes it.
				intent = new Intent(getApplicationContext(), SignPromoteAgreeActivity.class);
				intent.putExtra("feeId", feeId);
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
				intent.putExtra("addressId", addressId);
				intent.putExtra("flag", 1);
				intent.putExtra("agentLinkUrl", agentLinkUrl);
				startActivityForResult(intent, 2);
			}
		} else {
			if (position != 1) {
				Map<String, Object> map = lists.get(position - 2);
				name = (String) map.get("name");
				tel = (String) map.get("tel");
				address = (String) map.get("address");
				addressId = (String) map.get("addressId");
				// For any other tag, the address is returned to the caller with feeId, feeName and
				// agentLinkUrl, and the screen closes.
				intent = new Intent(getApplicationContext(), MerchantMealActivity.class);
				intent.putExtra("feeId", feeId);
				intent.putExtra("name", name);
				intent.putExtra("tel", tel);
				intent.putExtra("address", address);
				intent.putExtra("feeName", feeName);
				intent.putExtra("agentLinkUrl", agentLinkUrl);
				intent.putExtra("addressId", addressId);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
