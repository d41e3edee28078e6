/*
 * Shows the details of one meal package for a merchant store and sends the promote button to the
 * promotion screen. onCreate reads the "meal" bundle and stored preferences, shows a loading
 * dialog, and starts two requests: an upgrade check (reply code 1) and either a meal-based detail
 * request (code 2, when feeId is 0) or a fee-based one (code 3). One Handler takes every reply,
 * fills the string lists behind both adapters, sets the button label and caches any upgrade in
 * progress. A button press reads that cache, may ask the server (code 6) or the user, and starts
 * MerchantPromoteActivity with flag 0 or 1.
 */
package com.example.salesman.merchant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户端查看套餐详情
 *
 */
public class MerMealDetailActivity extends MyBaseActivity {

	/**
	 * Bound to the lists adapter; handler case 2 fills it with mealSysDetails and case 3 with
	 * feeDetails, so its content depends on which detail request was made.
	 */
	private ListView listView;
    /**
     * Bound to the details adapter, which only handler case 2 fills, with the feeDetails array.
     */
    private ListView list;
    private String rechargeMoney;
	/**
	 * Hidden by setData when payState, the stored CheckCodes or promoteFlag equals 1; its label is
	 * set later by handler case 1.
	 */
	private Button promote;
	private MyMealAdapter adapter;
	private MyMealAdapter adapterDetails;
	/**
	 * Each setDialog call replaces this with a newly shown dialog; the handler and onDestroy
	 * dismiss whichever dialog the field holds at that moment.
	 */
	private Dialog dialog;
	/**
	 * 0 selects the detail request by mealId, any other value the request by this fee id; it is
	 * also the feeId sent to the promotion screen unless an upgrade is resumed.
	 */
	private int feeId;
	private TextView text1,text2,text_meal_is,text_meal_money,text_meal,text_meal_num,text_meal_title,meal_title;
	private int storeId;
	private String rewardMoney;
	/**
	 * Backing list of the adapter field; the handler only appends to it, and no code clears it.
	 */
	private List<String> lists;
	private List<String> details;
	private PercentLinearLayout list_layout01,list_layout02;
	/**
	 * Read from the bundle key "promote"; 1 hides the promote button.
	 */
	private int promoteFlag;
    /**
     * Set from the data of a code 6 reply; 1 makes the user choose between the regular and the
     * device package.
     */
    private int marketFlag;

