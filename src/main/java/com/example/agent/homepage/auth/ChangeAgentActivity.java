/*
 * Shows the logged-in agent's authorized areas in a grid, with the agent's total money and
 * accumulated profit above it. onCreate binds the views, then reads the agent id from the login
 * preferences and the tag extra, and builds the adapter over the shared datas list. It then opens
 * a loading dialog and sends two server requests. Both replies arrive on one Handler, split by
 * message code: area rows fill datas and close the dialog, and totals fill the two title texts.
 * The static context field lets the list adapter finish this screen after a region is picked, and
 * onRestart clears and reloads the area rows.
 */
package com.example.agent.homepage.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//切换代理商界面模块

public class ChangeAgentActivity extends MyBaseActivity {
    private GridView gird_address;
    private ImageView image_back;
    private MyChangeAgentAdapter adapter;
    public static int tag = 0;
    private TextView text1, text2;
    private int num;
    private int flag;
    private List<JSONObject> datas;
    private TextView title_fr, title_money;
    private Dialog dia;// 进度条
    private int agId;
    private LinearLayout linearLayout;
    /**
     * Assigned in initData so MyChangeAgentAdapter can reach and finish this screen from its click
     * listeners.
     */
    public static ChangeAgentActivity context;
    public Handler mHandle;
    private int index;
    private View title_layout;

    /**
     * titleView must run before initData, because initData uses text2 and title_layout, which only
     * titleView assigns. setData runs last because the reply handler needs dia and adapter to
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_agent);
        initView();
        titleView();
        initData();
        setData();
    }

    private void initView() {
        gird_address = findViewById(R.id.gird_address);
        image_back = findViewById(R.id.image_back);
        title_fr = findViewById(R.id.title_fr);
        title_money = findViewById(R.id.title_money);
        linearLayout = findViewById(R.id.change_back);
    }

    private void initData() {
        // When nothing is stored under AgentsId the id defaults to 0, and that 0 is what both
        // requests send as agId.
        SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        agId = sp.getInt("AgentsId", 0);
        // Mode 1 gives a single column, a white background, red totals and a visible 管理 text. Mode
        // 2 gives a single column and hides the title bar. Any other value, including the default
        // 0, keeps the grid as inflated.
        flag = getIntent().getIntExtra("tag", 0);
        mHandle = new Handler(getMainLooper());
        if (flag == 1) {
            gird_address.setNumColumns(1);
            linearLayout.setBackgroundColor(Color.WHITE);
            title_fr.setTextColor(Color.RED);
            title_money.setTextColor(Color.RED);
            text2.setVisibility(View.VISIBLE);
        } else if (flag == 2) {
            gird_address.setNumColumns(1);
            title_layout.setVisibility(View.GONE);
        }
        datas = new ArrayList<>();
        adapter = new MyChangeAgentAdapter(datas, this, flag);
        tag = 1;
        index = 1;
        context = this;
    }


    /**
     * The dialog is shown before either request goes out, so it is already on screen when a reply
     * tries to dismiss it; only the area reply does so.
     */
    private void setData() {
        setDialog2();
        getAgentMoneyData(agId);
        getAreaData(index, agId);
    }

