/*
 * Runs the salesman's main screen: four fragments from the layout switched by a bottom radio
 * group, a badge with the pending-task count, JPush tags built from the salesman id, and a version
 * check that may show an update dialog. onCreate reads the salesman id from preferences before
 * setTag uses it, then starts the version request. setCount and version both deliver their replies
 * to the shared handler, as what 1 and what 3. forceFlag, set from the version reply, decides
 * whether tab taps switch fragments or only repeat the version check. onPause may jump to the
 * second tab when MyReceiver.isFlag is set, and onDestroy stores tag "0" instead of "2".
 */
package com.example.salesman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.salesman.waitDo.WaitDoFragment;
import com.example.util.CommonUtils;
import com.example.util.ExampleUtil;
import com.example.util.HttpUrlConstant;
import com.example.util.MyReceiver;
import com.jauker.widget.BadgeView;
import com.view.loading.netutils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanActivity extends MyFragActivity {

	public RadioGroup bottomRg;
	private RadioButton rbOne;
	private RadioButton rbTwo;
	private RadioButton rbThree;
	private RadioButton rbfour;
	/**
	 * Allocated empty in onCreate and filled only in onPause; the tab listener works with the four
	 * typed fields instead.
	 */
	public Fragment[] mFragments;// 保存Fragment
	private FragmentManager fragmentManager;
	public FragmentTransaction fragmentTransaction;
	private SalesmanHomepageFragment homepageFragment;
	private WaitDoFragment waitdoFragment;
	private SaleAccountFragment saleAccountFragment;
	private SalesmanmyFragment myFragment;
	private LinearLayout dian;
	/**
	 * Static and public, so it holds the badge of the most recently created instance.
	 */
	public static BadgeView badgeView;
	private Button button_sale;
	private int SalamanId;
	private int count;
	public static ImageView iv_dian;
	boolean isExit;

	// 接收消息
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Value written to the "jupsh" preference under "jupshTag": "2" while the activity lives, "0"
	 * once onDestroy runs.
	 */
	private String tag = "2";

	public static SalesmanActivity context = null;

	public static boolean isForeground = false;

	private String[] appDesc;
	private String updateUrl;
	private String isNewVersion;
	/**
	 * 0 means an optional update, 1 a forced one, and 2 no update offered (empty appDesc or result
	 * other than 1); being static, it keeps its value across instances.
	 */
	public static int forceFlag;// 判断是否为强制更新
	private int versionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesman_main);
		MyApplication.getInstance().addActivity(this);
		SalesmanActivity.context = this;

		mFragments = new Fragment[4];
		fragmentManager = getSupportFragmentManager();
		homepageFragment = (SalesmanHomepageFragment) fragmentManager
				.findFragmentById(R.id.fragment1);
		waitdoFragment = (WaitDoFragment) fragmentManager
				.findFragmentById(R.id.fragment2);
		saleAccountFragment = (SaleAccountFragment) fragmentManager
				.findFragmentById(R.id.fragment3);
		myFragment = (SalesmanmyFragment) fragmentManager
				.findFragmentById(R.id.fragment4);
		// 隐藏fragment
		fragmentTransaction = fragmentManager.beginTransaction().hide(
				homepageFragment).hide(waitdoFragment).hide(saleAccountFragment)
				.hide(myFragment);
		fragmentTransaction.show(homepageFragment).commit();
		// Must run before rbOne is used, since it is what looks rbOne up.
		setFragmentIndicator();
		rbOne.setChecked(true);

		// 获取业务员id
		SharedPreferences sharedPreferences = getSharedPreferences(
				"loginSaleman", Context.MODE_PRIVATE);
		// Defaults to 0 when no login was stored; setTag, setCount and the tab listener all use
		// this value.
		SalamanId = sharedPreferences.getInt("SalamanId", 0);

		// 版本检验码
		SharedPreferences sharedPreferences2 = getSharedPreferences(
				"CheckCode", Context.MODE_PRIVATE);
		Editor edit = sharedPreferences2.edit();
		// Overwritten with 2 on every launch.
		edit.putInt("CheckCodes", 2);
		edit.commit();
		setTag();

		// 储存 推送业务id
		setJupsh();

		SharedPreferences perferences = getSharedPreferences("version",
				Activity.MODE_PRIVATE);
		// Read before version() so the reply handler and the tab listener compare against the
		// stored choice.
		versionId = perferences.getInt("versionId", 0);
		// versionId becomes 1 only when the user cancels an optional update. After that, the
		// version check shows forced updates only.
		version();

	}

	// 储存极光推送标记
	private void setJupsh() {
		SharedPreferences sharedPreferences = getSharedPreferences("jupsh",
				Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putString("jupshTag", tag);
		edit.commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void setFragmentIndicator() {
		bottomRg = findViewById(R.id.radioGroup1);
		rbOne = findViewById(R.id.radio0);
		rbTwo = findViewById(R.id.radio1);
		rbThree = findViewById(R.id.radio2);
		rbfour = findViewById(R.id.radio3);

		iv_dian = findViewById(R.id.iv_dian);
		button_sale = findViewById(R.id.button_sale);

		// 显示代办数量
		badgeView = new BadgeView(this);
		badgeView.setTargetView(button_sale);
		badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
		badgeView.setGravity(Gravity.CENTER);

		bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Number of the tab last chosen, 1 to 4.
			private int j = 1;

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// While an update is forced, taps switch nothing; with versionId 0 each tap
				// repeats the version request, so a forced reply reopens the dialog (forceFlag 1,
				// versionId 0, tap, reply case 3, dialog again).
				if (forceFlag == 1) {
					if (versionId == 0) {
						version();
					}
				} else {

					// Every tap starts a fresh transaction hiding all four fragments, then shows
					// just the chosen one.
					fragmentTransaction = fragmentManager.beginTransaction()
							.hide(homepageFragment).hide(waitdoFragment)
							.hide(saleAccountFragment).hide(myFragment);

					switch (checkedId) {
					case R.id.radio0:

						j = 1;
						fragmentTransaction.show(homepageFragment).commit();

						break;
					case R.id.radio1:

						j = 2;

						// Opening the second tab also refreshes the pending count in the badge.
						setCount(SalamanId);
						fragmentTransaction.show(waitdoFragment).commit();

						break;
					case R.id.radio2:

						j = 3;
						fragmentTransaction.show(saleAccountFragment).commit();

						break;
					case R.id.radio3:

						j = 4;
						fragmentTransaction.show(myFragment).commit();

						// j was just set to 4, so this re-checks rbfour.
						if (j == 1) {
							rbOne.setChecked(true);
						} else if (j == 2) {
							rbTwo.setChecked(true);
						} else if (j == 3) {
							rbThree.setChecked(true);
						} else if (j == 4) {
							rbfour.setChecked(true);
						}
						break;
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen through a launcher intent instead of finishing, and returning
		// true consumes the key, so the activity stays in its task.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler mHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message to this handler resets isExit to false.
			isExit = false;
		}
	};

	public void exit() {
	}

	/**
	 * 设置标签
	 */
	private void setTag() {
		// Five tags, each a prefix plus the salesman id; id 12 gives "C_CRB_S_12", "S_CRB_P_12",
		// "S_CRB_NP_12", "S_OSRB_P_12" and "S_OSRB_S_12".
		String[] str = new String[5];
		str[0] = "C_CRB_S_" + String.valueOf(SalamanId);
		str[1] = "S_CRB_P_" + String.valueOf(SalamanId);
		str[2] = "S_CRB_NP_" + String.valueOf(SalamanId);
		str[3] = "S_OSRB_P_" + String.valueOf(SalamanId);
		str[4] = "S_OSRB_S_" + String.valueOf(SalamanId);

		// 调用JPush API设置Tag
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItem : str) {
			// If any tag fails the check, the method returns and no tags are set at all.
			if (!ExampleUtil.isValidTagAndAlias(sTagItem)) {
				return;
			}
			tagSet.add(sTagItem);
		}
		JPushInterface.setTags(getApplicationContext(),
				1, tagSet);
	}

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Code 0 only logs; 6002 (timeout) re-posts the tags as message 1002 after 60 000 ms
			// when connected; any other code is logged as an error.
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("JPush", logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("JPush", logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(1002, tags), 1000 * 60);
				} else {
					Log.i("JPush", "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e("JPush", logs);
			}
		}

	};
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				Log.d("JPush", "Set alias in handler.");
				break;
			case 1002:
				Log.d("JPush", "Set tags in handler.");
				// Retries with a null alias and the same callback, so another timeout schedules
				// another retry a minute later.
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				Log.i("JPush", "Unhandled msg - " + msg.what);
			}
		}
	};

	@Override
	public void onResume() {
		// True only between onResume and onPause.
		isForeground = true;

		// The badge count is refreshed on every resume.
		setCount(SalamanId);

		super.onResume();
	}

	@Override
	public void onPause() {
		isForeground = false;
		System.err.println("" + MyReceiver.isFlag);
		// When the flag is set, the second tab is shown and checked, then the flag is cleared so
		// this happens once per flag.
		if (MyReceiver.isFlag == true) {
			mFragments = new Fragment[4];
			fragmentManager = getSupportFragmentManager();
			mFragments[0] = fragmentManager.findFragmentById(R.id.fragment1);
			mFragments[1] = fragmentManager.findFragmentById(R.id.fragment2);
			mFragments[2] = fragmentManager.findFragmentById(R.id.fragment3);
			mFragments[3] = fragmentManager.findFragmentById(R.id.fragment4);
			// 隐藏fragment
			fragmentTransaction = fragmentManager.beginTransaction()
					.hide(mFragments[0]).hide(mFragments[1])
					.hide(mFragments[2]).hide(mFragments[3]);
			fragmentTransaction.show(mFragments[1]).commit();
			rbTwo.setChecked(true);
			MyReceiver.isFlag = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Must change before setJupsh, which writes whatever tag holds.
		tag = "0";
		setJupsh();
		super.onDestroy();
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents with MESSAGE_RECEIVED_ACTION are read; the text is built as "message :
			// ..." plus an "extras : ..." line when extras are not empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	/**
	 * 查看代办数量
	 */
	private void setCount(int agSaleId) {

		JSONObject jsonObject = new JSONObject();
		try {
			// Request body is {"agSaleId": id}; the reply arrives in handler as what 1.
			jsonObject.put("agSaleId", agSaleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		netutils.getInstance().postToServer(HttpUrlConstant.SALWWAITCOUNT,
				jsonObject, handler, 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what -1 carries a failure text shown as a toast, 1 the pending-count reply, and 3
			// the version reply.
			switch (msg.what) {
			case -1: // 失败
				String msgStr = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), msgStr);
				break;
			case 1:
				String str = (String) msg.obj;
				if (str == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(str);
					if (jsonObject.getString("data") != null) {
						// A count of 5 shows "5" on the badge; 0 hides the badge.
						count = jsonObject.getInt("data");
						if (count != 0) {
							badgeView.setBadgeCount(count);
						} else {
							badgeView.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 3: // 版本信息

				String str3 = (String) msg.obj;
				try {
					JSONObject jsonObject2 = new JSONObject(str3);
					// The version reply needs a "data" object and an int "result"; a missing key
					// is swallowed by the empty catch, leaving forceFlag unchanged.
					JSONObject jsonObject = jsonObject2.getJSONObject("data");
					if (jsonObject != null) {
						int result = jsonObject2.getInt("result");
						if (result == 1) {
							JSONArray des = jsonObject
									.getJSONArray("appDesc");

							if (des.length() > 0) {
								
								appDesc = new String[des.length()];
								
								for (int i = 0; i < des.length(); i++) {
									appDesc[i] = des.getString(i);
								}
								updateUrl = jsonObject.getString("updateUrl");
								forceFlag = jsonObject.getInt("forceFlag");
								isNewVersion = jsonObject
										.getString("isNewVersion");
								// A forced update always shows the dialog; an optional one only
								// while versionId is 0, so forceFlag 0 with versionId 1 shows
								// nothing.
								if ((forceFlag == 0 && versionId == 0) || (forceFlag == 1)) {
									versionDialog(forceFlag);
								}
							} else {
								// Marks "no update" so tab taps switch fragments normally.
								forceFlag = 2;
							}
						} else {
							forceFlag = 2;
						}
					}
				} catch (JSONException e) {
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * 得到当前更新的版本
	 */
	private void version() {

		// Path is VERSION plus the app's version name plus "/6"; version name "1.2" gives VERSION
		// + "1.2/6".
		netutils.getInstance().getFromServer(
				HttpUrlConstant.VERSION + getVersionName() + "/6", null,
				handler, 3);
	}

	/**
	 * 提示框
	 */
	private void versionDialog(int forceFlag) {

		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新");
		String message = "";
		// Each description line gets a leading newline; ["a", "b"] becomes "\na\nb".
		for (int i = 0; i < appDesc.length; i++) {
			message = message + "\n" + appDesc[i];
			Log.d("tag", "me" + message);
		}
		builder.setMessage(message);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 跳转到 下载页面
				Uri uri = Uri.parse(updateUrl);
				// Opens the update URL with whatever app handles ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// Only an optional update gets a cancel button. Cancelling stores versionId 1, so later
		// checks offer no optional update again.
		if (forceFlag == 0) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// 储存版本id
					SharedPreferences sp = getSharedPreferences("version",
							Activity.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putInt("versionId", 1);
					editor.commit();
				}
			});
		}

		// Back or an outside tap cannot close the dialog, so a forced update, which has only the
		// confirm button, can be left only through it.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * 获得当前版本 apk版本
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = null;
		try {
			// Looks up this app's own package to read its versionName for the version URL.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
}