    private String backNum;
	private String feeName;
	private View view;
	private AVLoadingIndicatorView av;
	/**
	 * 1 shows the installment total, count and per-period amount; any other value hides those
	 * three views.
	 */
	private int iphoneFlag;
	private String cpAccount;
	private int agRegionId;
	private String backMoney;
	private String totalMoney;
	private TextView text_date_money;
    private int roleFlag;
    /**
     * Null or the literal text "null" sends a button press through the role checks; any other
     * value opens the device promotion directly.
     */
    private String mealId;
    /**
     * Stays 0 until a code 1 reply arrives, so a press before that reply is handled as if no
     * upgrade were in progress.
     */
    private int updatingState;
    /**
     * Name and fee id of the upgrade in progress, stored only when a code 1 reply has
     * updatingState 1; showMessage resumes with them.
     */
    private String feeNameMeal;
    private int feeIdMeal;
    /**
     * With 1, the button label reports the upgrade state and the package chooser offers to resume
     * an upgrade.
     */
    private int skipState;
    /**
     * 1 hides the promote button in setData.
     */
    private int payState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mer_meal_detail);
        // initData must follow initView, because it toggles the layouts found there, and must
        // precede setData, which reads the bundle values it stores.
        initView();
        initData();
        titleView();
        setData();
        setListener();
    }

    private void initView(){
        view = findViewById(R.id.view);
    	listView = findViewById(R.id.list_meal);
        list = findViewById(R.id.list);
        meal_title = findViewById(R.id.meal_title);
    	text_meal_is = findViewById(R.id.text_meal_is);
		text_meal_num = findViewById(R.id.text_meal_num);
		text_meal_money = findViewById(R.id.text_meal_money);
    	text_meal_title = findViewById(R.id.text_meal_title);
		text_meal = findViewById(R.id.text_meal);
        text_date_money = findViewById(R.id.text_date_money);
		promote = findViewById(R.id.promote);
		list_layout01 = findViewById(R.id.list_layout01);
		list_layout02 = findViewById(R.id.list_layout02);
    }

    private void initData() {
    	// Missing preference keys read as 0.
    	agRegionId = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("agRegionId", 0);
        roleFlag = getSharedPreferences("roleFlag", Context.MODE_PRIVATE).getInt("roleFlag", 0);
    	lists = new ArrayList<String>();
    	details = new ArrayList<String>();
    	// The handler appends to these two lists and then calls notifyDataSetChanged on these
    	// adapters.
    	adapter = new MyMealAdapter(lists,MerMealDetailActivity.this);
    	adapterDetails = new MyMealAdapter(details,MerMealDetailActivity.this);
    	Intent intent = getIntent();
    	// getBundleExtra returns null when the launch intent has no "meal" bundle, and the next
    	// line would then throw.
    	Bundle bundle = intent.getBundleExtra("meal");
    	rewardMoney = bundle.getString("rewardMoney");
    	totalMoney = bundle.getString("totalMoney");
    	backMoney = bundle.getString("backMoney");
    	backNum = bundle.getString("backNum");
    	// Bundle.getInt yields 0 for a missing key, so an absent flag reads as off.
    	iphoneFlag = bundle.getInt("iphoneFlag");
    	cpAccount = bundle.getString("cpAccount");
    	rechargeMoney = bundle.getString("rechargeMoney");
    	feeId = bundle.getInt("feeId");
    	storeId = bundle.getInt("corpStoreId");
    	// Only feeName has a fallback text when its key is absent.
    	feeName = bundle.getString("feeName","无");
    	promoteFlag = bundle.getInt("promote");
        skipState = bundle.getInt("skipState");
        mealId = bundle.getString("mealId");
        payState = bundle.getInt("payState");
        // The dialog must exist before the requests below, which receive it; both requests share
        // it, and the first reply the handler processes closes it.
        setDialog();
		// The upgrade check runs whatever feeId is; its code 1 reply sets the button label and the
		// upgrade cache.
		isPromote(storeId);
        // Example: feeId 0 requests details by mealId and shows list_layout01; feeId 12 requests
        // fee 12 and shows list_layout02 together with view.
        if(feeId == 0){
            maketSalemandetail();
            list_layout02.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            list_layout01.setVisibility(View.VISIBLE);
        }else{
            taocandetails();
            view.setVisibility(View.VISIBLE);
            list_layout01.setVisibility(View.GONE);
            list_layout02.setVisibility(View.VISIBLE);
        }
	}

	private void setData() {
        // Three separate checks can hide the button: payState here, then the stored CheckCodes and
        // promoteFlag below; none of them shows it again.
        if (payState == 1) {
            promote.setVisibility(View.GONE);
        }
		// INVISIBLE rather than GONE keeps the space of the hidden installment lines in the
		// layout.
		if(iphoneFlag == 1){
			text_meal_is.setText("分期套餐：是");
			text_meal_money.setText("分期总金额：￥"+totalMoney);
			text_meal.setText("分期期数："+backNum);
            text_date_money.setText("每期还款金额：￥"+backMoney);
		}else{
			text_meal_is.setText("分期套餐：否");
			text_meal_money.setVisibility(View.INVISIBLE);
			text_meal.setVisibility(View.INVISIBLE);
            text_date_money.setVisibility(View.INVISIBLE);
    	}
        meal_title.setText(feeName);
        text_meal_title.setText("套餐金额：￥"+rechargeMoney);
        text_meal_num.setText("返现金额：￥"+rewardMoney);
        listView.setAdapter(adapter);
        list.setAdapter(adapterDetails);
        // CheckCodes comes from its own preference file; a missing value reads as 0 and keeps the
        // button visible.
        int CheckCodes = getSharedPreferences("CheckCode", Context.MODE_PRIVATE).getInt("CheckCodes", 0);
        if(CheckCodes == 1){
        	promote.setVisibility(View.GONE);
        }
        if(promoteFlag == 1){
            promote.setVisibility(View.GONE);
        }
	}

	private void setListener() {
	}

	/**
	 * The back image closes the screen; the promote button picks a route from mealId, roleFlag and
	 * the cached upgrade state.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.promote:
            if (mealId == null || mealId.equals("null")) {
                // Role 2 skips the region request and always uses the device flag 1.
                if (roleFlag == 2) {
                    // Example: if a code 1 reply set updatingState 1 with fee id 7, this asks to
                    // resume the upgrade to fee 7 instead of sending this screen's feeId.
                    if (updatingState == 1) {
                        showMessage(feeNameMeal,feeIdMeal,1);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                        intent.putExtra("corpStoreId",storeId);
                        intent.putExtra("agRegionId", agRegionId);
                        intent.putExtra("feeId", feeId);
                        intent.putExtra("phone", cpAccount);
                        intent.putExtra("feeName", "");
                        intent.putExtra("roleFlag", roleFlag);
                        intent.putExtra("flag", 1);//设备
                        // Request code 1 is the one onActivityResult reacts to; feeName is sent
                        // empty on this and every other launch.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    // A fresh loading dialog is shown before the region request, and the code 6
                    // reply closes it whatever its result.
                    setDialog();
                    marketSaleman();
                }
            } else {
                // A store whose mealId is set goes straight to the device promotion, without
                // checking the upgrade cache or the role.
                Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                intent.putExtra("corpStoreId", storeId);
                intent.putExtra("agRegionId", agRegionId);
                intent.putExtra("feeId", feeId);
                intent.putExtra("feeName", "");
                intent.putExtra("phone", cpAccount);
                intent.putExtra("roleFlag", roleFlag);
                intent.putExtra("flag", 1);//设备
                startActivityForResult(intent, 1);
            }
			break;
		default:
			break;
		}
	}

	
	/**
	 * Sets the title bar text and hides its second title.
	 */
	private void titleView() {
		View titleView = this.findViewById(R.id.title_layout);
		text1 = titleView.findViewById(R.id.title_name);
		text2 = titleView.findViewById(R.id.title_name2);
		text1.setText("套餐详情");
		text2.setVisibility(View.GONE);
	}
  	/**
  	 * Created while the activity is built on the main thread, so replies are handled there and may
  	 * touch views. msg.what says which request answered: 1 upgrade check, 2 meal detail, 3 fee
  	 * detail, 6 region check.
  	 */
  	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
                case 1:
                    String response = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // message is read before result is checked, so a reply without it fails
                        // parsing and takes the catch branch below.
                        int result = jsonObject.getInt("result");//1成功
                        String message = jsonObject.getString("message");
                        if (result == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            updatingState = data.getInt("updatingState");
                            // Only an upgrade in progress stores its fee name and id; every reader
                            // of these two fields checks updatingState == 1 first.
                            if (updatingState == 1) {
                                feeNameMeal = data.getString("feeName");
                                feeIdMeal = data.getInt("feeId");
                            }
                            // With skipState 1 the label reports an upgrade in progress or offers
                            // one; with any other value it offers to choose a package.
                            if (skipState == 1) {
                                if (updatingState == 1) {
                                    promote.setText("正在升级中");
                                } else {
                                    promote.setText("升级套餐");
                                }
                            } else {
                                promote.setText("选择套餐");
                            }
                        } else {
                            CommonUtils.showToast(getApplicationContext(), message);
                        }
                        if(dialog!=null)
                            dialog.dismiss();
                    } catch (JSONException e) {
                        // A reply that cannot be parsed closes the dialog and opens the promote
                        // screen directly, with the extras of a regular promotion.
                        if(dialog!=null)
                            dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                        intent.putExtra("corpStoreId", storeId);
                        intent.putExtra("agRegionId", agRegionId);
                        intent.putExtra("feeId", feeId);
                        intent.putExtra("feeName", "");
                        intent.putExtra("phone", cpAccount);
                        intent.putExtra("roleFlag", roleFlag);
                        intent.putExtra("flag", 0);//常规
                        startActivityForResult(intent, 1);
                    }
                    break;
                case 2:
                    // Meal-based detail: mealSysDetails go into lists and feeDetails into details,
                    // one string per array element.
                    String string = (String) msg.obj;
                    try {
                        JSONObject reply = new JSONObject(string);
                        if (reply.getInt("result") == 1) {
                            JSONObject data = reply.getJSONObject("data");
                            JSONArray mealSysDetails = data.getJSONArray("mealSysDetails");
                            JSONArray detailsArraty = data.getJSONArray("feeDetails");
                            if (mealSysDetails != null) {
                                for (int i = 0; i < mealSysDetails.length(); i++) {
                                    // get(i).toString() turns each element into text, so an object
                                    // element is stored as its JSON text.
                                    String meal = mealSysDetails.get(i).toString();
                                    lists.add(meal);
                                }
                            } else {
                                lists.add("无");
                            }
                            if (detailsArraty != null) {
                                for (int i = 0; i < detailsArraty.length(); i++) {
                                    String meal = detailsArraty.get(i).toString();
                                    details.add(meal);
                                }
                            } else {
                                details.add("无");
                            }
                        }
                    } catch (JSONException e1) {
                        // After a parse error or a result other than 1 the lists keep their
                        // content, yet the adapters are still refreshed and the dialog closed
                        // below.
                        e1.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    adapterDetails.notifyDataSetChanged();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 3:
                    // Fee-based detail: only feeDetails is read, and it goes into lists rather
                    // than details, so the details adapter stays empty.
                    String s = (String) msg.obj;
                    try {
                        JSONObject reply = new JSONObject(s);
                        if (reply.getInt("result") == 1) {
                            JSONObject data = reply.getJSONObject("data");
                            JSONArray detailsArraty = data.getJSONArray("feeDetails");
                            if (detailsArraty != null) {
                                for (int i = 0; i < detailsArraty.length(); i++) {
                                    String meal = detailsArraty.get(i).toString();
                                    lists.add(meal);
                                }
                            } else {
                                lists.add("无");
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 6:
                    // Region check after a press by a role other than 2: data 1 lets the user pick
                    // the regular or device package; any other value opens the regular promotion
                    // with flag 0, or the resume prompt when an upgrade is in progress.
                    String data6 = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(data6);
                        String message = obj.getString("message");
                        if (obj.getInt("result") == 1) {
                            marketFlag = obj.getInt("data");
                            if (marketFlag == 1) {
                                showMealsMessage();
                            } else {
                                if (updatingState == 1) {
                                    // This route ignores skipState, unlike the package chooser in
                                    // showMealsMessage.
                                    showMessage(feeNameMeal,feeIdMeal,0);
                                }else {
                                    Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                                    intent.putExtra("corpStoreId", storeId);
                                    intent.putExtra("agRegionId", agRegionId);
                                    intent.putExtra("feeId", feeId);
                                    intent.putExtra("feeName", "");
                                    intent.putExtra("roleFlag", roleFlag);
                                    intent.putExtra("phone", cpAccount);
                                    intent.putExtra("flag", 0);//常规
                                    startActivityForResult(intent, 1);
                                }

                            }
                            if (dialog != null)
                                dialog.dismiss();
                        } else {
                            if (dialog != null)
                                dialog.dismiss();
                            CommonUtils.showToast(getApplicationContext(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A what of -1 closes the dialog without reading msg.obj.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
			}
		}
  	};

	/**
	 * Builds and shows a new full-width loading dialog with a spinning indicator and stores it in
	 * dialog, replacing the field's previous value.
	 */
	private void setDialog() {

		View dialogView = getLayoutInflater().inflate(R.layout.av_loading,null);
		dialog = new Dialog(this,R.style.Theme_Light_Dia);
		av = dialogView.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(dialogView);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // getWidth on the default display gives the screen width in pixels, so the dialog spans
        // the screen.
        p.width = d.getWidth(); //宽度设置为屏幕
		dialog.getWindow().setAttributes(p);
		// Showing here means every caller has a visible dialog before its request starts.
		dialog.show();

	}

	/**
	 * Only a RESULT_OK for request 1, the code every promotion launch uses, passes RESULT_OK on to
	 * this screen's caller and closes it; other results keep the screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case 1:
					setResult(RESULT_OK);
					finish();
					break;

				default:
					break;
			}

		}



	}

    /**
     * The positive button leads to the regular promotion with flag 0, the negative button to the
     * device promotion with flag 1.
     */
    private void showMealsMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择套餐");
        builder.setPositiveButton("常规套餐", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With skipState 1 an upgrade in progress is offered for resuming first; with any
                // other skipState the promotion opens directly with this screen's feeId.
                if (skipState == 1) {
                    if (updatingState == 1) {
                        showMessage(feeNameMeal,feeIdMeal,0);
                    }else {
                        Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                        intent.putExtra("corpStoreId",storeId);
                        intent.putExtra("agRegionId", agRegionId);
                        intent.putExtra("feeId", feeId);
                        intent.putExtra("feeName", "");
                        intent.putExtra("roleFlag", roleFlag);
                        intent.putExtra("phone", cpAccount);
                        intent.putExtra("flag",0);//常规
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                    intent.putExtra("corpStoreId", storeId);
                    intent.putExtra("agRegionId", agRegionId);
                    intent.putExtra("feeId", feeId);
                    intent.putExtra("phone", cpAccount);
                    intent.putExtra("feeName", "");
                    intent.putExtra("roleFlag", roleFlag);
                    intent.putExtra("flag", 0);//常规
                    startActivityForResult(intent, 1);
                }

            }
        });
        builder.setNegativeButton("设备套餐", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (skipState == 1) {
                    if (updatingState == 1) {
                        // Same routing as the regular button, but with the device flag 1.
                        showMessage(feeNameMeal,feeIdMeal,1);
                    }else {
                        Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                        intent.putExtra("corpStoreId", storeId);
                        intent.putExtra("agRegionId", agRegionId);
                        intent.putExtra("feeId", feeId);
                        intent.putExtra("phone", cpAccount);
                        intent.putExtra("feeName", "");
                        intent.putExtra("roleFlag", roleFlag);
                        intent.putExtra("flag", 1);//设备
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                    intent.putExtra("corpStoreId", storeId);
                    intent.putExtra("agRegionId", agRegionId);
                    intent.putExtra("feeId", feeId);
                    intent.putExtra("phone", cpAccount);
                    intent.putExtra("feeName", "");
                    intent.putExtra("roleFlag", roleFlag);
                    intent.putExtra("flag", 1);//设备
                    startActivityForResult(intent, 1);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Continuing opens the promotion screen with the given feeId and flag rather than this
     * screen's feeId; the parameters hide the fields of the same names and are final so the
     * listeners can read them.
     */
    private void showMessage(String feeName,final int feeId,final int flag) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否继续升级套餐");
        builder.setMessage("您的商户正在升级为" + feeName + "\n是否继续升级套餐？");
        builder.setPositiveButton("继续升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                intent.putExtra("corpStoreId",storeId);
                intent.putExtra("agRegionId",agRegionId);
                intent.putExtra("feeId",feeId);
                intent.putExtra("phone", cpAccount);
                intent.putExtra("feeName", "");
                intent.putExtra("roleFlag", roleFlag);
                intent.putExtra("flag", flag);
                startActivityForResult(intent,1);
            }
        });
        builder.setNegativeButton("取消升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        builder.create().show();
    }
    //判断是否升级完成
    private void isPromote(int storeId) {
        // Sends the store id to the upgrade check; its reply arrives as what 1. This call passes
        // the activity as context, the other requests pass the application context.
        JSONObject obj = new JSONObject();
        try {
            obj.put("storeId",storeId);
            netutils.getInstance().postToDialog(HttpUrlConstant.ISPROMOTE,obj,handler ,1,dialog,MerMealDetailActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void marketSaleman() {
        // Sends the region id read from preferences; the reply arrives as what 6.
        JSONObject obj = new JSONObject();
        try {
            obj.put("agRegionId",agRegionId);
            netutils.getInstance().postToDialog(
                    HttpUrlConstant.MARKET,obj,handler,6,dialog,getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void maketSalemandetail() {
    	// Sends mealId from the bundle, which is null when the bundle lacks it; the reply arrives
    	// as what 2.
    	JSONObject obj = new JSONObject();
    	try {
    		obj.put("mealId", mealId);
    		netutils.getInstance().postToDialog(
    				HttpUrlConstant.selamanmakertaocan, obj, handler, 2,dialog, getApplicationContext());
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    private void taocandetails() {
    	// Sends this screen's feeId; the reply arrives as what 3.
    	JSONObject obj = new JSONObject();
    	try {
    		obj.put("feeId", feeId);
    		netutils.getInstance().postToDialog(
    				HttpUrlConstant.selamantaocan, obj, handler, 3,dialog, getApplicationContext());
    	}catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the current loading dialog so it is not left showing after the activity window is
        // gone.
        if(dialog!=null)
            dialog.dismiss();
    }
}
