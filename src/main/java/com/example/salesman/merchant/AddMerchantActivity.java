/*
 * Collects a new merchant's store details, owner identity, category, fee package, payment code and
 * photos on one form. It then posts them as a single JSON request that creates a store, or updates
 * one when the launching bundle's tag is "0". Each photo is cropped, Base64-encoded and uploaded
 * at once; the reply's small and large image paths are appended to a per-slot list, which the
 * final submit reads by index 0 (small) and 1 (large). Every network reply comes back through the
 * one handler, keyed by the message code each request picks. Wheel pickers, dialogs and the photo
 * popup share fields such as photoSlot, mProvinceDatas and dialog, so whichever opened last
 * decides what later callbacks touch.
 */
package com.example.salesman.merchant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLinearLayout;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.CaptureActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.fubaagent.widget.OnWheelChangedListener;
import com.example.fubaagent.widget.WheelView;
import com.example.fubaagent.widget.adapters.ArrayWheelAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;
import com.view.zw_camera_photo.FileUtil;
import com.view.zw_camera_photo.ImageCropActivity;
import com.view.zw_camera_photo.croplib.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.weyye.hipermission.HiPermission;

import org.devio.takephoto.model.TImage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is the wheel-change listener for both the category picker and the fee picker, the
 * TextWatcher for the owner phone field, and the click listener for the views wired to this in
 * onCreate; the HandlerLeak suppression covers the anonymous handler field at the end of the
 * class.
 */
