/*
 * Screen for a single area authorization, working in one of two modes picked by the "tag" int in
 * the "auth" bundle. Tag 1 is an add form: the address arrives prefilled and locked, and the
 * entered phone, name, ID number and password are validated before posting. Any other tag
 * (AuthAdapter passes 0) is read-only: the fields are disabled and the record is fetched by
 * agentAuthId and filled in. Both requests go through netutils.postToDialog to the shared handler,
 * with what 1 for add and 2 for fetch. A loading dialog is created and shown just before each
 * request, and the handler dismisses it.
 */
package com.example.agent.homepage.auth;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.weixin.util.MD5Util;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAddressActivity extends MyBaseActivity {
    private TextView text1;
    private TextView text2;
    private EditText auth_address;
    private EditText auth_name;
    private EditText auth_phone;
    private EditText auth_id_card;
    private EditText auth_pass;
    private String authAddress;
    /**
     * Only the ids for the current mode are read from the bundle. The others keep their default of
     * 0.
     */
    private int agentAuthId;
    private int agentRegionId;
    private int agentId;
    private LinearLayout lin;
    private int tag;
    /**
     * Replaced by a fresh dialog each time setDialog2 runs. It must be set before a request,
     * because the handler dismisses it.
     */
    private Dialog dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setData, which uses the fields, and initData before setData,
        // because tag decides which branch runs.
        setContentView(R.layout.activity_auth_address);
        initView();
        titleView();
        initData();
        setData();
    }
    private void initView(){
        auth_address=findViewById(R.id.auth_address);
        auth_name=findViewById(R.id.auth_name);
        auth_phone=findViewById(R.id.auth_phone);
        auth_id_card=findViewById(R.id.auth_id_Card);
        auth_pass=findViewById(R.id.auth_pass);
        lin=findViewById(R.id.lin);

    }
    private void initData(){
        // The "auth" bundle must be present, or getBundleExtra returns null and getInt throws. A
        // bundle without "tag" reads 0 and opens the read-only mode.
        Bundle bundle=getIntent().getBundleExtra("auth");
        tag=bundle.getInt("tag");
        if(tag==1) {
            authAddress=bundle.getString("authAddress");
            agentId=bundle.getInt("agentId");
            agentRegionId=bundle.getInt("agentRegionId");
        }else{
            agentAuthId=bundle.getInt("agentAuthId");
        }

    }
    /**
     * In add mode only the address is locked. In read-only mode all four fields are disabled, lin
     * is hidden, and the dialog is shown before the fetch.
     */
    private void setData(){
        if(tag==1) {
            auth_address.setText(authAddress);
            auth_address.setEnabled(false);
        }else{
            auth_address.setEnabled(false);
            auth_name.setEnabled(false);
            auth_phone.setEnabled(false);
            auth_id_card.setEnabled(false);
            lin.setVisibility(View.GONE);
            setDialog2();
          selectAuth(agentAuthId);
        }

    }

    /**
     * 手机号验证
     */
    public static boolean checkPhone(String phone) {
        // Accepts exactly 11 digits with a leading 1. For example, "12345678901" matches, while a
        // 10-digit or 12-digit string fails.
        Pattern pattern = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }
    /**
     * For the submit button in add mode, checks run in order: phone present, phone format, name
     * present, ID length, password present, network available. The first failing check toasts and
     * stops. In read-only mode the button just closes the screen.
     */
    public void onClick(View view){
        if(view!=null){
            switch (view.getId()){
                case R.id.image_back:
                    finish();
                    break;
                case R.id.auth_button:
                    if (tag == 1) {
                        if (auth_phone.getText().toString().length() > 0) {
                            if (checkPhone(auth_phone.getText().toString())) {
                                if (auth_name.getText().toString().length() > 0) {
                                    // Only the length is checked: 15 or 18 characters pass
                                    // whatever they contain, and 17 is rejected.
                                    if (auth_id_card.getText().length() != 15&&auth_id_card.getText().length()!=18) {
                                        CommonUtils.showToast(getApplicationContext(), "请输入正确的身份证");
                                        break;
                                    } else {
                                        if (auth_pass.getText().length() > 0) {
                                            if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                                                // The dialog is shown first so postToDialog receives
                                                // the new dia.
                                                setDialog2();
                                                addAuth();
                                            } else {
                                                CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
                                            }
                                        } else {
                                            CommonUtils.showToast(getApplicationContext(), "请输入登录密码");
                                            break;
                                        }

                                    }

                                } else {
                                    CommonUtils.showToast(getApplicationContext(), "请输入姓名");
                                    break;
                                }
                            } else {
                                CommonUtils.showToast(getApplicationContext(), "手机号格式不正确");
                                break;
                            }

                        } else {
                            CommonUtils.showToast(getApplicationContext(), "请输入手机号");
                            break;
                        }
                    } else {
                        finish();
                    }
                    break;
            }
        }
    }
    /**
     * Collects the form into a JSON body, sending the password as its MD5 hash rather than the
     * typed text. Values come straight from the fields already validated in onClick.
     */
    private void addAuth(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("agentAuthName",auth_name.getText().toString());
            jsonObject.put("agentAuthPhone",auth_phone.getText().toString());
            jsonObject.put("agentAuthNumberId",auth_id_card.getText().toString());
            jsonObject.put("agentAuthPwd",MD5Util.md5(auth_pass.getText().toString()));
            jsonObject.put("agentId",agentId);
            jsonObject.put("agentRegionId",agentRegionId);
            jsonObject.put("cip","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply arrives in handler as what 1.
        netutils.getInstance().postToDialog(HttpUrlConstant.ADDAUTH,jsonObject,handler,1,dia,getApplicationContext());

    }
    private void selectAuth(int agentAuthId){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("agentAuthId", agentAuthId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.SELECTAUTH,jsonObject,handler,2,dia,getApplicationContext());
    }
    /**
     * Each case first dismisses the loading dialog, then parses msg.obj as JSON. A parse error or
     * a missing key is caught and only logged, leaving the screen as it was.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String response=(String)msg.obj;
                    dia.dismiss();
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        if(jsonObject.getString("result")!=null){
                            // A result of 1 closes the screen. The message is toasted in both
                            // cases through the application context, so it still shows after
                            // finish.
                            if(jsonObject.getInt("result")==1){
                                finish();
                            }
                            CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String s=(String)msg.obj;
                    dia.dismiss();
                    try {
                        // The fields are filled from the nested "data" object; getJSONObject
                        // throws if that object is missing.
                        JSONObject json=new JSONObject(s).getJSONObject("data");
                    if(json!=null){
                        auth_address.setText(json.getString("provinceName")+"-"+json.getString("cityName")+"-"+json.getString("areaName"));
                        auth_name.setText(json.getString("agentAuthName"));
                        auth_id_card.setText(json.getString("agentAuthNumberId"));
                        auth_phone.setText(json.getString("agentAuthPhone"));
                    }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                break;
            }
        }
    };
    /**
     * Builds a centered loading dialog as wide as the display and shows it at once.
     */
    private void setDialog2(){
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av=view.findViewById(R.id.avi);
        av.setIndicator( new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
        lp.width = display.getWidth();
        dia.getWindow().setAttributes(lp);
        dia.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing when the activity is destroyed.
        if(dia!=null){
            dia.dismiss();
        }

    }
    /**
     * Sets the title text and hides the secondary title view.
     */
    private void titleView() {
        View title_layout=findViewById(R.id.title_layout);
        text1=title_layout.findViewById(R.id.title_name);
        text2=title_layout.findViewById(R.id.title_name2);
        text1.setText("区域授权");
        text2.setVisibility(View.GONE);
    }
}
