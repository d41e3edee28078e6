/*
 * Runs the agent home screen: it shows the agent's avatar, region, total earnings, a red dot for
 * pending items and an image banner, and opens a feature screen for each tile. Each data request
 * goes through netutils with a message code, and the single handler field parses the reply by that
 * code: 1 pending count, 2 earnings, 3 banner, 4 promotion switch, 5 version check. The version
 * reply sets forceFlag, which tile clicks and banner clicks check first, and it decides whether
 * the update dialog or the empty-pay-password dialog appears. The region id stored in the
 * "address" preferences feeds the requests and the push tags, and it is re-read in onStart and
 * onRestart.
 */
package com.example.agent.homepage;

import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.agent.homepage.advertisementrelease.AdvertisementreleaseActivity;
import com.example.agent.homepage.auth.ChangeAgentActivity;
import com.example.agent.homepage.bounty.BountyActivity;
import com.example.agent.homepage.business.BusinessanalysisActivity;
import com.example.agent.homepage.gainssystem.GainssystemActivity;
import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.agent.homepage.my.ChangepasswordActivity;
import com.example.agent.homepage.my.EditorinformationActivity;
import com.example.agent.homepage.my.RecommendAgentsActivity;
import com.example.agent.homepage.my.MyActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackageglActivity;
import com.example.agent.homepage.salesmanmanagement.SalesmanmanagementActivity;
import com.example.agent.homepage.waitdo.AgentWaitDoActivity;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.fubaagent.login.LoginActivity2;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.myremainsum.RechargeActivity;
import com.example.util.CommonUtils;
import com.example.util.ExampleUtil;
import com.example.util.HttpUrlConstant;
import com.recker.flybanner.FlyBanner;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.view.CircleImageView;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the avatar and the region label, and as the banner's item
 * listener, so both onClick and onItemClick pass through the forceFlag check below.
 */