    /**
     * Picks the action by view id: the back image closes the screen, and 管理 opens
     * AuthListActivity, after which onRestart reloads the areas when this screen comes back.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                tag = 1;
                break;
            case R.id.title_name2:
                Intent intent = new Intent(this, AuthListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //代理商区域授权信息接口
    private void getAreaData(int index, final int agId) {
        // agId is sent as a decimal string, and the reply comes back on handler with what set to
        // 1.
        Map<String, Object> map = new HashMap<>();
        map.put("agId", Integer.toString(agId));
        netutils.getInstance().getFromServer(HttpUrlConstant.AREA, map, handler, 1);
    }

    /**
     * Replies are split by msg.what. 1 pairs with the area request from getAreaData and 2 with
     * the totals request from getAgentMoneyData.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String s = null;
            JSONArray jsonArray = null;
            JSONObject response = null;
            switch (msg.what) {
                case 1:
                    try {
                        s = (String) msg.obj;
                        response = new JSONObject(s);
                        jsonArray = response.getJSONArray("data");
                        // The row count is saved under num in the number preferences before any
                        // row is parsed, so it counts the whole array even if a later row fails.
                        num = jsonArray.length();
                        SharedPreferences sp = getSharedPreferences("number", Context.MODE_PRIVATE);
                        Editor editor = sp.edit();
                        editor.putInt("num", num);//获取地址总个数
                        editor.commit();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // jsonArray stays null when the reply is not valid JSON or has no data array;
                    // the rows are then skipped, but the dialog below is still dismissed.
                    if (jsonArray != null) {
                        try {
                            if (!"".equals(response.getString("data"))) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = (JSONObject) jsonArray.get(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Rows are only appended here, never replaced, so onRestart
                                    // has to clear datas first or the old rows would appear twice.
                                    datas.add(jsonObject);
                                    gird_address.setAdapter(adapter);
                                }
                            }
                        } catch (Exception e1) {
                            CommonUtils.showToast(getApplicationContext(), "数据解析异常");
                            e1.printStackTrace();

                        }

                    }
                    // Runs for every code 1 reply, whether it parsed or not, so the loading dialog
                    // closes as soon as the area request answers.
                    dia.dismiss();
                    break;
                case 2:
                    String respons = null;
                    try {
                        respons = (String) msg.obj;
                        JSONObject js = new JSONObject(respons);
                        int code = js.getInt("result");
                        // Totals are shown only when result is 1; any other code leaves the two
                        // title texts as they were.
                        if (code == 1) {
                            JSONObject datas = js.getJSONObject("data");
                            if (datas != null) {
                                Double AgentMoney = datas.getDouble("allProfit");
                                Double money = datas.getDouble("allMoney");
                                DecimalFormat df = new DecimalFormat("0.00");
                                // FLOOR rounds toward negative infinity, so an allMoney of 12.349
                                // shows as 12.34 and -1.231 shows as -1.24.
                                df.setRoundingMode(RoundingMode.FLOOR);
                                String AgentMoneys = df.format(AgentMoney);
                                String moneys = df.format(money);
                                title_money.setText("代理商总金额：" + moneys);
                                title_fr.setText("代理商累计总收益：" + AgentMoneys);
                            }
                        }
                    } catch (Exception e) {
                        CommonUtils.showToast(getApplicationContext(), "出错了");
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //代理商钱的详细
    public void getAgentMoneyData(final int agentId) {
        // Asks for the agent's totals; the reply comes back on handler with what set to 2.
        Map<String, Object> map = new HashMap<>();
        map.put("agId", Integer.toString(agentId));
        netutils.getInstance().getFromServer(HttpUrlConstant.CHANGEMONEY_DATA, map, handler, 2);

    }

    /**
     * Builds and shows a centered loading dialog as wide as the display, holding the spinner from
     * av_loading. It stays up until the area reply dismisses it or the screen is destroyed.
     */
    private void setDialog2() {
        //加载布局
        View mLoadingView = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(ChangeAgentActivity.this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = mLoadingView.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        //居中对齐
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(mLoadingView);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        p.width = d.getWidth();
        dia.getWindow().setAttributes(p);
        dia.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dia != null) {
            dia.dismiss();
        }
    }

    /**
     * Clearing datas and notifying the adapter empties the grid before the new request, because
     * the reply handler only appends. The totals are not requested again here, and no loading
     * dialog is shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        datas.clear();
        adapter.notifyDataSetChanged();
        getAreaData(index, agId);
    }

    /**
     * Looks up the title bar and its two texts. text2 keeps the visibility the layout gives it
     * unless mode 1 makes it visible.
     */
    private void titleView() {
        title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("区域切换");
        text2.setText("管理");
    }
}
