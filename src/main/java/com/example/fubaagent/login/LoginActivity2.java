/*
 * Logs in either an agent or a salesman, as chosen by SelectidentityActivity.identity. onClick
 * checks the phone and password, hashes the password with MD5 and posts to one of two endpoints.
 * The handler tells the replies apart by what code. 1 is the agent login, which stores the account
 * in preferences and then asks for the agent's regions. 3 is that region list, which picks the
 * next screen. 2 is the salesman check, which opens SaleAutoActivity with the phone and the hashed
 * password. Errors from any request arrive as -1.
 */
package com.example.fubaagent.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.agent.homepage.HomepageActivity;
import com.example.agent.homepage.auth.ChangeAgentActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.SaleAutoActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：代理商（SelectidentityActivity.identity == 1）登录后进入首页或区域选择；
 * 业务员（identity == 2）验证账号后选择区域登录（SaleAutoActivity）。
 */
public class LoginActivity2 extends MyBaseActivity {
    /**
     * Static, so any class can reach it. It holds the last login screen created until another
     * replaces it.
     */
    public static Activity context;
    /**
     * success is set to 1 after an agent login succeeds; nothing here resets it or writes
     * salemansuccess.
     */
    public static int success, salemansuccess;
    private EditText edt_account, edt_password;
    private Dialog dialog;
    /**
     * phone and the MD5 hash in pass carry over from onClick to the handler. Codes is the push
     * registration id sent with an agent login.
     */
    private String phone, pass, Codes;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply closes the loading dialog first; the region request started below has no
            // dialog of its own.
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case -1:
                    CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
                    break;
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // Read before result is checked, so the server's message is shown as a
                        // toast whether or not the login succeeded.
                        String mesg = jsonObject.getString("message");
                        if (jsonObject.getInt("result") == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The agent's account is written key by key into the login file, over
                            // any earlier values.
                            SharedPreferences.Editor edt = getSharedPreferences("login", MODE_PRIVATE).edit();
                            edt.putString("payPwd", data.getString("payPass"));
                            edt.putString("Codes", Codes);
                            edt.putInt("authState", data.getInt("authState"));
                            edt.putInt("AgentsId", data.getInt("agId"));
                            edt.putString("AgentsPhone", data.getString("agAccount"));
                            edt.putString("Rcode", data.getString("regCode"));
                            edt.putString("AgentsName", data.getString("agName"));
                            // AgentsName and AgentsNickname both start out as agName.
                            edt.putString("AgentsNickname", data.getString("agName"));
                            edt.putString("checkname", data.getString("state"));
                            edt.putInt("logincheck", 1);
                            edt.putString("passWord", data.getString("agPass"));
                            edt.commit();
                            edt = getSharedPreferences("upload", MODE_PRIVATE).edit();
                            edt.putString("ImgPath", data.getString("headImg"));
                            edt.commit();
                            success = 1;
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("agId", String.valueOf(data.getInt("agId")));
                            // The region list is fetched with a GET keyed by agId as a string, and
                            // its reply comes back as what 3.
                            netutils.getInstance().getFromServer(HttpUrlConstant.AREA, map, handler, 3);
                        }
                        CommonUtils.showToast(getApplicationContext(), mesg);
                    } catch (JSONException e) {
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // Only the first page of up to 10 regions is requested, and all that
                        // matters is whether it is non-empty. SaleAutoActivity gets the phone and
                        // the hashed password to finish the login.
                        if (jsonObject.getInt("result") == 1 && jsonObject.getJSONArray("data").length() > 0) {
                            Intent intent = new Intent(LoginActivity2.this, SaleAutoActivity.class);
                            intent.putExtra("tel", phone);
                            intent.putExtra("pwd", pass);
                            startActivity(intent);
                        } else {
                            CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                case 3:
                    try {
                        JSONArray jsonArray = new JSONObject((String) msg.obj).getJSONArray("data");
                        int num = jsonArray.length();
                        // The region count is saved before the branch, so other screens can tell
                        // one region from several.
                        getSharedPreferences("number", MODE_PRIVATE).edit().putInt("num", num).commit();
                        // With one region, it is saved as the current one and the home page opens.
                        // With none, a toast is shown. With several, ChangeAgentActivity opens
                        // with tag 2 so the agent can pick one.
                        if (num == 1) {
                            JSONObject region = jsonArray.getJSONObject(0);
                            SharedPreferences.Editor editor = getSharedPreferences("address", MODE_PRIVATE).edit();
                            // address holds the current region for the rest of the app, for
                            // example the regionId the partner and to-do screens read.
                            editor.putInt("regionId", region.getInt("agRegionId"));
                            editor.putString("regionCode", region.getString("regionCode"));
                            editor.putString("address", region.getString("agProvince") + region.getString("agCity") + region.getString("agRegion"));
                            editor.putString("city", region.getString("agCity"));
                            editor.putString("area", region.getString("agRegion"));
                            editor.commit();
                            // The same region is also saved in loginSaleman, where regionId is the
                            // region's string id and agRegionId holds the int agent region id.
                            editor = getSharedPreferences("loginSaleman", MODE_PRIVATE).edit();
                            editor.putString("provinceId", region.getString("agProvinceId"));
                            editor.putString("province", region.getString("agProvince"));
                            editor.putString("city", region.getString("agCity"));
                            editor.putInt("agRegionId", region.getInt("agRegionId"));
                            editor.putString("area", region.getString("agRegion"));
                            editor.putString("cityId", region.getString("agCityId"));
                            editor.putString("regionId", region.getString("regionId"));
                            editor.commit();
                            // This login screen stays open underneath, because nothing here
                            // finishes it.
                            startActivity(new Intent(LoginActivity2.this, HomepageActivity.class));
                        } else if (num == 0) {
                            CommonUtils.showToast(getApplicationContext(), "该区域数据错误");
                        } else {
                            Intent intent = new Intent(LoginActivity2.this, ChangeAgentActivity.class);
                            intent.putExtra("tag", 2);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_main);
        context = this;
        edt_account = findViewById(R.id.edt_account);
        edt_password = findViewById(R.id.edt_password);
        // The title below and the key of the prefilled phone both follow identity, which must be
        // set before this screen opens.
        View title_layout = findViewById(R.id.title_layout);
        ((TextView) title_layout.findViewById(R.id.title_name)).setText(SelectidentityActivity.identity == 2 ? "业务员登录" : "代理商登录");
        title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
        // 退出登录、找回密码时记下的手机号
        edt_account.setText(getSharedPreferences("phone", MODE_PRIVATE).getString(SelectidentityActivity.identity == 2 ? "Salamanphone" : "phone", ""));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_forget:
                // tag 0 is wrapped in a Bundle that is itself passed under the extra tag.
                Intent forget = new Intent(this, ForgetpasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 0);
                forget.putExtra("tag", bundle);
                startActivity(forget);
                break;
            case R.id.tv_download:
                startActivity(new Intent(this, WebActivity.class));
                break;
            case R.id.btn_login:
                phone = edt_account.getText().toString();
                // The checks run in order and stop at the first failure: phone format, then a
                // non-empty password, then the network.
                if (!ForgetpasswordActivity.checkPhone(phone)) {
                    CommonUtils.showToast(getApplicationContext(), "请输入正确的手机号码");
                } else if (edt_password.getText().length() == 0) {
                    CommonUtils.showToast(getApplicationContext(), "请输入密码");
                } else if (!CommonUtils.checkNetworkInfo(getApplicationContext())) {
                    CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
                } else {
                    // The typed password is only used to compute this hash, which is what gets
                    // sent and kept.
                    pass = MD5Utils.MD5(edt_password.getText().toString());
                    // The dialog is created before the request because it is handed to netutils
                    // along with it.
                    setDialog();
                    JSONObject json = new JSONObject();
                    try {
                        if (SelectidentityActivity.identity == 2) {
                            json.put("salemanPhone", phone);
                            json.put("salemanPwd", pass);
                            // For a salesman, the request asks for the account's regions, and the
                            // reply is judged in case 2.
                            json.put("pageIndex", 1);
                            json.put("pageSize", 10);
                            netutils.getInstance().postToServerWithSession(HttpUrlConstant.RegionNew, json, handler, 2, dialog);
                        } else {
                            // Fetched on every agent login, and stored under Codes once the login
                            // succeeds.
                            Codes = JPushInterface.getRegistrationID(getApplicationContext());
                            json.put("agAccount", phone);
                            json.put("agPass", pass);
                            json.put("regCode", Codes);
                            netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGIN_DATA, json, handler, 1, dialog);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Builds a full-width loading dialog centred on the screen and shows it at once; the handler
     * dismisses it on the reply.
     */
    private void setDialog() {
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing if the screen is destroyed while a request is
        // running.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
