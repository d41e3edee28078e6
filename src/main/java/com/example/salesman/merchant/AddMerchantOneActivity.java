/*
 * Collects a new merchant's store, owner, payment-code, category, package and map-location
 * details, then submits them and hands off to AddMerchantThrActivity. onCreate binds the views,
 * fills defaults from the "loginSaleman" and "roleFlag" preferences and the launching bundle, and
 * requests the category list. Every network call replies through the single handler, which tells
 * the replies apart by msg.what and updates fields or the UI. Sub-screens for the package, map
 * point, QR scan and next step return through onActivityResult, and their results are kept in
 * fields. The btn_next validation chain reads those fields before addMerchantOne builds the
 * request, so every picker must be finished before submission.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.CaptureActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.widget.OnWheelChangedListener;
import com.example.fubaagent.widget.WheelView;
import com.example.fubaagent.widget.adapters.ArrayWheelAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own TextWatcher on the phone field, and as OnWheelChangedListener on both
 * wheels of the category picker.
 */
public class AddMerchantOneActivity extends MyBaseActivity implements TextWatcher, OnWheelChangedListener {
    private EditText edit_name, et_shphone, edt_validate, et_shpass, edt_name, edt_id_card, edit_address;
    private TextView tv_address, tv_shop_num, tv_shop_type, zhizhao_num, tv_state, edit_money;
    private Button btn_validate;
    /**
     * One builder field shared by setDialog03 and setDialogZhiZhaoNum; each call replaces it with
     * a fresh builder.
     */
    private AlertDialog.Builder dialog_3;

    private View view2, v, viewTiaojian, view_num, viewxianjin;
    /**
     * Form values snapshot from the inputs in onClick; addMerchantOne reads these fields, not the
     * views, so they reflect the last btn_next press.
     */
    private String yzm, shphone, name, tag, pass, shpass, id_card, name2, address, address2, codeNum;
    private TimeCount time;

    /**
     * feeId stays 0 until MerchantMealActivity returns one, and btn_next refuses to continue while
     * it is 0. whetherIphone decides whether feeMoney and feeDate are sent.
     */
    private int whetherIphone, marketFlag, feeId, roleFlag;
    private String city, area, province, cityId, regionId, provinceId, feeName, receiveName,
            receiveAddress, receivePhone, addressId, agentLinkUrl, feeDate, feeMoney;

    private WheelView mViewProvince;
    private WheelView mViewCity, mViewTow, mViewOne;
    private PercentLinearLayout area_layout;
    private String storeId;
    private Dialog dialog, dialog_2, dialog_num;
    /**
     * Read from preferences with default 0 in initData and sent unchanged with the package and
     * submit requests.
     */
    private int AgentsId, SalamanId, agRegionId;
    private TextView text1, text2;
    // 扫描二维码结果返回码
    public static final int SCAN_CODE = 1;
    private final int MEALTYPE = 4;
    protected String[] mProvinceDatas;
    private String[] datas;
    /**
     * 所有的数据
     */
    protected Map<String, String[]> mDatasMap;
    /**
     * 当前一级分类的名称
     */
    protected String mCurrentProviceName;
    /**
     * 当前二级分类的名称
     */
    protected String mCurrentCityName;
    /**
     * Wheel positions saved when the picker is confirmed, so the next showPopupWindow call
     * restores the previous selection.
     */
    private int provinceProsition, cityProsition;
    private Button textView;
    private Button textView2;
    private EditText edt_lowprice;

