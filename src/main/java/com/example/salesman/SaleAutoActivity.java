/*
 * Lists the regions a salesman may log in to, one page at a time, and logs in to the region that
 * is tapped. The phone number and password from the launching intent are sent in two kinds of
 * request, and their replies come back on the shared handler. Replies with what 1 append a page of
 * region JSON objects to lists, which the adapter draws. Replies with what 2 carry the login
 * result, which is written to several preference files before the salesman screen opens and this
 * one finishes. Pull-down resets pageIndex and pull-up advances it.
 */
package com.example.salesman;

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
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.LoginActivity2;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *          业务员区域修改
 */
public class SaleAutoActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The grid has pull-to-refresh at both ends: the header reloads from page 1 and the footer
     * asks for the next page.
     */
    private PullToRefreshGridView list_auto;
    /**
     * This and salemanPwd come from the "tel" and "pwd" intent extras, and both are sent with
     * every region-page and login request.
     */
    private String salemanPhone;
    private String salemanPwd;

    /**
     * Holds the 1-based number of the last region page requested; pull-down resets it to 1 and
     * pull-up raises it before the reply arrives.
     */
    private int pageIndex = 1;
    /**
     * The adapter holds this same list instance, so appending here and then calling
     * notifyDataSetChanged redraws the grid; it stores raw JSON objects from the "data" arrays.
     */
    private List<Object> lists;
    private SaleAutoAdapter adapter;

    private TextView text1;
    private TextView text2;
    /**
     * Holds the city name plus region name of the last tapped item, which the confirm callback
     * reads later.
     */
    private String address;
    /**
     * setDialog replaces this on every call, and the handler dismisses whichever dialog is
     * current.
     */
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    private View view;
    /**
     * Reused across the "upload" and "CheckCode" preference files.
     */
    private SharedPreferences.Editor edt1;
    SharedPreferences sprefences;

    /**
     * 初始化handler
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String obj = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(obj);
                        // If "data" is missing or is not an array, getJSONArray throws, so the
                        // catch runs and neither the grid refresh nor the dialog dismiss happens.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null) {

                            // Rows are appended to whatever lists already holds, so pages build
                            // up; pull-down clears lists before asking for page 1.
                            List<Object> list = new ArrayList<Object>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(jsonArray.get(i));
                            }
                            lists.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        String response = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(response);  //服务器返回json数据
                        // A result of 1 means the login succeeded; any other code only closes the
                        // dialog and shows the server message.
                        int code = jsonObject.getInt("result");
                        String mesg = jsonObject.getString("message");
                        if (code == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String SalamanName = data.getString("salemanName");
                            String SalamanNickname = data.getString("nickName");
                            String SalamanImg = data.getString("headImg");
                            String SalamanPhone = data.getString("salemanPhone");
                            int roleFlag = data.getInt("roleFlag");
                            // roleFlag is kept in its own preference file, which is also named
                            // "roleFlag".
                            SharedPreferences.Editor edit = getSharedPreferences("roleFlag", MODE_PRIVATE).edit();
                            edit.putInt("roleFlag",roleFlag);
                            edit.commit();
                            int SalamanId = data.getInt("salemanId");
                            String SalamanPwd = data.getString("salemanPwd");
                            int AgentsId = data.getInt("agentsId");
                            int whetherAgentSale = data.getInt("whetherAgentSale");

                            // The head image URL goes into "upload" under "SalamanImg" here and
                            // again further down.
                            sprefences = getSharedPreferences("upload",
                                    MODE_PRIVATE);
                            edt1 = sprefences.edit();
                            edt1.putString("SalamanImg",
                                    SalamanImg);
                            edt1.commit();

                            // "loginSaleman" already holds the region fields that saveRegion wrote
                            // before this request was sent; the account fields are added beside
                            // them.
                            sprefences = getSharedPreferences("loginSaleman",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor edt = sprefences.edit();
                            edt.putString("SalamanName", SalamanName);
                            edt.putString("SalamanNickname", SalamanNickname);
                            edt.putString("SalamanImg", SalamanImg);
                            edt.putString("SalamanPhone", SalamanPhone);
                            edt.putInt("SalamanId",
                                    SalamanId);
                            edt.putString("SalamanPwd", SalamanPwd);
                            edt.putInt("AgentsId",
                                    AgentsId);
                            // Salemanlogincheck 1 marks the salesman as logged in; the same flag
                            // is also written to "CheckCode" below.
                            edt.putInt("Salemanlogincheck", 1);
                            edt.putInt("whetherAgentSale",
                                    whetherAgentSale);
                            edt.commit();

                            sprefences = getSharedPreferences("upload",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor edit1 = sprefences.edit();
                            edit1.putString("SalamanImg",
                                    SalamanImg);
                            edit1.commit();

                            // Finishes any salesman screen held in the static context, so only the
                            // newly started one, with tag and myTag set to 0, stays open.
                            if (SalesmanActivity.context!=null) {
                                SalesmanActivity.context.finish();
                            }

                            Intent intent = new Intent(getApplicationContext(), SalesmanActivity.class);
                            intent.putExtra("tag", 0);
                            intent.putExtra("myTag", 0);
                            startActivity(intent);
                            if(LoginActivity2.context!=null){
                                LoginActivity2.context.finish();
                            }

                            // finish() only schedules the close, so the preference writes and the
                            // static flag below still run in this same call.
                            finish();
                            sprefences = getSharedPreferences("myTag",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor edit2 = sprefences.edit();
                            edit2.putInt("myTag", 0);
                            edit2.commit();
                            // Reports the successful login through a static field on
                            // LoginActivity2.
                            LoginActivity2.salemansuccess = 1;
                            sprefences = getSharedPreferences("CheckCode",
                                    MODE_PRIVATE);
                            edt1 = sprefences.edit();
                            edt1.putInt("Salemanlogincheck", 1);
                            edt1.commit();

                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The server message is shown as a toast whether or not the login
                        // succeeded.
                        CommonUtils.showToast(getApplicationContext(), mesg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    // On the failure path the dialog is closed and the text in msg.obj is shown.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String msgStr = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), msgStr);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_auto);
        // initView must run before initData because initData attaches the adapter to list_auto.
        initView();
        titleView();
        initData();
        // setData creates and shows the loading dialog before it asks for page 1, so the request
        // receives the current dialog.
        setData();
        setListener();

    }

    //初始化视图
    private void initView() {
        list_auto = findViewById(R.id.list_auto);
    }

    //初始化数据
    private void initData() {
        Intent intent = getIntent();             //获取用户登录的手机号和密码
        salemanPhone = intent.getStringExtra("tel");
        salemanPwd = intent.getStringExtra("pwd");
        lists = new ArrayList<>();
        adapter = new SaleAutoAdapter(lists, this);
        list_auto.setAdapter(adapter);
    }

    //设置数据
    private void setData() {
        MyApplication.getInstance().addActivity(this);
        setDialog();
        setSalemanRegionNew(salemanPhone, salemanPwd, 1);//第一次访问数据
        // The (true, false) proxy sets the header labels and the (false, true) proxy below sets
        // the footer labels.
        ILoadingLayout startLabels = list_auto.getLoadingLayoutProxy(true, false);    //下拉刷新时的顶部状态
        startLabels.setPullLabel("正在下拉刷新...");        // 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");   // 刷新时
        startLabels.setReleaseLabel("放开以刷新");          // 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = list_auto.getLoadingLayoutProxy(false, true);    //上拉刷新时的底部状态
        endLabels.setPullLabel("正在上拉刷新...");        // 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");   // 刷新时
        endLabels.setReleaseLabel("放开以刷新");          // 上拉达到一定距离时，显示的提示

    }

    //设置监听
    private void setListener() {
        list_auto.setOnItemClickListener(this);
        list_auto.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override  //下拉刷新的回调方法
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The list is cleared before the request so that page 1 replaces the old rows
                // rather than being added to them.
                lists.clear();
                pageIndex = 1;
                setSalemanRegionNew(salemanPhone, salemanPwd, pageIndex); //下拉刷新时访问服务器

                // onRefreshComplete runs 500 ms later whether or not the response has arrived,
                // which hides the refresh header.
                list_auto.postDelayed(new Runnable() {   //可以让刷新完成的过程时间延长一下
                    @Override     //刷完完成的回调方法
                    public void run() {
                        // 不论集合是否获得到数据，都需要将刷新的头部和尾部隐藏起来
                        list_auto.onRefreshComplete();
                    }
                }, 500);
            }

            @Override  //上拉刷新的回调方法
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pages hold 10 items. If page 1 was full, there are 10 items with pageIndex 1, so
                // 10 - 10 = 0 and page 2 is requested. If page 1 held 7, then 7 - 10 = -3 and the
                // "all loaded" toast appears. With exactly 20 items, page 3 is still requested; if
                // it comes back empty, 20 - 30 = -10 stops the next pull.
                int total = lists.size();
                int pages = total - pageIndex * 10;
                if (pages >= 0) {
                    pageIndex++;//请求服务器的访问页面
                    setSalemanRegionNew(salemanPhone, salemanPwd, pageIndex);
                } else {     //如果小于0，则数据已全部加载

                    Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
                }
                list_auto.postDelayed(new Runnable() {   //可以让刷新完成的过程时间延长一下
                    @Override     //刷完完成的回调方法
                    public void run() {
                        // 不论集合是否获得到数据，都需要将刷新的头部和尾部隐藏起来
                        list_auto.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }

    //添加点击事件
    public void onClick(View view) {
        // Only the back image in the title bar is handled, and it closes the screen.
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    /**
     * 重写的标题
     */
    private void titleView() {
        // Reads the title texts from the included title layout; only the first one is shown.
        View title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("选择区域登录");
        text2.setVisibility(View.GONE);
    }

    /**
     * 初始化登录界面的区域
     * @param salemanPhone 用户的手机号
     * @param salemanPwd 用户的密码
     */
    private void setSalemanRegionNew(String salemanPhone, String salemanPwd, int pageIndex) {
        // Builds a request body with pageSize fixed at 10, which the arithmetic in
        // onPullUpToRefresh depends on; the 1 passed below selects the region-page branch of
        // handleMessage.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("salemanPhone", salemanPhone);
            jsonObject.put("salemanPwd", salemanPwd);
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", 10);
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.RegionNew, jsonObject, handler, 1, dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取新业务员区域登录的成功数据，网络请求
     * @param agRegionId 获取区域id
     */
    private void getLoginSalemanData(int agRegionId) {
        // Posts the login with what 2, then writes agRegionId as "regionId" in the "address"
        // preferences right away, before any reply, so it is stored even if the login fails.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("regionId", agRegionId);
            jsonObject.put("salemanPhone", salemanPhone);
            jsonObject.put("salemanPwd", salemanPwd);
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGINSALE_DATA, jsonObject, handler, 2, dialog);
            SharedPreferences s = getSharedPreferences("address", MODE_PRIVATE);
            SharedPreferences.Editor editor = s.edit();
            editor.putInt("regionId", agRegionId);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义加载动画
     */
    private void setDialog() {
        // Each call inflates a new view and dialog and shows it, replacing the field; the window
        // is centred and stretched to the display width.
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = view.findViewById(R.id.avi);//加载动画控制
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Taps with a null view are ignored.
        if (view != null) {
            showMessage(position);
        }
    }

    // The tapped region is stored only once the switch is confirmed.
    private void saveRegion(int position) {
            try {
                // If any key is missing, reading it throws and nothing is committed, because
                // commit only runs after all reads succeed.
                JSONObject jsonObject = (JSONObject) lists.get(position);
                int agRegionId = jsonObject.getInt("agRegionId");
                String provinceId = jsonObject.getString("provinceId");
                String provinceName = jsonObject.getString("provinceName");
                String cityId = jsonObject.getString("cityId");
                String cityName = jsonObject.getString("cityName");
                String regionId = jsonObject.getString("regionId");
                String regionName = jsonObject.getString("regionName");

                sprefences = getSharedPreferences("loginSaleman",
                        MODE_PRIVATE);
                SharedPreferences.Editor edt = sprefences.edit();
                // Note the key mapping: provinceName is saved as "province", cityName as "city"
                // and regionName as "area", while the ids keep their own names.
                edt.putString("provinceId",provinceId);
                edt.putString("province",provinceName);
                edt.putString("city",cityName);
                edt.putInt("agRegionId",agRegionId);
                edt.putString("area",regionName);
                edt.putString("cityId",cityId);
                edt.putString("regionId",regionId);
                edt.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    private void showMessage(final int position) {
        // Builds the new address from cityName and regionName and compares it with the stored
        // "saleAddress" address. For example, a stored "AB" and a tapped "CD" show the message
        // "AB-->CD".
        JSONObject js = (JSONObject) lists.get(position);
        try {
            final int agRegionId = js.getInt("agRegionId");

            String cityName = js.getString("cityName");
            String regionName = js.getString("regionName");
            address = cityName + regionName;

            final SharedPreferences sp= getSharedPreferences("saleAddress",MODE_PRIVATE);
            String add=sp.getString("address","");

            //创建一个对话框
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("切换区域");//设置标题

            builder.setMessage(add+"-->"+address);//设置提示消息

            // A confirmation is asked for only when an address is already stored; on the first
            // choice the same steps run at once.
            if (!add.equals("")) {
                //确定
                builder.setPositiveButton("确认切换", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The address and size 2 are written before saveRegion runs; the adapter
                        // compares this address to mark the selected row.
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("address", address);
                        edit.putInt("size", 2);
                        edit.commit();
                        saveRegion(position);
                        //获取数据
                        setDialog();
                        // setDialog runs first, so the login request and the handler use a fresh,
                        // visible loading dialog.
                        getLoginSalemanData(agRegionId);
                    }

                });
                //取消
                builder.setNegativeButton("不，再想想!", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.create().dismiss();
                    }

                });

                builder.create().show();//创建并显示
            } else {
                // This is the first-choice path: the same writes, region save and login as the
                // confirm button, with no dialog shown.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("address", address);
                edit.putInt("size", 2);
                edit.commit();
                saveRegion(position);
                //自定义加载动画
                setDialog();
                //获取数据
                getLoginSalemanData(agRegionId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
