/*
 * Shows one pending red-packet item to a salesman, loads its full details from the server, and
 * lets the salesman review it, call the merchant or open a driving route to the store. onCreate
 * reads the list row from the intent extras, fills a first set of views and sends a detail
 * request. The handler then fills in the rest from the response (what 1) and handles the review
 * reply (what 2), which ends the screen with RESULT_OK. The handler, the dialog helpers and the
 * map launcher share the loading dialog in dia, the static context, the address and coordinate
 * fields, and the lists backing the rule, store and image views.
 */
package com.example.salesman.waitDo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.RuleDetailAdapter;
import com.example.agent.homepage.redpackageadministrate.ShopRedAdapter;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.util.CommonUtils;
import com.example.util.ExampleUtil;
import com.example.util.FbLocation;
import com.example.util.HorizontalListView;
import com.example.util.HttpUrlConstant;
import com.example.util.HttpUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalemanWaitdoDetailActivity extends MyBaseActivity implements ScrollViewListener {
    private TextView tv_money, tv_name, tv_money2, tv_money3, tv_rabName, tv_merchanttiaojian, tv_date;
    private ImageView iv_image;
    private ArrayList<String> images;
    private String bonusId;
    private TextView tv_address;
    private TextView tv_drscrible;
    private Button btn_no;
    private ImageView ima_back,ima_type;
    private Button btn_yes;
    private Dialog dia;
    protected String MerchantId;
    /**
     * Review state taken from the "BonusState" extra; only 0 and 6 attach listeners to the two
     * review buttons, so in any other state those buttons do nothing when pressed.
     */
    private int state;
    private LinearLayout lay_Check;
    private HorizontalListView hori_list;
    private List<Map<String, Object>> listitems1;
    private ShopRedAdapter shopAdapter;
    /**
     * Salesman id read from the "loginSaleman" preferences under the key "SalamanId", or 0 when it
     * is absent; it is sent as agSaleId with each review.
     */
    private int SalemanID;
    private int bonusIds;
    private ImageView iv_call;
    private String merchantPhone;
    /**
     * Static flag that is true between onResume and onPause, so other code can see whether this
     * screen is in front.
     */
    public static boolean isForeground = false;
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static reference to the most recent instance; setDialog2 and baiduMap use it as their
     * Activity, and onDestroy clears it.
     */
    public static SalemanWaitdoDetailActivity context;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private MessageReceiver mMessageReceiver;
    private PercentRelativeLayout layout;
    private TextView text1, text2;
    private ObservableScrollView scrollView1;
    private MyListView ruleView;
    private RuleDetailAdapter adapter;
    /**
     * Rule rows shared with the RuleDetailAdapter built in setRuleadapter; the detail handler
     * appends one map per rule, so this list must exist before the first response arrives.
     */
    private List<Map<String,Object>>listitems;
    /**
     * Address holds the full text built from province, city, region, street and details; it is
     * both shown on screen and used as the route's destination name.
     */
    private String Address,street,city,address;
    private String Redenvelope;
    private String mapX,mapY;
    /**
     * Store latitude and longitude as strings from the detail response, used as the destination
     * point of the driving route.
     */
    private String mMapLat,mMapLng;
    /**
     * Sets up the screen in a fixed order: rule adapter and views first, because titleView needs
     * scrollView1 and the handler needs listitems and adapter. Then it copies the intent extras
     * into the views, starts the detail request, and wires the review, call and address listeners
     * for the current state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_saleman_waitdo_detail);
        images = new ArrayList<String>();
        // The instance must be published here, before getBoundDetailData calls setDialog2, which
        // inflates its loading view through context.
        context = this;
        CommonUtils.permissionLocation(SalemanWaitdoDetailActivity.this);
        setRuleadapter();
        initView();
        titleView();
        listitems1= new ArrayList<>();
        SharedPreferences sp = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        SalemanID = sp.getInt("SalamanId",0);
        Bundle bundle = getIntent().getExtras();
        MerchantId = bundle.getString("MerchantId");
        Double Account = bundle.getDouble("Account");
        String MerchantName = bundle.getString("MerchantName");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        state = bundle.getInt("BonusState");
        // Start and end arrive as millisecond strings and are formatted as yyyy-MM-dd; a missing
        // extra defaults to "0", which passes the length check.
        String Starttime = bundle.getString("Starttime","0");
        String Endtime = bundle.getString("Endtime","0");
        if (Starttime.length()>0&&Endtime.length()>0){
            Long start=Long.valueOf(Starttime);
            String start_time = sdf.format(start);
            Long end=Long.valueOf(Endtime);
            String end_time = sdf.format(end);
            // This interim date range is later replaced by the startDate and endDate strings from
            // the detail response.
            tv_date.setText(start_time + "至" + end_time);
        }
        merchantPhone = bundle.getString("MerchantPhone");
        bonusId = bundle.getString("BonusId","0");
        // The detail request starts right here; its reply reaches the handler as what 1 and fills
        // most of the views.
        getBoundDetailData(Integer.parseInt(bonusId));//获取红包详情数据
        if (bonusId.length()>0){
            bonusIds = Integer.parseInt(bonusId);
        }
        // The amount from the extras is shown until the detail response replaces this text with
        // the formatted face value.
        tv_money.setText("￥" + Account);
        tv_name.setText(MerchantName);
        // State 0 is a new packet: "no" opens the reason screen and "yes" posts status 1. State 6
        // is a takedown request: "no" posts status 2 and "yes" posts status 7.
        if (state == 0) {
            ima_type.setImageResource(R.drawable.o3);
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(SalemanWaitdoDetailActivity.this, RefusedReasonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("BonusId", String.valueOf(bonusIds));
                    bundle.putString("storeId", MerchantId);
                    bundle.putInt("agSaleId", SalemanID);
                    intent.putExtras(bundle);
                    // Request code 6 is matched in onActivityResult, which forwards RESULT_OK and
                    // closes this screen as well.
                    startActivityForResult(intent, 6);
                }
            });
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The loading dialog is created before the post, because getShenHeYesData
                    // hands dia to the network call.
                    setDialog2();
                    getShenHeYesData(1, 1);
                }
            });
        }else if (state == 6){
            ima_type.setImageResource(R.mipmap.xiajiaing);
            btn_no.setText("下架不通过");
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setDialog2();
                    getShenHeYesData(2, 2);
                }
            });
            btn_yes.setText("下架通过");
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setDialog2();
                    getShenHeYesData(7, 7);
                }
            });
        }
        // Shows a confirm dialog with the merchant phone; confirming opens the dialer with a tel:
        // URI through ACTION_DIAL, which only prefills the number and does not place the call.
        iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LinearLayout layout = (LinearLayout)LayoutInflater.from(SalemanWaitdoDetailActivity.this).inflate(R.layout.call_hddialog,null);
                final Dialog dialog = new AlertDialog.Builder(SalemanWaitdoDetailActivity.this).create();
                dialog.show();
                dialog.getWindow().setContentView(layout);
                TextView cancel = layout.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView tv_phone = layout.findViewById(R.id.tv_phone);
                tv_phone.setText(merchantPhone);
                TextView sure = layout.findViewById(R.id.sure);
                sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent =
                                new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+merchantPhone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
        });
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The route needs the current location, so without fine-location permission the
                // user only gets a toast telling them to enable it in the system settings.
                boolean fi = HiPermission.checkPermission(getApplicationContext(),android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (!fi) {
                    Toast.makeText(getApplicationContext(), "定位权限已关闭，请去手机设置中的权限管理中开启", Toast.LENGTH_SHORT).show();
                } else {
                    baiduMap(Address);
                }
            }

        });
    }
    /**
     * 拼接百度地图驾车路线的 intent URI
     *
     * @param originLat 起点纬度
     * @param originLon 起点经度
     * @param originName 起点名称
     * @param desLat 终点纬度
     * @param desLon 终点经度
     * @param destination 目的地名字
     * @param region 所属地区
     * @param src 调用来源
     * @return 返回详细的URi 用于传递intent
     */
    public String getBaiduMapUri(String originLat, String originLon, String originName, String desLat, String desLon, String destination, String region, String src) {
        // Positional placeholders %1$s to %8$s fill the origin coordinates and name, the
        // destination coordinates and name, then the region and the source; the result is an
        // intent URI for the Baidu Map app package.
        String uri = "intent://map/direction?origin=latlng:%1$s,%2$s|name:%3$s&destination=latlng:%4$s,%5$s|name:%6$s&mode=driving&region=%7$s&src=%8$s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        return String.format(uri, originLat, originLon, originName, desLat, desLon, destination, region, src);
    }

    /**
     * 调用百度地图展示线路
     */
    public void baiduMap(String Address) {
        // The origin stays 0,0 when FbLocation returns no location, so the route still opens with
        // the destination filled in.
        double locaLat = 0;
        double locaLin = 0;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 获取位置信息
        FbLocation fbLocation = new FbLocation(getApplicationContext(), locationManager);
        Location location = fbLocation.getLocation(context, locationManager);
        // If the map app's package is installed, the route intent is launched; otherwise the
        // market page for that package is opened, and a toast is shown if even that cannot start.
        if (isAvilible(getApplicationContext(), "com.baidu.BaiduMap")) {//传入指定应用包名
            /**
             * 驾车方式 客户端url
             * origin latlng: 为起点坐标 name：为起点名称
             * destination:latlng 为终点坐标 name:终点名称
             */
            if (location != null) {
                locaLat = location.getLatitude();
                locaLin = location.getLongitude();
            }
            try {
                // Passes city as the region and the store coordinates as the destination, so it
                // relies on a detail response having set mMapLat, mMapLng and city.
                String url = getBaiduMapUri(String.valueOf(locaLat), String.valueOf(locaLin), "我的位置", mMapLat, mMapLng, Address, city, "");
                Intent intent2 = Intent.parseUri(url, 0);
                startActivity(intent2); //启动调用
            } catch (URISyntaxException e) {
                Log.e("intent", e.getMessage());
            }
        } else {//未安装跳转应用市场

            try {
                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } catch (Exception e) {
                CommonUtils.showToast(getApplicationContext(), "未检测到百度地图");

            }
        }
    }

    /**
     * Collects the package name of every installed package and checks whether the requested name
     * is among them, returning false when the package manager returns null.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        //获取手机安装好的应用
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//可以获取到相关应用的名称、包名等信息
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);//将所有包名放到集合里面
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Creates the rule adapter over the still-empty listitems; the adapter is attached to ruleView
     * only after the rules have been parsed.
     */
    void setRuleadapter() {
        listitems = new ArrayList<>();
        adapter = new RuleDetailAdapter(SalemanWaitdoDetailActivity.this, listitems, 1);
    }
    /**
     * Dispatches clicks by view id: the back image closes the screen, and the packet image opens
     * the photo viewer at position 0 over the images list.
     */
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.iv_image:
                statPhotoViewActivity(0,images);
                break;
            default:
                break;
        }
    }
    /**
     * Builds the store adapter over listitems1 and the current bonusId; it is called only after
     * the store list has been filled.
     */
    void setShopAdapter(){
        shopAdapter = new ShopRedAdapter(SalemanWaitdoDetailActivity.this,listitems1,Integer.valueOf(bonusId));
    }
    /**
     * Looks up every view used later; it must run before titleView and before any handler message
     * touches these fields.
     */
    private void initView() {
        iv_image = findViewById(R.id.iv_image);
        iv_call = findViewById(R.id.iv_call);
        tv_money = findViewById(R.id.tv_money);//红包金额
        tv_name = findViewById(R.id.tv_name);//商家名称
        tv_address = findViewById(R.id.tv_address);//商家地址
        tv_drscrible = findViewById(R.id.tv_drscrible);//红包说明
        tv_date = findViewById(R.id.tv_date);//开始结束日期
        tv_rabName = findViewById(R.id.tv_rabName);//红包名称
        tv_money2 = findViewById(R.id.tv_money2);//抵用金额
        tv_money3 = findViewById(R.id.tv_money3);//引流金额
        btn_no = findViewById(R.id.btn_no);//红包审核不通过
        btn_yes = findViewById(R.id.btn_yes);//红包审核通过按钮
        tv_merchanttiaojian = findViewById(R.id.tv_merchanttiaojian);//红包条件
        hori_list = findViewById(R.id.hori_list);//可使用商家横向列表
        lay_Check = findViewById(R.id.lay_Check);//红包审核按钮布局
        ruleView = findViewById(R.id.ruleView_sale);//红包规则列表
        scrollView1 = findViewById(R.id.scrollView1);
        ima_type = findViewById(R.id.ima_type);
    }

    //审核红包
    private void getShenHeYesData(int BonusState, int BonusStated) {
        //上传审核结果，
        JSONObject jsonParam = new JSONObject();
        // Sends storeId, status, agSaleId and redbagId as a JSON body; the reply comes back as
        // handler message what 2, and dia is passed along with it.
        try {
            jsonParam.put("storeId", MerchantId);//商家ID
            jsonParam.put("status", BonusState);//红包状态
            jsonParam.put("agSaleId", SalemanID);//业务员ID
            jsonParam.put("redbagId", bonusId);//红包ID
            netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANUPDATETODO_DATA, jsonParam, handler, 2, dia,getApplicationContext());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
    /**
     * Registers MessageReceiver at high priority for MESSAGE_RECEIVED_ACTION.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter. addAction (MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    @Override
    public void onResume() {
        isForeground = true;
        super.onResume();
    }
    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }
    /**
     * Handles only MESSAGE_RECEIVED_ACTION, building text from the message extra and, if the
     * extras string is not empty, the extras as well.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE) ;
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
            }
        }
    }

    //通过红包ID获取红包的具体信息
    public void getBoundDetailData(int BonusId) {
        // The loading dialog is shown before the network check, so with no network the request is
        // never sent and the dialog stays open.
        setDialog2();
        if (HttpUtil.getInstance().isNetWorkAccess(this)) {
            // The packet id is appended as a path segment; for example, id 42 requests
            // BONUSDETAIL_DATA followed by "/42".
            String params="/"+Integer.toString(BonusId);
            netutils.getInstance().getFromServer(HttpUrlConstant.BONUSDETAIL_DATA+params, null, handler, 1);
        }
    }

    /**
     * 提示加载中的dialog
     */
    private void setDialog2(){
        // Each call builds a new dialog and overwrites dia; every dismiss in the handler and in
        // onDestroy acts on the latest one.
        View view = context.getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(context,R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params =dia.getWindow().getAttributes();
        // Stretches the dialog window to the full display width, with its content centred.
        params.width=display.getWidth();
        dia.getWindow().setAttributes(params);
        dia.show();
    }
    /**
     * Clears the static context only if it still points at this instance, so a newer screen that
     * has replaced it keeps its reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dia != null) {
            dia.dismiss();
        }
        if (context == this) {
            context = null;
        }
    }
    //传入图片url到个人图片详情
    private void statPhotoViewActivity(int position, ArrayList<String> imageUrls){
        // Passes the start position and the URL list as extras "currentPosition" and "url".
        Intent intent = new Intent(SalemanWaitdoDetailActivity.this, PhotoViewActivity.class);
        Bundle bundle=new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", position);
        intent.putStringArrayListExtra("url", imageUrls);
        startActivity(intent);
    }
    /**
     * Receives network results on the main thread: what 1 is the packet detail, what 2 is the
     * review reply, and what -1 carries an error string shown in a toast.
     */
    Handler handler=new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://红包详情
                    try {
                        JSONObject jsonObject;
                        String ImgURL,BonusRule;
                        JSONArray js;
                        // A null result skips all parsing, but the loading dialog below is still
                        // dismissed.
                        String result = (String) msg.obj;
                        if (result != null) {
                            jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("result");
                            String msgg = jsonObject.getString("message");
                            // Only result code 1 fills the views; any other code leaves the
                            // interim values from onCreate in place.
                            if (code == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");//最外层对象
                                ImgURL = data.getString("pic");
                                Double Account = data.getDouble("money");
                                DecimalFormat df = new DecimalFormat("0.00");
                                // Face value rounds down to two places, so 3.456 shows "3.45". The
                                // avail and commission formats below keep the default rounding, so
                                // 3.456 shows "3.46" there.
                                df.setRoundingMode(RoundingMode.FLOOR);
                                String moneys = df.format(Account);
                                Double YESconditionmoney = data.getDouble("conditionMoney");
                                merchantPhone = data.getString("cpAccount");
                                String province = data.getString("province");//商家地址省
                                MerchantId = data.getString("storeId");
                                tv_name.setText(data.getString("storeName"));//商家名称
                                mMapLat = data.getString("mapLat");//商家地地址维度
                                mMapLng = data.getString("mapLng");//商家地址经度
                                street = data.getString("street");//商家地址街道
                                city = data.getString("city");//商家地址市
                                String area = data.getString("region");//商家地址区
                                address = data.getString("details");//商家地址详细地址
                                Redenvelope = data.getString("remark");//红包说明
                                String name = data.getString("name");//红包名称
                                Double avail = data.getDouble("avail");//红包抵用金额
                                Double commission = data.getDouble("commission");//引流金额
                                DecimalFormat dfs = new DecimalFormat("0.00");
                                String avails = dfs.format(avail);
                                String commissions = dfs.format(commission);
                                String StartTime = data.getString("startDate");//红包开始时间
                                String EndTime = data.getString("endDate");//红包结束时间
                                int status = data.getInt("status");
                                int setUserType = data.getInt("setUserType");//用户类型
                                int type = data.getInt("type");//红包类型
                                BonusRule = data.getString("rule");
                                // The rule field is a string holding a JSON array; each element
                                // becomes a row whose key is "BonusRuleName".
                                js = new JSONArray(BonusRule);//转为JSONArray
                                if (BonusRule!= null) {
                                    for (int i = 0; i < js.length(); i++) {//使用for循环遍历
                                        Map<String, Object> map1 = new HashMap<>();
                                        String BonusRuleName = js.getString(i);//用getString获取JSONArray内容
                                        map1.put("BonusRuleName", BonusRuleName);
                                        listitems.add(map1);
                                    }
                                }
                                // The adapter is attached only after the rows have been added, so
                                // the list is first drawn with its complete contents.
                                ruleView.setAdapter(adapter);
                                tv_rabName.setText(name);//红包名称
                                tv_money.setText("红包面额：￥"+moneys);
                                tv_money2.setText("抵用金额：￥"+avails);
                                tv_money3.setText("引流金额：￥"+commissions);
                                // Type 2 reads as a cash coupon, with or without a minimum spend
                                // depending on conditionMoney being 0; type 3 reads as a goods
                                // coupon; other types leave the condition text unchanged.
                                if (type ==2) {
                                    if (YESconditionmoney == 0) {
                                        tv_merchanttiaojian.setText("(注：该红包是无条件现金券)");
                                    } else {
                                        tv_merchanttiaojian.setText("(注：该红包是有条件现金券，满" + YESconditionmoney + "元可以使用)");
                                    }
                                }else if(type == 3){
                                    tv_merchanttiaojian.setText("(注：该红包是实物券，消费时请出示红包二维码)");
                                }
                                // This combined address is displayed and later used by baiduMap as
                                // the destination name.
                                Address = province+city+area+street+address;
                                tv_address.setText(Address);//商家地址
                                tv_drscrible.setText(Redenvelope);//红包说明
                                tv_date.setText(StartTime + "至" + EndTime);//开始结束时间
                                if (ImgURL != null) {
                                    // Backslashes in the URL are turned into forward slashes
                                    // before Picasso loads it, and image z12 is shown if the load
                                    // fails.
                                    String imageUrl = ImgURL.replace('\\', '/');
                                    iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
                                    if (imageUrl != null) {
                                        Picasso.with(getApplication())
                                                .load(imageUrl).error(R.drawable.z12)
                                                .into(iv_image);
                                    } else {
                                        Picasso.with(getApplication()).load(R.drawable.z12).into(iv_image);
                                    }
                                    // The original URL, not the slash-fixed one, is what the photo
                                    // viewer later receives.
                                    images.add(ImgURL);//放入图片，点击传入大图浏览
                                }
                                // Each entry of fcsList adds a store picture path, with slashes
                                // fixed the same way, and a store name to the horizontal list. An
                                // empty array hides that list instead.
                                JSONArray MerchantDetailed1 = data.getJSONArray("fcsList");
                                if (MerchantDetailed1.length()>0) {
                                    for (int i =0; i < MerchantDetailed1.length(); i++) {
                                        Map<String, Object> map2 = new HashMap<>();
                                        String ImgPath = MerchantDetailed1.getJSONObject(i).getString("storeSmallPic");
                                        String MerchantName1 = MerchantDetailed1.getJSONObject(i).getString("storeName");
                                        ImgPath = ImgPath.replace('\\', '/');
                                        System.out.println("ImgPath--->"+ImgPath);
                                        System.out.println("MerchantName1--->"+MerchantName1);
                                        map2.put("ImgPath", ImgPath);
                                        map2.put("MerchantName1", MerchantName1);
                                        listitems1.add(map2);
                                    }
                                    setShopAdapter();
                                    hori_list.setAdapter(shopAdapter);
                                }else{
                                    hori_list.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Dismissing here covers both the success path and a non-1 result code.
                        if (dia != null) {
                            dia.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://审核红包结果
                    try {
                        JSONObject jsonObject;
                        String s2 = (String)msg.obj;
                        jsonObject = new JSONObject(s2);
                        int code=jsonObject.getInt("result");
                        String msgg=jsonObject.getString("message");
                        // On code 1 the dialog closes and the screen returns RESULT_OK. On any
                        // other code only the dialog closes, and the screen stays open so the user
                        // can try again.
                        if(code == 1){
                            if(dia != null){
                                dia.dismiss();
                            }
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            if(dia != null){
                                dia.dismiss();
                            }
                        }
                        // The server's message is shown in a toast in both cases, even after
                        // finish has been called.
                        Toast.makeText(getApplicationContext(),msgg,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Error messages arrive with the text in msg.obj; the dialog is dismissed first so
                // the screen is usable again.
                case -1:
                    if(dia != null){
                        dia.dismiss();
                    }
                    String msgStr = (String)msg.obj;
                    CommonUtils.showToast(getApplicationContext(),msgStr);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets up the title bar with one title, a red background made fully transparent, and this
     * activity as the scroll listener, so the bar fades in as the content scrolls.
     */
    private void titleView(){
        View title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("红包详情");
        text2.setVisibility(View.GONE);
        layout = title_layout.findViewById(R.id.layout);
        layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
        layout.getBackground().setAlpha(0);
        scrollView1.setScrollViewListener(this);
        scrollView1.smoothScrollTo(0, 0);
    }
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (layout != null) {
            // Scroll offset maps straight to alpha: at y 100 the bar is 100 out of 255 opaque. At
            // 255 or more, the colour is reset, which leaves it fully opaque.
            if (y < 255) {
                layout.getBackground().setAlpha(y);
            } else {
                layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The reason screen returned RESULT_OK, so this screen passes the same result back
                // and closes, just as a direct approval does.
                case 6://拒绝原因页面返回
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
