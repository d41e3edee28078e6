/*
 * Shows one product's details fetched from the server and lets the user approve it or send it to a
 * reject screen. onCreate binds views, sets up the fading title bar, reads productId, tag and info
 * from the "shopDetail" bundle and the region id from preferences, then shows a loading dialog and
 * posts the product request with code 2. The handler's code 2 branch fills the views and decides
 * whether the approve/reject bar is shown. Approving posts an audit request with code 1, whose
 * reply closes the screen on success. Rejecting opens ShopNoActivity and finishes when it returns
 * RESULT_OK, and info decides whether leaving by back also returns RESULT_OK.
 */
package com.example.salesman.waitDo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.support.percent.PercentRelativeLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.RuleDetailAdapter;
import com.example.agent.homepage.waitdo.ShopFragment;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.ObservableScrollView;
import com.example.util.ScrollViewListener;
import com.squareup.picasso.Picasso;
import com.view.MyListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so the scroll view's offset can drive the title bar's background
 * alpha in onScrollChanged.
 */
public class ShopDetailActivity extends MyBaseActivity  implements ScrollViewListener{
    /**
     * Holds one row per use rule from the product's "useRules" array, filled from listitem.
     */
    private MyListView rule_list;
    /**
     * Holds one row per store service from the product's "storeServicess" array, filled from
     * listitems.
     */
    private MyListView fuwu_list;

    private RuleDetailAdapter rule_adapter;
    private RuleDetailAdapter fuwu_adapter;
    private ImageView imageView;
    private TextView tv_money;
    private TextView text_time;
    private TextView text_type;
    private TextView text_times;
    private TextView tv_zhekou;
    private TextView text_no_time;
    private TextView tv_miaoshu;
    private Button btn_no;
    private Button btn_yes;
    /**
     * Holds the loading dialog most recently built by setDialog2; each server reply branch and
     * onDestroy dismiss whatever it points to.
     */
    private Dialog dia;
    private ImageView image_status;
    private TextView shop_real_money;
    private TextView shop_money;
    private SaleShopFragment saleShopFragment;
    /**
     * Product to show, read from the start bundle; getInt returns 0 when the key is absent.
     */
    private int productId;
    /**
     * Mode read from the start bundle: it picks which status shows the approve/reject bar (0 needs
     * status 0, 2 needs status 1) and which audit status approve sends (0 sends 1, anything else
     * sends 2).
     */
    private int tag;
    /**
     * When 1 or 2, every way of leaving this screen (back arrow, back key, error dialog) sets
     * RESULT_OK first.
     */
    private int info;
    /**
     * Region id stored under "regionId" in the "address" preferences, 0 if never saved; sent with
     * both audit and reject.
     */
    private int agRegionId;
    /**
     * Taken from the product reply; stays null until that reply is parsed, and is passed on by
     * both approve and reject.
     */
    private String storeId;

    /**
     * Rows for rule_list; each map has the single key "BonusRuleName".
     */
    private List<Map<String,Object>> listitem;
    /**
     * Rows for fuwu_list, same shape as listitem.
     */
    private List<Map<String,Object>> listitems;
    /**
     * Static reference to the live activity, set in initData; setDialog2 inflates and builds its
     * dialog through it, so initData must run before the first setDialog2.
     */
    public static ShopDetailActivity context;
    private ShopFragment shopFragment;