public class HomepageActivity extends MyBaseActivity implements View.OnClickListener, FlyBanner.OnItemClickListener {
    /**
     * Static reference to the live instance, assigned in onCreate; it is null until then, and
     * exit() passes it to MobclickAgent.onKillProcess.
     */
    public static HomepageActivity context = null;
    private FlyBanner agent_banner;
    private TextView tv_area, tv_moneys, textView8;
    private LinearLayout linear_change;
    private ImageView image_red, tv_change, image_anecdote;
    /**
     * Agent region id, 0 when the "address" preferences hold none; initData overwrites it on every
     * start, before the requests that use it are sent.
     */
    private int regionId;
    private CircleImageView head;
    //get the server data
    private List<String> LinkList;
    /**
     * Set by the first call to exit() and cleared by mHandler1 two seconds later, so only a second
     * call inside that window leaves the app.
     */
    boolean isExit;
    private ImageView[] mImageViews;
    private ImageView[] tips;
    private List<String> images;
    private SharedPreferences sp;
    private String[] imgIdArray;
    /**
     * Update mode taken from the version reply: 0 optional, 1 forced, 2 set locally when the reply
     * has no description list; it stays 0 until a reply arrives, so clicks work before then.
     */
    private int forceFlag;
    /**
     * Copy of the stored "version"/"versionId" flag, read once in onCreate; the update dialog's
     * cancel button writes 1 to preferences but leaves this field unchanged.
     */
    private int versionId;
    private String updateUrl;
    private String[] appDesc;
    private String isNewVersion, area;
    private String payPwd;
    /**
     * Promotion switch from reply code 4; it chooses the screen the anecdote tile opens and is
     * also persisted under "on"/"tag".
     */
    private int tag;
    /**
     * Preloaded amount from the earnings reply, formatted with the same two-decimal FLOOR rule as
     * the earnings text.
     */
    private String agPreloadMoney;
    /**
     * Created with no arguments during construction, so it runs on the main thread; its only job
     * is to clear isExit when exit() posts the delayed message.
     */
    Handler mHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * Read from "login" preferences; a value of 1 suppresses the pay-password prompt that onCreate
     * would otherwise show when the stored versionId is 1.
     */
    int authState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.homepage_main);
        // Published early so other screens reading HomepageActivity.context see this instance.
        context = this;
        /**
         * 默认为1
         */
        tag = 1;
        // findID must run before the avatar load below, because that load draws into head.
        findID();
        setJupsh();
        MyApplication.getInstance().addActivity(this);
        LinkList = new ArrayList<String>();
        // An empty "upload"/"ImgPath" means no avatar was saved, so the bundled z12 drawable is
        // drawn instead; both paths go through CircleTransform.
        sp = getSharedPreferences("upload", Context.MODE_PRIVATE);
        String ImgPath = sp.getString("ImgPath", "");
        regionId = getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);

        if (!ImgPath.equals("")) {
            Picasso.with(getApplicationContext()).load(ImgPath).error(R.drawable.z12).transform(new CircleTransform()).into(head);
        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.z12).transform(new CircleTransform()).into(head);
        }

        sp = getSharedPreferences("CheckCode", Context.MODE_PRIVATE);
        Editor edt = sp.edit();
        edt.putInt("CheckCodes", 1);
        edt.commit();
        /**
         * 结束登陆页面
         */
        if (LoginActivity2.success == 1) {
            // Finishes the login screen through its static reference, but only when its success
            // flag is 1.
            LoginActivity2.context.finish();

        }
        SharedPreferences sp5 = getSharedPreferences("login", Context.MODE_PRIVATE);
        payPwd = sp5.getString("payPwd", "");
        SharedPreferences sp4 = getSharedPreferences("version", Context.MODE_PRIVATE);
        versionId = sp4.getInt("versionId", 0);
        authState = getSharedPreferences("login", Context.MODE_PRIVATE).getInt("authState", 0);
        // versionId becomes 1 only when the user cancels an optional update; the check then shows
        // forced updates only. Until then the pay-password prompt comes from the version response
        // or the cancel button instead of from here.
        if (versionId == 0) {

            version();
        } else {
            version();
            // authState 1 skips the prompt. Otherwise an empty stored payPwd opens payDialog at
            // once, next to the version request, whose reply will not ask again because versionId
            // is not 0.
            if (authState == 1) {
            } else {
                if (payPwd.equals("")) {
                    payDialog();
                }
            }
        }

        // The banner and promotion-switch requests go out once per creation; earnings and the
        // pending count are left to onStart, which runs after onCreate.
        getSrcData(regionId);
        on_off();
        agent_banner.setOnItemClickListener(this);
        tv_area.setOnClickListener(this);
        if (tag == 1) {

        }


    }


    /**
     * Refreshes the region label and regionId from the "address" preferences. A "number"/"num"
     * count above 1 keeps the region switcher usable; 0 or 1 hides the change icon and disables
     * both the label and its layout, so the region cannot be changed from this screen.
     */
    private void initData() {
        sp = getApplication().getSharedPreferences("address", Context.MODE_PRIVATE);
        SharedPreferences sp3 = getSharedPreferences("number", Context.MODE_PRIVATE);
        int num = sp3.getInt("num", 0);
        if (num > 1) {
            tv_area.setText(sp.getString("address", " "));
        } else {
            tv_area.setText(sp.getString("address", " "));
            tv_change.setVisibility(View.GONE);
            tv_area.setEnabled(false);
            linear_change.setEnabled(false);
        }
        // Re-read on every start so that a region id saved while another screen was in front is
        // used by the requests that follow in onStart and onRestart.
        regionId = sp.getInt("regionId", 0);
    }

    /**
     * 保存推送标记 jupshTag 为 1
     */
    private void setJupsh() {
        SharedPreferences sharedPreferences = getSharedPreferences("jupsh", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("jupshTag", "1");
        editor.commit();
    }


    private void findID() {
        head = findViewById(R.id.head);
        tv_area = findViewById(R.id.tv_area);
        tv_moneys = findViewById(R.id.tv_moneys);
        linear_change = findViewById(R.id.layout_change);
        image_red = findViewById(R.id.red);
        agent_banner = findViewById(R.id.agent_banner);
        tv_change = findViewById(R.id.tv_change);
        textView8 = findViewById(R.id.textView8);
        image_anecdote = findViewById(R.id.image_anecdote);
        head.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        // Runs on the first show and on every return, so the earnings, the pending count and the
        // push tags follow the current regionId; without a network only a toast appears and the
        // figures keep their last values.
        super.onStart();
        //get the address data
        initData();
        //load agent earnings and pending item count
        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
            getAgentMoneyData(regionId);
            waitTodo(regionId);
        } else {
            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
        }
        // Push tags are registered even when the network check failed.
        setTag();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onRestart() {
        // Reloads the avatar in case another screen saved a new ImgPath, then refreshes the region
        // and requests the pending count again.
        super.onRestart();
        sp = getSharedPreferences("upload", Context.MODE_PRIVATE);
        String ImgPath = sp.getString("ImgPath", "");
        if (!ImgPath.equals("")) {
            Picasso.with(getApplicationContext()).load(ImgPath).error(R.drawable.z12).transform(new CircleTransform()).into(head);

        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.z12).transform(new CircleTransform()).into(head);
        }
        initData();
        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
            waitTodo(regionId);
        } else {
            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
        }
    }

    @Override
    public void onClick(View v) {
        // While an update is forced, every click only repeats the version request, whose reply
        // shows the update dialog again as long as the server still reports forceFlag 1; no tile
        // opens.
        if (forceFlag == 1) {
            version();
        } else {
            switch (v.getId()) {
                // 地址
                case R.id.tv_area:
                case R.id.layout_change:
                case R.id.tv_change:
                    // The region switcher receives the plain int extra "tag" = 1.
                    Intent change = new Intent(this, ChangeAgentActivity.class);
                    change.putExtra("tag", 1);
                    startActivity(change);
                    break;
                // 商户管理
                case R.id.merchant_mgr:
                case R.id.image_merchant_mgr:
                    Intent merchantIntent = new Intent(this, Merchantadministrate_Activity.class);
                    startActivity(merchantIntent);
                    break;

                // 业务员管理
                case R.id.myredenvelope:
                case R.id.image_myredenvelope:
                    // Here "tag" travels inside a nested Bundle under the extra "tag", so the
                    // receiving screen must read a Bundle, not an int.
                    Intent salesmanIntent = new Intent(this, SalesmanmanagementActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", 1);
                    salesmanIntent.putExtra("tag", bundle);
                    startActivity(salesmanIntent);
                    break;
                // 待办事项
                case R.id.waitdo:
                case R.id.image_waitdo:
                    Intent waitDoIntent = new Intent(this, AgentWaitDoActivity.class);
                    startActivity(waitDoIntent);
                    break;
                //  个人中心
                case R.id.mine:
                case R.id.image_mine:
                    Intent myIntent = new Intent(this, MyActivity.class);
                    startActivity(myIntent);
                    break;
                // 商机分析
                case R.id.phonerecharge:
                case R.id.image_phonerecharge:
                    Intent analysisIntent = new Intent(this, BusinessanalysisActivity.class);
                    startActivity(analysisIntent);
                    break;


                // 红包管理
                case R.id.seekredenvelope:
                case R.id.image_seekredenvelope:
                    Intent redpackageIntent = new Intent(this, RedpackageglActivity.class);
                    startActivity(redpackageIntent);
                    break;

                //返利体系
                case R.id.discountpay:
                case R.id.image_discountpay:
                    Intent gainsIntent = new Intent(this, GainssystemActivity.class);
                    startActivity(gainsIntent);
                    break;

                //  客户端头像
                case R.id.head:
                    Intent headIntent = new Intent(this, EditorinformationActivity.class);
                    startActivity(headIntent);


                    break;
                //消费记录和广告发布列表
                case R.id.anecdote:
                case R.id.image_anecdote:
                    // tag 0 opens the advertisement list; any other value, including the default
                    // 1, opens RecommendAgentsActivity.
                    if (tag == 0) {
                        Intent advertisementIntent = new Intent(this, AdvertisementreleaseActivity.class);
                        startActivity(advertisementIntent);
                    } else {
                        Intent recommendIntent = new Intent(this, RecommendAgentsActivity.class);
                        startActivity(recommendIntent);
                    }
                    break;
                // 赏金
                case R.id.indiana:
                case R.id.image_indiana:
                    Intent bountyIntent = new Intent(this, BountyActivity.class);
                    startActivity(bountyIntent);
                    // startActivity returns before the new screen is created, so the static
                    // RechargeActivity.recharge flag is already 1 when BountyActivity starts up.
                    RechargeActivity.recharge = 1;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this screen: it sends a HOME intent to the launcher and consumes
        // the key, so the activity stays alive in the background.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs two calls within 2 seconds. The first arms isExit and shows a toast; the second goes
     * to the launcher, finishes SelectidentityActivity if its static reference is set, lets
     * MobclickAgent record the kill, and ends the process with System.exit(0).
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(HomepageActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息 2秒后
            mHandler1.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            if (SelectidentityActivity.context != null) {
                SelectidentityActivity.context.finish();
            }
            MobclickAgent.onKillProcess(context);
            System.exit(0);
        }

    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what values match the last argument passed to netutils in waitTodo (1),
            // getAgentMoneyData (2), getSrcData (3), on_off (4) and version (5); case -1 casts obj
            // to a String and shows it as a toast.
            switch (msg.what) {
                case -1:
                    String msgStr = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), msgStr);

                    break;
                case 1:
                    String response = (String) msg.obj;
                    JSONObject jsonObject;
                    try {

                        jsonObject = new JSONObject(response);
                        // getString throws when "data" is missing, and the catch below swallows
                        // it, leaving the red dot as it was. Example: data 3 shows the dot, data 0
                        // hides it.
                        if (jsonObject.getString("data") != null) {
                            int count = jsonObject.getInt("data");
                            if (count != 0) {
                                image_red.setVisibility(View.VISIBLE);
                            } else {
                                image_red.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {

                    }

                    break;
                case 2:
                    String response02 = (String) msg.obj;
                    JSONObject jsonObject02;
                    if (response02 != null) {
                        try {
                            jsonObject02 = new JSONObject(response02);
                            // Only result 1 updates the earnings text; any other result, or a
                            // parse error, leaves the previous figures on screen.
                            int code = jsonObject02.getInt("result");
                            if (code == 1) {
                                JSONObject data = jsonObject02.getJSONObject("data");
                                if (data != null) {

                                    Double AgentMoney = data.getDouble("agentProfit");

                                    Double money = data.getDouble("agPreloadMoney");
                                    // FLOOR rounds toward negative infinity at two decimals:
                                    // agentProfit 12.349 shows as 累计总收益：12.34元, and -1.231 would
                                    // become -1.24.
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    df.setRoundingMode(RoundingMode.FLOOR);
                                    String AgentMoneys = df.format(AgentMoney);
                                    agPreloadMoney = df.format(money);
                                    tv_moneys.setText("累计总收益：" + AgentMoneys + "元");
                                }

                            }
                        } catch (JSONException e) {

                        }
                    }
                    break;
                case 3:
                    String response03 = (String) msg.obj;
                    JSONObject jsonObject03;
                    if (response03 != null) {
                        try {
                            jsonObject03 = new JSONObject(response03);
                            JSONObject data = jsonObject03.getJSONObject("data");
                            JSONArray ImgList = data.getJSONArray("ImgList");
                            // imgIdArray, mImageViews and tips are all sized by the image count.
                            // Every URL string, even an empty one, goes into images for the
                            // banner, while the matching ImageView is loaded only when the string
                            // is longer than one character.
                            imgIdArray = new String[ImgList.length()];
                            mImageViews = new ImageView[imgIdArray.length];
                            images = new ArrayList<String>();
                            for (int i = 0; i < ImgList.length(); i++) {
                                ImageView imageView = new ImageView(HomepageActivity.this);
                                mImageViews[i] = imageView;
                                String bimgs = ImgList.getString(i);
                                images.add(bimgs);
                                imageView.setScaleType(ScaleType.FIT_XY);
                                if (bimgs != null && !bimgs.equals("") && bimgs.length() > 1) {
                                    Picasso.with(getApplicationContext()).load(bimgs).error(R.drawable.z12).into(imageView);
                                }
                            }
                            // An empty image list leaves the banner as it was.
                            if (images.size() > 0) {
                                agent_banner.setImagesUrl(images);
                            }

                            // Links are appended to the list created in onCreate, and onItemClick
                            // looks them up by banner position, so link i is taken to belong to
                            // image i. A missing "LinkList" throws, and the tips allocation below
                            // is then skipped.
                            JSONArray linkList = data.getJSONArray("LinkList");
                            if (linkList != null) {
                                for (int i = 0; i < linkList.length(); i++) {
                                    LinkList.add(linkList.get(i).toString());
                                }
                            }
                            tips = new ImageView[imgIdArray.length];
                        } catch (JSONException e) {

                        }

                    }
                    break;
                case 4:
                    String response04 = (String) msg.obj;
                    JSONObject jsonObject04;
                    try {
                        jsonObject04 = new JSONObject(response04);
                        int result = jsonObject04.getInt("result");
                        if (result == 1) {
                            // The value is saved and also drives the anecdote tile; 1 relabels it
                            // as 合作代理商 with the z12 icon, and other values keep the layout's own
                            // label and icon.
                            tag = jsonObject04.getInt("data");
                            SharedPreferences sp = getSharedPreferences("on", Context.MODE_PRIVATE);
                            Editor editor = sp.edit();

                            editor.putInt("tag", tag);


                            editor.commit();
                            if (tag == 1) {
                                textView8.setText("合作代理商");
                                image_anecdote.setImageResource(R.mipmap.z12);
                            }

                        }
                    } catch (JSONException e) {
                    }
                    break;


                case 5:
                    String response05 = (String) msg.obj;
                    try {
                        JSONObject jsonObject05 = new JSONObject(response05);
                        // getJSONObject throws when "data" is missing or is not an object, so such
                        // replies end in the catch and forceFlag keeps its previous value.
                        JSONObject data = jsonObject05.getJSONObject("data");
                        int result = jsonObject05.getInt("result");
                        if (result == 1) {

                            if (data != null && !data.toString().equals("null")) {

                                JSONArray appDes = data.getJSONArray("appDesc");
                                // An empty appDesc array means no update: forceFlag becomes 2,
                                // clicks are not blocked, and this reply opens no dialog.
                                if (appDes.length() > 0) {
                                    appDesc = new String[appDes.length()];
                                    for (int k = 0; k < appDes.length(); k++) {
                                        appDesc[k] = appDes.getString(k);
                                    }
                                    updateUrl = data.getString("updateUrl");
                                    forceFlag = data.getInt("forceFlag");
                                    isNewVersion = data.getString("isNewVersion");
                                    // forceFlag 0 shows an optional update with a cancel button,
                                    // unless one was cancelled. 1 shows a forced update that also
                                    // blocks all tile and banner clicks. Any other value skips the
                                    // update and goes straight to the empty-pay-password prompt.
                                    if ((forceFlag == 0 && versionId == 0) || forceFlag == 1) {

                                        versionDialog(forceFlag);
                                    } else if (versionId == 0) { // with versionId 1, onCreate has asked
                                        if (payPwd.equals("")) {
                                            payDialog();
                                        }
                                    }
                                } else {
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
     * 轮播图数据
     */
    public void getSrcData(int agRegionId) {
        // Posts agRegionId together with userType 0; the reply reaches the handler as code 3 and
        // fills the banner and LinkList.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agRegionId", agRegionId);
            jsonObject.put("userType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.HDP_DATA, jsonObject, handler, 3);
    }

    /**
     * 代理商收益数据
     */
    public void getAgentMoneyData(int regionId) {
        Map<String, Object> map = new HashMap<>();
        // The id is sent as a decimal string, e.g. 37 becomes "37"; the reply arrives as code 2.
        map.put("regionId", Integer.toString(regionId));
        netutils.getInstance().getFromServer(HttpUrlConstant.SEARCHAGENTMONEY_DATA, map, handler, 2);
    }

    /**
     * 推广开关
     */
    public void on_off() {
        // Sends no parameters; reply code 4 sets tag and restyles the anecdote tile.
        netutils.getInstance().getFromServer(HttpUrlConstant.ON, null, handler, 4);
    }

    /**
     * 支付密码
     */
    private void payDialog() {
        // The confirm button opens ChangepasswordActivity with a Bundle holding tag "2" under the
        // extra "password". Cancel, back and an outside touch close the prompt without saving
        // anything, so a later check can show it again while payPwd stays empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomepageActivity.this);
        builder.setMessage("您的支付密码暂为空，请进行设置！");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent changePwdIntent = new Intent(getApplicationContext(), ChangepasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "2");
                changePwdIntent.putExtra("password", bundle);
                startActivity(changePwdIntent);

            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.create().dismiss();

            }
        });
        builder.setCancelable(true);
        builder.create().show();

    }

    /**
     * 这些id号为推送tag
     */
    private void setTag() {
        // Builds the JPush tags A_PRELOAD_<regionId> and C_WITHDRAW_<regionId>; regionId 37 gives
        // A_PRELOAD_37 and C_WITHDRAW_37. If either tag fails ExampleUtil.isValidTagAndAlias, the
        // method returns before setTags and no tags are changed. The LinkedHashSet keeps the
        // order, and 1 is the request sequence passed to JPush.
        String[] sArray = new String[]{"A_PRELOAD_" + String.valueOf(regionId), "C_WITHDRAW_" + String.valueOf(regionId),};
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItem : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItem)) {
                return;
            }
            tagSet.add(sTagItem);
        }
        JPushInterface.setTags(getApplicationContext(), 1, tagSet);
    }

    /**
     * 待办事项条数
     */
    private void waitTodo(int regionId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Posts agentRegionId; reply code 1 toggles the red dot.
            jsonObject.put("agentRegionId", regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.AGENTWAITCOUNT, jsonObject, handler, 1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onItemClick(int position) {
        // The position must index an existing link, and a null or empty link ignores the click.
        // With forceFlag 1 the link is not opened; the version check runs instead.
        if (LinkList != null && LinkList.size() > position) {
            if (LinkList.get(position) != null && LinkList.get(position) != "" && !"".equals(LinkList.get(position))) {
                Uri uri = Uri.parse(LinkList.get(position));

                if (forceFlag == 1) {
                    version();

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        }
    }

    /*版本更新对话框*/
    private void versionDialog(int forceFlag) {
        // Each appDesc line is prefixed with a newline, so {"Fixes","Speed"} yields
        // "\nFixes\nSpeed". setCancelable(false) stops back from closing the dialog; with
        // forceFlag 1 only the confirm button exists, and it opens updateUrl with an ACTION_VIEW
        // intent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新");
        String message = "";
        for (int k = 0; k < appDesc.length; k++) {
            message = message + "\n" + appDesc[k];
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
        if (forceFlag == 0) {


            // Writes versionId 1 to preferences, so from the next onCreate optional updates no
            // longer show; the in-memory versionId keeps its value. An empty payPwd is then
            // prompted straight away.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    SharedPreferences sp = getSharedPreferences("version", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("versionId", 1);
                    editor.commit();
                    if (payPwd.equals("")) {
                        payDialog();
                    }
                }
            });
        }
        builder.setCancelable(false);
        builder.create().show();

    }

    /**
     * 获取当前版本的信息
     */

    private String getVersionName() {
        // Reads this package's own versionName from PackageManager; version() inserts it into the
        // check URL.
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * 检查版本更新
     */
    private void version() {
        // The URL is VERSION, then the version name, then "/6", so a version name N gives VERSION
        // + N + "/6"; the reply arrives as code 5 and sets forceFlag, updateUrl and appDesc.
        netutils.getInstance().getFromServer(HttpUrlConstant.VERSION + getVersionName() + "/6", null, handler, 5);

    }

}
