/*
 * A settings screen that shows the cache size and lets the user clear the cache, edit their
 * profile, open the about page, check for updates, set or change the salesman payment password,
 * and log out. Button clicks are routed by view id in onClick. Network replies come back through
 * the handler: what 1 is the logout reply, 2 the version check and -1 an error. Logout runs in
 * steps: showbuider confirms and saves the role's phone, setDialog2 shows the loading dialog,
 * getOutLoginData posts the request, and the handler then resets the login flags and exits the
 * app.
 */
package com.example.agent.homepage.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.HomepageActivity;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.salesman.SalePayPasswordActivity;
import com.example.salesman.SalesmanActivity;
import com.example.util.CommonUtils;
import com.example.util.DataCleanManager;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 *
 */
public class SetActivity extends MyBaseActivity {
	private TextView text1, text2;
	private LinearLayout getaddress,sale_pay;
	private TextView text_phone;
	private TextView tv_size;
	/**
	 * Set to this in onCreate. The dialog listeners and DataCleanManager calls use it as their
	 * Context.
	 */
	private SetActivity context = null;
	public static int i;
	/**
	 * Editor on the "CheckCode" prefs. It is created lazily, either by the logout reply in the
	 * handler or by the salesman branch of showbuider, so it can still be null before either runs.
	 */
	private SharedPreferences.Editor edt;
	//version参数变量
	private String updateUrl;
	/**
	 * Comes from the version reply. 0 shows the update dialog with a cancel button, 1 shows it
	 * without one, and any other value gives the "already latest" toast. It is set to 2 when the
	 * reply has no notes or its result is not 1.
	 */
	private int forceFlag;
	private String isNewVersion;
	/**
	 * One update note per entry. versionDialog joins them into the dialog message.
	 */
	private String[] appDesc;
	private String phone;
	/**
	 * Holds the phone number of whichever role is logging out, read in showbuider.
	 */
	private String AgentsPhone;
	/**
	 * Read from the intent only when flag is 1. The sale_pay click uses it to choose "update" or
	 * "set" mode.
	 */
	private String salemanPayPwd;
	/**
	 * The "flag" intent extra, 0 when absent. Only 1 keeps the sale_pay row visible. It is also
	 * passed on to EditorinformationActivity.
	 */
	private int flag;
	public SetActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_main);
		context = this;
		MyApplication.getInstance().addActivity(this);
		findid();
		titleView();
		// Reads the phone text right after findid, so it captures whatever the layout holds at
		// creation.
		phone = text_phone.getText().toString();
		method();
		// If the cache size cannot be computed, the stack trace is printed and tv_size keeps its
		// layout text.
		try {
			String size=DataCleanManager.getTotalCacheSize(context);
			tv_size.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void findid() {
		tv_size = findViewById(R.id.tv_size);
		text_phone=findViewById(R.id.tv_phone);
		sale_pay=findViewById(R.id.sale_pay);

	}
	private void method() {
		// Any value other than 1, including a missing extra, hides the payment password row.
		flag = getIntent().getIntExtra("flag", 0);
		if (flag==1) {
			salemanPayPwd=getIntent().getStringExtra("salemanPayPwd");
		}else {
			sale_pay.setVisibility(View.GONE);
		}
		
	}
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.personinformation:
			Intent personinformation = new Intent(this,
					EditorinformationActivity.class);
			personinformation.putExtra("flag",flag);
			startActivity(personinformation);
			break;
		case R.id.clear:
			clearCache();
			break;
		case R.id.aboutus:
			Intent aboutus=new Intent(this,AboutusActivity.class);
			startActivity(aboutus);
			break;
		case R.id.version:
			version();
			break;
		case R.id.quit:
			showbuider();
			break;
		case R.id.sale_pay:
			Intent intent = new Intent(SetActivity.this,SalePayPasswordActivity.class);
			// A stored password that is not empty opens SalePayPasswordActivity in "update" mode.
			// Otherwise it opens in "set" mode.
			if (!salemanPayPwd.isEmpty()&&salemanPayPwd.length()>0) {
				intent.putExtra("flag", "update");
				
			}else {
				intent.putExtra("flag", "set");
			}
			startActivity(intent);
			break;
		}
	}

	private void getOutLoginData(String urlString) {
		JSONObject jsonObject = new JSONObject();
		// Posts an empty JSON body with the session. The reply goes to the handler as what 1, and
		// the loading dialog dia is passed along with the request.
		netutils.getInstance().postToServerWithSession(urlString, jsonObject, handler, 1, dia);
	}
	private Dialog dia;
	/**
	 * Created when the field is initialised, so it is bound to the looper of the thread that
	 * builds the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error case: closes the loading dialog and shows the error text carried in msg.obj.
			case -1:
				if (dia != null) {// 关闭加载框
					dia.dismiss();
				}
				String msgStr = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), msgStr);
				break;
			// Logout reply. Whatever the result value, the login flags are reset and the app
			// exits. A result other than 1 also finishes this screen first.
			case 1:
				try {
					String content = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(content);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					if (result == 1) {

					} else {
						finish();
					}
					SharedPreferences sp5 = getSharedPreferences("CheckCode", MODE_PRIVATE);
					edt = sp5.edit();
					int a = sp5.getInt("CheckCodes", 0);
					// Both branches write 0, so CheckCodes ends up cleared for every role.
					if (a == 2) {
						edt.putInt("CheckCodes", 0);
					} else {
						edt.putInt("CheckCodes", 0);
					}
					edt.putInt("Salemanlogincheck", 0);
					edt.commit();
					// Starts identity selection only when its static context is null, so it is not
					// opened twice.
					if (SelectidentityActivity.context == null) {
						Intent mainIntent = new Intent(
								getApplicationContext(),
								SelectidentityActivity.class);
						startActivity(mainIntent);
					}
					// exit() is called on the application this activity registered with in
					// onCreate.
					MyApplication.getInstance().exit();
					Toast.makeText(getApplicationContext(), "成功退出", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Version reply. For example, result 1 with two notes and forceFlag 0 fills appDesc
			// and shows a dialog with a cancel button, while forceFlag 2 only shows the toast.
			case 2:
				String s5 = (String) msg.obj;
				try {
					JSONObject o = new JSONObject(s5);
					JSONObject data = o.getJSONObject("data");
					if (data != null) {
						int result = o.getInt("result");
						if (result == 1) {
							JSONArray array = data.getJSONArray("appDesc");
							if (array.length() > 0) {
								appDesc = new String[array.length()];
								for (int i = 0; i < array.length(); i++) {
									appDesc[i] = array.getString(i);

								}
								updateUrl = data.getString("updateUrl");
								forceFlag = data.getInt("forceFlag");
								isNewVersion = data.getString("isNewVersion");
								if (forceFlag != 0 && forceFlag != 1) {
									CommonUtils.showToast(getApplicationContext(), "当前已是最新版本");
								}else{
									versionDialog(forceFlag);
								}
							} else {
								// An empty notes array, or a result other than 1, records 2 and
								// shows nothing. JSON parse errors are caught without any message.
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
	 * Builds and shows a loading dialog and keeps it in dia, so the error case and onDestroy can
	 * dismiss it.
	 */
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
		WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
		// Makes the dialog as wide as the default display.
		lp.width = display.getWidth();
		dia.getWindow().setAttributes(lp);
		dia.show();
	}

	/**
	 * 清除缓存
	 */
	private void clearCache(){
		// Clearing happens only after the positive button is pressed, and then the size label is
		// recomputed from the cache.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否清空缓存");
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			DataCleanManager.clearAllCache(context);
				try {
					String size=DataCleanManager.getTotalCacheSize(context);
					tv_size.setText(size);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog so it is not left attached to a finished activity.
		if (dia != null) {
			dia.dismiss();
		}
	}
	/**退出登录*/	
	private void showbuider() {
		// The confirm button closes the matching home screen, saves the role's phone, shows the
		// loading dialog and sends the logout request for that role.
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("退出登录");
		builder.setMessage("是否退出登录");
	builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences sp1 = getSharedPreferences("login", MODE_PRIVATE);
			SharedPreferences sp2 = getSharedPreferences("phone", MODE_PRIVATE);
			SharedPreferences.Editor ed = sp2.edit();
			SharedPreferences sp3 = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			SharedPreferences sp5 = getSharedPreferences("CheckCode", MODE_PRIVATE);
			// CheckCodes picks the role being logged out: 1 is the agent, 2 the salesman. Any
			// other value falls back to SelectidentityActivity.identity == 2. The role's phone is copied
			// into the "phone" prefs before the logout request.
			int a = sp5.getInt("CheckCodes", 0);
			if (a == 1) {
				if (HomepageActivity.context != null) {
					HomepageActivity.context.finish();
				}
				AgentsPhone = sp1.getString("AgentsPhone", "");
				ed.putString("phone", AgentsPhone);
				ed.commit();
			} else if (a == 2) {
				if (SalesmanActivity.context != null) {
					SalesmanActivity.context.finish();
				}
				AgentsPhone = sp3.getString("SalamanPhone", "");
				ed.putString("Salamanphone", AgentsPhone);
				ed.commit();
			} else if (SelectidentityActivity.identity == 2) {
				// This branch can run before any logout reply, so the editor may not exist yet.
				if (edt == null) {
					edt = sp5.edit();
				}
				edt.putInt("Salemanlogincheck", 0);
				edt.commit();
				if (SalesmanActivity.context != null) {
					SalesmanActivity.context.finish();
				}
				AgentsPhone = sp3.getString("SalamanPhone", "");
				ed.putString("Salamanphone", AgentsPhone);
				ed.commit();
			}
			// The loading dialog is shown before the request is sent, so the handler's error case
			// has a dialog to dismiss.
			setDialog2();
			// Salesmen (CheckCodes 2, or a salesman login without CheckCodes 1) use their own logout
			// URL. Every other case uses the agent one.
			if (a == 2 || (a != 1 && SelectidentityActivity.identity == 2)) {
				getOutLoginData(HttpUrlConstant.SALEOUTLOGINSALE_DATA);
			} else {
				getOutLoginData(HttpUrlConstant.OUTLOGINSALE_DATA);
			}
		}
	});
	builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			builder.create().dismiss();
		}
	});
	builder.create().show();
}
	private void titleView(){
		// Fills the shared title bar with this screen's title and hides the second title view.
		View layout=findViewById(R.id.title_layout);
		text1=layout.findViewById(R.id.title_name);
		text2=layout.findViewById(R.id.title_name2);
		text1.setText("设置");
		text2.setVisibility(View.GONE);


	}
	/**版本信息**/
	private void versionDialog(int forceFlag){
		// Each note is prefixed with a newline, so notes "a" and "b" become "\na\nb". Confirming
		// opens updateUrl with ACTION_VIEW.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新");
		String message="";
		for (int i=0;i<appDesc.length;i++){
		message+="\n"+appDesc[i];
		}
		builder.setMessage(message);
		builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击确定后跳到浏览器界面，并将下载的连接传过去，即可根据连接下载最新的版本APP
				Uri uri = Uri.parse(updateUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		});
		if (forceFlag==0){//如果是非强制升级，则显示
			builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {//取消方法体，在被点击的时候，就将版本更新的标志记录改变为1
					SharedPreferences sp = getSharedPreferences("version", MODE_PRIVATE);
					SharedPreferences.Editor edt = sp.edit();
					edt.putInt("versionId",1);
					edt.commit();
				}
			});
		}
		// Back and outside touches cannot close the dialog. With forceFlag 1 the only way out is
		// the confirm button.
		builder.setCancelable(false);
		builder.create().show();

	}
	/**
	 * 获取版本号名称
	 */

	private String getVersionName (){
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
	/**
	 * 版本信息
	 */

	private void version(){
		// Builds the check URL from the running version. For example, versionName "1.2.0" gives
		// VERSION + "1.2.0/6". The reply arrives as handler message 2.
		netutils.getInstance().getFromServer(HttpUrlConstant.VERSION+getVersionName()+"/6",null, handler, 2);
	}

}