    private TextView tv_remark;
    private TextView tv_shop_remark;
    private PercentLinearLayout lay_Check;
    private TextView tv_store;
    private ObservableScrollView scrollView;
    private PercentLinearLayout layout1;
    private PercentRelativeLayout layout;
    private TextView text1;
    private TextView text2;
    /**
     * Picture URLs handed to the photo viewer; a reply adds at most one.
     */
    private ArrayList<String>images;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_delite);
        // Order matters: initView finds scrollView, which titleView then registers on, and
        // initData sets context and productId, which setData's dialog and request need.
        initView();
        titleView();
        initData();
        setData();

    }
    private void initView() {
        scrollView= findViewById(R.id.scrollView);
        layout1= findViewById(R.id.layout);

        rule_list= findViewById(R.id.rule_list);
        fuwu_list= findViewById(R.id.rule_fuwu);
        imageView= findViewById(R.id.iv_image);

        tv_money= findViewById(R.id.tv_money);
        text_time= findViewById(R.id.tv_drscrible);
        text_type= findViewById(R.id.tv_date);
        text_times= findViewById(R.id.tv_time);
        tv_zhekou= findViewById(R.id.tv_zhekou);
        text_no_time= findViewById(R.id.tv_shop_time);
        tv_miaoshu= findViewById(R.id.tv_shop_miaoshu);
        image_status= findViewById(R.id.image_status);
        shop_real_money= findViewById(R.id.shop_real_money);
        shop_money= findViewById(R.id.shop_money);
        btn_no= findViewById(R.id.btn_no);
        btn_yes= findViewById(R.id.btn_yes);
        tv_remark= findViewById(R.id.tv_remark);
        tv_shop_remark= findViewById(R.id.tv_shop_remark);
        lay_Check=findViewById(R.id.lay_Check);
        tv_store= findViewById(R.id.tv_store);

        // Keeps the nested list views from taking focus inside the scroll view.
        rule_list.setFocusable(false);
        fuwu_list.setFocusable(false);
        // Sets the background of this layout to 80 of 255, roughly one third opaque.
        layout1.getBackground().setAlpha(80);
    }
    private void initData() {
        images=new ArrayList<String>();
        scrollView.smoothScrollTo(0,0);
        listitem=new ArrayList<Map<String, Object>>();
        listitems=new ArrayList<Map<String, Object>>();

        saleShopFragment =new SaleShopFragment();
        shopFragment=new ShopFragment();
        context=this;
        // The start intent must carry this bundle; the getInt calls below dereference it directly.
        Bundle bundle=getIntent().getBundleExtra("shopDetail");
        SharedPreferences preferences = getSharedPreferences("address", Context.MODE_PRIVATE);
        agRegionId = preferences.getInt("regionId", 0);
        productId = bundle.getInt("productId");
        tag = bundle.getInt("tag");
        info = bundle.getInt("info");
    }
    private void setData() {
        // The loading dialog is shown before the request and closed by whichever handler branch
        // receives the reply.
        setDialog2();
        jsonData(productId);
    }

    // 获取商品详情
    private void jsonData(int productId2) {

        // Request body is just {"productId": id}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", productId2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 2 is the message code whose branch in handler parses the product detail.
        netutils.getInstance().postToServer(HttpUrlConstant.SALESHOPDETAIL,jsonObject,handler,2);

    }
    /**
     * Dispatches clicks by view id; the back arrow and the hardware back key share the same info
     * rule.
     */
    public void onClick(View view){
        if(view!=null)
        {
            switch (view.getId()){
                case R.id.image_back:
                    if (info==1||info==2){
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;
                case R.id.btn_no:
                    // Reject hands product, region, store and tag to ShopNoActivity in a bundle
                    // under "remark"; a RESULT_OK from it ends this screen through
                    // onActivityResult.
                    Intent intent=new Intent(getApplication(),ShopNoActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("productId", productId);
                    bundle.putInt("agRegionId", agRegionId);
                    bundle.putString("storeId", storeId);
                    bundle.putInt("tag", tag);
                    intent.putExtra("remark", bundle);
                    startActivityForResult(intent,REFRESH);
                    break;
                case R.id.btn_yes:
                    // Both paths show the loading dialog first; tag 0 sends audit status 1 and any
                    // other tag sends 2.
                    if (tag == 0) {
                        setDialog2();
                        jsonShenHe(productId, 1);// 通过
                    } else {
                        setDialog2();
                        jsonShenHe(productId, 2);
                    }
                    break;
                case R.id.iv_image:
                    // Opens the viewer at index 0; images is empty when the product had no usable
                    // picture.
                    statPhotoViewActivity(0,images);
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * Request code for ShopNoActivity, matched in onActivityResult.
     */
    private static final int REFRESH=7;

    /**
     * Receives server replies on the thread that created the activity: codes 1 and 2 carry the
     * response JSON text in msg.obj, and -1 carries a message string to show.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Audit reply: on result 1 the screen returns RESULT_OK and closes; the server's
                // message is shown as a toast either way.
                case 1:
                    try {
                        String s = (String) msg.obj;
                        JSONObject json = new JSONObject(s);
                        int code = json.getInt("result");
                        String message = json.getString("message");
                        if (dia != null) {
                            dia.dismiss();
                        }
                        if (code == 1) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        CommonUtils.showToast(getApplicationContext(), message);

                    } catch (JSONException e) {
                        if (dia != null) {
                            dia.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                case 2:
                    try {
                        String s = (String) msg.obj;
                        JSONObject json = new JSONObject(s);
                        int result = json.getInt("result");
                        String message = json.getString("message");
                        JSONObject jsonOb;
                        // Any result other than 1 shows the server message in a blocking error
                        // dialog instead of filling views.
                        if (result == 1) {
                            jsonOb = json.getJSONObject("data");
                            if (jsonOb != null) {
                                // Each getString throws JSONException when its key is absent,
                                // which skips the rest of the fill and reaches the busy toast in
                                // the catch.
                                String validStartTime = jsonOb.getString("validStartTime");
                                String validEndTime = jsonOb.getString("validEndTime");
                                text_time.setText(validStartTime + "~" + validEndTime);
                                String useTime = jsonOb.getString("useTime");
                                String invalidTime = jsonOb.getString("invalidTime");
                                String remark =jsonOb.getString("remark");
                                String discountStart=jsonOb.getString("discountStart");
                                String discountEnd=jsonOb.getString("discountEnd");
                                String storeName=jsonOb.getString("storeName");

                                if (storeName!= null){
                                    tv_store.setText("商户名："+storeName);
                                }
                                // JSON null comes back from getString as the text "null", so it is
                                // treated like empty; the range shows "无" if either end is
                                // missing, e.g. start "08:00" with end "" gives "无".
                                String start = "";
                                String end = "";
                                if (discountStart == null || "".equals(discountStart) || "null".equals(discountStart)) {
                                    start = "无";
                                } else {
                                    start = discountStart;
                                }
                                if (discountEnd == null || "".equals(discountEnd) || "null".equals(discountEnd)) {
                                    end = "无";
                                } else {
                                    end = discountEnd;
                                }

                                if (start.equals("无") || end.equals("无")) {
                                    tv_zhekou.setText("无");
                                } else {
                                    tv_zhekou.setText(start + "~" + end);
                                }

                                if ((remark == null) || (remark.equals("")) ) {
                                    tv_miaoshu.setText("无");
                                } else {
                                    tv_miaoshu.setText(remark);
                                }
                                if (useTime != null && (!useTime.equals(""))) {
                                    text_times.setText(jsonOb.getString("useTime"));
                                } else {
                                    text_times.setText("无");
                                }

                                if (invalidTime != null && (!invalidTime.equals(""))) {
                                    text_no_time.setText(jsonOb.getString("invalidTime"));
                                } else {
                                    text_no_time.setText("无");
                                }
                                // Kept for the later audit and reject requests.
                                storeId = jsonOb.getString("storeId");

                                // Read as text first so a missing value ("", "null") leaves
                                // refundFlag at 0 instead of failing getInt; e.g. "6" parses to 6
                                // and shows "随时退和过期退".
                                String refTest = jsonOb.getString("refundFlag");
                                int refundFlag=0;

                                if (refTest!= null && !refTest.equals("null") && refTest.length()!=0) {
                                    refundFlag = jsonOb.getInt("refundFlag");
                                }


                                // Only 1, 2, 4 and 6 have labels; 0 or any other value leaves
                                // text_type as it was.
                                if (refundFlag == 1) {
                                    text_type.setText("不可退款");
                                } else if (refundFlag == 2) {
                                    text_type.setText("随时退");
                                } else if (refundFlag == 4) {
                                    text_type.setText("过期退");
                                }else if (refundFlag==6){
                                    text_type.setText("随时退和过期退");
                                }

                                // Status drives both the approve/reject bar below and the status
                                // badge after it.
                                int status = jsonOb.getInt("status");

                                // 判断模式，不同模式进详情，按钮的显示不一样

                                if (tag == 0) {

                                    if (info == 2) {
                                        if (status == 0) {
                                            lay_Check.setVisibility(View.VISIBLE);
                                        } else {
                                            lay_Check.setVisibility(View.GONE);
                                        }
                                    }else {
                                        if (status == 0) {
                                            lay_Check.setVisibility(View.VISIBLE);
                                        } else {
                                            lay_Check.setVisibility(View.GONE);
                                        }
                                    }
                                } else if (tag == 2) {
                                    if (info == 2) {
                                        if (status == 1) {
                                            lay_Check.setVisibility(View.VISIBLE);
                                        } else {
                                            lay_Check.setVisibility(View.GONE);
                                        }
                                    }else {
                                        if (status == 1) {
                                            lay_Check.setVisibility(View.VISIBLE);
                                        } else {
                                            lay_Check.setVisibility(View.GONE);
                                        }
                                    }

                                }else {
                                    lay_Check.setVisibility(View.GONE);
                                }

                                // Picks the badge image for statuses 0 to 5; status 3 also reveals
                                // the remark views filled from "backup", and other values leave
                                // the badge unchanged.
                                if (status == 0) {
                                    Picasso.with(context).load(R.mipmap.daishenhe01).into(image_status);
                                } else if (status == 1) {
                                    Picasso.with(context).load(R.mipmap.daishangjia01).into(image_status);
                                } else if (status == 2) {
                                    Picasso.with(context).load(R.mipmap.shangjiazhong01).into(image_status);
                                } else if (status == 3) {
                                    Picasso.with(context).load(R.mipmap.weitongguo01).into(image_status);
                                    tv_remark.setVisibility(View.VISIBLE);
                                    tv_shop_remark.setVisibility(View.VISIBLE);
                                    tv_shop_remark.setText(""+jsonOb.getString("backup"));
                                } else if (status == 4) {
                                    Picasso.with(context).load(R.mipmap.yixiajia01).into(image_status);
                                }else if (status==5){
                                    Picasso.with(context).load(R.mipmap.yiguoqi1).into(image_status);
                                }

                                // 使用规则
                                rule_adapter = new RuleDetailAdapter(getApplicationContext(), listitem, 2);
                                String useRule=jsonOb.getString("useRules");
                                // Key is read as "storeServicess", exactly as the server field is
                                // named here.
                                String storeServices=jsonOb.getString("storeServicess");
                                // The value is JSON array text; each element becomes one row, an
                                // empty element becomes "无", and a missing, empty or "null" value
                                // gives a single "无" row, e.g. ["A",""] gives rows A and 无.
                                if (storeServices!=null && (!storeServices.equals("") && !storeServices.equals("null"))) {
                                    JSONArray js = new JSONArray(storeServices);
                                    for (int i = 0; i < js.length(); i++) {
                                        String BonusRuleName;
                                        Map<String, Object> map1 = new HashMap<String, Object>();
                                        BonusRuleName = js.getString(i);
                                        if (!BonusRuleName.equals("") && BonusRuleName != null) {
                                            map1.put("BonusRuleName", BonusRuleName);
                                        } else {
                                            map1.put("BonusRuleName", "无");
                                        }
                                        // Rows are only appended, never cleared; the product is
                                        // fetched once per onCreate, so the lists start empty.
                                        listitems.add(map1);
                                    }
                                } else {
                                    Map<String, Object> map1 = new HashMap<String, Object>();
                                    map1.put("BonusRuleName", "无");
                                    listitems.add(map1);
                                }
                                fuwu_adapter = new RuleDetailAdapter (getApplicationContext(), listitems, 2);
                                fuwu_list.setAdapter(fuwu_adapter);

                                // Same rules as the services list above, applied to "useRules" for
                                // rule_list.
                                if (useRule!=null && (!useRule.equals("") && !useRule.equals("null"))) {
                                    JSONArray js = new JSONArray(useRule);
                                    for (int i = 0; i < js.length(); i++) {
                                        String BonusRuleName;
                                        Map<String, Object> map1 = new HashMap<String, Object>();
                                        BonusRuleName = js.getString(i);
                                        if (!BonusRuleName.equals("") && BonusRuleName != null) {
                                            map1.put("BonusRuleName", BonusRuleName);
                                        } else {
                                            map1.put("BonusRuleName", "无");
                                        }
                                        listitem.add(map1);
                                    }
                                } else {
                                    Map<String, Object> map1 = new HashMap<String, Object>();
                                    map1.put("BonusRuleName", "无");
                                    listitem.add(map1);
                                }
                                rule_adapter = new RuleDetailAdapter(getApplicationContext(), listitem, 2);
                                rule_list.setAdapter(rule_adapter);

                                // The product name "proName" is shown in tv_money.
                                tv_money.setText(jsonOb.getString("proName"));

                                // Both prices are shown as received with a ￥ prefix; the second is
                                // labelled as the shop-front price.
                                shop_real_money.setText("￥" + jsonOb.getString("realMoney"));
                                shop_money.setText(" 门市价：￥" + jsonOb.getString("money"));

                                // Backslashes in the picture path become forward slashes before
                                // loading; only a path longer than one character and not "null" is
                                // loaded and added to images, otherwise a system placeholder is
                                // shown.
                                String imagePath = jsonOb.get("proPic").toString().replace('\\','/');
                                if (imagePath != null && imagePath.length()> 1 && !imagePath.equals("null")) {
                                    Picasso.with(getApplication()).load(imagePath).error(R.drawable.ic_launcher).into(imageView);
                                    images.add(imagePath);
                                } else {
                                    Picasso.with(getApplicationContext()).load(android.R.drawable.ic_menu_rotate).into(imageView);
                                }
                                // Stretches the picture to fill the view exactly, ignoring its
                                // aspect ratio.
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            // The dialog is closed only after every view is filled, so a parse
                            // error midway still closes it in the catch.
                            if (dia != null) {
                                dia.dismiss();
                            }
                        } else {
                            fisDialog(message);
                            if (dia != null) {
                                dia.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        if (dia != null) {
                            dia.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;

                // Error path: closes the dialog and shows the text passed in msg.obj.
                case -1:
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String msgStr = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), msgStr);
                    break;
            }

        }

        ;

    };
    /**
     * The hardware back key follows the same rule as the back arrow: RESULT_OK when info is 1 or
     * 2, then finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (info==1||info==2){
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a non-cancelable error dialog, so its single "返回" button is the only way out, and that
     * button finishes the activity with the same info rule.
     */
    private void fisDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("商品错误");
        builder.setMessage(message);
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
                if (info==1||info==2){
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
       builder.setCancelable(false);
        builder.create().show();
    }

    // 代理商审核商户的接口
    private void jsonShenHe(int productId, int auditStatus) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("status", auditStatus);
            json.put("backup", "");
            json.put("agRegionId", agRegionId);
            json.put("storeId", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALESHOPSHEN, json, handler, 1);

    }

    /**
     * Builds and shows a new centered, full-width loading dialog with a spinning indicator in the
     * title red, storing it in dia; it needs the static context to be set already.
     */
    private void setDialog2() {
        View view = context.getLayoutInflater().inflate(
                R.layout.av_loading, null);
        dia = new Dialog(context,
                R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = view
                .findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);// 居中显示
        dia.setContentView(view);
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dia.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        // Matches the dialog width to the screen's pixel width taken from the default display.
        p.width = d.getWidth(); // 设置宽
        dia.getWindow().setAttributes(p); // 设置生效
        dia.show();
    }

    /**
     * Closes any still-open loading dialog when the activity goes away, so its window doesn't
     * outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dia != null) {
            dia.dismiss();
        }
    }
    /**
     * Launches the photo viewer with an empty bundle, the starting index under "currentPosition"
     * and the URL list under "url".
     */
    private void statPhotoViewActivity(int postion, ArrayList<String> arrayList) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", postion);
        intent.putStringArrayListExtra("url", arrayList);

        startActivity(intent);
    }
    /**
     * Sets the title text, hides the second title, and paints the title bar red at alpha 0 so it
     * starts see-through; it needs scrollView from initView to attach the scroll listener.
     */
    private void titleView(){
        View view = findViewById(R.id.title_layout);
        text1 = view.findViewById(R.id.title_name);
        text2 = view.findViewById(R.id.title_name2);
        text1.setText("商品详情");
        text2.setVisibility(View.GONE);
        layout = view.findViewById(R.id.layout);
        layout.setBackgroundColor(Color.parseColor("#eb5e5e"));

        layout.getBackground().setAlpha(0);
        scrollView.setScrollViewListener(this);
        scrollView.smoothScrollTo(0,0);

    }
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // 滑动距离达到255后标题栏保持不透明
        if (layout != null) {
            // Below 255 the alpha follows the offset, e.g. y = 100 gives alpha 100 of 255; at 255
            // or more a fresh red background is set, which is fully opaque.
            if (y < 255) {
                layout.getBackground().setAlpha(y);
            } else {
                layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
            }

        }
    }
    /**
     * Only a RESULT_OK from the reject screen (REFRESH) matters: it passes RESULT_OK upward and
     * closes this screen, and other results or request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REFRESH:
                    setResult(RESULT_OK);
                    finish();
                default:
                    break;
            }

        }

    }
}
