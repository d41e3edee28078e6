/*
 * Shows a pull-to-refresh list of promotion packages fetched for the salesman's region, and lets
 * the user pick one to continue to the next step. onCreate wires the view, then initData reads the
 * login preferences and intent extras, shows a blocking loading dialog and posts the request. The
 * shared Handler fills lists from the reply and closes the dialog. Tapping a row opens a
 * confirmation dialog whose positive button picks the next activity from flag and the row's
 * whetherIphone value. Each next activity is started with request code 1, and a RESULT_OK coming
 * back closes this screen with RESULT_OK as well.
 */
package com.example.salesman.merchant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择促销计划
public class MerchantPromoteActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private MerchantMealAdapter adapter;
    /**
     * Holds one JSONObject per package from the reply's data array; the adapter reads this same
     * list, so any change must be followed by notifyDataSetChanged.
     */
    private List<Object> lists;
    /**
     * flag selects the mode: 1 requests the ADDSHIPPING list and sends a confirmed choice to the
     * shipping-address screen, while any other value requests PROMOTEMEAL and routes by
     * whetherIphone. Missing preference or extra values fall back to 0.
     */
    private int agRegionId, salemanId, flag,storeId;
    private TextView text1, text2;
    private int roleFlag;
    private String phone;
    /**
     * Loading dialog that setDialog creates and shows before the request; the user cannot cancel
     * it, so only the handler's result and error branches close it.
     */
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    /**
     * Starts as the feeId extra and is sent with the non-flag request; onItemClick overwrites it
     * with the tapped package's id.
     */
    private int   feeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_promote);
        // initView must run first because initData attaches the adapter to listView.
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void initView() {
        listView = findViewById(R.id.list_promote);
    }

    private void initData() {
        // 获取商家所在地区id
        SharedPreferences sprefences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
        salemanId = sprefences.getInt("SalamanId", 0);
        roleFlag = getIntent().getIntExtra("roleFlag", 0);
        flag = getIntent().getIntExtra("flag", 0);
        phone = getIntent().getStringExtra("phone");
        agRegionId = sprefences.getInt("agRegionId", 0);
        feeId = getIntent().getIntExtra("feeId", 0);
        storeId = getIntent().getIntExtra("corpStoreId",0);
        // The list and adapter are created before getData so the handler has a list to append to
        // when the reply arrives.
        lists = new ArrayList<>();
        adapter = new MerchantMealAdapter(lists, MerchantPromoteActivity.this);
        // The loading dialog must exist before getData, which passes it to the network helper.
        setDialog();
        getData(agRegionId);
        listView.setAdapter(adapter);
    }

    private void setData() {
        // The list shows this view whenever the adapter has no rows, for example before the reply
        // arrives or when the server reports a failure.
        View view = getLayoutInflater().inflate(R.layout.empty_view, null);
        listView.setEmptyView(view);
    }

    private void setListener() {
        listView.setOnItemClickListener(this);
    }

    // 获取促销套餐信息
    private void getData(int agRegionId) {
        // agRegionId is sent in both modes; the other keys and the endpoint depend on flag.
        JSONObject js = new JSONObject();
        try {
            String urlAddress = null;
            js.put("agRegionId", agRegionId);
            if (flag == 1) {
                js.put("roleFlag", roleFlag);
                js.put("salemanId", salemanId);
                urlAddress = HttpUrlConstant.ADDSHIPPING;
            } else {
                js.put("feeId",feeId);
                js.put("storeId",storeId);
                urlAddress = HttpUrlConstant.PROMOTEMEAL;
            }
            netutils.getInstance().postToDialog(urlAddress, js, handler, 1, dialog, MerchantPromoteActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 显示套餐详情
    private void showMessage(final String feeName, final String feeDetail, final double payMoney, final int feeId , final int whetherIphone , final String feeDetails, final String agentLinkUrl, JSONArray mealSysDetails) {
        // With flag 1 the text lists the mealSysDetails entries, then a hardware heading, then the
        // feeDetails entries; otherwise it lists only the feeDetails entries. For example,
        // mealSysDetails ["无"] and feeDetails ["A"] give 套餐详情:, 无, 硬件设备:, A on separate lines.
        final AlertDialog.Builder buider = new AlertDialog.Builder(MerchantPromoteActivity.this);
        String message = "套餐详情:";
        JSONArray jsonArray;
        try {
            // feeDetails must be a JSON array string; if parsing fails the exception is only
            // printed and the dialog shows just the heading.
            jsonArray = new JSONArray(feeDetails);
              if (flag ==1){
                  for (int i=0; i<mealSysDetails.length();i++){
                      message = message + "\n" + mealSysDetails.get(i).toString();
                  }
                  message = message + "\n" +"硬件设备:";
                  for (int k=0;k<jsonArray.length();k++){
                      message = message + "\n" + jsonArray.get(k).toString();
                  }
              }else {
                  for (int i=0; i<jsonArray.length();i++){
                      message = message + "\n" + jsonArray.get(i).toString();
                  }
              }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        buider.setTitle(feeName);
        buider.setMessage(message);
        buider.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                buider.create().dismiss();
            }
        });
        buider.setPositiveButton("确认选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Every branch starts its activity with request code 1, which onActivityResult
                // uses to close this screen when that step completes.
                if (flag == 1){
                    Intent intent = new Intent(getApplicationContext(), ShippingAddressActivity.class);
                    intent.putExtra("phone" , phone);
                    intent.putExtra("feeName", feeName);
                    intent.putExtra("feeId", feeId);
                    // The shipping-address path always passes whetherIphone 0 and tag 0, whatever
                    // the row's own whetherIphone is.
                    intent.putExtra("whetherIphone", 0);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("tag", 0);
                    intent.putExtra("agentLinkUrl", agentLinkUrl);
                    startActivityForResult(intent,1);
                }else {
                    // Only whetherIphone values 1 and 0 lead anywhere; any other value closes the
                    // dialog without starting an activity.
                    if (whetherIphone == 1){
                        Intent intent = new Intent(getApplicationContext(), MerchantMealDetailActivity.class);
                        intent.putExtra("feeName", feeName);
                        intent.putExtra("feeId", feeId);
                        intent.putExtra("feeDetail", feeDetail);
                        intent.putExtra("whetherIphone", 1);
                        intent.putExtra("tag", 1);
                        intent.putExtra("storeId", storeId);
                        intent.putExtra("payMoney", payMoney);
                        intent.putExtra("feeDetails",feeDetails);
                        intent.putExtra("agentLinkUrl",agentLinkUrl);
                        startActivityForResult(intent,1);
                    }else if (whetherIphone == 0){
                        // The agreement screen receives fixed zeros for iphoneFlag, totalMoney and
                        // periods, plus flag; the meal detail branch above sends none of these
                        // keys.
                        Intent intent = new Intent(getApplicationContext(), SignPromoteAgreeActivity.class);
                        intent.putExtra("feeName", feeName);
                        intent.putExtra("feeId", feeId);
                        intent.putExtra("feeDetail", feeDetail);
                        intent.putExtra("whetherIphone", 1);
                        intent.putExtra("tag", 1);
                        intent.putExtra("storeId", storeId);
                        intent.putExtra("payMoney", payMoney);
                        intent.putExtra("feeDetails",feeDetails);
                        intent.putExtra("iphoneFlag",0);
                        intent.putExtra("totalMoney",0);
                        intent.putExtra("periods",0);
                        intent.putExtra("flag",flag);
                        intent.putExtra("agentLinkUrl",agentLinkUrl);
                        startActivityForResult(intent,1);
                    }
                }
            }
        });
        buider.create().show();
    }

    // 设置动画
    private void setDialog() {
        // 设置自定义进度对话框
        View view2 = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(MerchantPromoteActivity.this, R.style.Theme_Light_Dia);
        av = view2.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        // The dialog is centered and sized to the full display width; setCancelable(false) also
        // stops the back key from closing it.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view2);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);// 设置对话框之外的位置能否被点击
        // Shown at once, so the spinner covers the screen from before the request until the
        // handler dismisses it.
        dialog.show();
    }

    // 网络请求
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message;
            // Case 1 appends every object in data to lists. When result is not 1, the server
            // message is toasted and the list keeps its old contents, so the empty view shows if
            // nothing was loaded.
            switch (msg.what) {
                case 1:// 获取的数据
                    // 获取套餐信息
                    String s = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(s);
                        int result = json.getInt("result");
                        message = json.getString("message");
                        if (result == 1) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = jsonArray.getJSONObject(i);
                                lists.add(js);
                            }
                        } else {
                            CommonUtils.showToast(getApplicationContext(), message);
                        }
                        // Runs after both outcomes; a JSON error skips it but still reaches the
                        // dismiss below.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                // Error branch: obj is cast to a text message, which is toasted after the dialog
                // closes.
                case -1:// 返回的错误数据
                    String msgStr = (String) msg.obj;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    CommonUtils.showToast(getApplicationContext(), msgStr);
                    break;
                // A result of 1 here ends the activity with RESULT_OK, but the dismiss and toast
                // below still run afterwards.
                case 2:
                    String s2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(s2);
                        int result = jsonObject.getInt("result");
                        message = jsonObject.getString("message");
                        if (result == 1){
                            setResult(RESULT_OK);
                            finish();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 点击这些类型的适配器调用
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // 点击序号的那一行
        JSONObject jsonObject;
        try {
            // List positions are offset by one, so position 1 reads lists index 0; the object is
            // parsed again from its text form. Any missing key throws JSONException and shows the
            // data-error toast instead of the dialog.
            jsonObject = new JSONObject(lists.get(i - 1).toString());
            final String feeName = jsonObject.getString("feeName");
            final String feeDetail = jsonObject.getString("feeDetail");
            final double payMoney = jsonObject.getDouble("payMoney");
            // This assigns the feeId field, not a local, so the activity keeps the last tapped
            // package's id.
            feeId = jsonObject.getInt("feeId");
            final int whetherIphone = jsonObject.getInt("whetherIphone");
            final String feeDetails = jsonObject.getString("feeDetails");
            final String agentLinkUrl = jsonObject.getString("agentLinkUrl");
            JSONArray mealSysDetails;
            // When the server sends null for mealSysDetails, getString returns the text null, and
            // a one-entry array holding 无 is used so the detail text still has an entry.
            if (jsonObject.getString("mealSysDetails").toString() == null||jsonObject.getString("mealSysDetails").equals("null")){
                mealSysDetails = new JSONArray();
                mealSysDetails.put("无");
            } else {
               mealSysDetails = jsonObject.getJSONArray("mealSysDetails");
            }
            showMessage(feeName, feeDetail, payMoney, feeId, whetherIphone, feeDetails,agentLinkUrl, mealSysDetails);
        } catch (JSONException e) {
            CommonUtils.showToast(MerchantPromoteActivity.this, "数据异常");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1 is handled: this screen passes RESULT_OK to its own
        // caller and closes, so a completed downstream flow unwinds through here.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
    /**
     * 处理点击事件
     */
    public void onClick(View v) {
        // The back image closes the screen without calling setResult, so the caller gets the
        // default cancelled result.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    // 设置标题栏内容
    private void titleView() {
        View title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        // The second title view is hidden, leaving a single title.
        text1.setText("选择套餐");
        text2.setVisibility(View.GONE);
    }
}
