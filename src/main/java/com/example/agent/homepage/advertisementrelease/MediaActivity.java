/*
 * Lists the agent's ad release records in a pull-to-refresh list, ten per page, for the region
 * stored in the "address" preferences. onCreate sets up the loading labels and empty view and
 * creates the list and adapter. setData then shows a loading dialog and requests page 1. Each
 * reply reaches handler as what 1, which closes the dialog, turns every record of the "data" array
 * into a map and appends it. Pulling down clears the list and reloads page 1; pulling up asks for
 * the next page only while earlier pages came back full.
 */
package com.example.agent.homepage.advertisementrelease;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.myremainsum.TxRecordAdapter;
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

/*
 *  广告明细界面
 */
public class MediaActivity  extends MyBaseActivity implements View.OnClickListener{
    private TextView text1;
    private TextView text2;

    private PullToRefreshListView listView;
    private TxRecordAdapter adapter;

    /**
     * Backing list shared with the adapter; it is cleared and appended in place, never replaced,
     * so the adapter keeps seeing the same rows.
     */
    private List<Map<String, Object>> listitems;

    private int storeId,regionId;
    /**
     * Last page requested, starting at 1; the pull-up check compares it with the row count.
     */
    private int pageIndex;

    private Dialog dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        initView();

        titleView();
        // Must come before setData, which attaches the adapter created here.
        initData();
        setData();
        setListenter();
    }

    private void initView(){
        listView = findViewById(R.id.media_list);
        ILoadingLayout startLayout = listView.getLoadingLayoutProxy(true,
                false);
        startLayout.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLayout.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLayout.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLayout = listView.getLoadingLayoutProxy(false, true);
        endLayout.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLayout.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLayout.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示

        listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view , null));
    }

    /**
     * Passed by value to the adapter at construction, so a later change to this field does not
     * reach it.
     */
    private int tag = 0;
    private void initData(){
        listitems = new ArrayList<Map<String, Object>>();
        adapter = new TxRecordAdapter(listitems,getApplicationContext(),tag);
    }
    private void setData() {
        SharedPreferences sp = getSharedPreferences("address", Context.MODE_PRIVATE);
        regionId = sp.getInt("regionId", 0);// 地区Id
        pageIndex =1;
        // The dialog must exist before getData, which passes dia along; handler dismisses it when
        // the reply arrives.
        setDialog2();//加载对话框
        getData(regionId,0,pageIndex);//获取数据
        listView.setAdapter(adapter);
    }

    private void setListenter() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {// listview下拉，上拉监听事件

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Old rows are cleared and the list notified before page 1 is requested, so the
                // reply is not appended after stale rows.
                listitems.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                getData(regionId,0,pageIndex);//获取数据
                // The spinner stops after a fixed 500 ms whether or not the reply has arrived;
                // rows show up whenever handler adds them.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Another page is requested only when every page asked for came back full. With 7
                // rows, page is 0 and the toast shows. With 20 rows on page 2, pageIndex moves on
                // to 3; with 13, the toast shows.
                int totle = listitems.size();//获取listview中条目的数量
                int page = totle / 10; //获取当前的页数
                if(page >= pageIndex){
                    pageIndex++;
                    getData(regionId,0,pageIndex);
                }else{
                    Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }

        });
    }

    private void getData(int agRegionId,int storeId,int pageIndex){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("agRegionId", agRegionId);
            jsonObject.put("storeId",storeId);
            jsonObject.put("pageIndex",pageIndex);
            // Page size 10 must match the divisor in onPullUpToRefresh, or the end-of-data check
            // miscounts.
            jsonObject.put("pageSize",10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every caller here passes storeId 0; the reply comes back to handler with what = 1.
        netutils.getInstance().postToDialog(HttpUrlConstant.MEDIA, jsonObject, handler, 1,dia,getApplicationContext());
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    String result = (String) msg.obj;
                    // Dismissed before parsing, so the dialog closes even when the reply is
                    // malformed; after the first load the dialog is already closed and this has no
                    // visible effect.
                    dia.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing "data" key throws JSONException and no rows are added.
                        JSONArray data = jsonObject.getJSONArray("data");
                        if(data != null){
                            try {
                                // Every record must carry all seven keys. A missing one throws out
                                // of the loop: rows already added stay in listitems, and
                                // notifyDataSetChanged is skipped for that reply.
                                for(int i=0;i<data.length();i++){
                                    Map<String, Object> map = new HashMap<String,Object>();
                                    String toAccountTime = data.getJSONObject(i).getString("createDate");
                                    String withdrawtime = data.getJSONObject(i).getString("alluser");
                                    Double withdrawmoney = data.getJSONObject(i).getDouble("money");
                                    String withdrawmode = data.getJSONObject(i).getString("pass");
                                    String sendArea= data.getJSONObject(i).getString("sendArea");
                                    int adStatus = data.getJSONObject(i).getInt("adStatus");
                                    int adType = data.getJSONObject(i).getInt("adType");

                                    // Server fields are stored under the key names used with
                                    // TxRecordAdapter: createDate as toAccountTime, alluser as
                                    // withdrawtime, money as withdrawmoney, pass as withdrawmode,
                                    // adStatus as withdrawal_state.
                                    map.put("toAccountTime", toAccountTime);
                                    map.put("withdrawtime", withdrawtime);
                                    map.put("withdrawmoney", withdrawmoney);
                                    map.put("withdrawmode", withdrawmode);
                                    map.put("sendArea", sendArea);
                                    map.put("withdrawal_state", adStatus);
                                    map.put("adType", adType);
                                    listitems.add(map);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
        @Override
        public void onClick(View v) {
            // Only image_back is handled; a null view or any other id does nothing.
            if(v!=null){
                switch (v.getId()){
                    case R.id.image_back:
                        finish();
                        break;
                }
            }
        }

    private void setDialog2() {
        final LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        // 加载动画
        AVLoadingIndicatorView av = view.findViewById(R.id.avi);

        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);


        // 设置宽度为屏幕宽度
        dia.setContentView(view);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        // Stretches the dialog to the full display width.
        params.width = display.getWidth();
        dia.getWindow().setAttributes(params);


        dia.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here stops its window from outliving the activity if it is destroyed
        // while loading.
        if(dia != null){
            dia.dismiss();
        }

    }
    private void titleView() {
        View title_layout = findViewById(R.id.title_layout);
        text1 = title_layout.findViewById(R.id.title_name);
        text2 = title_layout.findViewById(R.id.title_name2);
        text1.setText("广告明细");
        // The secondary title is hidden, so this screen offers no second title action.
        text2.setVisibility(View.GONE);
    }
}