@SuppressLint("HandlerLeak")
public class AddMerchantActivity extends MyBaseActivity implements
		OnWheelChangedListener, TextWatcher, OnClickListener {
	/**
	 * Request code shared with the rescan button in setDialog4; its result is not read from the
	 * returned Intent but from the static scan fields on HttpUrlConstant.
	 */
	public static final int SCAN_CODE = 1;
	/**
	 * REQUEST_CODE_TAKE_PICTURE and REQUEST_CODE_SELECT_IMAGE both lead into REQUEST_CODE_CROP,
	 * which is where the cropped file is finally decoded and uploaded.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 2;
	private static final int REQUEST_CODE_CROP = 3;
	private static final int REQUEST_CODE_SELECT_IMAGE = 10;
	private ImageView image_shop;
	private EditText edit_name;
	private Button button01;
	private Button button02;
	private Button button03;
	private Button textView2;
	private Button textView;
	Button button1;
	private EditText edit_address;
	private TextView edit_money;
	/**
	 * et_shphone is the owner account phone that drives the lookup and verification code, while
	 * edit_phone is the store telephone sent as storeTel.
	 */
	private EditText edit_phone, et_shphone, et_shpass, edt_validate, edt_name;
	private CheckBox check;
	private TextView tv_text;
	private View parentView;
	/**
	 * These hold a placeholder equal to their own name until a photo is cropped, after which they
	 * hold the Base64 image; the submit check compares photo, photo1, photo2 and photo3 with their
	 * placeholder to tell whether the required shots were added.
	 */
	private String photo = "photo";
	private String photo1 = "photo1";
	private String photo2 = "photo2";
	private String photo3 = "photo3";
	private String photo4 = "photo4";// 法人授权书
	/**
	 * Placeholders for the five environment slots; onActivityResult fills the first slot whose
	 * value still equals its placeholder, and deleteImage puts the placeholder back to free a
	 * slot.
	 */
	private String photo_huanjin01 = "huanjin01";
	private String photo_huanjin02 = "huanjin02";
	private String photo_huanjin03 = "huanjin03";
	private String photo_huanjin04 = "huanjin04";
	private String photo_huanjin05 = "huanjin05";
	/**
	 * Bitmap of the latest single-slot crop, kept so handler case 5 can show it once the upload
	 * succeeds; bit01 to bit05 play the same role for the five environment slots.
	 */
	private Bitmap bit;
	private Bitmap bit01;
	private Bitmap bit02;
	private Bitmap bit03;
	private Bitmap bit04;
	private Bitmap bit05;
	/**
	 * The list most recently returned by updateImg; handler case 5 appends the small and large
	 * paths to it, which also fills whichever imgList field was given that same reference.
	 */
	private List<String> list;
	private ArrayList<TImage> images;
	private ArrayList<String> imagePaths;
	private TextView tv_state, tv_starttime, tv_endtime, tv_address;
	private EditText et_price;
	public LinearLayout l_optional1;
	/**
	 * Labels of the first wheel; the category picker and the fee picker both overwrite this array,
	 * so it always reflects the picker that was initialised last.
	 */
	protected String[] mProvinceDatas;
	/**
	 * Second-level category names per first-level name, filled by handler case 3; mapMoney is the
	 * fee picker's counterpart, mapping each whole-number digit to the ten tenths digits.
	 */
	protected Map<String, String[]> mDatasMap;
	Map<String, String[]> mapMoney;
	private String[] datas;
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewOne;
	private WheelView mViewTow;
	/**
	 * Digit strings of the two fee wheels, combined on confirm into a fee such as 2.5.
	 */
	private String mOneMoney, mTowMoney;
	private EditText edt_id_card, edt_lowprice;
	private Button btn_validate;
	private ImageView iv_pass, iv_IDA, iv_IDB, iv_shouquan;
	private String yzm, pass, shpass, shphone;
	/**
	 * Click counter for the optional section; even values show it and odd values hide it.
	 */
	int i = 0;
	private TimeCount time;
	private String name, name2, id_card, money, start_time, end_time, phone;
	private String address, price;
	/**
	 * moneys is the fee parsed from edit_money and prices the per-capita spending from et_price;
	 * each is parsed only when its field has text.
	 */
	private Float moneys;
	private Double prices;
	/**
	 * Fee limit in display units, set by handler case 12; the fee picker rejects anything above
	 * it.
	 */
	private double storeRate;
	/**
	 * dialog is the loading spinner used by every request; dialog_num, dialog_2 and the dialog_3
	 * builder belong to the payment code flow.
	 */
	private Dialog dialog, dialog_num, dialog_2;
	private View view_num, viewTiaojian, viewxianjin;
	private AlertDialog.Builder dialog_3;
	private String address2;
	private Button btn_confirm, btn_all;
	/**
	 * Photo source popup built once in Init and reused for every photo slot.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup, lin;
	private PercentLinearLayout linear_shop;
	/**
	 * Which photo the popup is collecting: 0 store front, 1 business licence, 2 and 3 the identity
	 * card sides, 4 authorisation letter, 5 an environment photo; read again when the crop returns
	 * and when the upload reply arrives.
	 */
	private int photoSlot;
	/**
	 * Last confirmed wheel positions of the category picker, restored the next time it opens.
	 */
	private int cityProsition, provinceProsition;
	private TextView text1, text2;
	/**
	 * tag is "0" when editing an existing store, which adds storeId to the request and switches
	 * the endpoint; key is the chosen typeName shown in tv_state.
	 */
	private String key, tag, storeId;
	/**
	 * typeId of the chosen category, sent as storeTypeSmall; set by the wheels or by the default
	 * in initProvinceData.
	 */
	private String vules = null;
	private PercentLinearLayout add_check;
	/**
	 * Parking flag sent as carPlace: 1 when the box is checked, 2 when it is not.
	 */
	private int checkflag;
	/**
	 * Mirror of the check box state toggled by the add_check row; initData sets it to true to
	 * match the default checkflag of 1.
	 */
	private boolean flag;
	/**
	 * code holds the text after the last "=" in a scanned result and is shown in tv_shop_num once
	 * the server accepts it.
	 */
	private String resultCode, code;// 二维码扫描出来的code
	private TextView tv_shop_num, tv_shop_type;
	private ImageView delete_image01, delete_image02, delete_image03,
			delete_image04, delete_image05;
	private View view2;
	private AVLoadingIndicatorView av;
	private PercentFrameLayout img_frag02, img_frag03,
			img_frag01, img_frag04,img_frag05;// 商户环境多张图片容器标识
	/**
	 * position is the viewer index of a tapped environment photo; position2 is the index passed to
	 * deleteImage.
	 */
	private int position, position2;
	/**
	 * After a successful upload each list holds two entries: index 0 the small image path, index 1
	 * the large one. imgList6 to imgList10 are the five environment slots in display order,
	 * imgList1 to imgList5 the single slots.
	 */
	private List<String> imgList10;// 封装商户环境图片地址集合
	private List<String> imgList9;
	private List<String> imgList8;
	private List<String> imgList7;
	private List<String> imgList6;
	private List<String> imgList5;
	private List<String> imgList4;
	private List<String> imgList3;
	private List<String> imgList2;
	private List<String> imgList1;
	/**
	 * First-level category names in the order the reply lists them; map keeps each name's raw
	 * array so the wheels can read typeId and mainId.
	 */
	private List<String> first_list;// 封装第一级分类名称的集合
	private Map<String, JSONArray> map;
	/**
	 * Environment containers in slot order, rebuilt on every environment crop; getPosition changes
	 * this list while computing a visible index.
	 */
	private List<View> views;
	int first = 0, one = 0, tow = 0;
	/**
	 * frist_num is the mainId of the chosen category and must be above zero to pass the submit
	 * check; seconed_num is the second wheel's index.
	 */
	private int frist_num = 0, seconed_num = 0;
	/**
	 * Set from the fee package result; 1 adds iphoneFlag, totalMoney and periods to the request, 0
	 * adds only the flag.
	 */
	private int whetherIphone;
	private ImageView image_Addhuanjin, imagehuanjin01, imagehuanjin02,
			imagehuanjin03, imagehuanjin04, imagehuanjin05;
	private Button button_1, button_2, button_3;
	private TextView text_edt;
	/**
	 * Two-digit hour and minute strings written by the time pickers.
	 */
	private String startHour = "0", endHour = "23", startMin = "0",
			endMin = "59";
	/**
	 * Region names and ids read from the login preferences in onCreate and copied into the create
	 * request.
	 */
	private String cityId, provinceId, regionId;
	String province, city, area;
	private View v;
	private int agRegionId;
	private int SalamanId;
	/**
	 * envPhotoCropped becomes 1 once any environment photo has been cropped, and the handler
	 * requires it before it shows an environment thumbnail.
	 */
	private int envPhotoCropped, AgentsId, roleFlag;
	private boolean cropCircle = false;
	private String feeDate, feeMoney;
	/**
	 * Fee package id from the package screen; 0 means none chosen and blocks submission.
	 */
	private int feeId;
	/**
	 * Request code for the fee package screen, handled in onActivityResult.
	 */
	private final int MEALTYPE = 4;// 调转套餐界面标志

	/**
	 * The setup order matters: views are found first, the environment containers hidden, and the
	 * collections created before setData posts the category request whose reply fills them. Init
	 * builds the photo popup that the image click handlers below show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The thread policy only logs disk and network use on the main thread, while the VM
		// policy's penaltyDeath ends the process when a SQLite object or closeable is leaked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog().penaltyDeath()
				.build());
		parentView = getLayoutInflater().inflate(R.layout.addmerchant_main,
				null);
		setContentView(parentView);
		CommonUtils.permission(this);
		findid();
		setHeight();
		titleView();
		method();
		initData();
		setData();
		setListener();
		Init();
		// Reads the bundle stored under key "tag"; the launching intent has to carry it.
		setdata2();
		// 默认勾选车位
		checkflag = 1;
		// 60-second countdown with one-second ticks for the verification button, started only when
		// the code request succeeds.
		time = new TimeCount(60000, 1000);
		SharedPreferences sprefences = getSharedPreferences("loginSaleman",
				MODE_PRIVATE);
		// Region values default to 0 or empty when the login preferences lack them; agRegionId is
		// then sent to the discount request and to the package screen.
		AgentsId = sprefences.getInt("AgentsId", 0);
		SalamanId = sprefences.getInt("SalamanId", 0);
		province = sprefences.getString("province", "");
		provinceId = sprefences.getString("provinceId", "");
		city = sprefences.getString("city", "");
		cityId = sprefences.getString("cityId", "");
		area = sprefences.getString("area", "");
		regionId = sprefences.getString("regionId", "");
		agRegionId = sprefences.getInt("agRegionId", 0);
		// 促销手续费
		discount(agRegionId);
		// 拼接告诉用户已经选择了城市和地区
		address = province + city + area;
		// The combined region text also serves as the address that the submit check requires to be
		// non-empty.
		tv_address.setText(address);
		tv_shop_num.setOnClickListener(this);
		tv_shop_type.setOnClickListener(this);
		tv_state.setOnClickListener(this);
		tv_starttime.setOnClickListener(this);
		tv_endtime.setOnClickListener(this);
		// Keeps checkflag in step with direct taps on the box; add_check in setListener covers
		// taps on the surrounding row.
		check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (check.isChecked()) {
					checkflag = 1;
				} else {
					checkflag = 2;
				}
			}
		});
		/**
		 * 添加商铺主图
		 */
		image_shop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each image listener records its slot before opening the shared popup, because
				// the crop result only knows which image to fill from photoSlot.
				photoSlot = 0;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						AddMerchantActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		/**
		 * 添加营业执照图片
		 */
		iv_pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoSlot = 1;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						AddMerchantActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		/**
		 * 添加法人身份证正面照
		 */
		iv_IDA.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoSlot = 2;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						AddMerchantActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		/**
		 * 添加法人身份证反面照
		 */
		iv_IDB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoSlot = 3;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						AddMerchantActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		/**
		 * 添加法人授权书
		 */
		iv_shouquan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoSlot = 4;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						AddMerchantActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * Makes the store-front container a square as wide as the screen, so a 1080-pixel-wide display
	 * gives a 1080 by 1080 area.
	 */
	private void setHeight() {
		WindowManager manager = getWindowManager();
		// 获取屏幕的宽和高
		int w = manager.getDefaultDisplay().getWidth();
		int h = w;
		// 创建布局管理器对象
		// 参数一：布局管理器的宽度，按实际情况填写
		// 参数二：布局管理器的高度，按实际情况填写
		LinearLayout.LayoutParams linearParams = new PercentLinearLayout.LayoutParams(
				w, h);
		linear_shop.setLayoutParams(linearParams);// 使设置好的布局参数应用到控件

	}

	/**
	 * Editing mode when tag is "0": store name, address, id and per-capita spending are prefilled
	 * from the bundle; any other tag leaves the form empty for a new store.
	 */
	private void setdata2() {
		Bundle bundle = getIntent().getBundleExtra("tag");
		tag = bundle.getString("tag");
		if (tag.equals("0")) {
			edit_name.setText(bundle.getString("MerchantName"));
			edit_address.setText(bundle.getString("Address"));
			storeId = bundle.getString("storeId");
			et_price.setText(bundle.getDouble("Per") + "");
		}
	}

	/**
	 * Builds the bottom popup offering camera, album or cancel; it is reused for every photo slot,
	 * and each choice dismisses it and clears the slide-in animation.
	 */
	private void Init() {
		pop = new PopupWindow(AddMerchantActivity.this);
		View view = getLayoutInflater()
				.inflate(R.layout.item_popupwindows, null);
		ll_popup = view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// focusable popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = view.findViewById(R.id.parent);
		Button bt1 = view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 照相的事件
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is only launched when the CAMERA permission is already granted;
				// otherwise a toast points the user to system settings and the popup stays open.
				boolean ca = HiPermission.checkPermission(
						getApplicationContext(), Manifest.permission.CAMERA);
				if (ca) {
					takePhotos();
					pop.dismiss();
					ll_popup.clearAnimation();
				} else {
					CommonUtils.showToast(
							getApplicationContext(),
							"您的相机拍照权限被关闭，请在手机设置的权限管理中开启！");
				}
			}
		});
		// 相册选择照片
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean op = HiPermission.checkPermission(
						getApplicationContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (op) {
					openAlbum();
					// 在完成操作后关闭pop
					pop.dismiss();
					ll_popup.clearAnimation();
				} else {
					CommonUtils.showToast(getApplicationContext(),
							"您的相册权限被关闭，请在手机设置的权限管理中开启！");
				}
			}
		});
		// 取消按钮
		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * 转换为base64位码
	 */
	private String bitChangeString(Bitmap bit) {
		// Encodes the bitmap as PNG, where the quality value 100 is ignored because PNG is
		// lossless, then as Base64 with DEFAULT flags, which inserts line breaks; the result is
		// null only when the stream throws.
		String s = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bit.compress(CompressFormat.PNG, 100, out);
		try {
			out.flush();
			out.close();
			byte[] encode = Base64.encode(out.toByteArray(), Base64.DEFAULT);
			s = new String(encode);
		} catch (IOException e) {

			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 上传商户环境图片多张 图片1
	 */

	private void updateImg1(final int type, final String photoData) {
		// A fresh list is stored before the request, so handler case 11 appends this upload's
		// small and large paths to an empty first environment slot.
		imgList6 = new ArrayList<String>();
		// run() is called directly, so no new thread starts; the request is issued on the caller's
		// thread and the reply arrives through handler code 11.
		new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", type);
					jsonObject.put("img", photoData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				netutils.getInstance().postToServer(
						HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 11);
			}
		}.run();

	}

	/**
	 * 上传商户环境图片多张 图片2
	 */
	public void updateImg2(final int type, final String photoData) {

		// Second environment slot; its reply uses handler code 7.
		imgList7 = new ArrayList<String>();
		new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", type);
					jsonObject.put("img", photoData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				netutils.getInstance().postToServer(
						HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 7);
			}
		}.run();
	}

	/**
	 * 上传商户环境图片多张 图片3
	 */
	public void updateImg3(final int type, final String photoData) {

		// Third environment slot; its reply uses handler code 8.
		imgList8 = new ArrayList<String>();
		new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", type);
					jsonObject.put("img", photoData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				netutils.getInstance().postToServer(
						HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 8);
			}
		}.run();
	}

	/**
	 * 上传商户环境图片多张 图片4
	 */
	public void updateImg4(final int type, final String photoData) {

		// Fourth environment slot; its reply uses handler code 9.
		imgList9 = new ArrayList<String>();
		new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", type);
					jsonObject.put("img", photoData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				netutils.getInstance().postToServer(
						HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 9);
			}
		}.run();
	}

	/**
	 * 上传商户环境图片多张 图片5
	 */
	public void updateImg5(final int type, final String photoData) {

		// Fifth environment slot; its reply uses handler code 10.
		imgList10 = new ArrayList<String>();
		new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", type);
					jsonObject.put("img", photoData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				netutils.getInstance().postToServer(
						HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 10);
			}
		}.run();

	}

	/**
	 * 添加图片为Base64位码
	 * 
	 * @param type
	 *            ： 拍照的类型
	 * @param photoData
	 *            ： 拍好照片或本地选择好的照片的转换的String码
	 */

	public List<String> updateImg(final int type, final String photoData) {
		// Starts an upload for one of the single photo slots and returns the list that handler
		// case 5 will fill. The list is empty when this returns and holds the small and large
		// paths only after a successful reply, e.g. ["small path", "large path"].
		list = new ArrayList<String>();
		new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", type);
					jsonObject.put("img", photoData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				netutils.getInstance().postToServer(
						HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 5);
			}
		}.run();
		return list;
	}

	/**
	 * Binds the form views from addmerchant_main; every other setup step uses these fields, so
	 * onCreate runs this first.
	 */
	private void findid() {

		button1 = findViewById(R.id.button1);
		l_optional1 = findViewById(R.id.l_optional1);
		tv_address = findViewById(R.id.tv_address);
		tv_state = findViewById(R.id.tv_state);
		tv_starttime = findViewById(R.id.tv_starttime);
		tv_endtime = findViewById(R.id.tv_endtime);
		edit_name = findViewById(R.id.edit_name);
		et_shphone = findViewById(R.id.et_shphone);
		et_shpass = findViewById(R.id.et_shpass);
		edit_address = findViewById(R.id.edit_address);
		edit_money = findViewById(R.id.edit_money);
		edit_phone = findViewById(R.id.edit_phone);
		et_price = findViewById(R.id.et_price);
		check = findViewById(R.id.check);
		image_shop = findViewById(R.id.image_shop);
		tv_text = findViewById(R.id.tv_text);
		btn_validate = findViewById(R.id.btn_validate);
		edt_validate = findViewById(R.id.edt_validate);
		iv_pass = findViewById(R.id.iv_pass);
		iv_IDA = findViewById(R.id.iv_IDA);
		iv_IDB = findViewById(R.id.iv_IDB);
		iv_shouquan = findViewById(R.id.iv_shouquan);
		edt_name = findViewById(R.id.edt_name);
		edt_id_card = findViewById(R.id.et_id_card);
		image_Addhuanjin = findViewById(R.id.image_Addhuanjin);
		imagehuanjin01 = findViewById(R.id.image_huanjin1);
		imagehuanjin02 = findViewById(R.id.image_huanjin2);
		imagehuanjin03 = findViewById(R.id.image_huanjin3);
		imagehuanjin04 = findViewById(R.id.image_huanjin4);
		imagehuanjin05 = findViewById(R.id.image_huanjin5);
		img_frag01 = findViewById(R.id.img_frag01);
		img_frag02 = findViewById(R.id.img_frag02);
		img_frag03 = findViewById(R.id.img_frag03);
		img_frag04 = findViewById(R.id.img_frag04);
		img_frag05 = findViewById(R.id.img_frag05);
		delete_image01 = findViewById(R.id.delete_image01);
		delete_image02 = findViewById(R.id.delete_image02);
		delete_image03 = findViewById(R.id.delete_image03);
		delete_image04 = findViewById(R.id.delete_image04);
		delete_image05 = findViewById(R.id.delete_image05);
		tv_shop_num = findViewById(R.id.tv_shop_num);
		tv_shop_type = findViewById(R.id.tv_shop_type);
		add_check = findViewById(R.id.add_check);
		linear_shop = findViewById(R.id.linear_shop);
	}

	private void setListener() {
		// The activity itself watches the owner phone, so it can look up an existing account once
		// 11 digits are typed.
		et_shphone.addTextChangedListener(this);
		image_Addhuanjin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slot 5 sends the crop to the first free environment container.
				photoSlot = 5;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						AddMerchantActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		/**
		 * imagehuanjin01 商户环境图片事件点击查看大图
		 */
		imagehuanjin01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getPosition gives the tapped container's index among the visible ones. That
				// matches its index in imagePaths, because imageList also skips empty slots in the
				// same order.
				position = getPosition(img_frag01);
				imageList();
				statPhotoViewActivity(position, imagePaths);

			}
		});
		/**
		 * imagehuanjin02 商户环境第二张事件图片点击查看大图
		 */
		imagehuanjin02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				position = getPosition(img_frag02);
				imageList();
				statPhotoViewActivity(position, imagePaths);

			}
		});
		/**
		 * imagehuanjin03 商户环境第三张图片事件 点击查看大图
		 */
		imagehuanjin03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				position = getPosition(img_frag03);
				imageList();
				statPhotoViewActivity(position, imagePaths);

			}
		});
		/**
		 * imagehuanjin04 商户环境第四个图片事件 点击查看大图
		 */
		imagehuanjin04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				position = getPosition(img_frag04);
				imageList();
				statPhotoViewActivity(position, imagePaths);
			}
		});
		/**
		 * imagehuanjin05 商户环境第五个图片事件 点击查看大图
		 */
		imagehuanjin05.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				position = getPosition(img_frag05);
				imageList();
				statPhotoViewActivity(position, imagePaths);

			}
		});
		/**
		 * 图片1的删除事件监听
		 */
		delete_image01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 图片1的容器
				position2 = getPosition(img_frag01);
				// Passes the slot's list; deleteImage repacks all five lists, so later slots move
				// down by one.
				deleteImage(position2, imgList6, img_frag01);
			}
		});
		/**
		 * 图片2的删除事件监听
		 */
		delete_image02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				position2 = getPosition(img_frag02);
				deleteImage(position2, imgList7, img_frag02);
			}
		});
		/**
		 * 图片3的删除事件监听
		 */
		delete_image03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				position2 = getPosition(img_frag03);
				deleteImage(position2, imgList8, img_frag03);
			}
		});
		/**
		 * 图片4的删除事件监听
		 */
		delete_image04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				position2 = getPosition(img_frag04);
				deleteImage(position2, imgList9, img_frag04);
			}
		});
		/**
		 * 图片5的删除事件监听
		 */
		delete_image05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				position2 = getPosition(img_frag05);
				deleteImage(position2, imgList10, img_frag05);
			}
		});
		/**
		 * 自定义CheckBox多选
		 */
		add_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Toggling the row flips the box; setChecked also fires the box's own listener,
				// which sets checkflag the same way.
				flag = !flag;
				check.setChecked(flag);
				if (flag) {
					checkflag = 1;
				} else {
					checkflag = 2;
				}
			}
		});
	}

	/**
	 * Hides all five environment containers until an upload succeeds and the handler shows one.
	 */
	private void method() {
		img_frag01.setVisibility(View.GONE);
		img_frag02.setVisibility(View.GONE);
		img_frag03.setVisibility(View.GONE);
		img_frag04.setVisibility(View.GONE);
		img_frag05.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.l_optional:
			// Alternates the optional section on each click: the first click (i = 0) shows it, the
			// second hides it.
			if (i % 2 == 0) {
				l_optional1.setVisibility(View.VISIBLE);
			} else if (i % 2 == 1) {
				l_optional1.setVisibility(View.GONE);
			}
			i++;
			break;
		/**
		 * 开始时间
		 */
		case R.id.tv_starttime:
		case R.id.add_merchant_stime:
			// The picker starts at the current time in 12-hour form with AM/PM, and the chosen
			// values are zero-padded, so 9:05 becomes "09:05".
			Calendar c1 = Calendar.getInstance();
			new TimePickerDialog(this, new OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					// 时
					startHour = String.valueOf(hourOfDay);
					// 分
					startMin = String.valueOf(minute);

					if (startHour.length() == 1) {
						startHour = "0" + startHour;
					}
					if (startMin.length() == 1) {
						startMin = "0" + startMin;
					}
					tv_starttime.setText(startHour + ":" + startMin);
				}
			}, c1.get(Calendar.HOUR), c1.get(Calendar.MINUTE), false).show();

			break;
		/**
		 * 结束时间
		 */
		case R.id.tv_endtime:
		case R.id.add_merchant_etime:
			Calendar c2 = Calendar.getInstance();
			new TimePickerDialog(this, new OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					// 时
					endHour = String.valueOf(hourOfDay);
					// 分
					endMin = String.valueOf(minute);

					if (endHour.length() == 1) {
						endHour = "0" + endHour;
					}
					if (endMin.length() == 1) {
						endMin = "0" + endMin;
					}
					tv_endtime.setText(endHour + ":" + endMin);
				}
			}, c2.get(Calendar.HOUR), c2.get(Calendar.MINUTE), false).show();
			break;
		/**
		 * 获取验证码
		 */
		case R.id.btn_validate:
			// A verification code is requested only for a number that passes checkPhone; the
			// loading dialog is shown first because the request hands that dialog to the network
			// helper.
			shphone = et_shphone.getText().toString();
			boolean isPhone = checkPhone(shphone);
			if (isPhone) {
				setDialog();
				getYZMData();
			} else {
				CommonUtils.showToast(this, "请输入正确的手机号码");
			}
			break;
		// Opens the chain of dialogs for choosing whether the store has a payment code and, if it
		// does, entering or scanning it.
		case R.id.add_merchant_mianma:
		case R.id.tv_shop_num:
			// 显示扫码类型Dialog
			setDialog01();
			break;
		/**
		 * 手续费收费标准
		 */
		case R.id.add_merchant_type:
		case R.id.tv_shop_type:
			// The package screen returns its choice through onActivityResult under MEALTYPE; feeId
			// 0 and an empty name are sent as the starting values.
			Intent intent = new Intent(this, MerchantMealActivity.class);
			intent.putExtra("agRegionId", agRegionId);//套餐城市id
			intent.putExtra("feeId", 0);//默认0
			intent.putExtra("feeName", "");//套餐名称 默认空字符串
			startActivityForResult(intent, MEALTYPE);// 套餐设置
			break;
		/**
		 * 商户所属分类
		 */
		case R.id.add_merchant_fenlei:
		case R.id.tv_state:
			showPopupWindow();
			break;

		/**
		 * 返回
		 */
		case R.id.image_back:
			isExit();
			break;
		case R.id.button1:
			// Clicking is disabled while the form is read and validated, and re-enabled at the end
			// of this case.
			button1.setClickable(false);
			name = edit_name.getText().toString();
			yzm = edt_validate.getText().toString();
			shpass = et_shpass.getText().toString();
			name2 = edt_name.getText().toString();
			id_card = edt_id_card.getText().toString();
			// Only the MD5 of the entered password is kept for the request.
			pass = MD5Utils.MD5(shpass);
			address2 = edit_address.getText().toString();
			money = edit_money.getText().toString();
			shphone = et_shphone.getText().toString();
			// moneys and prices keep their previous value, possibly null, when their fields are
			// empty; the nested checks below stop submission when money is empty.
			if (money.length() > 0) {
				moneys = Float.valueOf(money);
			}
			start_time = (String) tv_starttime.getText();
			end_time = (String) tv_endtime.getText();
			phone = edit_phone.getText().toString();
			price = et_price.getText().toString();
			tv_shop_num.getText().toString();
			if (!"".equals(price)) {
				prices = Double.parseDouble(price);
			}
			// Checks run in screen order and stop at the first failure, each with its own toast:
			// store name, region, owner phone, verification code, password, owner name, a 15 or 18
			// character id number, detailed address, fee package, category, fee, then the licence,
			// both identity sides and the store front. The authorisation letter is not among them.
			if (name.length() > 0) {

				if (address.length() > 0) {
					if (shphone.length() > 0 && checkPhone(shphone)) {

						if (yzm.length() > 0) {
							if (shpass.length() > 0) {
								if (name2.length() > 0) {
									if (id_card.length() == 15
											|| id_card.length() == 18) {
										if (address2.length() > 0) {
											if (feeId != 0) {
												if (frist_num > 0) {
													if (money.length() > 0) {
														if (!"photo1"
																.equals(photo1)) {
															if (!"photo2"
																	.equals(photo2)) {
																if (!"photo3"
																		.equals(photo3)) {
																	if (!"photo"
																			.equals(photo)) {

																		okMessage();

																	} else {
																		CommonUtils.showToast(
																				AddMerchantActivity.this,
																				"请上店面照");
																	}

																} else {

																	CommonUtils.showToast(
																			AddMerchantActivity.this,
																			"请添加店主手持身份证反面照");

																}

															} else {

																CommonUtils.showToast(
																		AddMerchantActivity.this,
																		"请添加店主手持身份证正面照");

															}
														} else {

															CommonUtils.showToast(
																	AddMerchantActivity.this,
																	"请添加营业执照");

														}
													} else {

														CommonUtils.showToast(
																AddMerchantActivity.this,
																"请输入促销手续费，且手续费不能小于一");

													}

												} else {

													CommonUtils
															.showToast(
																	AddMerchantActivity.this,
																	"请选择分类");
												}

											} else {

												CommonUtils.showToast(
														AddMerchantActivity.this,
														"请选择套餐分类");

											}

										} else {

											CommonUtils.showToast(
													AddMerchantActivity.this,
													"请正确填写详细地址");

										}

									} else {

										CommonUtils.showToast(
												AddMerchantActivity.this,
												"请正确填写正确的身份证号");

									}

								} else {

									CommonUtils.showToast(
											AddMerchantActivity.this,
											"请正确填写您的姓名");

								}

							} else {

								CommonUtils.showToast(
										AddMerchantActivity.this, "请正确填写商户密码");

							}

						} else {

							CommonUtils.showToast(AddMerchantActivity.this,
									"请正确填写验证码");

						}

					} else {
						CommonUtils.showToast(AddMerchantActivity.this,
								"请正确填写商户电话");
					}

				} else {

					CommonUtils
							.showToast(AddMerchantActivity.this, "请选择地址");
				}

			} else {

				CommonUtils
						.showToast(AddMerchantActivity.this, "请正确填写店名");

			}
			button1.setClickable(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Matches exactly eleven digits starting with 1, so "13812345678" passes while "23812345678"
	 * or a twelve-digit number fails.
	 */
	public boolean checkPhone(String phone) {
		Pattern pattern = Pattern
				.compile("^((1[0-9][0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * Sends type 7 and the owner phone with the session, passing along the dialog built by
	 * setDialog; the reply comes back as handler code 1.
	 */
	private void getYZMData() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", 7);
			jsonObject.put("phone", shphone);
			netutils.getInstance().postToServerWithSession(
					HttpUrlConstant.ForgetYZCODE_DATA, jsonObject, handler, 1,
					dialog);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the create or update request from the fields read in onClick; tag "0" adds storeId
	 * here and picks the update endpoint below.
	 */
	private void getAddMerchantData() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (tag.equals("0")) {
				jsonObject.put("storeId", storeId);
			}
			jsonObject.put("agRegionId", agRegionId);
			jsonObject.put("code", yzm);
			jsonObject.put("storeName", name);
			jsonObject.put("cpAccount", shphone);
			jsonObject.put("pass", pass);
			jsonObject.put("details", address2);
			jsonObject.put("provinceName", province);
			jsonObject.put("provinceId", provinceId);
			jsonObject.put("cityName", city);
			jsonObject.put("roleFlag", roleFlag);
			jsonObject.put("cityId", cityId);
			jsonObject.put("regionName", area);
			jsonObject.put("regionId", regionId);
			jsonObject.put("cardNo", id_card);
			jsonObject.put("cpName", name2);
			// The displayed fee is multiplied by ten again, so a server storeRate of 0.5, shown as
			// 5.0, is sent as 50.0.
			jsonObject.put("salesCharge", moneys * 10);
			jsonObject.put("storeType", frist_num);
			jsonObject.put("storeTypeSmall", vules);
			jsonObject.put("agSaleId", SalamanId);
			jsonObject.put("feeId", feeId);// 套餐id
			// Both texts come from the time views, so if no time was picked, whatever those views
			// show by default is sent.
			if (start_time != null && end_time != null) {
				jsonObject.put("openTime", start_time + "-" + end_time);
			} else {
				jsonObject.put("openTime", "");
			}
			jsonObject.put("carPlace", checkflag);
			jsonObject.put("storeTel", phone);
			jsonObject.put("perCapita", prices);
			// The package fields follow the package screen's result: when it reported 1, the total
			// money and period strings are added as well.
			if (whetherIphone == 1) {
				jsonObject.put("iphoneFlag", 1);
				jsonObject.put("totalMoney", feeMoney);
				jsonObject.put("periods", feeDate);
			} else if (whetherIphone == 0) {
				jsonObject.put("iphoneFlag", 0);
			}
			// Each slot contributes only when its upload succeeded; index 1 is the large image and
			// index 0 the small one.
			if ((imgList3 != null) && (imgList3.size() > 0)) {
				jsonObject.put("cardFace", imgList3.get(1));
			}
			if ((imgList4 != null) && (imgList4.size() > 0)) {
				jsonObject.put("cardNoface", imgList4.get(1));
			}
			if ((imgList5 != null) && (imgList5.size() > 0)) {
				jsonObject.put("authPic", imgList5.get(1));
			}
			if ((imgList1 != null) && (imgList1.size() > 0)) {
				jsonObject.put("storePic", imgList1.get(1));
				jsonObject.put("storeSmallPic", imgList1.get(0));
			}
			if ((imgList2 != null) && (imgList2.size() > 0)) {
				jsonObject.put("cpLicense", imgList2.get(1));
			}
			if ((imgList6 != null) && (imgList6.size() > 0)) {
				jsonObject.put("storeImg1", imgList6.get(1));
				jsonObject.put("storeSmallImg1", imgList6.get(0));
			}
			if ((imgList7 != null) && (imgList7.size() > 0)) {
				jsonObject.put("storeImg2", imgList7.get(1));
				jsonObject.put("storeSmallImg2", imgList7.get(0));
			}
			if ((imgList8 != null) && (imgList8.size() > 0)) {
				jsonObject.put("storeImg3", imgList8.get(1));
				jsonObject.put("storeSmallImg3", imgList8.get(0));
			}
			if ((imgList9 != null) && (imgList9.size() > 0)) {
				jsonObject.put("storeImg4", imgList9.get(1));
				jsonObject.put("storeSmallImg4", imgList9.get(0));
			}
			if ((imgList10 != null) && (imgList10.size() > 0)) {
				jsonObject.put("storeImg5", imgList10.get(1));
				jsonObject.put("storeSmallImg5", imgList10.get(0));
			}
			// "无" means the merchant has no payment code and is sent as an empty string; an empty
			// text leaves the key out altogether.
			String num = tv_shop_num.getText().toString();
			if (num != null && num.length() != 0) {
				if (num.equals("无")) {
					jsonObject.put("payCodeIndex", "");
				} else {
					jsonObject.put("payCodeIndex", num);
				}
			}
			String url;
			if (tag.equals("0")) {
				url = HttpUrlConstant.UPDATEMERCHMGR_DATA;
			} else {
				url = HttpUrlConstant.ADDMERCHMGR_DATA;
			}
			Log.d("tag", "创建商户");
			// The reply arrives as handler code 2, which closes the loading dialog and finishes
			// the screen on success.
			netutils.getInstance().postToServerWithSession(url, jsonObject,
					handler, 2, dialog);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getString(String s) {
		String path = null;
		if (s == null) {
			path = "";
		} else {
			for (int i = s.length() - 1; i > 0; i++) {
				s.charAt(i);
			}
		}
		return path;
	}

	/**
	 * Creates the collections the category reply fills, and clears the static scan state so an
	 * earlier scan is not taken as a result for this screen.
	 */
	private void initData() {
		images = new ArrayList<TImage>();
		imagePaths = new ArrayList<String>();
		HttpUrlConstant.zXingCode = null;
		HttpUrlConstant.tag = 0;
		first_list = new ArrayList<String>();
		mDatasMap = new HashMap<String, String[]>();
		mapMoney = new HashMap<String, String[]>();
		map = new HashMap<String, JSONArray>();
		views = new ArrayList<View>();
		SharedPreferences preferences = getSharedPreferences("roleFlag",
				Context.MODE_PRIVATE);
		// roleFlag defaults to 0 when the preference is missing and is sent unchanged with the
		// request.
		roleFlag = preferences.getInt("roleFlag", 0);

		flag = true;
	}

	/**
	 * Opens the fee wheels on the shared province and city layout: the first wheel offers whole
	 * numbers 1 to 9, the second tenths 0 to 9, and confirm writes the combined fee when it does
	 * not exceed storeRate.
	 */
	private void showPopupWindowMoney() {

		v = LayoutInflater.from(this).inflate(R.layout.pop_provincecityarea,
				null);
		lin = v.findViewById(R.id.lin);
		one = 0;
		tow = 0;
		mViewOne = v.findViewById(R.id.id_province);
		mViewTow = v.findViewById(R.id.id_city);
		btn_confirm = v.findViewById(R.id.btn_confirm);
		btn_all = v.findViewById(R.id.btn_all);
		btn_all.setVisibility(View.GONE);

		mViewOne.addChangingListener(this);

		mViewTow.addChangingListener(this);
		// Alpha 200 of 255 keeps the backdrop partly translucent.
		lin.getBackground().setAlpha(200);

		initMoneyData();

		mViewOne.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		mViewTow.setVisibleItems(7);
		mViewOne.setVisibleItems(7);
		final PopupWindow popupWindow = new PopupWindow(v,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.showAsDropDown(v);

		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				// Both values are digit strings from the wheels, defaulting to "1" and "0" from
				// initMoneyData.
				int ones = Integer.valueOf(mOneMoney);
				int tenths = Integer.valueOf(mTowMoney);
				// Combines the wheels, so 2 and 5 give 2.5; with storeRate 5.0 that value is
				// written to the fee field, while 6 and 0 give 6.0 and only show the limit toast.
				double rate = ones + 0.1 * tenths;
				if (rate > storeRate) {
					CommonUtils.showToast(getApplicationContext(), "必须小于"
							+ storeRate);
				} else {

					edit_money.setText(rate + "");
				}
			}
		});

	}

	/**
	 * Opens the two-level category picker; its wheels are fed from data filled by handler case 3,
	 * so they are empty if that reply has not arrived yet.
	 */
	private void showPopupWindow() {

		v = LayoutInflater.from(this).inflate(R.layout.pop_provincecityarea,
				null);
		// first and seconed_num are reset here, while the saved positions below put the wheels
		// back where the last confirm left them.
		first = 0;
		seconed_num = 0;
		lin = v.findViewById(R.id.lin);
		mViewProvince = v.findViewById(R.id.id_province);
		mViewCity = v.findViewById(R.id.id_city);
		btn_confirm = v.findViewById(R.id.btn_confirm);
		btn_all = v.findViewById(R.id.btn_all);
		btn_all.setText("取消");

		mViewProvince.addChangingListener(this);

		mViewCity.addChangingListener(this);
		lin.getBackground().setAlpha(200);

		initProvinceData();

		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewProvince.setCurrentItem(provinceProsition);
		mViewCity.setCurrentItem(cityProsition);
		final PopupWindow popupWindow = new PopupWindow(v,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT, true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.showAsDropDown(v);

		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				// Only confirm saves the positions and shows key; cancel or back leaves the old
				// label in place even though the wheels have already updated vules, frist_num and
				// key.
				provinceProsition = mViewProvince.getCurrentItem();
				cityProsition = mViewCity.getCurrentItem();
				tv_state.setText(key);
			}
		});
		btn_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * One callback serves all four wheels and tells them apart by identity; only the pair from the
	 * picker opened last is live.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			// Changing the group first refreshes the second wheel, then selects element 0 of the
			// new group as the category.
			first = newValue;
			updateCities();
			// The group's raw array is looked up by the label at the new index.
			JSONArray array = map.get(mProvinceDatas[first]);
			try {
				JSONObject jsonObject = array.getJSONObject(0);
				vules = jsonObject.getString("typeId");
				frist_num = jsonObject.getInt("mainId");
				key = jsonObject.getString("typeName");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (wheel == mViewCity) {
			seconed_num = newValue;
			JSONArray array = map.get(mProvinceDatas[first]);
			try {
				JSONObject obj = array.getJSONObject(seconed_num);
				vules = obj.getString("typeId");
				frist_num = obj.getInt("mainId");
				key = obj.getString("typeName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (wheel == mViewOne) {
			one = newValue;
			updateTow();
			// The first fee wheel's label is its whole-number digit, because initMoneyData filled
			// mProvinceDatas with "1" to "9".
			mOneMoney = mProvinceDatas[one];
		}
		if (wheel == mViewTow) {
			tow = newValue;
			// Every whole number maps to the same digits "0" to "9", so mTowMoney is simply the
			// tenths digit at the chosen index.
			String[] strings = mapMoney.get(mProvinceDatas[one]);
			mTowMoney = strings[tow];

		}
	}

	/**
	 * Refreshes the second wheel for the selected group and resets it to the top; a group with no
	 * entry gets a single empty item so the wheel still has an adapter.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);

	}

	/**
	 * Fee-picker counterpart of updateCities, rebuilding the tenths wheel for the selected whole
	 * number.
	 */
	private void updateTow() {
		int pCurrent = mViewOne.getCurrentItem();
		mOneMoney = mProvinceDatas[pCurrent];
		String[] cities = mapMoney.get(mOneMoney);
		if (cities == null) {
			cities = new String[] { "" };

		}
		mViewTow.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewTow.setCurrentItem(0);
	}

	/**
	 * Fills the fee picker's data: keys "1" to "9" each mapped to the digits "0" to "9", defaults
	 * of "1" and "0", and then mProvinceDatas replaced with the whole numbers.
	 */
	private void initMoneyData() {
		int j = 0;
		List<String> list_one = new ArrayList<String>();
		for (; j < 9; j++) {
			list_one.add((j + 1) + "");
		}
		String[] datasMoney = new String[10];
		for (int k = 0; k <= 9; k++) {
			datasMoney[k] = k + "";
		}

		for (int i = 0; i < list_one.size(); i++) {
			mapMoney.put(list_one.get(i), datasMoney);

		}
		if (list_one.size() != 0) {
			mOneMoney = list_one.get(0).toString();
			datasMoney = mapMoney.get(mOneMoney);
			if (datasMoney != null) {
				mTowMoney = datasMoney[0].toString();
			}
		}
		mProvinceDatas = new String[list_one.size()];
		for (int i = 0; i < mapMoney.size(); i++) {
			mProvinceDatas[i] = (i + 1) + "";
			mViewTow.setViewAdapter(new ArrayWheelAdapter<String>(this,
					datasMoney));
		}
		// Finishes by aligning the tenths wheel with the first whole number through updateTow.
		if (mapMoney.size() != 0) {
			String[] zks = mapMoney.get(mProvinceDatas[0]);
			mTowMoney = zks[0];
			updateTow();
		}
	}

	/**
	 * Rebuilds the first wheel's labels from first_list and selects the first entry of the first
	 * group as the default category, so confirming without scrolling still sets frist_num, vules
	 * and key.
	 */
	private void initProvinceData() {
		if (first_list.size() != 0) {
			mCurrentProviceName = first_list.get(0).toString();
			datas = mDatasMap.get(mCurrentProviceName);

			if (datas != null) {
				mCurrentCityName = datas[0];
			}
		}
		// One label per first-level name; each name needs its second-level array in mDatasMap,
		// which handler case 3 stores together with the name.
		mProvinceDatas = new String[first_list.size()];
		for (int i = 0; i < first_list.size(); i++) {
			mProvinceDatas[i] = first_list.get(i).toString();
			datas = mDatasMap.get(first_list.get(i).toString());
			String[] cityNames = new String[datas.length];
			for (int j = 0; j < datas.length; j++) {
				cityNames[j] = datas[j];
			}
			mViewCity
					.setViewAdapter(new ArrayWheelAdapter<String>(this,
							cityNames));
		}
		// An empty map, before the category reply arrives, leaves no default category chosen.
		if (map.size() != 0) {
			JSONArray array = map.get(mProvinceDatas[0]);
			try {
				JSONObject jsonObject = array.getJSONObject(0);
				vules = jsonObject.getString("typeId");
				frist_num = jsonObject.getInt("mainId");
				key = jsonObject.getString("typeName");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateCities();
		}
	}

	/**
	 * Requests the category list with state 1; handler case 3 fills first_list, map and mDatasMap
	 * from the reply.
	 */
	private void setData() {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("state", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		netutils.getInstance().postToServer(HttpUrlConstant.SX, jsonObject,
				handler, 3);

	}

	/**
	 * Builds a full-width, non-cancelable loading spinner and stores it in dialog; each call
	 * replaces the field, and the handler dismisses whichever dialog the field holds.
	 */
	private void setDialog() {
		view2 = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = view2.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view2);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams params = dialog.getWindow().getAttributes();
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Looks up an existing account for the phone with a GET; the reply is handler code 4.
	 */
	private void phoneMessage(String phone) {
		netutils.getInstance().getFromServer(
				HttpUrlConstant.ADDSTOREPHONE + phone, null, handler, 4);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Every edit either triggers a lookup at exactly 11 characters, or clears and unlocks the
	 * owner fields that an earlier lookup may have filled and locked.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (et_shphone.getText().toString().length() == 11) {
			phoneMessage(et_shphone.getText().toString());
		} else {
			edt_name.setText("");
			edt_id_card.setText("");
			et_shpass.setText("");
			edt_name.setEnabled(true);
			et_shpass.setEnabled(true);
			edt_id_card.setEnabled(true);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * First dialog of the payment code flow: "无" records no code, "有" opens setDialog02, and the
	 * third button closes the dialog.
	 */
	private void setDialog01() {

		view_num = getLayoutInflater().inflate(R.layout.content_layout, null);
		dialog_num = new Dialog(this, R.style.Theme_Light_Dia);
		Window window = dialog_num.getWindow();
		window.setGravity(Gravity.BOTTOM); // 设置显示在底部
		window.setWindowAnimations(R.style.Dialog_style);
		dialog_num.setContentView(view_num);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams params = dialog_num.getWindow().getAttributes();
		params.width = display.getWidth();
		dialog_num.getWindow().setAttributes(params);
		dialog_num.show();
		// initDialogView must run after the layout is inflated, because it rebinds the shared
		// button fields to this layout before the text and listeners below are set.
		initDialogView(view_num);

		button01.setText("无");
		button02.setText("有");
		textView2.setText("选择是否有扫款码");
		button01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog_num.dismiss();
				tv_shop_num.setText("无");
			}
		});
		button02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setDialog02();
			}
		});
		button03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog_num.dismiss();
			}
		});
	}

	/**
	 * Rebinds the shared dialog fields to the given layout; fields whose ids the layout lacks
	 * become null, so each caller only uses the ones its own layout contains.
	 */
	private void initDialogView(View view) {
		button01 = view.findViewById(R.id.button_01);
		button02 = view.findViewById(R.id.button_02);
		button03 = view.findViewById(R.id.button_03);
		button_1 = view.findViewById(R.id.button_1);
		button_2 = view.findViewById(R.id.button_2);
		button_3 = view.findViewById(R.id.button_3);
		textView2 = view.findViewById(R.id.type);
		textView = view.findViewById(R.id.tiaojian);
		edt_lowprice = view.findViewById(R.id.edit_tiaojian);
	}

	/**
	 * Second dialog: manual entry or scanning; scanning closes both dialogs and waits for
	 * SCAN_CODE.
	 */
	private void setDialog02() {

		viewTiaojian = getLayoutInflater().inflate(R.layout.tiaojian_layout,
				null);
		dialog_2 = new Dialog(this, R.style.Theme_Light_Dia);
		Window window = dialog_2.getWindow();
		window.setGravity(Gravity.BOTTOM); // 设置显示在底部
		window.setWindowAnimations(R.style.Dialog_style);
		dialog_2.setContentView(viewTiaojian);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams params = dialog_2.getWindow().getAttributes();
		params.width = display.getWidth();
		dialog_2.getWindow().setAttributes(params);
		dialog_2.show();
		initDialogView(viewTiaojian);

		button_1.setText("手动输入");
		button_2.setText("扫取获得");
		textView.setText("输入或扫取扫款码编码");
		button_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setDialog03();
			}
		});
		button_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog_2.dismiss();
				dialog_num.dismiss();
				// 扫码
				Intent intent = new Intent(getApplication(),
						CaptureActivity.class);
				// The scanner's outcome is read in onActivityResult from the static scan fields,
				// not from the returned Intent.
				startActivityForResult(intent, SCAN_CODE);
			}
		});
		button_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog_2.dismiss();
				dialog_num.dismiss();
			}
		});
	}

	/**
	 * Manual entry dialog; its text is read from edt_lowprice, which initDialogView binds to this
	 * layout right after the dialog is shown and before a button can be pressed.
	 */
	private void setDialog03() {
		viewxianjin = getLayoutInflater().inflate(R.layout.xianjin_layout,
				null);
		text_edt = viewxianjin.findViewById(R.id.text_edt);
		text_edt.setText("请务必输入正确编号");
		dialog_3 = new AlertDialog.Builder(this);
		dialog_3.setView(viewxianjin);
		dialog_3.setTitle("手动输入扫款码编码号");
		dialog_3.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty entry keeps all dialogs open with a toast; a non-empty one closes all
				// three and shows the number.
				if (edt_lowprice.getText().toString().length() > 0) {
					dialog.dismiss();
					dialog_2.dismiss();
					dialog_num.dismiss();
					tv_shop_num.setText(edt_lowprice.getText().toString());
				} else {
					CommonUtils.showToast(getApplicationContext(), "请输入正确编码");
				}
			}
		});
		dialog_3.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog_3.create().show();
		initDialogView(viewxianjin);
	}

	/**
	 * Shows a rejected scan's message; both buttons clear the static scan state, and rescanning
	 * starts the scanner again under SCAN_CODE.
	 */
	private void setDialog4(String msg) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("扫描结果");
		builder.setPositiveButton("重新扫描",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 清除标识
						HttpUrlConstant.tag = 0;
						HttpUrlConstant.zXingCode = null;
						// 扫码
						Intent intent = new Intent(getApplication(),
								CaptureActivity.class);
						startActivityForResult(intent, SCAN_CODE);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// 清除标识
						HttpUrlConstant.tag = 0;
						HttpUrlConstant.zXingCode = null;
						builder.create().dismiss();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Asks the server whether the scanned code is valid; handler code 6 either shows the message
	 * or puts the code in tv_shop_num.
	 */
	private void code(String code) {
		// 根据扫描到的编码向服务器查询扫款码
		netutils.getInstance().getFromServer(HttpUrlConstant.CODE + "=" + code,
				null, handler, 6);
	}

	/**
	 * Back is consumed and routed to the same exit confirmation as the title back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes only after confirmation, since leaving discards everything entered.
	 */
	private void isExit() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				AddMerchantActivity.this);
		builder.setMessage("退出之后信息将不会保存，是否退出");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				builder.create().dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * 提交创建商户前得确认
	 */
	private void okMessage() {
		// Last confirmation before the request: confirming shows the loading dialog and then sends
		// getAddMerchantData, whose reply handler closes it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				AddMerchantActivity.this);
		builder.setTitle("是否已经核实");
		builder.setMessage("请认真核实所填消息");
		builder.setPositiveButton("确认创建",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						setDialog();
						getAddMerchantData();
					}
				});
		builder.setNegativeButton("再次确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						builder.create().dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Countdown for the verification button: each tick disables it and shows the whole seconds
	 * left, so 59400 ms reads "59秒"; the finish restores the label and re-enables it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			btn_validate.setEnabled(true);
			btn_validate.setText("验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			btn_validate.setEnabled(false);
			btn_validate.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Collects the large paths of the environment slots that uploaded, in slot order, as the list
	 * the photo viewer pages through.
	 */
	private void imageList() {
		imagePaths = new ArrayList<String>();
		if ((imgList6 != null) && (imgList6.size() > 1)) {
			imagePaths.add(imgList6.get(1));
		}
		if ((imgList7 != null) && (imgList7.size() > 1)) {
			imagePaths.add(imgList7.get(1));
		}
		if ((imgList8 != null) && (imgList8.size() > 1)) {
			imagePaths.add(imgList8.get(1));
		}
		if ((imgList9 != null) && (imgList9.size() > 1)) {
			imagePaths.add(imgList9.get(1));
		}
		if ((imgList10 != null) && (imgList10.size() > 1)) {
			imagePaths.add(imgList10.get(1));
		}
	}

	/**
	 * 移动端打开图片公共方法
	 * 
	 * @param position
	 * @param imageUrls
	 */
	private void statPhotoViewActivity(int position,
			ArrayList<String> imageUrls) {
		// An empty bundle plus the start index and path list; the viewer opens at currentPosition
		// within url.
		Intent intent = new Intent(this, PhotoViewActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.putExtra("currentPosition", position);
		intent.putStringArrayListExtra("url", imageUrls);
		startActivity(intent);
	}

	/**
	 * 删除指定位置的商户环境图片并重新排列图片地址集合
	 * 
	 * @param position
	 *            ：图片位置
	 * @param list
	 *            ：数据源
	 * @param v
	 *            ：容器
	 */
	private void deleteImage(int position, List<String> list, View v) {
		// position is a visible-order index from getPosition; its placeholder is reset so the next
		// environment crop can fill that slot again.
		if (position == 0) {
			photo_huanjin01 = "huanjin01";
		} else if (position == 1) {
			photo_huanjin02 = "huanjin02";
		} else if (position == 2) {
			photo_huanjin03 = "huanjin03";
		} else if (position == 3) {
			photo_huanjin04 = "huanjin04";
		} else if (position == 4) {
			photo_huanjin05 = "huanjin05";
		}
		// images数据源
		if ((images != null) && (position < images.size())) {
			images.remove(position);
		}
		v.setVisibility(View.GONE);
		// Collects the non-empty slot lists in order, drops the deleted one, then copies the rest
		// into five fresh lists from the front. With slots 1 to 3 filled and position 1 deleted,
		// the old third list becomes imgList7 and imgList8 ends empty.
		ArrayList<List<String>> listes = new ArrayList<List<String>>();
		ArrayList<List<String>> lists;
		if ((imgList6 != null) && (imgList6.size() > 0)) {
			listes.add(imgList6);
		}
		if ((imgList7 != null) && (imgList7.size() > 0)) {
			listes.add(imgList7);
		}
		if ((imgList8 != null) && (imgList8.size() > 0)) {
			listes.add(imgList8);
		}
		if ((imgList9 != null) && (imgList9.size() > 0)) {
			listes.add(imgList9);
		}
		if ((imgList10 != null) && (imgList10.size() > 0)) {
			listes.add(imgList10);
		}
		if (listes.size() > position) {
			listes.remove(position);
		}
		// 将集合置为空
		lists = new ArrayList<List<String>>();
		imgList6 = new ArrayList<String>();
		imgList7 = new ArrayList<String>();
		imgList8 = new ArrayList<String>();
		imgList9 = new ArrayList<String>();
		imgList10 = new ArrayList<String>();
		lists.add(imgList6);
		lists.add(imgList7);
		lists.add(imgList8);
		lists.add(imgList9);
		lists.add(imgList10);
		for (int j = 0; j < listes.size(); j++) {
			List<String> ls = listes.get(j);
			for (int k = 0; k < ls.size(); k++) {
				lists.get(j).add(ls.get(k));
			}
		}
	}

	/**
	 * 传入容器返回容器在容器集合的位置
	 * 
	 * @param v
	 * @return 容器在容器集合中的位置
	 */
	private int getPosition(View v) {
		// Both loops reuse views: the first removes hidden containers back to front and appends
		// image_shop to keep five entries, the second returns the last index whose id matches.
		// With only img_frag02 and img_frag03 visible, views becomes [img_frag02, img_frag03,
		// image_shop, image_shop, image_shop] and img_frag03 gives 1; an unmatched view gives 0.
		int position = 0;
		// Backwards, so a removal does not skip the container after it.
		for (int j = views.size() - 1; j >= 0; j--) {
			if (views.get(j).getVisibility() == View.GONE) {
				views.remove(j);
				views.add(image_shop);
			}
		}
		for (int j = 0; j < views.size(); j++) {
			if (v.getId() == views.get(j).getId()) {
				position = j;
			}
		}
		return position;
	}

	/**
	 * Sets the shared title bar text and hides its second title.
	 */
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("添加商户");
		text2.setVisibility(View.GONE);
	}

	/**
	 * 调用拍照裁剪的方法
	 */
	private void takePhotos() {
		// The camera writes the full image to PUBLIC_CACHE; the old file is deleted first so the
		// crop step never reads an earlier shot.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(FileUtil.PUBLIC_CACHE);
		if (file.exists()) {
			file.delete();
		}
		// 7.0版本适配
		if (Build.VERSION.SDK_INT >= 24) {
			// 通过FileProvider获取Uri对象，并为该Uri做临时授权
			Uri uri = FileProvider.getUriForFile(AddMerchantActivity.this,
					"com.example.fubaagent.fileprovider", file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			// Older releases accept the plain file Uri; from API 24 a file Uri shared with another
			// app throws, hence the FileProvider branch above.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}

		startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

	}

	/**
	 * 调用相册选择图片的方法
	 */
	public void openAlbum() {
		// Opens the gallery for any image type; the chosen Uri is copied to IMG_CACHE1 in
		// onActivityResult before cropping.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
	}

	/**
	 * Photo flows meet here: camera and album both end in a crop to IMG_CACHE2, which is decoded
	 * and uploaded according to photoSlot; scan and package results have their own cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCAN_CODE:
			// The scan result is read from HttpUrlConstant only when its tag is 1; the data Intent
			// from the scanner is not used.
			if (HttpUrlConstant.tag == 1) {
				String results = HttpUrlConstant.zXingCode;
				if (!TextUtils.isEmpty(results)) {
					// The code is everything after the last "=", so "...id=A12" gives "A12"; a
					// missing or trailing "=" leaves it empty and shows the rejection dialog.
					if (results.lastIndexOf("=") != -1) {
						code = results
								.substring(results.lastIndexOf("=") + 1);
					} else {
						code = null;
					}
					if (!TextUtils.isEmpty(code)) {
						code(code);
					} else {
						setDialog4("该二维码非示例平台授权,请扫描有效二维码");
					}
				}
			}
			break;
		case REQUEST_CODE_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				// The crop reads the camera file and writes IMG_CACHE2, using the square area from
				// getCropAreaStr.
				Intent intent = ImageCropActivity.createIntent(
						AddMerchantActivity.this, FileUtil.PUBLIC_CACHE,
						FileUtil.IMG_CACHE2, getCropAreaStr(), cropCircle);
				// The crop returns under REQUEST_CODE_CROP with photoSlot unchanged.
				startActivityForResult(intent, REQUEST_CODE_CROP);
			}else {
				Toast.makeText(AddMerchantActivity.this, "获取图片失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CODE_CROP:
			if (resultCode == RESULT_OK) {
				// The loading dialog opens before the upload and is closed by the matching handler
				// case.
				setDialog();
				if (photoSlot == 0) {
					bit = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
					photo = bitChangeString(bit);
					// Upload types differ by slot: 6 store front, 4 licence, 3 for both identity
					// sides, 5 authorisation letter and 7 for environment photos.
					imgList1 = updateImg(6, photo);

				} else if (photoSlot == 1) {
					bit = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
					photo1 = bitChangeString(bit);
					imgList2 = updateImg(4, photo1);
				} else if (photoSlot == 2) {
					bit = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
					photo2 = bitChangeString(bit);
					imgList3 = updateImg(3, photo2);
				} else if (photoSlot == 3) {
					bit = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
					photo3 = bitChangeString(bit);
					imgList4 = updateImg(3, photo3);
				} else if (photoSlot == 4) {
					bit = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
					photo4 = bitChangeString(bit);
					imgList5 = updateImg(5, photo4);
				} else if (photoSlot == 5) {
					// Clears the environment bitmaps so only the one decoded now is non-null,
					// which is how the handler cases decide which thumbnail to show.
					bit01 = null;
					bit02 = null;
					bit03 = null;
					bit04 = null;
					bit05 = null;
					// Resets the container order before the next getPosition call reduces it
					// again.
					views = new ArrayList<View>();
					views.add(img_frag01);
					views.add(img_frag02);
					views.add(img_frag03);
					views.add(img_frag04);
					views.add(img_frag05);
					// Fills the first environment slot that still holds its placeholder.
					if (photo_huanjin01.equals("huanjin01")) {
						bit01 = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
						photo_huanjin01 = bitChangeString(bit01);
						envPhotoCropped = 1;
						updateImg1(7, photo_huanjin01);
					} else if (photo_huanjin02.equals("huanjin02")) {
						bit02 = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
						photo_huanjin02 = bitChangeString(bit02);
						envPhotoCropped = 1;
						updateImg2(7, photo_huanjin02);
					} else if (photo_huanjin03.equals("huanjin03")) {
						bit03 = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
						photo_huanjin03 = bitChangeString(bit03);
						envPhotoCropped = 1;
						updateImg3(7, photo_huanjin03);
					} else if (photo_huanjin04.equals("huanjin04")) {
						bit04 = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
						photo_huanjin04 = bitChangeString(bit04);
						envPhotoCropped = 1;
						updateImg4(7, photo_huanjin04);
					} else if (photo_huanjin05.equals("huanjin05")) {
						bit05 = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
						photo_huanjin05 = bitChangeString(bit05);
						envPhotoCropped = 1;
						updateImg5(7, photo_huanjin05);
					}

				}
			} else {
				CommonUtils.showToast(this, "图片获取失败,请重新获取");
			}
			break;
		case MEALTYPE:
			if (resultCode == RESULT_OK) {
				// 套餐id
				whetherIphone = data.getIntExtra("whetherIphone", 0);
				String feeName = data.getStringExtra("feeName");
				feeId = data.getIntExtra("feeId", 0);
				if (whetherIphone != 0) {
					feeDate = data.getStringExtra("feeDate");
					feeMoney = data.getStringExtra("feeMoney");
				}
				// The package name is shown with a "套餐" suffix.
				tv_shop_type.setText(feeName + "套餐");
			}
			break;
		case REQUEST_CODE_SELECT_IMAGE:
			if (resultCode == RESULT_OK) {
				// Copies the picked image in 4096-byte chunks into IMG_CACHE1 so the crop screen
				// reads a plain file; both streams are closed quietly whether or not the copy
				// finished.
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				boolean isCopySuccess = false;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = cr.openInputStream(uri);
					// 将图片存入临时文件
					fos = new FileOutputStream(FileUtil.IMG_CACHE1);
					byte[] buffer = new byte[4096];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					isCopySuccess = true;
				} catch (IOException e) {
					e.printStackTrace();
					isCopySuccess = false;
				} finally {
					IOUtil.closeQuietly(is);
					IOUtil.closeQuietly(fos);
				}
				// A failed copy, for instance on a full storage volume, shows a toast and skips
				// cropping.
				if (isCopySuccess) {
					Intent intent = ImageCropActivity.createIntent(
							AddMerchantActivity.this, FileUtil.IMG_CACHE1,
							FileUtil.IMG_CACHE2, getCropAreaStr(), cropCircle);
					startActivityForResult(intent, REQUEST_CODE_CROP);
				} else {
					Toast.makeText(this, "无法打开图片文件，您的sd卡是否已满？",
							Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(AddMerchantActivity.this, "获取图片失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the crop square as "left, top, right, bottom": on a 1080 by 1920 screen the side is
	 * 1070, giving "5, 395, 1075, 1495".
	 */
	private String getCropAreaStr() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;// 屏幕宽度
		int screenHeight = dm.heightPixels;// 屏幕高度
		// 默认裁剪区域边长
		int borderlength = screenWidth - 10;
		int left = 5;// 裁剪区域左上角坐标
		int right = screenWidth - 5;// 裁剪区域右下角坐标
		int top = (screenHeight - borderlength - 60) / 2;// 裁剪区域左上角坐标
		int bottom = (screenHeight + borderlength) / 2;// 裁剪区域右下角坐标
		return left + ", " + top + ", " + right + ", " + bottom;
	}

	/**
	 * Fetches the region's discount rate; handler code 12 scales it and writes both the fee field
	 * and the storeRate limit.
	 */
	private void discount(int agRegionId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agRegionId", agRegionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.ADDDIS,
				jsonObject, handler, 12);
	}

	/**
	 * Dismisses the loading dialog so a request still running at exit does not leave a window
	 * attached to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	/**
	 * Created as a field, so it is bound to the looper of the thread building the activity, the
	 * main thread, and every handleMessage case can touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * 获取验证码
			 */
			case 1:
				try {
					String response = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					// Only a successful send starts the 60-second countdown; either way the server
					// message is shown.
					if (code == 1) {
						CommonUtils.showToast(getApplicationContext(), message);
						time.start();
					} else {
						CommonUtils.showToast(getApplicationContext(), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			/**
			 * 创建商户
			 */
			case 2:
				try {
					String res = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(res);
					String msg1 = jsonObject.getString("message");
					int code = jsonObject.getInt("result");
					// Success returns RESULT_OK to the caller and closes this screen; the server
					// message is shown in both outcomes.
					if (code == 1) {
						Intent intent = new Intent(AddMerchantActivity.this,
								SalesmanMerchantActivity.class);
						setResult(RESULT_OK, intent);
						finish();
					}
					CommonUtils.showToast(getApplicationContext(), msg1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				break;

			/**
			 * 加载商户分类数据
			 */
			case 3:
				String s = (String) msg.obj;
				try {
					JSONObject response = new JSONObject(s);
					// Each key except "keys" is a first-level category whose array holds the
					// second-level entries, each with typeName, typeId and mainId.
					JSONObject jsonObject = response.getJSONObject("data");
					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String keyname = iterator.next();
						if (!keyname.equals("keys")) {
							first_list.add(keyname);
							JSONArray jsArray = jsonObject.getJSONArray(keyname);
							map.put(keyname, jsArray);
							String[] data = new String[jsArray.length()];
							for (int i = 0; i < jsArray.length(); i++) {
								data[i] = jsArray.getJSONObject(i).getString(
										"typeName");
							}
							mDatasMap.put(keyname, data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			/**
			 * 根据手机号回填已有商户信息
			 */
			case 4:
				String s4 = (String) msg.obj;
				try {
					JSONObject reply = new JSONObject(s4);
					JSONObject dat = reply.getJSONObject("data");
					int result = reply.getInt("result");
					// A known account fills and locks the owner name and id number when present,
					// and puts a fixed value into the locked password field.
					if (result == 1) {
						if (dat != null) {
							String cpName = dat.getString("cpName");// 姓名
							String cardno = dat.getString("cardno");// 身份证号
							et_shpass.setText("123456");
							et_shpass.setEnabled(false);
							if (cpName != null && !cpName.equals("")) {
								edt_name.setText(cpName);
								edt_name.setEnabled(false);
							}
							if (cardno != null && !cardno.equals("")) {
								edt_id_card.setText(cardno);
								edt_id_card.setEnabled(false);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 5:// 上传商户单张照片
				String s5 = (String) msg.obj;
				try {
					JSONObject reply = new JSONObject(s5);
					String mes = reply.getString("message");
					JSONObject jsObject = reply.getJSONObject("data");
					int result = reply.getInt("result");
					if (result == 1) {
						if (jsObject != null) {
							String smallImgUrl = jsObject
									.getString("smallImgPath");// 小图地址
							String imgUrl = jsObject.getString("imgPath");// 大图地址
							// 将小图大图地址放入集合作为上传到服务器的小图大图集合使用
							list.add(smallImgUrl);
							list.add(imgUrl);
							// The slot preview is swapped in only after the server has the image;
							// slot 0 also hides its hint text.
							if (bit != null) {
								if (photoSlot == 0) {
									image_shop.setImageBitmap(bit);
									image_shop.setScaleType(ScaleType.FIT_XY);
									tv_text.setVisibility(View.GONE);
								} else if (photoSlot == 1) {
									iv_pass.setImageBitmap(bit);
									iv_pass.setScaleType(ScaleType.FIT_XY);
								} else if (photoSlot == 2) {
									iv_IDA.setImageBitmap(bit);
									iv_IDA.setScaleType(ScaleType.FIT_XY);
								} else if (photoSlot == 3) {
									iv_IDB.setImageBitmap(bit);
									iv_IDB.setScaleType(ScaleType.FIT_XY);
								} else if (photoSlot == 4) {
									iv_shouquan.setImageBitmap(bit);
									iv_shouquan.setScaleType(ScaleType.FIT_XY);
								}
							}
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					} else {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					CommonUtils.showToast(getApplicationContext(), mes);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON or lacks a field also closes the dialog, with
					// a general failure toast.
					CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				break;
			case 6:
				String s6 = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(s6);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					// Result 0 means the code was refused and offers a rescan; any other result
					// accepts it.
					if (result == 0) {
						setDialog4(message);
					} else {
						tv_shop_num.setText(code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 7:// 商户多张环境图片2
				String s7 = (String) msg.obj;
				try {
					JSONObject jsonObject7 = new JSONObject(s7);
					int result = jsonObject7.getInt("result");
					JSONObject jsObject = jsonObject7.getJSONObject("data");
					String message = jsonObject7.getString("message");
					if (result == 1) {
						String smallImgUrl = jsObject
								.getString("smallImgPath");// 小图地址
						String imgUrl = jsObject.getString("imgPath");// 大图地址
						// 将小图大图地址放入集合作为上传到服务器的小图大图集合使用
						imgList7.add(smallImgUrl);
						imgList7.add(imgUrl);
						// The thumbnail appears only for an environment crop whose bitmap is still
						// set, that is, the slot filled by that crop.
						if ((photoSlot == 5) && (envPhotoCropped == 1) && (bit02 != null)) {
							img_frag02.setVisibility(View.VISIBLE);
							imagehuanjin02.setImageBitmap(bit02);
							imagehuanjin02.setScaleType(ScaleType.FIT_XY);
						}
					}
					if (dialog != null) {
						dialog.dismiss();
					}
					CommonUtils.showToast(getApplicationContext(), message);
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				break;
			case 8:// 商户多张环境图片3
				String s8 = (String) msg.obj;
				try {
					JSONObject jsonObject8 = new JSONObject(s8);
					int result = jsonObject8.getInt("result");
					String message = jsonObject8.getString("message");
					JSONObject jsObject = jsonObject8.getJSONObject("data");
					if (result == 1) {
						String smallImgUrl = jsObject
								.getString("smallImgPath");// 小图地址
						String imgUrl = jsObject.getString("imgPath");// 大图地址
						// 将小图大图地址放入集合作为上传到服务器的小图大图集合使用
						imgList8.add(smallImgUrl);
						imgList8.add(imgUrl);
						if ((photoSlot == 5) && (envPhotoCropped == 1) && (bit03 != null)) {
							img_frag03.setVisibility(View.VISIBLE);
							imagehuanjin03.setImageBitmap(bit03);
							imagehuanjin03.setScaleType(ScaleType.FIT_XY);
						}
					}
					if (dialog != null) {
						dialog.dismiss();
					}
					CommonUtils.showToast(getApplicationContext(), message);
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				break;
			case 9:// 商户多张环境图片4
				String s9 = (String) msg.obj;
				try {
					JSONObject jsonObject9 = new JSONObject(s9);
					int result = jsonObject9.getInt("result");
					// Unlike the other environment cases, this one shows no message on success.
					jsonObject9.getString("message");
					JSONObject jsObject = jsonObject9.getJSONObject("data");
					if (result == 1) {
						String smallImgUrl = jsObject
								.getString("smallImgPath");// 小图地址
						String imgUrl = jsObject.getString("imgPath");// 大图地址
						// 将小图大图地址放入集合作为上传到服务器的小图大图集合使用
						imgList9.add(smallImgUrl);
						imgList9.add(imgUrl);
						if ((photoSlot == 5) && (envPhotoCropped == 1) && (bit04 != null)) {
							img_frag04.setVisibility(View.VISIBLE);
							imagehuanjin04.setImageBitmap(bit04);
							imagehuanjin04.setScaleType(ScaleType.FIT_XY);
						}
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				break;
			case 10:// 商户多张环境图片5
				String s10 = (String) msg.obj;
				try {
					JSONObject jsonObject10 = new JSONObject(s10);
					int result = jsonObject10.getInt("result");
					JSONObject jsObject = jsonObject10.getJSONObject("data");
					String message = jsonObject10.getString("message");
					if (result == 1) {
						String smallImgUrl = jsObject
								.getString("smallImgPath");// 小图地址
						String imgUrl = jsObject.getString("imgPath");// 大图地址
						// 将小图大图地址放入集合作为上传到服务器的小图大图集合使用
						imgList10.add(smallImgUrl);
						imgList10.add(imgUrl);
						if ((photoSlot == 5) && (envPhotoCropped == 1) && (bit05 != null)) {
							img_frag05.setVisibility(View.VISIBLE);
							imagehuanjin05.setImageBitmap(bit05);
							imagehuanjin05.setScaleType(ScaleType.FIT_XY);
						}
					}
					if (dialog != null) {
						dialog.dismiss();
					}
					CommonUtils.showToast(getApplicationContext(), message);
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				break;
			case 11:// 商户多张环境图片1
				String s11 = (String) msg.obj;
				try {
					JSONObject jsonObject11 = new JSONObject(s11);
					int result = jsonObject11.getInt("result");
					JSONObject jsObject = jsonObject11.getJSONObject("data");
					String message = jsonObject11.getString("message");
					if (result == 1) {
						String smallImgUrl = jsObject
								.getString("smallImgPath");// 小图地址
						String imgUrl = jsObject.getString("imgPath");// 大图地址
						// 将小图大图地址放入集合作为上传到服务器的小图大图集合使用
						imgList6.add(smallImgUrl);
						imgList6.add(imgUrl);
						if ((photoSlot == 5) && (envPhotoCropped == 1) && (bit01 != null)) {
							img_frag01.setVisibility(View.VISIBLE);
							imagehuanjin01.setImageBitmap(bit01);
							imagehuanjin01.setScaleType(ScaleType.FIT_XY);
						}
					}
					if (dialog != null) {
						dialog.dismiss();
					}
					CommonUtils.showToast(getApplicationContext(), message);
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				break;

			case 12:
				String s12 = (String) msg.obj;
				JSONObject js;
				try {
					JSONObject jsonObject = new JSONObject(s12);
					int result = jsonObject.getInt("result");
					js = jsonObject.getJSONObject("data");
					if (result == 1) {
						// The server rate is scaled by ten for display and kept as the fee
						// picker's limit, so 0.5 becomes 5.0.
						storeRate = js.getDouble("storeRate");
						storeRate = storeRate * 10;
						edit_money.setText(storeRate + "");
					} else {
						CommonUtils.showToast(getApplicationContext(),
								jsonObject.getString("message"));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			// Failure message from the network helper: the loading dialog is closed and the text
			// shown.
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
}
