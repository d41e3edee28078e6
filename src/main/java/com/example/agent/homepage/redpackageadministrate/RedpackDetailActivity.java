/*
 * Shows the detail screen for one red packet and lets the agent act on it. onCreate reads the
 * packet id, state and display values from the intent extras, shows a loading dialog and requests
 * the detail. The response reaches the handler as message 2, which fills the views, the rule list
 * and the shop strip, then calls status() to pick the badge and wire the buttons for the resulting
 * state. Review actions either post through getShenHeData and come back as message 1, or open
 * another screen with request code 6; a success on either path sets RESULT_OK and finishes.
 * Tapping the address opens a map app for driving directions.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.redpackage.OffShelfActivity;
import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.util.CommonUtils;
import com.example.util.FbLocation;
import com.example.util.HorizontalListView;
import com.example.util.HttpUrlConstant;
import com.example.util.ObservableScrollView;
import com.example.util.ScrollViewListener;
import com.squareup.picasso.Picasso;
import com.view.MyListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedpackDetailActivity extends MyBaseActivity implements OnClickListener,ScrollViewListener{
	private ImageLoader mImageLoader;
	LinearLayout lay_Shelf;
	LinearLayout lay_Check_agent;
	private Dialog dialog;
	private View view;
	private AVLoadingIndicatorView av;
	ImageView iv_call;
	ImageView ima_type;
	/**
	 * Receives network results on the main thread, keyed by msg.what: 1 is the reply to a review
	 * post from getShenHeData, 2 is the detail reply from getBoundDetailData, and -1 carries an
	 * error string in obj that is shown as a toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					String s = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(s);
					int code = jsonObject.getInt("result");
					String msgg = jsonObject.getString("message");
					// The review dialog is dismissed before the result is checked, so it closes on
					// success and on failure alike.
					if (dialog != null) {
						dialog.dismiss();
					}
					// A result of 1 means the review was accepted. RESULT_OK goes back to the
					// caller and the screen closes; the server message is toasted in either case.
					if (code == 1) {
						Intent intent = new Intent(getApplicationContext(),
								RedpackageglActivity.class);
						setResult(RESULT_OK, intent);
						finish();
					}
					Toast.makeText(getApplicationContext(), msgg,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			case 2:
				try {
					String s1 = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(s1);
					if (jsonObject != null) {
						int code = jsonObject.getInt("result");
						String msg1 = jsonObject.getString("message");
						if (code == 1) {
							JSONObject data = jsonObject
									.getJSONObject("data");
							String ImgURL = data.getString("pic");
							// The picture URL is also added to images, which is the list the
							// full-screen viewer opens when iv_pic is tapped. Before this reply
							// arrives that list is still empty.
							if (ImgURL != null) {
								Picasso.with(getApplicationContext())
										.load(ImgURL)
										.error(R.drawable.z12)
										.into(iv_pic);
								images.add(ImgURL);
							} else {
								Picasso.with(getApplicationContext())
										.load(R.drawable.z12)
										.into(iv_pic);
							}
							iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
							reason = data.getString("outReasion");//下架原因
							int BonusState = data.getInt("status");
							// If the screen was opened with state 10, that value is kept;
							// otherwise the server status replaces the state from the intent.
							// status() then shows the badge and buttons for the final value.
							if (state == 10) {
								state = 10;
							} else {
								state = BonusState;
							}
							status(state);
							if (state == 2) {
								btn_refused.setText("强制下架");
							} else if (state == 3||state==4) {
								btn_refused.setText("原因:" + reason);
							} 
							Double Account= data.getDouble("money");
							DecimalFormat df = new DecimalFormat("0.00");
							// FLOOR truncates the face value instead of rounding it, so 12.349 is
							// shown as 12.34. The avail and commission values further down use a
							// second formatter with the default half-even rounding, so 3.456
							// becomes 3.46.
							df.setRoundingMode(RoundingMode.FLOOR);
							agSaleId = data.getString("agSaleId");
							storeId = data.getString("storeId");
							Double YESconditionmoney=data.getDouble("conditionMoney");
							String MerchantName = data.getString("storeName");
							merchantPhone = data.getString("cpAccount");
							address = data.getString("details");
							street=data.getString("street");
							String province=data.getString("province");
							 city=data.getString("city");
							String area=data.getString("region");
							String Redenvelope = data.getString("remark");
							String StartTime = data.getString("startDate");
							String EndTime = data.getString("endDate");
							mMapLat = data.getString("mapLat");
							mMapLng = data.getString("mapLng");
							int type=data.getInt("type");
							mapY = data.getString("mapLng");
							mapX = data.getString("mapLat");
							String BonusRule = data.getString("rule");
							// The rule field is a string that holds a JSON array. Each element
							// becomes one row keyed BonusRuleName; for example, a two-element
							// array adds two rows to listitems, the list that setRuleadapter
							// handed to the rule adapter.
							JSONArray js = new JSONArray(BonusRule);
							String name=data.getString("name");
							if (BonusRule != null) {
								for (int i = 0; i < js.length(); i++) {
									Map<String, Object> map1 = new HashMap<String, Object>();
									String BonusRuleName=js.getString(i);
									map1.put("BonusRuleName", BonusRuleName);
									listitems.add(map1); 
								}
							}
							// Only types 2 and 3 set the note text. For type 2, a conditionMoney
							// of 0 means the coupon has no condition; otherwise the threshold is
							// joined as a Double, so 50 is shown as 50.0.
							if(type==2){
								if(YESconditionmoney==0){
									tv_merchanttiaojian.setText("(注：该红包是无条件现金券)");
								}else{
									tv_merchanttiaojian.setText("(注：该红包是有条件现金券，满"+YESconditionmoney+"元可以使用)");	
								}
							}else if(type==3){
								tv_merchanttiaojian.setText("(注：该红包是实物券，消费时请出示红包二维码)");	
							}
							
							tv_merchantname.setText(MerchantName);
							String moneys=df.format(Account);
							Double avail =data.getDouble("avail");//抵用金额
							Double commission =data.getDouble("commission");//引流金额
							DecimalFormat format=new DecimalFormat("0.00");
							String format1=format.format(avail);
							String format2=format.format(commission);	
							tv_rabName.setText(name);
							tv_money.setText("红包面额：￥"+moneys);
							tv_money2.setText("抵用金额：￥"+format1);
							tv_money3.setText("引流金额：￥"+format2);
							// The full address is joined with no separators, in the order
							// province, city, region, street, details. This field is what baiduMap
							// later receives as the destination name.
							Address = province+city+area+street+address;
							tv_address.setText(Address);
							tv_describe.setText(Redenvelope);
							tv_date.setText(StartTime + "至" + EndTime);
							// The adapter is attached only after listitems has been filled above,
							// so the rule list shows the rows from this reply.
							ruleView.setAdapter(adapter);
							JSONArray MerchantDetailed = data
									.getJSONArray("fcsList");
							if (MerchantDetailed.length() > 0) {
								for (int i = 0; i < MerchantDetailed
										.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									// Backslashes in the shop picture path become forward slashes,
									// so a path like a\b.jpg turns into a/b.jpg before it is
									// loaded.
									String ImgPath = MerchantDetailed
											.getJSONObject(i).getString(
													"storeSmallPic")
											.replace('\\','/');
									String MerchantName1 = MerchantDetailed
											.getJSONObject(i).getString(
													"storeName");
									map.put("ImgPath",ImgPath);
									map.put("MerchantName1",MerchantName1);
									listitems1.add(map);
								}
								// The shop adapter is built only here, once listitems1 has all its
								// rows. When fcsList is empty, the horizontal strip is hidden
								// instead.
								setShopAdapter();
								hori_list.setAdapter(shopAdapter);
							} else {
								hori_list.setVisibility(View.GONE);
							}
							dialog.dismiss();
						} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							// A non-1 result opens a dialog that cannot be cancelled. Its only
							// button closes this screen.
							fisDialog(msg1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "前方拥挤，请稍后再试.", Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String msgStr = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), msgStr);
				break;
			default:
				break;
			}
		}
	};
	private int bonusId;
	private String ImgURL;
	private String BounsName;
	private Double Account;
	private int putNum;
	private int ReceiveNum;
	private int UsingNum;
	private Button btn_refused;
	private Button btn_yes_agent;
	private Button btn_no_agent;
	private String merchantPhone;
	private String address;
	private String street;
	private String city;
	private ImageView iv_pic;
	/**
	 * Starts as the state extra from the intent and is then replaced by the server status in
	 * message 2, except when it is 10. The listeners in status() read this field when they are
	 * clicked.
	 */
	private int state;
	private TextView tv_merchantname;
	/**
	 * Rows for the rule list, created in setRuleadapter. listitems1 holds one row per shop from
	 * fcsList for the horizontal strip.
	 */
	List<Map<String, Object>> listitems;
	List<Map<String, Object>> listitems1;
	MyListView ruleView;
	RuleDetailAdapter adapter;
	HorizontalListView hori_list;
	ShopRedAdapter shopAdapter;
	private TextView tv_address;
	private TextView tv_describe;
	private TextView tv_date;
	private TextView tv_money;
	private Bundle bundle;
	private String Address;
	private String reason;
	private String agSaleId;
	private String storeId;
	private int AgentsId;
	private String mMapLat;
	private String mMapLng;
	private TextView tv_merchanttiaojian;//有条件和无条件
	/**
	 * Set to the current instance in onCreate. It is passed as the Context for the detail request
	 * and for the location lookup.
	 */
	public static RedpackDetailActivity context;
	private String mapX;//坐标
	private String mapY;//坐标
	private String tag;
	private TextView tv_rabName;
	private TextView tv_money2;
	private TextView tv_money3;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redpackdetail1);
		images = new ArrayList<String>();
		SharedPreferences sprefences = getSharedPreferences("login",
				Context.MODE_PRIVATE);
		context = this;
		// Falls back to 0 when no AgentsId is stored in the login preferences.
		AgentsId = sprefences.getInt("AgentsId", 0);
		// The extras bundle is required, and so is the tag string: both are dereferenced with no
		// fallback. The field bundle is also read later by status() for the num extra in state 10.
		bundle = this.getIntent().getExtras();
		state = bundle.getInt("state");
		bonusId = bundle.getInt("BonusId");
		ImgURL = bundle.getString("ImgURL");
		BounsName = bundle.getString("BounsName");
		Account=bundle.getDouble("Account");
		putNum = bundle.getInt("putNum");
		ReceiveNum = bundle.getInt("ReceiveNum");
		UsingNum = bundle.getInt("UsingNum");
		tag=bundle.getString("tag");
		findUI();
		// With tag "info" the off-shelf area is hidden from the start. The same tag makes back
		// navigation and the error dialog return RESULT_OK.
		if(tag.equals("info")){
			lay_Shelf.setVisibility(View.GONE);
		}
		titleView();
		// listitems1 must exist before the detail reply arrives, because message 2 appends shop
		// rows to it.
		listitems1 = new ArrayList<Map<String, Object>>();
		scrollView.smoothScrollTo(0, 0);
		scrollView.setScrollViewListener(this);
		setaction();
		setRuleadapter();
		// setDialog has to run before getBoundDetailData: it creates and shows the dialog that the
		// request receives and that the handler later dismisses.
		setDialog();
		getBoundDetailData(bonusId);
		ruleView.setFocusable(false);
		
		iv_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a confirm dialog that shows merchantPhone. Confirming opens the dialer
				// with the number filled in rather than placing the call. Until the detail reply
				// arrives, merchantPhone is still null.
				final LinearLayout layout1 = (LinearLayout) LayoutInflater
						.from(RedpackDetailActivity.this).inflate(
								R.layout.call_hddialog, null);
				final Dialog dialog = new AlertDialog.Builder(
						RedpackDetailActivity.this).create();
				dialog.show();
				dialog.getWindow().setContentView(layout1);
				TextView cancel = layout1.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				TextView tv_phone = layout1
						.findViewById(R.id.tv_phone);
				tv_phone.setText(merchantPhone);
				TextView sure = layout1.findViewById(R.id.sure);
				sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + merchantPhone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						dialog.dismiss();
					}
				});
			}
		});
		iv_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				statPhotoViewActivity(0, images);
			}
		});
	}
	/**
	 * Chooses the badge image and button behaviour for a packet state. State 0 is pending review.
	 * State 1 offers approve and reject. State 2 offers a forced off-shelf. States 3 and 4 show a
	 * reason. State 7 offers to accept or refuse an off-shelf request. State 10 shows a usage
	 * count. States 5 and 6 hide both button areas.
	 */
	private void status(int state) {
		if(state==0){
			btn_refused.setText("红包正在审核中...");
			lay_Check_agent.setVisibility(View.GONE);
			ima_type.setImageResource(R.drawable.o3);
		}else if(state==1){
			lay_Shelf.setVisibility(View.GONE);
			ima_type.setImageResource(R.drawable.o5);
			// Reject opens RefusedReasonActivity with request code 6. When that screen returns
			// RESULT_OK, onActivityResult passes RESULT_OK on and closes this screen too.
			btn_no_agent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(RedpackDetailActivity.this,
							RefusedReasonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("state", state);
					bundle.putString("BonusId", String.valueOf(bonusId));
					bundle.putInt("AgentsId", AgentsId);
					bundle.putString("agSaleId", String.valueOf(agSaleId));
					bundle.putString("storeId", storeId);
 					intent.putExtras(bundle);
					startActivityForResult(intent,6);
				}
			});
			btn_yes_agent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A fresh loading dialog is shown before each post, because the one from the
					// detail load was dismissed by the handler.
					setDialog();
					 // Posts status 2 with no previous status, so no statused key is sent.
					 getShenHeData(bonusId,2,AgentsId,0);
				}
			});
		}else if(state==3){
			ima_type.setImageResource(R.mipmap.xiajia1);
			lay_Check_agent.setVisibility(View.GONE);
		}else if(state==4){
			ima_type.setImageResource(R.mipmap.weitongg);
			lay_Check_agent.setVisibility(View.GONE);
		}else if(state==2){
			lay_Check_agent.setVisibility(View.GONE);
			ima_type.setImageResource(R.mipmap.o4);
			btn_refused.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(RedpackDetailActivity.this,
							OffShelfActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("state", state);
					bundle.putInt("BonusId", bonusId);
					bundle.putString("ImgURL", ImgURL);
					bundle.putString("BounsName", BounsName);
					bundle.putDouble("Account", Account);
					bundle.putInt("putNum", putNum);
					bundle.putInt("ReceiveNum", ReceiveNum);
					bundle.putInt("UsingNum", UsingNum);
					bundle.putInt("AgentsId", AgentsId);
					bundle.putString("SalamanId", agSaleId);
					bundle.putString("MerchantId", storeId);
					intent.putExtras(bundle);
					startActivityForResult(intent,6);
				}
			});	
		}else if(state==7){
			lay_Shelf.setVisibility(View.GONE);
			ima_type.setImageResource(R.mipmap.xiajiaing);
			btn_no_agent.setText("拒绝下架");
			btn_yes_agent.setText("同意下架");
			btn_yes_agent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setDialog();
					 // Accepting the off-shelf request posts status 3.
					 getShenHeData(bonusId,3,AgentsId,0);
				}
			});
			btn_no_agent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setDialog();
					 // Refusing the request posts status 2 and also sends statused 7, the state
					 // the packet is leaving.
					 getShenHeData(bonusId,2,AgentsId,7);
				}
			});
		}else if(state==10){
			lay_Check_agent.setVisibility(View.GONE);
			// The usage count comes from the launch extras and is 0 when num is absent.
			int num=bundle.getInt("num");
			btn_refused.setText("该红包已被使用了"+num+"个");
		}else if(state==5){
			lay_Check_agent.setVisibility(View.GONE);
			lay_Shelf.setVisibility(View.GONE);
		}else if(state==6){
			lay_Check_agent.setVisibility(View.GONE);
			lay_Shelf.setVisibility(View.GONE);
		}
	}
	void findUI() {
		ima_type = this.findViewById(R.id.ima_type);
		iv_call = this.findViewById(R.id.iv_call);
		iv_pic= this.findViewById(R.id.iv_pic);
		lay_Shelf = this.findViewById(R.id.lay_Shelf);
		lay_Check_agent= this.findViewById(R.id.lay_Check_agent);
		ruleView = this.findViewById(R.id.ruleView); 
		hori_list=this.findViewById(R.id.hori_list); 
		tv_money= this.findViewById(R.id.tv_money);
		tv_merchantname= this.findViewById(R.id.tv_merchantname);
		tv_address= this.findViewById(R.id.tv_address);
		tv_describe= this.findViewById(R.id.tv_describe);
		tv_date= this.findViewById(R.id.tv_date);
		btn_refused= this.findViewById(R.id.btn_refused);
		btn_no_agent= this.findViewById(R.id.btn_no_agent);
		btn_yes_agent= this.findViewById(R.id.btn_yes_agent);
		scrollView=this.findViewById(R.id.scrollView1);
		tv_merchanttiaojian=this.findViewById(R.id.tv_merchanttiaojian);
		tv_rabName=this.findViewById(R.id.tv_rabName);
		tv_money2=this.findViewById(R.id.tv_money2);
		tv_money3=this.findViewById(R.id.tv_money3);
	}
	void setRuleadapter(){
		listitems = new ArrayList<Map<String, Object>>();
		adapter = new RuleDetailAdapter(RedpackDetailActivity.this,	listitems,1);
	}
	void setShopAdapter() {
		shopAdapter = new ShopRedAdapter(RedpackDetailActivity.this,listitems1,bonusId);
	}
	void setaction(){
		tv_address.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
			CommonUtils.permissionLocation(this);
			// CommonUtils.permissionLocation is called first, then the fine location permission is
			// checked right away. If it is not granted, only a toast is shown and the map is not
			// opened.
			boolean fi=HiPermission.checkPermission(getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION);
			if(!fi){
				Toast.makeText(getApplicationContext(), "定位权限已关闭，请去手机设置中的权限管理中开启", Toast.LENGTH_SHORT).show();
				return;
			}
			baiduMap(Address);  
			break;
		case R.id.image_back:
			// Matches the back handling in onKeyDown: with tag "info" the caller receives
			// RESULT_OK before this screen closes.
			if(tag.equals("info")){
				setResult(RESULT_OK);
			}
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(tag.equals("info")){
				setResult(RESULT_OK);
			}
			finish();
			result=true;
			break;
		default:
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
    @SuppressLint("DefaultLocale")
	public String getBaiduMapUri(String originLat, String originLon, String originName, String desLat, String desLon, String destination, String region, String src) {
        String url = "intent://map/direction?origin=latlng:%1$s,%2$s|name:%3$s&destination=latlng:%4$s,%5$s|name:%6$s&mode=driving&region=%7$s&src=%8$s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        return String.format(url, originLat, originLon, originName, desLat, desLon, destination, region, src);
    }

	public void baiduMap(String Address) {
	// These stay 0.0 when no location fix is available, so the origin is then sent as 0.0,0.0.
	double locaLat = 0.0;
	double locaLin = 0.0;
	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	FbLocation fbLocation = new FbLocation(getApplicationContext(), locationManager);
	Location location = fbLocation.getLocation(context, locationManager);
	if (isAvilible(getApplicationContext(), "com.baidu.BaiduMap")) {
		if(location!=null){
			locaLat = location.getLatitude();
			locaLin = location.getLongitude();
		}
			try {
               // The destination coordinates and the city come from the detail reply. Before that
               // reply has arrived they are still null.
               String uri = getBaiduMapUri(String.valueOf(locaLat), String.valueOf(locaLin),"我的位置", mMapLat, mMapLng, Address, city, "");
               Intent intent2 = Intent.parseUri(uri, 0);
               startActivity(intent2);
           } catch (URISyntaxException e) {
               Log.e("intent", e.getMessage());
           }
		} else {
			//此地图有跳到应用商店，用户选择下载或者取消
			try {
	            // When the map app is not installed, this opens its store page. If no app can
	            // handle the market link, startActivity throws, and the catch shows a toast.
	            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
	            Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(intent1);
	        } catch (Exception e) {
	           CommonUtils.showToast(getApplicationContext(), "未检测到百度地图");
	        }
	   }
	}
	
	/**
	 * Reads the installed package list and checks it for an exact package name match. A null or
	 * empty list gives false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(packageName);
	}
	
	private void fisDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("红包错误");
		builder.setMessage(message);
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				builder.create().dismiss();
				if(tag.equals("info")){
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
	
	public void getBoundDetailData(int BonusId) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The packet id is added to the detail URL as a path segment. The reply comes back to
		// handler with what 2, and the dialog shown by setDialog is passed along with it.
		netutils.getInstance().getFromDialog(HttpUrlConstant.BONUSDETAIL_DATA+"/"
						+ BonusId, map, handler, 2, dialog, context);
	}
	
	//审核红包
	private void getShenHeData(int BonusId, int BonusState, int AgentsId, int BonusStated) {
		// The posted body takes storeId, agSaleId and the packet id from the fields set by the
		// detail reply, so review actions rely on that reply having arrived. statused is added
		// only when BonusStated is not 0. The reply comes back to handler with what 1.
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("storeId", storeId);
			jsonParam.put("status", BonusState);
			jsonParam.put("agSaleId", agSaleId);
			jsonParam.put("redbagId", bonusId);
			if(BonusStated!=0){
				jsonParam.put("statused", BonusStated);
			}
			netutils.getInstance().postToDialog(HttpUrlConstant.UPDATEAPPAGENTTODO_DATA,
					jsonParam, handler, 1, dialog, getApplicationContext());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

	}
	private void setDialog() {
		// Each call creates a new full-width dialog with a spinner, replaces the dialog field with
		// it and shows it straight away.
		view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(RedpackDetailActivity.this, R.style.Theme_Light_Dia);
		av = view
				.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);// 设置填充的视图
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		layoutParams.width = display.getWidth();// 设置宽度
		dialog.getWindow().setAttributes(layoutParams);
		dialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog that is still showing so it is not left attached to a window that
		// is being destroyed.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	private TextView text1;
	private TextView text2;
	private PercentRelativeLayout layout;
	private ObservableScrollView scrollView;
	//middle title
    private void titleView() {
        View title_layout = findViewById(R.id.title_layout);
        text1= title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        layout=title_layout.findViewById(R.id.layout);
        // The title bar starts fully transparent. onScrollChanged then raises its alpha as the
        // page scrolls.
        layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
        layout.getBackground().setAlpha(0);// 透明度
        text1.setText("红包详情");
        text2.setVisibility(View.GONE);
    }
    /**
     * Opens the image viewer at the given position with the given URL list; the empty Bundle adds
     * no extras.
     */
    private void statPhotoViewActivity(int position, ArrayList<String> imageUrls) {
		Intent intent = new Intent(this, PhotoViewActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.putExtra("currentPosition", position);
		intent.putStringArrayListExtra("url",imageUrls);
		startActivity(intent);
	}
    private ArrayList<String> images;
	@Override//监听ScrollViewListener的onscroll事件，进行透明读渐变
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (layout != null) {
			if ( y < 255) {
				// Below 255 pixels of scroll, the offset is used directly as the alpha, so y of
				// 100 gives alpha 100 out of 255. From 255 on, a new solid colour background
				// replaces the drawable, which makes the bar fully opaque.
				layout.getBackground().setAlpha(y);
			}else{
				layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
			}
		}	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 6 comes from the reject and off-shelf screens. A RESULT_OK from either of
		// them is passed to this screen's caller, and this screen closes.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 6:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
	}
}