    private Button button01, button02, button03, button_1, button_2, button_3, btn_confirm, btn_all;
    private TextView text_edt, text_areaAddress;
    private AVLoadingIndicatorView av;
    private LinearLayout lin;
    Map<String, String[]> mapMoney;
    private List<String> first_list;
    /**
     * first is the selected top-level index and frist_num the mainId of the chosen entry; btn_next
     * needs frist_num above 0. mealFlag is 1 or 0, set together with edit_money after the package
     * screen returns.
     */
    private int first, frist_num, mealFlag;
    /**
     * typeId of the currently highlighted second-level entry, sent as storeTypeSmall.
     */
    private String vules = null;
    private String key;
    /**
     * Raw JSON array per top-level category name, kept so the wheels can look up typeId, mainId
     * and typeName by index.
     */
    private Map<String, JSONArray> map;
    private String mOneMoney, mTowMoney;
    private ImageView image_b;
    private double mapLat, mapLng;
    private boolean flag;
    private double storeRate;
    private boolean cropCircle = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * branch below runs on the UI thread and may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what codes match the calls: 1 code request, 2 phone lookup, 3 category list, 6
            // payment-code check, 5 submit, -1 a failure message passed as a string.
            switch (msg.what) {
                case 1:
                    try {
                        String response = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        // Only a result of 1 starts the 60-second countdown that disables
                        // btn_validate; any other result only shows the server message.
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
                case 2:
                    String body = (String) msg.obj;
                    try {
                        JSONObject root = new JSONObject(body);
                        // "data" is read before "result" is checked, so a reply without data
                        // throws JSONException and leaves the owner fields as they were.
                        JSONObject dataObj = root.getJSONObject("data");
                        int result = root.getInt("result");
                        if (result == 1) {
                            if (dataObj != null) {
                                String cpName = dataObj.getString("cpName");
                                String cardno = dataObj.getString("cardno");
                                // A known phone gets a fixed password and a locked password field.
                                // Name and ID card are locked only when the server returns
                                // non-empty values, so a blank cpName leaves that field editable.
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
                case 3:
                    String bodys = (String) msg.obj;
                    try {
                        JSONObject response = new JSONObject(bodys);
                        JSONObject jsonObject = response.getJSONObject("data");
                        // Each key except "keys" becomes a top-level category: its name goes to
                        // first_list, its array to map, and its typeName strings to mDatasMap. All
                        // three must stay aligned for initProvinceData.
                        Iterator<String> iterator1 = jsonObject.keys();
                        while (iterator1.hasNext()) {
                            String keyname = iterator1.next();
                            if (!keyname.equals("keys")) {
                                first_list.add(keyname);
                                JSONArray jsArray = jsonObject.getJSONArray(keyname);
                                map.put(keyname, jsArray);
                                String[] data = new String[jsArray.length()];
                                for (int i = 0; i < jsArray.length(); i++) {
                                    JSONObject jsonObject2 = jsArray.getJSONObject(i);
                                    String valuekey = jsonObject2.getString("typeName");
                                    data[i] = valuekey;
                                }
                                mDatasMap.put(keyname, data);
                            }
                        }
                        // The loading dialog from setData is closed on success and on a parse
                        // failure, so the screen never stays blocked behind it.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        CommonUtils.showToast(getApplicationContext(), "前方正在排队，进稍后再试");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    break;
                // Same handling as what=6: result 0 shows the rescan dialog, anything else accepts
                // codeNum as the payment code.
                case 4:
                    String bodys4 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(bodys4);
                        int result = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        if (result == 0) {
                            setDialog4(message);
                        } else {
                            tv_shop_num.setText(codeNum);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        String res = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(res);
                        String msg1 = jsonObject.getString("message");
                        int code = jsonObject.getInt("result");
                        if (code == 1) {
                            // storeId, cpId and signFlag come from the server reply, while fee and
                            // tag values come from this activity's fields; all are bundled under
                            // "thr" for the next screen.
                            JSONObject js = jsonObject.getJSONObject("data");
                            int storeId = js.getInt("storeId");
                            int cpId = js.getInt("cpId");
                            int signFlag = js.getInt("signFlag");
                            String money = edit_money.getText().toString();
                            Intent intent = new Intent(getApplicationContext(), AddMerchantThrActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("feeId", feeId);
                            bundle.putString("feeName", feeName);
                            bundle.putInt("storeId", storeId);
                            bundle.putInt("cpId", cpId);
                            bundle.putInt("signFlag", signFlag);
                            bundle.putString("agentLinkUrl", agentLinkUrl);
                            // edit_money holds "0.6" only after a package with a receiver name was
                            // chosen (see onActivityResult), which turns into flag 1 for the next
                            // screen.
                            if (money != null && money.equals("0.6")) {
                                bundle.putInt("flag", 1);
                            } else {
                                bundle.putInt("flag", 0);
                            }
                            bundle.putString("tag", tag);
                            intent.putExtra("thr", bundle);
                            startActivityForResult(intent, 5);
                        }
                        // The server message is toasted whether or not the submit succeeded, and
                        // the loading dialog is dismissed after either outcome.
                        CommonUtils.showToast(getApplicationContext(), msg1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                // Reply to code(): result 0 means the scanned code was rejected and shows
                // setDialog4 with the server message. Otherwise tv_shop_num takes the codeNum that
                // was extracted in onActivityResult.
                case 6:
                    String body6 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(body6);
                        int result = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        if (result == 0) {
                            setDialog4(message);
                        } else {
                            tv_shop_num.setText(codeNum);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Failure path: hides the loading dialog and toasts whatever string the network
                // helper put in msg.obj.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String msgStr = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), msgStr);
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_merchant_one);
        // initView must run before initData, because initData writes into tv_address, edit_name
        // and edit_address. setData runs after initData so the loading dialog exists before getSX
        // passes it along.
        initView();
        titleView();
        setView();
        initData();
        setData();
        setListener();
    }

    private void setListener() {
        et_shphone.addTextChangedListener(this);
    }

    private void setData() {
        // The loading dialog is created before getSX so getSX can hand that same dialog to
        // postToDialog; handler case 3 then dismisses it.
        setDialog();
        getSX();
    }

    private void initData() {
        // Clears the static scan fields so a result left from an earlier screen cannot be read as
        // this screen's scan in onActivityResult.
        HttpUrlConstant.zXingCode = null;
        HttpUrlConstant.tag = 0;
        first_list = new ArrayList<String>();
        mDatasMap = new HashMap<>();
        map = new HashMap<String, JSONArray>();
        SharedPreferences sprefences = this.getSharedPreferences("loginSaleman",
                Context.MODE_PRIVATE);
        AgentsId = sprefences.getInt("AgentsId", 0);
        SalamanId = sprefences.getInt("SalamanId", 0);
        province = sprefences.getString("province", "");
        provinceId = sprefences.getString("provinceId", "");
        city = sprefences.getString("city", "");
        cityId = sprefences.getString("cityId", "");
        area = sprefences.getString("area", "");
        regionId = sprefences.getString("regionId", "");
        agRegionId = sprefences.getInt("agRegionId", 0);

        // address is the joined province, city and area from preferences; if all three were
        // missing it is empty and btn_next stops with the address toast.
        address = province + city + area;
        tv_address.setText(address);

        // 60000 ms total with 1000 ms ticks: the code button counts down once per second and is
        // enabled again in onFinish.
        time = new TimeCount(60000, 1000);
        SharedPreferences spf = this.getSharedPreferences("roleFlag", Context.MODE_PRIVATE);
        roleFlag = spf.getInt("roleFlag", 0);

        // The launching intent must carry a "tag" bundle with a "tag" string. "0" prefills name,
        // address and storeId for an existing store, and addMerchantOne later sends storeId only
        // in that case.
        Bundle bundle = getIntent().getBundleExtra("tag");
        tag = bundle.getString("tag");
        marketFlag = bundle.getInt("marketFlag");
        if (tag.equals("0")) {
            edit_name.setText(bundle.getString("merchantName"));
            edit_address.setText(bundle.getString("address"));
            storeId = bundle.getString("storeId");
        }
    }

    private void setView() {
    }

    private void initView() {
        edit_name = this.findViewById(R.id.edit_name);
        et_shphone = this.findViewById(R.id.et_shphone);
        edt_validate = this.findViewById(R.id.edt_validate);
        et_shpass = this.findViewById(R.id.et_shpass);
        edt_name = this.findViewById(R.id.edt_name);
        edt_id_card = this.findViewById(R.id.et_id_card);
        edit_address = this.findViewById(R.id.edit_address);
        tv_address = this.findViewById(R.id.tv_address);
        tv_shop_num = this.findViewById(R.id.tv_shop_num);
        tv_shop_type = this.findViewById(R.id.tv_shop_type);
        zhizhao_num = this.findViewById(R.id.zhizhao_num);
        tv_state = this.findViewById(R.id.tv_state);
        edit_money = this.findViewById(R.id.edit_money);
        btn_validate = this.findViewById(R.id.btn_validate);
        area_layout = this.findViewById(R.id.area_layout);
        text_areaAddress = this.findViewById(R.id.text_areaAddress);
        image_b = this.findViewById(R.id.image_b);
    }

    /**
     * Click handler for the layout's views. Several cases pair a row container with its text view,
     * so tapping either one opens the same picker.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_validate:
                shphone = et_shphone.getText().toString();
                // The loading dialog is shown before the request and handed to
                // postToServerWithSession; handler case 1 does not dismiss it, so the network
                // helper handles that.
                if (checkPhone(shphone)) {
                    setDialog();
                    getYZMData();
                } else {
                    CommonUtils.showToast(this, "请输入正确的手机号码");
                }
                break;
            case R.id.area_layout:
            case R.id.text_areaAddress:
                address2 = edit_address.getText().toString();
                Intent intent1 = new Intent(this, LocationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("city", city);
                bundle.putString("area", area);
                bundle.putString("street", address2);
                bundle.putInt("tag", 0);
                intent1.putExtra("location", bundle);
                startActivityForResult(intent1, 9);
                break;
            case R.id.add_merchant_mianma:
            case R.id.tv_shop_num:
                setDialog01();
                break;
            case R.id.add_merchant_type:
            case R.id.tv_shop_type:
                // roleFlag 2 opens the package screen with flag 1 and the phone typed so far.
                // Other roles with marketFlag 1 choose between the two kinds in showMealsMessage;
                // all other roles get flag 0.
                if (roleFlag == 2) {
                    Intent intent = new Intent(getApplicationContext(), MerchantMealActivity.class);
                    intent.putExtra("agRegionId", agRegionId);
                    intent.putExtra("feeId", 0);
                    intent.putExtra("feeName", "");
                    intent.putExtra("roleFlag", roleFlag);
                    intent.putExtra("flag", 1);
                    int len = et_shphone.getText().length();
                    if (len > 0) {
                        intent.putExtra("phone", et_shphone.getText().toString());
                    } else {
                        intent.putExtra("phone", "");
                    }
                    startActivityForResult(intent, MEALTYPE);
                } else {
                    if (marketFlag == 1) {
                        showMealsMessage();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MerchantMealActivity.class);
                        intent.putExtra("agRegionId", agRegionId);
                        intent.putExtra("feeId", 0);
                        intent.putExtra("feeName", "");
                        intent.putExtra("roleFlag", roleFlag);
                        intent.putExtra("flag", 0);
                        startActivityForResult(intent, MEALTYPE);
                    }
                }
                break;
            case R.id.add_merchant_fenlei:
            case R.id.tv_state:
                showPopupWindow();
                break;
            case R.id.layout_zhizhao:
            case R.id.zhizhao_num:
                setDialogZhiZhaoNum();
                break;
            case R.id.btn_next:
                name = edit_name.getText().toString();
                yzm = edt_validate.getText().toString();
                shpass = et_shpass.getText().toString();
                name2 = edt_name.getText().toString();
                id_card = edt_id_card.getText().toString();
                // The password is hashed here, before validation, so pass is recalculated on every
                // press and always matches the current field.
                pass = MD5Utils.MD5(shpass);
                address2 = edit_address.getText().toString();
                shphone = et_shphone.getText().toString();
                String shopNum = tv_shop_num.getText().toString();
                // Checks run in a fixed order and only the first failing check is toasted.
                // okMessage is reached only when name, address, valid phone, code, password, owner
                // name, payment code, detail address, package, category, map point and license
                // number are all set.
                if (name.length() > 0) {
                    if (address.length() > 0) {
                        if (shphone.length() > 0 && checkPhone(shphone)) {
                            if (yzm.length() > 0) {
                                if (shpass.length() > 0) {
                                    if (name2.length() > 0) {
                                        // The payment-code check passes once tv_shop_num no longer
                                        // holds this literal text, which setDialog01, setDialog03
                                        // or the scan check replace.
                                        if (!shopNum.equals("选择收款编码")) {
                                            if (address2.length() > 0) {
                                                //套餐
                                                if (feeId != 0) {
                                                    if (frist_num > 0) {
                                                        // This label text is set only in onActivityResult
                                                        // for request 9, so it shows that a map point with
                                                        // lat/lng came back from LocationActivity.
                                                        if (text_areaAddress.getText().equals("已标注")) {
                                                            String num = zhizhao_num.getText().toString();
                                                            if (!num.equals("请输入营业执照编码")) {
                                                                okMessage();
                                                            } else {
                                                                CommonUtils.showToast(getApplicationContext(), "执照编码不能为空");
                                                            }
                                                        } else {
                                                            CommonUtils.showToast(getApplicationContext(), "请进行地图标注");
                                                        }
                                                    } else {
                                                        CommonUtils.showToast(this, "请选择分类");
                                                    }
                                                } else {
                                                    CommonUtils.showToast(this, "请选择套餐分类");
                                                }
                                            } else {
                                                CommonUtils.showToast(this, "请正确填写详细地址");
                                            }
                                        } else {
                                            CommonUtils.showToast(this, "请选择收款编码");
                                        }
                                    } else {
                                        CommonUtils.showToast(this, "请正确填写您的姓名");
                                    }
                                } else {
                                    CommonUtils.showToast(this, "请正确填写商户密码");
                                }
                            } else {
                                CommonUtils.showToast(this, "请正确填写验证码");
                            }
                        } else {
                            CommonUtils.showToast(this, "请正确填写商户电话");
                        }
                    } else {
                        CommonUtils.showToast(this, "请选择地址");
                    }
                } else {
                    CommonUtils.showToast(this, "请正确填写店名");
                }
                break;
            case R.id.image_back:
                isExit();
                break;
            default:
                break;
        }

    }

    /**
     * Accepts exactly 11 digits starting with 1. For example "13812345678" matches, while
     * "2381234567" (wrong first digit) and "1381234567" (10 digits) fail.
     */
    public boolean checkPhone(String phone) {
        Pattern pattern = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    private void titleView() {
        View title_layout = this.findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("添加商户");
        text2.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // At exactly 11 characters the phone is looked up (handler case 2). Any other length
        // clears and unlocks the owner name, ID card and password fields that an earlier lookup
        // may have filled and locked.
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

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changing the top-level wheel reloads the second wheel at index 0, so the selection
        // fields are taken from entry 0 of the newly chosen category's array.
        if (wheel == mViewProvince) {
            first = newValue;
            updateCities();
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
            // The second-wheel index is used against the array of the category in first, so first
            // must be current before this branch runs.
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
    }

    /**
     * Builds the second wheel from the top wheel's current item. A category without entries gets a
     * single blank item, so the wheel is never empty.
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewCity.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 二维码功能
            case SCAN_CODE:
                // Acts only when the static scan flag is 1, so returning from the scanner without
                // a result does nothing.
                if (HttpUrlConstant.tag == 1) {
                    String results = HttpUrlConstant.zXingCode;
                    if (!TextUtils.isEmpty(results)) {
                        // The code is the text after the last "=". For "a=b=XY12" that gives
                        // "XY12"; input without "=" leaves codeNum null and shows the invalid-code
                        // dialog instead of asking the server.
                        if (results.lastIndexOf("=") != -1) {
                            codeNum = results.substring(results.lastIndexOf("=") + 1);
                        } else {
                            codeNum = null;
                        }
                        if (!TextUtils.isEmpty(codeNum)) {
                            code(codeNum);
                        } else {
                            setDialog4("该二维码非示例平台授权,请扫描有效二维码");
                        }
                    }
                }

                break;
            case MEALTYPE:
                // Package choice: the receiver fields and feeId are always replaced, while feeDate
                // and feeMoney are read only when whetherIphone is non-zero.
                if (resultCode == RESULT_OK) {
                    receiveAddress = data.getStringExtra("address");
                    receiveName = data.getStringExtra("name");
                    receivePhone = data.getStringExtra("tel");
                    addressId = data.getStringExtra("addressId");
                    whetherIphone = (int) data.getIntExtra("whetherIphone", 0);
                    feeName = data.getStringExtra("feeName");
                    feeId = (int) data.getIntExtra("feeId", 0);
                    agentLinkUrl = data.getStringExtra("agentLinkUrl");
                    if (whetherIphone != 0) {
                        feeDate = data.getStringExtra("feeDate");
                        feeMoney = data.getStringExtra("feeMoney");
                    }
                    tv_shop_type.setText(feeName + "套餐");
                    // A non-empty receiver name sets the displayed amount to "0.6" with mealFlag
                    // 1, otherwise "2" with mealFlag 0. Handler case 5 later reads the "0.6" text
                    // back to choose the next screen's flag.
                    if (receiveName != null && receiveName.length() > 0) {
                        edit_money.setText("0.6");
                        mealFlag = 1;
                    } else {
                        edit_money.setText("2");
                        mealFlag = 0;
                    }
                }
                break;
            case 5:
                // The next step reported success, so this screen passes RESULT_OK on to its own
                // caller and closes.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    // Coordinates default to 0 if missing; the label change is what btn_next
                    // checks for, not the coordinates themselves.
                    mapLat = data.getDoubleExtra("lat", 0);
                    mapLng = data.getDoubleExtra("lng", 0);
                    text_areaAddress.setText("已标注");
                    text_areaAddress.setTextColor(Color.parseColor("#00b222"));
                    image_b.setImageResource(R.mipmap.z90);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the exit confirmation and reports the key as handled, so the activity
        // closes only if the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Final confirmation; the positive button shows the loading dialog that addMerchantOne passes
     * on and handler case 5 dismisses.
     */
    private void okMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否已经核实");
        builder.setMessage("请认真核实所填消息");
        builder.setPositiveButton("确认创建",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        setDialog();
                        addMerchantOne();
                    }
                });

        builder.setNegativeButton("再次确认",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        builder.create().dismiss();
                    }
                });
        builder.create().show();
    }

    private void isExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出之后信息将不会保存，是否退出");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AddMerchantOneActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                builder.create().dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Drives the resend state of btn_validate; it is started only after the server confirms the
     * code was sent.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_validate.setEnabled(true);
            btn_validate.setText("验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_validate.setEnabled(false);
            // Integer division shows whole seconds, e.g. 42500 ms remaining shows "42秒".
            btn_validate.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Each call inflates and shows a new full-width loading dialog and replaces the dialog field,
     * so later dismiss calls reach only the most recent instance.
     */
    private void setDialog() {
        view2 = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = view2.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view2);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.show();
    }

    /**
     * Shared by three different layouts: ids missing from the given layout leave those fields
     * null, so each caller uses only the buttons and text fields its own layout has.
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
     * First step of the payment-code choice: "无" stores that literal as the payment code (sent as
     * an empty payCodeIndex), and "有" opens the manual-or-scan dialog on top.
     */
    private void setDialog01() {
        view_num = getLayoutInflater().inflate(R.layout.content_layout, null);
        dialog_num = new Dialog(this, R.style.Theme_Light_Dia);
        Window window = dialog_num.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);//添加动画
        dialog_num.setContentView(view_num);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog_num.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialog_num.getWindow().setAttributes(p); // 设置生效
        dialog_num.show();
        initDialogView(view_num);
        button01.setText("无");
        button02.setText("有");
        textView2.setText("选择是否有扫款码");
        button01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog_num.dismiss();
                tv_shop_num.setText("无");
            }
        });
        button02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDialog02();
            }
        });
        button03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog_num.dismiss();
            }
        });
    }

    /**
     * Second step: manual entry opens setDialog03, and scanning closes both bottom dialogs before
     * starting CaptureActivity with request SCAN_CODE.
     */
    private void setDialog02() {
        viewTiaojian = getLayoutInflater().inflate(R.layout.tiaojian_layout, null);
        dialog_2 = new Dialog(this, R.style.Theme_Light_Dia);
        Window window = dialog_2.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);//添加动画
        dialog_2.setContentView(viewTiaojian);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog_2.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialog_2.getWindow().setAttributes(p); // 设置生效
        dialog_2.show();
        initDialogView(viewTiaojian);
        button_1.setText("手动输入");
        button_2.setText("扫取获得");
        textView.setText("输入或扫取扫款码编码");
        button_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDialog03();
            }
        });
        button_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog_2.dismiss();
                dialog_num.dismiss();
                Intent intent = new Intent(getApplication(), CaptureActivity.class);
                startActivityForResult(intent, SCAN_CODE);
            }
        });
        button_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog_2.dismiss();
                dialog_num.dismiss();
            }
        });
    }

    /**
     * initDialogView runs after the dialog is shown so edt_lowprice points at this layout's
     * edit_tiaojian, which the positive button reads. A manually typed code is stored directly,
     * without the server check that scanned codes get.
     */
    private void setDialog03() {
        viewxianjin = getLayoutInflater().inflate(R.layout.xianjin_layout, null);
        text_edt = viewxianjin.findViewById(R.id.text_edt);
        text_edt.setText("请务必输入正确编号");
        dialog_3 = new AlertDialog.Builder(this);
        dialog_3.setView(viewxianjin);
        dialog_3.setTitle("手动输入扫款码编码号");
        dialog_3.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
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
     * Not cancelable, so the user must either rescan or cancel. Both buttons reset the static scan
     * fields, so a stale code is never read again on the next return.
     */
    private void setDialog4(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("扫描结果");
        //设置你的操作事项
        builder.setPositiveButton("重新扫描", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                HttpUrlConstant.tag = 0;
                HttpUrlConstant.zXingCode = null;
                Intent intent = new Intent(getApplication(), CaptureActivity.class);
                startActivityForResult(intent, SCAN_CODE);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                HttpUrlConstant.tag = 0;
                HttpUrlConstant.zXingCode = null;
                builder.create().dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * GET request with the code appended after "="; the reply arrives as what=6.
     */
    private void code(String code) {
        //服务器校验扫描的编码
        netutils.getInstance().getFromServer(HttpUrlConstant.CODE + "=" + code, null, handler, 6);
    }

    /**
     * 初始化分类滚轮数据
     */
    private void initProvinceData() {
        // The current names are taken from the first category only when the list is non-empty;
        // before the category request returns, both arrays stay empty.
        if (first_list.size() != 0) {
            mCurrentProviceName = first_list.get(0).toString();
            datas = mDatasMap.get(mCurrentProviceName);
            if (datas != null) {
                mCurrentCityName = datas[0];
            }
        }
        // mProvinceDatas follows first_list's order, so wheel index i maps to first_list.get(i)
        // and to that key in map and mDatasMap.
        mProvinceDatas = new String[first_list.size()];
        for (int i = 0; i < first_list.size(); i++) {
            // 遍历所有一级分类的数据
            mProvinceDatas[i] = first_list.get(i).toString();
            datas = mDatasMap.get(first_list.get(i).toString());
            String[] cityNames = new String[datas.length];
            for (int j = 0; j < datas.length; j++) {
                cityNames[j] = datas[j];
            }
            // Runs once per category, but the adapter set here is replaced by updateCities below
            // whenever map holds data.
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(AddMerchantOneActivity.this, cityNames));
        }
        // Opening the picker overwrites vules, frist_num and key with the first category's first
        // entry, whether or not the user later confirms.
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
     * Index of the highlighted second-level entry; reset to 0 every time the picker opens.
     */
    private int seconed_num = 0;

    /**
     * Builds the two-wheel category picker in a full-screen PopupWindow. Only btn_confirm copies
     * key into tv_state and saves the wheel positions.
     */
    private void showPopupWindow() {
        v = LayoutInflater.from(this).inflate(R.layout.pop_provincecityarea, null);
        first = 0;
        seconed_num = 0;
        lin = v.findViewById(R.id.lin);
        mViewProvince = v.findViewById(R.id.id_province);
        mViewCity = v.findViewById(R.id.id_city);
        btn_confirm = v.findViewById(R.id.btn_confirm);
        btn_all = v.findViewById(R.id.btn_all);
        btn_all.setText("取消");
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        lin.getBackground().setAlpha(200);
        // 初始化一级分类
        initProvinceData();
        // The top wheel adapter is set after initProvinceData, because that method creates the
        // mProvinceDatas array used here.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(AddMerchantOneActivity.this, mProvinceDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        // 设置当前条目
        mViewProvince.setCurrentItem(provinceProsition);
        // Restores the positions saved at the last confirm; both are 0 the first time.
        mViewCity.setCurrentItem(cityProsition);
        final PopupWindow popupWindow = new PopupWindow(v,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View paramView, int paramInt,
                                 KeyEvent paramKeyEvent) {
                // Back on the popup's content view closes the picker without touching tv_state.
                if ((paramInt == KeyEvent.KEYCODE_BACK)
                        && (popupWindow != null)) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.showAsDropDown(v);

        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                provinceProsition = mViewProvince.getCurrentItem();
                cityProsition = mViewCity.getCurrentItem();
                tv_state.setText(key);
            }
        });
        btn_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Posts type 7 with the phone; the reply is handled as what=1, and the loading dialog from
     * onClick goes with the request.
     */
    private void getYZMData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 7);
            jsonObject.put("phone", shphone);
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.ForgetYZCODE_DATA, jsonObject, handler, 1, dialog);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone appended to the lookup URL; the reply fills owner fields in handler case 2.
     */
    private void phoneMessage(String phone) {
        netutils.getInstance().getFromServer(HttpUrlConstant.ADDSTOREPHONE + phone, null, handler, 2);
    }

    /**
     * Requests the category tree with state 1; the reply fills the picker data in handler case 3.
     */
    private void getSX() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.SX, jsonObject, handler, 3, dialog, getApplicationContext());
    }

    /**
     * Builds the submit body from fields captured at btn_next and from picker results; it must run
     * after the btn_next checks, or fields such as yzm and pass are still null.
     */
    private void addMerchantOne() {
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
            jsonObject.put("street", "");
            jsonObject.put("mapLat", mapLat);
            jsonObject.put("mapLng", mapLng);
            jsonObject.put("provinceName", province);
            jsonObject.put("provinceId", provinceId);
            jsonObject.put("cityName", city);
            jsonObject.put("roleFlag", roleFlag);
            jsonObject.put("cityId", cityId);
            jsonObject.put("regionName", area);
            jsonObject.put("regionId", regionId);
            jsonObject.put("cardNo", id_card);
            jsonObject.put("cpName", name2);
            jsonObject.put("storeType", frist_num);
            jsonObject.put("storeTypeSmall", vules);
            jsonObject.put("agSaleId", SalamanId);
            jsonObject.put("feeId", feeId);
            jsonObject.put("receiveName", receiveName);
            jsonObject.put("receivePhone", receivePhone);
            jsonObject.put("receiveAddress", receiveAddress);
            jsonObject.put("mealFlag", mealFlag);
            jsonObject.put("addressId", addressId);
            jsonObject.put("businessLicenseCoding", zhizhao_num.getText().toString());
            // whetherIphone 1 adds total money and periods; 0 sends only iphoneFlag 0; any other
            // value sends neither.
            if (whetherIphone == 1) {
                jsonObject.put("iphoneFlag", 1);
                jsonObject.put("totalMoney", feeMoney);
                jsonObject.put("periods", feeDate);
            } else if (whetherIphone == 0) {
                jsonObject.put("iphoneFlag", 0);
            }
            String num = tv_shop_num.getText().toString();
            // "无" from setDialog01 is sent as an empty payCodeIndex, and any other text is sent as
            // the code.
            if (num != null && num.length() != 0) {
                if (num.equals("无")) {
                    jsonObject.put("payCodeIndex", "");
                } else {
                    jsonObject.put("payCodeIndex", num);
                }
            }
            String url = null;
            // tag "1" submits to ADDONE and every other tag, including "0", to ADDSRZONE; the
            // reply arrives as what=5.
            if (tag.equals("1")) {
                url = HttpUrlConstant.ADDONE;
            } else {
                url = HttpUrlConstant.ADDSRZONE;
            }
            netutils.getInstance().postToServerWithSession(url, jsonObject, handler, 5, dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The two buttons launch MerchantMealActivity with flag 0 or with flag 1 plus the typed phone,
     * the same two variants onClick uses per roleFlag.
     */
    private void showMealsMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择套餐");
        builder.setPositiveButton("常规套餐", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), MerchantMealActivity.class);
                intent.putExtra("agRegionId", agRegionId);
                intent.putExtra("feeId", 0);
                intent.putExtra("feeName", "");
                intent.putExtra("roleFlag", roleFlag);
                intent.putExtra("flag", 0);
                startActivityForResult(intent, MEALTYPE);
            }
        });
        builder.setNegativeButton("设备套餐", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), MerchantMealActivity.class);
                intent.putExtra("agRegionId", agRegionId);
                intent.putExtra("feeId", 0);
                intent.putExtra("feeName", "");
                int len = et_shphone.getText().length();
                if (len > 0) {
                    intent.putExtra("phone", et_shphone.getText().toString());
                } else {
                    intent.putExtra("phone", "");
                }
                intent.putExtra("roleFlag", roleFlag);
                intent.putExtra("flag", 1);
                startActivityForResult(intent, MEALTYPE);
            }
        });
        builder.create().show();
    }

    /**
     * 营业执照编码
     */
    private void setDialogZhiZhaoNum() {
        // Reuses the viewxianjin field with another layout; its edit_tiaojian is captured as a
        // final local, so this dialog doesn't depend on edt_lowprice.
        viewxianjin = getLayoutInflater().inflate(R.layout.zhizhao_num, null);
        final EditText edit_tiaojian = viewxianjin.findViewById(R.id.edit_tiaojian);
        dialog_3 = new AlertDialog.Builder(this);
        dialog_3.setView(viewxianjin);
        dialog_3.setTitle("请输入营业执照编码");
        dialog_3.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A non-empty value replaces the literal that btn_next checks before allowing
                // okMessage.
                if (edit_tiaojian.getText().toString().length() > 0) {
                    dialog.dismiss();
                    zhizhao_num.setText(edit_tiaojian.getText().toString());
                } else {
                    CommonUtils.showToast(getApplicationContext(), "营业执照编码不能为空");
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the last loading dialog so it does not stay attached to the window of a
        // destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
