package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.myremainsum.RechargeActivity;
import com.example.salesman.SalesmanActivity;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.BadgeView;
import com.view.CircleImageView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends MyBaseActivity implements View.OnClickListener {
	private BadgeView badge;


	private ImageView dian;

	public static CircleImageView image;

	private TextView tv_name, tv_code, tv_money;

	public static MyActivity myActivity = null;

	private int agentRegionId;

	private String pass;

	private String codes;

	private int authState;

	private double agentsAccount;

	private String phone;

	private String passWord;

	private SharedPreferences sprefences;

	private String img;

	private String AgentsName;

	private Dialog dialog;

	private View view;

	private AVLoadingIndicatorView av;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_main);
		myActivity = this;
		MyApplication.getInstance().addActivity(this);

		// 实例化控件
		findID();

		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		authState = sp.getInt("authState", 0);
		phone = sp.getString("AgentsPhone", "");
		passWord = sp.getString("passWord", "");

		sp = getSharedPreferences("address", MODE_PRIVATE);
		codes = sp.getString("regionCode", "");
		agentRegionId = sp.getInt("regionId", 0);

		tv_code.setText(codes);

		// 获取未读消息数
		getInformationData(agentRegionId);

	}

	private void findID() {
		image = findViewById(R.id.image);
		tv_name = findViewById(R.id.tv_name);
		tv_code = findViewById(R.id.tv_code);
		tv_money = findViewById(R.id.tv_money);
		dian = findViewById(R.id.iv_dian);

		image.setOnClickListener(this);

	}

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:// 头像
			Intent uploadIntent = new Intent(MyActivity.this,
					UploadImageActivity.class);
			startActivity(uploadIntent);
			break;

		case R.id.myremainsum:// 在账户余额上面点击进入我的资金。
		case R.id.money:
			SelectidentityActivity.j = 1;
			Intent accountIntent = new Intent(MyActivity.this,
					AccoundActivity.class);
			startActivity(accountIntent);
			RechargeActivity.recharge = 1;
			break;

		case R.id.information:
			Intent information = new Intent(MyActivity.this,
					InformationActivity.class);
			startActivity(information);
			break;
		case R.id.recommed_agents:
			Intent recommendIntent = new Intent(MyActivity.this, RecommendAgentsActivity.class);
			startActivity(recommendIntent);
			break;
		case R.id.charitable:
			Intent passwordIntent = new Intent(MyActivity.this,
					PassWordActivity.class);
			startActivity(passwordIntent);
			break;

		case R.id.recommed_card:
			if (authState == 1) {
				Toast.makeText(myActivity, "该代理商不能进行该操作", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intentAdd = new Intent(MyActivity.this,
						AddCardMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tag", "1");
				bundle.putInt("flag", 0);
				intentAdd.putExtra("addCard", bundle);
				startActivity(intentAdd);
			}
			break;

		case R.id.collection:// 以业务员身份登录

			SelectidentityActivity.identity = 1;
			SelectidentityActivity.j = 3;

			sprefences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			String cityName = sprefences.getString("city", "");
			String regionName = sprefences.getString("area", "");
			String address = cityName + "" + regionName;

			SharedPreferences sp = getSharedPreferences("saleAddress", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("address", address);
			edit.putInt("size", 1);
			edit.commit();

			setDialog();
			getLoginSalemanData();

			break;

		case R.id.suggest:// 意见建议
			Intent suggest = new Intent(MyActivity.this, AdviseActivity.class);
			Bundle bun = new Bundle();
			bun.putInt("tag", 0);
			suggest.putExtra("tag", bun);
			startActivity(suggest);
			break;
		case R.id.set:// 设置
			Intent set = new Intent(MyActivity.this, SetActivity.class);
			set.putExtra("flag", 0);
			startActivity(set);
			break;

		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}

	}

	protected void onStart() {
		super.onStart();
		SharedPreferences imgPath = getSharedPreferences("upload", MODE_PRIVATE);
		String ImgPath = imgPath.getString("ImgPath", "");
		if (!ImgPath.equals("")) {
			Picasso.with(getApplicationContext()).load(ImgPath)
					.error(R.drawable.z12).transform(new CircleTransform())
					.into(image);
		} else {
			Picasso.with(getApplicationContext()).load(R.drawable.z12)
					.transform(new CircleTransform()).into(image);
		}

		SharedPreferences CheckCode = getSharedPreferences("CheckCode", MODE_PRIVATE);
		int CheckCodes = CheckCode.getInt("CheckCodes", 0);
		if (CheckCodes == 1) {
			SharedPreferences Name = getSharedPreferences("login", MODE_PRIVATE);
			AgentsName = Name.getString("AgentsNickname", "");
			tv_name.setText(AgentsName);
		} else if (CheckCodes == 2) {
			SharedPreferences Name = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			AgentsName = Name.getString("SalamanNickname", "");
			tv_name.setText(AgentsName);
		}

		getAgentsAccountData(agentRegionId);

	}

	public void getAgentsAccountData(int agentRegionId) {
		JSONObject json = new JSONObject();
		try {
			json.put("agentRegionId", agentRegionId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SELECTAGENTSALESACCOUNT_DATA, json,
				handler, 3);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					String response = (String) msg.obj;

					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("result");
					String mesg = jsonObject.getString("message");
					dialog.dismiss();

					if (code == 1) {

						JSONObject data = jsonObject.getJSONObject("data");
						String SalamanName = data.getString("salemanName");
						String SalamanNickname = data.getString("nickName");
						String SalamanImg = data.getString("headImg");
						String SalamanPhone = data.getString("salemanPhone");
						int SalamanId = data.getInt("salemanId");
						String SalamanPwd = data.getString("salemanPwd");
						int whetherAgentSale = data.getInt("whetherAgentSale");
						int AgentsId = data.getInt("agentsId");
						int roleFlag = data.getInt("roleFlag");

						SharedPreferences logins = getSharedPreferences(
								"roleFlag", MODE_PRIVATE);
						SharedPreferences.Editor editorss = logins.edit();
						editorss.putInt("roleFlag", roleFlag);
						editorss.commit();

						SharedPreferences login = getSharedPreferences(
								"loginSaleman", MODE_PRIVATE);
						SharedPreferences.Editor edt = login.edit();
						edt.putString("SalamanName", SalamanName);
						edt.putString("SalamanNickname", SalamanNickname);
						edt.putString("SalamanImg", SalamanImg);
						edt.putString("SalamanPhone", SalamanPhone);
						edt.putInt("SalamanId", SalamanId);
						edt.putString("SalamanPwd", SalamanPwd);
						edt.putInt("AgentsId", AgentsId);
						edt.putInt("Salemanlogincheck", 1);
						edt.putInt("whetherAgentSale", whetherAgentSale);
						edt.commit();

						sprefences = getSharedPreferences("upload", MODE_PRIVATE);
						SharedPreferences.Editor edt1 = sprefences.edit();
						edt1.putString("SalamanImg", SalamanImg);
						edt1.commit();

						Intent intent = new Intent(getApplicationContext(),
								SalesmanActivity.class);
						intent.putExtra("jpush", 0);
						intent.putExtra("myTag", 1);
						startActivity(intent);

						sprefences = getSharedPreferences("myTag", MODE_PRIVATE);
						SharedPreferences.Editor editor11 = sprefences.edit();
						editor11.putInt("myTag", 1);
						editor11.commit();
						getSharedPreferences("CheckCode", MODE_PRIVATE).edit().putInt("Salemanlogincheck", 1).commit();

						MyApplication.getInstance().exit();
					}
					Toast.makeText(getApplicationContext(), mesg,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				String json = (String) msg.obj;

				try {
					JSONObject js = new JSONObject(json);
					int code = js.getInt("result");
					String message = js.getString("message");
					if (code == 1) {
						if (js.getInt("data") > 0) {
							dian.setVisibility(View.VISIBLE);
						} else {
							dian.setVisibility(View.INVISIBLE);
						}
					} else {
						dian.setVisibility(View.INVISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					String response = (String) msg.obj;
					JSONObject jsonObject1 = new JSONObject(response);
					int code = jsonObject1.getInt("result");
					String message = jsonObject1.getString("message");

					if (code == 1) {
						if (jsonObject1.getJSONObject("data") != null) {
							agentsAccount = jsonObject1.getJSONObject("data")
									.getDouble("agentMoney");
							DecimalFormat df = new DecimalFormat("0.00");
							df.setRoundingMode(RoundingMode.FLOOR);
							String v = df.format(agentsAccount);
							tv_money.setText(v + "元");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

	public void getInformationData(int agRegionId) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agRegionId", agRegionId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.MESSAG_DATA, jsonObject, handler, 2);

	}

	private void getLoginSalemanData() {
		SharedPreferences prefences = getSharedPreferences("address", MODE_PRIVATE);
		int agRegionId = prefences.getInt("regionId", 0);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("regionId", agRegionId);
			jsonObject.put("salemanPhone", phone);
			jsonObject.put("salemanPwd", passWord);
			netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGINSALE_DATA, jsonObject,
					handler, 1, dialog);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 加载AVloadingview
	private void setDialog() {

		view = getLayoutInflater().inflate(R.layout.av_loading, null);

		dialog = new Dialog(this, R.style.Theme_Light_Dia);

		av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));

		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = display.getWidth();// 设置宽度充满屏幕
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getInformationData(agentRegionId);
	}

}
