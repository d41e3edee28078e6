/*
 * Shows a paged list of merchants for one red-bag id, loading ten entries per request from the
 * FIRST endpoint. onCreate must run initView, initData and setData in that order: the list view is
 * found first, initData then reads redbagId, sets pageIndex to 1 and creates the shared listitems,
 * and setData shows the loading dialog, sends the first request and attaches a FirstTenantAdapter
 * over that same list. Replies arrive in the handler, which appends parsed merchants to listitems,
 * dismisses the dialog and notifies the adapter. Pulling the list asks for the next page only
 * while the last page came back full.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class FirstTenantActivity extends MyBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView; Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_first_tenant);
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    //设置监听器
    private void setListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // If every page so far came back full, the list holds exactly pageIndex*10 entries
                // and the difference is 0. With pageIndex 1 and 10 entries, 10 - 10 = 0, so page 2
                // is requested; with 7 entries, 7 - 10 = -3, so the toast says everything has been
                // loaded.
                int dataSize = listitems.size();
                int pages = dataSize - (pageIndex * 10);      //总页数一10条数据一页来计算
                if (pages >= 0) {
                    pageIndex++;
                    getJsonData(redbagId, pageIndex);   //服务器去加载数据
                } else {
                    Toast.makeText(FirstTenantActivity.this, "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // The pull animation is ended after 500 ms in both branches, whether or not a
                // request went out.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }

    //初始化控件
    private void initView() {
        listView = findViewById(R.id.first_list);
    }

    //初始化数据
    private void initData() {
        listitems = new ArrayList<>();
        Intent intent = getIntent();           //上一个activity传递过来的数据
        // The starting Intent must hold a bundle extra named first; redbagId falls back to 0 if
        // that bundle lacks the key.
        Bundle bundle = intent.getBundleExtra("first");
        redbagId = bundle.getInt("redbagId");
        pageIndex = 1;                       //加载红包记录的页数
        //设置listView在数据加载前和加载后为空时的布局
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        // The list shows empty_view whenever the adapter reports no rows, including before the
        // first reply.
        listView.setEmptyView(emptyView);
        //上拉，下拉，刷新的文案
        // 1. 设置下拉刷新的文字
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        // getLoadingLayoutProxy(true, false) covers only the pull-down header and (false, true)
        // only the pull-up footer, so each end gets its own labels.
        startLabels.setPullLabel("正在下拉刷新...");
        startLabels.setRefreshingLabel("正在玩命加载中...");
        startLabels.setReleaseLabel("放开以刷新");
        // 2. 设置上拉加载的文字
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");
    }

    //设置数据
    private void setData() {
        // The dialog is built and shown first so the dialog field is set when getJsonData passes
        // it along; the handler dismisses it on both reply outcomes.
        setDialog();
        getJsonData(redbagId, pageIndex);   //加载数据
        // The application context is what the adapter uses to inflate rows, load images and read
        // the display size.
        adapter = new FirstTenantAdapter(getApplicationContext(), listitems);
        listView.setAdapter(adapter);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    //获取优先投放商户数据
    private void getJsonData(int redbagId, int pageIndex) {
        // Request body holds redbagId, the 1-based pageIndex and a fixed pageSize of 10, which the
        // pull check in setListener relies on.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("redbagId", redbagId);
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The handler below treats message what 1 as a JSON reply and -1 as error text.
        netutils.getInstance().postToDialog(HttpUrlConstant.FIRST, jsonObject, handler, 1, dialog, getApplicationContext());
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // On -1, obj holds the text to show.
                    String str = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), str);
                    // The page did not come, so a later pull asks for it again.
                    pageIndex--;

                    break;

                case 1:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing "data" array or a missing field in any entry throws
                        // JSONException, which is caught below. Entries added before the failing
                        // one stay in the list and are shown.
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                String storeName = data.getJSONObject(i).getString("storeName");
                                String storePic = data.getJSONObject(i).getString("storePic");
                                String details = data.getJSONObject(i).getString("details");
                                String per = "";
                                if (data.getJSONObject(i).getString("per") != null) {
                                    per = data.getJSONObject(i).getString("per");
                                }
                                // These are the keys FirstTenantAdapter reads back.
                                map.put("ImgURL", storePic);
                                map.put("MerchantName", storeName);
                                map.put("Address", details);
                                map.put("Per", per);
                                listitems.add(map);
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // listitems is the adapter's own list, so new entries appear once the
                        // adapter is notified.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        adapter.notifyDataSetChanged();
                        // Rolls back the page count as in the -1 case, so the failed page is asked
                        // for again on the next pull.
                        pageIndex--;
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                        e.printStackTrace();
                    }

                    break;
            }

        }
    };

    //设置对话框
    private void setDialog() {
        // av_loading becomes the dialog's content, with its indicator set to the spinning-ball
        // style in #eb5e5e.
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);  //创建一个dialog
        av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);//设置弹窗的显示位置，默认是居中显示的
        dialog.setContentView(view);//自定义布局
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes();  //获取对话框当前的参数值
        // The dialog's window is stretched to the full display width.
        p.width = d.getWidth();   //宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    //设置标题
    private void titleView() {
        View view_title = findViewById(R.id.title_layout);
        text1 = view_title.findViewById(R.id.title_name);
        text2 = view_title.findViewById(R.id.title_name2);
        text1.setText("优先投放商户");
        text2.setVisibility(View.GONE);
    }

    /**
     * Shared by the setup methods, the refresh listener and the handler; pageIndex is the last
     * page requested, moving up on each pull and back down on a failed reply.
     */
    private PullToRefreshListView listView;
    private FirstTenantAdapter adapter;
    private List<Map<String, Object>> listitems;
    private int redbagId;                       //红包的Id
    private int pageIndex;                      //请求第几页的数据

    private View view;
    private Dialog dialog;                     //对话框
    private AVLoadingIndicatorView av;         //进度条
    private TextView text1;
    private TextView text2;

    //activity 销毁，dialog也销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
