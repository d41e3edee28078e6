/*
 * Shows the balance of either a salesman (intent extra flag 1) or an agent, and routes to the
 * bill, recharge, transaction record and withdrawal screens. onStart posts JSON requests through
 * netutils with the shared handler, and each reply's what code picks a branch: 1 is the agent
 * balance, 2 the agent bank card, 3 the salesman balance and pay password, -1 an error text. These
 * replies fill agentsAccount, bankNo, bankName and salemanPayPwd. A withdrawal tap later reads
 * those fields, so it acts on whatever replies have arrived so far.
 */
package com.example.agent.homepage.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.ScheduleActivity;
import com.example.myremainsum.RechargeActivity;
import com.example.myremainsum.RecordActivity;
import com.example.salesman.SalePayPasswordActivity;
import com.example.salesman.SaleTixianActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AccoundActivity extends MyBaseActivity {

	private TextView text1, text2;
	private TextView tv_money;
	private LinearLayout lay_chongzhi;
	private int salemanId;
	private String bankNo;
	private String bankName;
	private double agentsAccount = 0;
	private int regionId;
	private int flag;
	private int authState;
	private String payPwd;
	private String salemanPayPwd;

	/**
	 * The handler runs on the thread whose Looper created it, which is the main thread here, so it
	 * may touch views. msg.obj is the server response text, or on -1 a message to show.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				String response;
				JSONObject jsonObject1;
				try {
					response = (String) msg.obj;
					jsonObject1 = new JSONObject(response);
					// A missing "result" or "data" key throws JSONException, which is only
					// printed, so the previously shown balance stays.
					int code = jsonObject1.getInt("result");
					String message = jsonObject1.getString("message");

					switch (code) {
					case 1:
						if (jsonObject1.getJSONObject("data") != null) {
							agentsAccount = jsonObject1.getJSONObject("data")
									.getDouble("agentMoney");
							DecimalFormat df = new DecimalFormat("0.00");//格式化小数  
					        // FLOOR truncates instead of rounding, so 12.349 shows as "12.34" and
					        // the shown sum never exceeds the stored one.
					        df.setRoundingMode(RoundingMode.FLOOR);
					        String v=df.format(agentsAccount);
							tv_money.setText(v + "元");
						}
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				String response2 = (String) msg.obj;
				try {
					JSONObject jsonObject2 = new JSONObject(response2);
					int code = jsonObject2.getInt("result");
					switch (code) {
					case 1:
						if (jsonObject2.getJSONObject("data") != null) {
							// Both values are kept for the withdrawal screen. Until this reply
							// arrives they stay null, and null is what goes into that screen's
							// bundle.
							bankNo = jsonObject2.getJSONObject("data")
									.getString("bankNo");
							bankName = jsonObject2.getJSONObject("data")
									.getString("bankName");
						}
						break;

					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3://业务员
				String s3 = (String) msg.obj;
				try {
					JSONObject js = new JSONObject(s3);
					int result = js.getInt("result");
					if (result == 1) {
						JSONObject data = js.getJSONObject("data");
						if (data != null) {
							// Unlike case 1, the salesman balance is shown with Double's own
							// toString, so 100.5 shows as "100.5元".
							agentsAccount = data.getDouble("salemanMoney");
							tv_money.setText(agentsAccount + "元");
							// optString gives "" when the key is absent, and the withdrawal branch
							// treats "" and the text "null" as no password set.
							salemanPayPwd=data.optString("salemanPayPwd");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case -1:
				String msgStr = (String) msg.obj;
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_main);

		titleView();
		// flag 1 selects the salesman path everywhere below; any other value, including the
		// default 0, selects the agent path.
		flag = getIntent().getIntExtra("flag", 0);
	    // This defaults to 0 if nothing was stored, and that 0 is then sent as agentRegionId.
	    regionId=getSharedPreferences("address", MODE_PRIVATE).getInt("regionId",0);
		authState=getSharedPreferences("login", MODE_PRIVATE).getInt("authState",0);
		tv_money = findViewById(R.id.tv_money);
		lay_chongzhi = findViewById(R.id.lay_chongzhi);
		// A stored value of 1 under "tag" hides the recharge entry.
		int tag= getSharedPreferences("on", MODE_PRIVATE).getInt("tag", 0);
		if(tag==1){
			lay_chongzhi.setVisibility(View.GONE);
		}

	}

	public void onClick(View v) {
		Intent intentButton;
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.title_name2:// 我的账单
			intentButton = new Intent(this, ScheduleActivity.class);
			intentButton.putExtra("flag", flag);
			startActivity(intentButton);
			break;
		case R.id.imageView1:// 充值
			intentButton = new Intent(this, RechargeActivity.class);
			startActivity(intentButton);
			break;
		case R.id.imageView2:// 交易记录

			if (flag == 1) {
				intentButton = new Intent(this, SaleTixianActivity.class);
				intentButton.putExtra("flag", flag);
				startActivity(intentButton);
			} else {
				intentButton = new Intent(this, RecordActivity.class);
				startActivity(intentButton);
			}
			break;
		case R.id.imageView3:// 提现
			// authState is read once in onCreate, and a value of 1 blocks withdrawal before any
			// balance check.
			if(authState==1){
				Toast.makeText(getApplicationContext(),
					    "该代理商不能进行提现", Toast.LENGTH_SHORT).show();
			return ;
			}
			if (flag == 1) {
				// The salesman password comes from the last type-3 reply, so it is still null if
				// that reply has not arrived.
				payPwd=salemanPayPwd;
				// The thresholds differ: salesmen need at least 100 and agents at least 1000. The
				// balance compared is the last value a reply stored, initially 0.
				if (agentsAccount >= 100) {
					if (!(payPwd.isEmpty() || payPwd.equals("null")||payPwd.equals(""))) {
						intentButton = new Intent(this,
								AgentsTiXianActivity.class);
						Bundle bundle = new Bundle();
						bundle.putDouble("agentsAccount", agentsAccount);
						bundle.putString("bankNo", bankNo);
						bundle.putString("bankName", bankName);
						bundle.putInt("flag", flag);
						intentButton.putExtras(bundle);
						startActivity(intentButton);
					} else {
						payDialog();
					}
				} else {
					Toast.makeText(getApplicationContext(), "余额不足100,将不能提现",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// The agent's pay password comes from the login preferences, with "" as the
				// default.
				payPwd = getSharedPreferences("login", Context.MODE_PRIVATE)
						.getString("payPwd", "");

				if (agentsAccount >= 1000) {
					if (!(payPwd.isEmpty() || payPwd.equals("null")||payPwd.equals(""))) {
						intentButton = new Intent(this,
								AgentsTiXianActivity.class);
						Bundle bundle = new Bundle();
						bundle.putDouble("agentsAccount", agentsAccount);
						bundle.putString("bankNo", bankNo);
						bundle.putString("bankName", bankName);
						bundle.putInt("flag", flag);
						intentButton.putExtras(bundle);
						startActivity(intentButton);
					} else {
						payDialog();
					}
				} else {
					Toast.makeText(getApplicationContext(), "余额不足1000,将不能提现",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This runs each time the screen becomes visible, so returning from recharge or withdrawal
	 * fetches the balance again. The agent path fires two independent requests whose replies may
	 * arrive in either order.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (flag == 1) {
			getSaleAccountData();
		} else {
			getAgentsAccountData(regionId);
			getAgentBankNum(regionId);
		}
	}

	// 查询业务员余额
	public void getSaleAccountData() {
		// The id is read under the key "SalamanId" and is 0 if absent.
		salemanId = getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt(
				"SalamanId", 0);
		JSONObject json = new JSONObject();
		try {
			json.put("salemanId", salemanId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The reply is handled in handler case 3.
		netutils.getInstance().postToServer(HttpUrlConstant.SLESCTSALEMONEY,
				json, handler, 3);

	}

	public void getAgentsAccountData(int agentRegionId) {
		JSONObject json = new JSONObject();
		try {
			json.put("agentRegionId", agentRegionId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The reply is handled in handler case 1.
		netutils.getInstance().postToServer(
				HttpUrlConstant.SELECTAGENTSALESACCOUNT_DATA, json, handler, 1);

	}

	public void getAgentBankNum(int agentRegionId) {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("agentRegionId", agentRegionId);
			// The reply is handled in handler case 2. Unlike the two requests above, the post sits
			// inside the try, so a failed put also skips the request.
			netutils.getInstance().postToServer(HttpUrlConstant.AGENTTIXIAN,
					jsonObject, handler, 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prompts the user to set a missing pay password. Confirming opens the salesman or the agent
	 * password screen, depending on flag.
	 */
	private void payDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				AccoundActivity.this);

		builder.setMessage("您的支付密码暂为空，请进行设置！");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						if (flag == 1) {
							Intent intent = new Intent(getApplicationContext(),
									SalePayPasswordActivity.class);
							// SalePayPasswordActivity receives the string "set" under "flag", not
							// the int used elsewhere.
							intent.putExtra("flag", "set");
							startActivity(intent);
						} else {
							Intent intent = new Intent(getApplicationContext(),
									ChangepasswordActivity.class);
							Bundle bundle = new Bundle();
							// The agent screen receives tag "2" wrapped in a bundle under the
							// extra "password".
							bundle.putString("tag", "2");
							intent.putExtra("password", bundle);
							startActivity(intent);
						}

					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();

					}
				});
		// The dialog is cancelable, so the back key or a tap outside it also closes it.
		builder.setCancelable(true);
		builder.create().show();
	}

	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);// 标题
		text1 = title_layout.findViewById(R.id.title_name);
		// title_name2 doubles as the bill entry handled in onClick.
		text2 = title_layout.findViewById(R.id.title_name2);
		text2.setText("我的账单");
		text1.setText("账户");
	}
}
