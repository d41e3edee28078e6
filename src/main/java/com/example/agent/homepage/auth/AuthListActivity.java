/*
 * Lists the area authorizations for the agent whose id is stored under "AgentsId" in the "login"
 * preferences. onCreate builds the adapter over an empty shared list, then shows a loading dialog
 * and posts the agent id to the AGENTAUTH endpoint. The handler turns each entry of the response's
 * "data" array into a map holding the keys AuthAdapter reads and appends it.
 * RefreshPullRefreshAdapter is handed to the adapter; after a delete it clears the list, requests
 * it again and ends the pull-to-refresh state a second later. initView must run before initData,
 * because initData uses the context it sets.
 */
package com.example.agent.homepage.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class AuthListActivity extends MyBaseActivity {
    private TextView text1;
    private TextView text2;
    private ImageView image_back;
    /**
     * Shared by reference with the adapter, so appending or clearing here changes what the rows
     * show.
     */
    public List<Map<String, Object>> list;
    public PullToRefreshListView listView;
    public AuthAdapter adapter;
    private int agentId;
    public Context context;
    /**
     * Static, so it belongs to the class rather than one instance. onDestroy dismisses it and sets
     * it to null.
     */
    private static Dialog dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_list);
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void setListener() {

    }

    private void setData() {
        setDialog2();
        getData(agentId);
    }

    private void initData() {
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // Falls back to 0 when no id has been saved.
        agentId = sharedPreferences.getInt("AgentsId", 0);
        RefreshPullRefreshAdapter refreshPullRefreshAdapter = new RefreshPullRefreshAdapter(agentId);
        list = new ArrayList<Map<String, Object>>();
        // context is assigned in initView, which must run before this line.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Rows are the screen width wide and 10.8% of the screen height high. For example, a
        // 2000-pixel screen gives (int)(2000*0.9*0.12) = 216.
        adapter = new AuthAdapter(list, this, width, (int) (height * 0.9 * 0.12), refreshPullRefreshAdapter);
    }

    private void initView() {
        listView = findViewById(R.id.auth_list);
        context = getApplicationContext();
    }


    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {

                case R.id.image_back:
                    finish();
                    break;


            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1, the AGENTAUTH reply, is handled.
            switch (msg.what) {
                case 1:
                    String s = (String) msg.obj;

                    // The loading dialog is dismissed before parsing, so it closes even when the
                    // JSON is rejected.
                    dia.dismiss();
                    try {
                        JSONObject json = new JSONObject(s);
                        if (json.getJSONArray("data") != null) {
                            JSONArray jsArray = json.getJSONArray("data");
                            Map<String, Object> map;
                            // Each entry needs all nine fields. A missing one throws, ends the
                            // loop, and keeps the rows already added.
                            for (int i = 0; i < jsArray.length(); i++) {
                                map = new HashMap<>();
                                String agentAuthPhone = jsArray.getJSONObject(i).getString("agentAuthPhone");
                                String agentAuthName = jsArray.getJSONObject(i).getString("agentAuthName");
                                String provinceName = jsArray.getJSONObject(i).getString("provinceName");
                                String cityName = jsArray.getJSONObject(i).getString("cityName");
                                String areaName = jsArray.getJSONObject(i).getString("areaName");
                                String headImg = jsArray.getJSONObject(i).getString("headImg");
                                int agentAuthId = jsArray.getJSONObject(i).getInt("agentAuthId");
                                int agentRegionId = jsArray.getJSONObject(i).getInt("agentRegionId");
                                int agentId = jsArray.getJSONObject(i).getInt("agentId");
                                map.put("agentAuthPhone", agentAuthPhone);
                                map.put("agentAuthName", agentAuthName);
                                map.put("provinceName", provinceName);
                                map.put("cityName", cityName);
                                map.put("areaName", areaName);
                                map.put("headImg", headImg);
                                map.put("agentAuthId", agentAuthId);
                                map.put("agentRegionId", agentRegionId);
                                map.put("agentId", agentId);
                                list.add(map);

                                listView.setAdapter(adapter);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The reply arrives later on handler. notifyDataSetChanged runs at once, so it reflects the
     * list as it is now, for example just after a refresh has cleared it.
     */
    public void getData(int agentId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentId", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTAUTH, jsonObject, handler, 1, dia, context);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a centered, full-width loading dialog, stores it in the static dia and shows it.
     */
    private void setDialog2() {
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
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
        if (dia != null) {
            dia.dismiss();
            dia = null;
        }

    }

    private void titleView() {
        View title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("授权列表");
        text2.setVisibility(View.GONE);
    }

    /**
     * Holds the agent id passed at construction. AuthAdapter calls refreshPullRefreshAdapter after
     * a successful delete.
     */
    class RefreshPullRefreshAdapter {
        int agentId;

        public RefreshPullRefreshAdapter(int agentId) {
            this.agentId = agentId;
        }

        public void refreshPullRefreshAdapter() {
            // The old rows are cleared before the new request, so the reply does not append
            // duplicates. No new dialog is created here; getData passes whatever dia currently
            // holds.
            list.clear();
            getData(agentId);
            // 延时显示一秒刷新完成
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 1000);
        }
    }
}
