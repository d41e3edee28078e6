/*
 * Lets the user choose the agent or salesman role, and on launch asks the server for version info
 * that may raise an update dialog. A role button either opens LoginActivity2 when no saved login
 * flag is found in the CheckCode preferences, or shows a loading dialog and re-posts the
 * credentials saved in SharedPreferences. Every server reply lands on one Handler keyed by
 * msg.what: 1 agent login, 2 salesman login, 3 agent area list, 4 version, and -1 an error text. A
 * successful agent login stores the profile and then chains into the area request, whose row count
 * picks the next screen; a forced update makes both buttons re-run the version check instead of
 * logging in.
 */
package com.example.fubaagent.login;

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
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.example.agent.homepage.HomepageActivity;
import com.example.agent.homepage.auth.ChangeAgentActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.SalesmanActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectidentityActivity extends MyBaseActivity {
    /**
     * Holds the most recently created instance; assigned in onCreate and static so it outlives any
     * single reference to the activity.
     */
    public static SelectidentityActivity context;
    private AVLoadingIndicatorView av;
    /**
     * Repointed at several preference files over the flow, so edt1 writes at the start of cases 1
     * and 2 land in whichever file it last named: "login" after getLoginData, "loginSaleman" after
     * getLoginSalemanData.
     */
    SharedPreferences sprefences;
    private SharedPreferences.Editor edt1;
    private String phone;
    private String pass;
    public static String tag;
    private Dialog dialog;
    private String[] appDesc;
    /**
     * Stays 0 until the version reply arrives; 1 blocks login in onClick, and 2 is set when the
     * reply has no update text or a non-1 result.
     */
    private int forceFlag;
    /**
     * Read from the "version" file in onCreate; 1 is written only when the user cancels an
     * optional update, and the field itself is not refreshed until the next onCreate.
     */
    private int versionId;
    private String passWord;
    private String updateUrl;
    private int agRegionId;
    private int num;
    /**
     * onClick sets both to 1 for the agent button and 2 for the salesman button.
     */
    public static int identity, j;
    /**
     * Each is set to 1 once the matching login reply has been stored.
     */
    public static int success, salemansuccess;
    private View view;
    private String version;
    private String isNewVersion;
    /**
     * Loaded from the "login" file in getLoginData, sent as regCode, and written back unchanged on
     * success; the server's own regCode goes to Rcode instead.
     */
    private String Codes;
    public static int CheckCodes;

    /**
     * Created on the main thread, so every case below runs there and may touch views and start
     * activities directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SharedPreferences.Editor edt;
            switch (msg.what) {
                // Error path: the dialog is dismissed only if setDialog has created one, and obj
                // is expected to be the text to toast.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String msgStr = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), msgStr);
                    break;
                // Agent login reply, where result 1 means success. The discarded getString calls
                // for agNick, checkcodes and cdate still require those keys, because a missing key
                // throws JSONException and ends in the retry toast.
                case 1:
                    try {
                        String response = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("result");
                        String mesg = jsonObject.getString("message");
                        dialog.dismiss();
                        if (code == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String agentPass = data.getString("agPass");
                            data.getString("agNick");
                            String AgentsName = data.getString("agName");
                            int AgentsId = data.getInt("agId");
                            String Rcode = data.getString("regCode");
                            String checkname = data.getString("state");
                            String ImgURL = data.getString("headImg");
                            String payPwd = data.getString("payPass");
                            String agAccountString = data.getString("agAccount");
                            data.getString("checkcodes");
                            data.getString("cdate");
                            int authState = data.getInt("authState");
                            // Goes to the "login" file, because getLoginData left sprefences
                            // pointing there.
                            edt1 = sprefences.edit();
                            edt1.putString("ImgPath", ImgURL);
                            edt1.commit();

                            sprefences = getSharedPreferences("login", MODE_PRIVATE);
                            edt = sprefences.edit();
                            edt.putString("payPwd", payPwd);
                            edt.putString("Codes", Codes);
                            edt.putInt("authState", authState);
                            edt.putInt("AgentsId", AgentsId);
                            edt.putString("AgentsPhone", agAccountString);
                            edt.putString("Rcode", Rcode);
                            edt.putString("AgentsName", AgentsName);
                            // The nickname key is filled with agName as well; agNick is read but
                            // not stored.
                            edt.putString("AgentsNickname", AgentsName);
                            edt.putString("checkname", checkname);
                            edt.putInt("logincheck", 1);
                            edt.putString("passWord", agentPass);
                            edt.commit();
                            // Only starts the area request; navigation happens later, when its
                            // reply arrives as case 3.
                            getAreaData(AgentsId);
                            sprefences = getSharedPreferences("upload", MODE_PRIVATE);
                            edt = sprefences.edit();
                            edt.putString("ImgPath", ImgURL);
                            edt.commit();
                            success = 1;
                            CommonUtils.showToast(getApplicationContext(), mesg);
                        } else {
                            // Any non-1 result falls back to manual login and never shows the
                            // server message.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity2.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                // Salesman login reply; unlike the agent path, it navigates directly instead of
                // making a second request.
                case 2:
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
                            int AgentsId = data.getInt("agentsId");
                            int whetherAgentSale = data.getInt("whetherAgentSale");

                            // Goes to the "loginSaleman" file, which getLoginSalemanData selected
                            // before sending the request.
                            edt1 = sprefences.edit();
                            edt1.putString("SalamanImg", SalamanImg);
                            edt1.commit();

                            sprefences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
                            edt = sprefences.edit();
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
                            edt = sprefences.edit();
                            edt.putString("SalamanImg", SalamanImg);
                            edt.commit();

                            Intent intent = new Intent(getApplicationContext(), SalesmanActivity.class);
                            intent.putExtra("tag", 0);
                            startActivity(intent);
                            salemansuccess = 1;

                            // Re-sets the flag that onClick reads from the CheckCode file to
                            // decide whether the salesman button auto-logs in next time.
                            sprefences = getSharedPreferences("CheckCode", MODE_PRIVATE);
                            edt1 = sprefences.edit();
                            edt1.putInt("Salemanlogincheck", 1);
                            edt1.commit();
                            CommonUtils.showToast(getApplicationContext(), mesg);

                        } else {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity2.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                // Area list for the agent. The row count is saved to the "number" file and chooses
                // the outcome: 1 stores the region and opens HomepageActivity, 0 shows an error
                // toast, and 2 or more open ChangeAgentActivity with tag 2.
                case 3:
                    String response = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        num = jsonArray.length();
                        edt = getSharedPreferences("number", MODE_PRIVATE).edit();
                        edt.putInt("num", num);
                        edt.commit();
                        if (num == 1) {
                            // Joins province, city and region with no separator, e.g. "A" + "B" +
                            // "C" gives "ABC".
                            String address = jsonArray.getJSONObject(0).getString("agProvince") + jsonArray.getJSONObject(0).getString("agCity") + jsonArray.getJSONObject(0).getString("agRegion");
                            agRegionId = jsonArray.getJSONObject(0).getInt("agRegionId");
                            String provinceId = jsonArray.getJSONObject(0).getString("agProvinceId");
                            String provinceName = jsonArray.getJSONObject(0).getString("agProvince");
                            String cityId = jsonArray.getJSONObject(0).getString("agCityId");
                            String cityName = jsonArray.getJSONObject(0).getString("agCity");
                            String regionId = jsonArray.getJSONObject(0).getString("regionId");
                            String regionName = jsonArray.getJSONObject(0).getString("agRegion");
                            SharedPreferences.Editor editor = getSharedPreferences("address", MODE_PRIVATE).edit();
                            editor.putInt("regionId", jsonArray.getJSONObject(0).getInt("agRegionId"));
                            editor.putString("regionCode", jsonArray.getJSONObject(0).getString("regionCode"));
                            editor.putString("address", address);
                            editor.putString("city", cityName);
                            editor.putString("area", regionName);
                            editor.commit();
                            sprefences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
                            edt = sprefences.edit();
                            edt.putString("provinceId", provinceId);
                            edt.putString("province", provinceName);
                            edt.putString("city", cityName);
                            // getLoginSalemanData later reads this back and sends it as regionId.
                            edt.putInt("agRegionId", agRegionId);
                            edt.putString("area", regionName);
                            edt.putString("cityId", cityId);
                            edt.putString("regionId", regionId);
                            edt.commit();
                            Intent intent = new Intent(SelectidentityActivity.this, HomepageActivity.class);
                            startActivity(intent);
                        } else if (num == 0) {
                            CommonUtils.showToast(getApplicationContext(), "该区域数据错误");
                        } else {
                            Intent intent = new Intent(SelectidentityActivity.this, ChangeAgentActivity.class);
                            intent.putExtra("tag", 2);
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }

                    break;
                // Version reply. A literal "null" data body skips all handling, leaving forceFlag
                // unchanged.
                case 4:
                    String s4 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(s4);
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null && !data.toString().equals("null")) {
                            int result = jsonObject.getInt("result");
                            if (result == 1) {
                                JSONArray appDes = data.getJSONArray("appDesc");
                                if (appDes.length() > 0) {
                                    appDesc = new String[appDes.length()];
                                    for (int k = 0; k < appDes.length(); k++) {
                                        appDesc[k] = appDes.getString(k);
                                    }
                                    updateUrl = data.getString("updateUrl");
                                    forceFlag = data.getInt("forceFlag"); //强制升级标记，1为强制，0为可选
                                    isNewVersion = data.getString("isNewVersion");
                                    // The dialog shows for a forced update, or for an optional one
                                    // the user has never cancelled; e.g. forceFlag 0 with
                                    // versionId 1 shows nothing, while forceFlag 1 shows the
                                    // dialog whatever versionId holds.
                                    if ((forceFlag == 0 && versionId == 0) || forceFlag == 1) {
                                        versionDialog(forceFlag);
                                    }
                                } else {
                                    // 2 marks "no update", letting the forceFlag == 1 checks in
                                    // onClick pass through to login.
                                    forceFlag = 2;
                                }
                            } else {
                                forceFlag = 2;
                            }
                        }
                    } catch (JSONException e) {
                        // 版本信息解析失败时不做处理
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectidentity_main);
        JPushInterface.init(getApplicationContext());
        context = this;
        SharedPreferences preferences = getSharedPreferences("version", MODE_PRIVATE);
        // versionId 1 (an optional update cancelled) leaves the forced updates to show
        versionId = preferences.getInt("versionId", 0);
        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
            version();
        } else {
            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请稍后再试");
        }
    }

    /**
     * Dispatches on the clicked view's id; tag is set only for the agent button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agent:
                tag = "1";
                identity = 1;
                j = 1;
                // While a forced update is pending, a click only re-queries the version, which
                // shows the forced dialog again, and no login is attempted.
                if (forceFlag == 1) {
                    version();
                } else {
                    SharedPreferences sp = getSharedPreferences("CheckCode", MODE_PRIVATE);
                    // A value of 1 under CheckCodes in the CheckCode file means the saved agent
                    // credentials are re-posted; any other value sends the user to LoginActivity2.
                    int logincheck = sp.getInt("CheckCodes", 0);
                    if (logincheck == 1) {
                        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                            // The dialog must exist before the request, because the reply handler
                            // dismisses it and netutils receives it as an argument.
                            setDialog();
                            this.getLoginData();
                        } else {
                            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
                        }
                    } else {
                        Intent intent = new Intent(this, LoginActivity2.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_salesman:
                identity = 2;
                j = 2;
                if (forceFlag == 1) {
                    version();
                } else {
                    SharedPreferences sp = getSharedPreferences("CheckCode", MODE_PRIVATE);
                    int Salemanlogincheck = sp.getInt("Salemanlogincheck", 0);
                    if (Salemanlogincheck == 1) {
                        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                            setDialog();
                            this.getLoginSalemanData();
                        } else {
                            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
                        }

                    } else {
                        Intent intent = new Intent(this,
                                LoginActivity2.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the agent login from saved values, with empty strings for any never stored, and
     * posts it with session so the reply returns as what 1.
     */
    private void getLoginData() {
        sprefences = getSharedPreferences("login", MODE_PRIVATE);
        phone = sprefences.getString("AgentsPhone", "");
        Codes = sprefences.getString("Codes", "");
        pass = sprefences.getString("passWord", "");
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("agAccount", phone);
            jsonParam.put("agPass", pass);
            jsonParam.put("regCode", Codes);
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGIN_DATA, jsonParam, handler, 1, dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getLoginSalemanData() {
        sprefences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
        phone = sprefences.getString("SalamanPhone", "");
        // Defaults to 0 when no area has ever been saved by case 3.
        agRegionId = sprefences.getInt("agRegionId", 0);
        pass = sprefences.getString("SalamanPwd", "");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("regionId", agRegionId);
            jsonObject.put("salemanPhone", phone);
            jsonObject.put("salemanPwd", pass);
            // The reply comes back as what 2.
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGINSALE_DATA, jsonObject, handler, 2, dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh dialog on every call and replaces the field, so the handler always dismisses
     * the most recent one; the window is centred and set to the full display width.
     */
    private void setDialog() {
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    private void getAreaData(int agId) {
        Map<String, Object> map = new HashMap<String, Object>();
        // agId is sent as a string query parameter; the reply comes back as what 3.
        map.put("agId", String.valueOf(agId));
        netutils.getInstance().getFromServer(HttpUrlConstant.AREA, map, handler, 3);

    }


    private void version() {
        // The path is the version base plus the installed versionName, then "/6"; e.g. versionName
        // "2.3" gives VERSION + "2.3/6".
        netutils.getInstance().getFromServer(HttpUrlConstant.VERSION + getVersionName() + "/" + "6", null, handler, 4);
    }

    /**
     * Each description line is prefixed with a newline, so ["a","b"] gives "\na\nb". Confirm opens
     * updateUrl with ACTION_VIEW, and the dialog cannot be dismissed by back or outside taps.
     */
    private void versionDialog(final int forceFlag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新");
        String message = "";
        for (int k = 0; k < appDesc.length; k++) {
            message += "\n" + appDesc[k];
        }
        builder.setMessage(message);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(updateUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Only optional updates get a cancel button; cancelling stores versionId 1, which
        // suppresses optional prompts from the next onCreate onward.
        if (forceFlag == 0) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    SharedPreferences sp = getSharedPreferences("version", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("versionId", 1);
                    editor.commit();
                }
            });
        }
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Reads the installed versionName of this app's own package through PackageManager.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }
}
