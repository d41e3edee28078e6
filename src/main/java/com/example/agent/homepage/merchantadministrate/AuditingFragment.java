/*
 * Shows the merchants in settled state 2 as a pull-to-refresh list, with a count label above it,
 * and opens a detail screen when a row is tapped. onCreateView inflates the layout and wires the
 * list. setData then reads the location and region, sends the count request, shows a loading
 * dialog and asks AuditingMgr for page 1. AuditingMgr appends parsed rows into the same listitems
 * list the adapter holds, so the fragment only clears that list and resets PageIndex before a
 * reload. Pulling down reloads page 1 and the count, pulling up requests the next page, and
 * RESULT_OK from the detail screen triggers the same reload as a pull down.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditingFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    /**
     * 待审核商家listview
     */
    public PullToRefreshListView lv;
    /**
     * Row data shared by reference with the adapter and AuditingMgr: the manager appends to it and
     * the fragment clears it, so assigning a new list instance here would detach it from both.
     */
    public List<Map<String, Object>> listitems;
    private Dialog dialog;
    public AuditinAdapter adapter;
    public FragmentActivity context;
    public Handler mHand;
    public int regionId;
    /**
     * 每页的数据
     */
    public int pagesize = 10;
    /**
     * 1-based page number sent with each list request; reset to 1 on every reload and incremented
     * only by a pull up.
     */
    public int PageIndex;
    View v;
    public int SettledState = 2;// 待审核
    public TextView tv_num;
    public AuditingMgr auditingMgr;
    private View view;
    private AVLoadingIndicatorView av;
    /**
     * Latitude and longitude taken from the "location" argument; both stay 0.0 when no location
     * was passed.
     */
    private double locaLat;
    private double locaLin;
    /**
     * Sort flag forwarded to list requests; it is 0 until refreshPullRefreshAdapter reads it from
     * the host activity, and the pull handlers reuse whatever value was read last.
     */
    private int distanceSort;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.reset_main, container, false);
        // findid must run first, because method and setData both use lv, and the count callback
        // writes to tv_num.
        findid();
        lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        method();
        setData();
        return v;
    }

    /**
     * 获取控件
     */
    private void findid() {
        lv = v.findViewById(R.id.listView1);
        tv_num = v.findViewById(R.id.tv_num);
        // 设置下拉刷新时的布局
        ILoadingLayout startLayout = lv.getLoadingLayoutProxy(true, false);
        startLayout.setPullLabel("正在下拉刷新...");
        startLayout.setRefreshingLabel("正在玩命加载中...");
        startLayout.setReleaseLabel("放开以刷新");

        // 设置上拉刷新时的布局
        ILoadingLayout endLayout = lv.getLoadingLayoutProxy(false, true);
        endLayout.setPullLabel("正在上拉刷新...");
        endLayout.setRefreshingLabel("正在玩命加载中...");
        endLayout.setReleaseLabel("放开以刷新");
    }

    /**
     * 控件点击方法
     */
    private void method() {
        lv.setOnItemClickListener(this);
    }

    /**
     * 点击条目 跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is skipped and the other positions are shifted by one to index listitems,
        // e.g. tapping position 3 opens the merchant stored at listitems.get(2).
        if (position != 0) {
            String MerchantId = (String) listitems.get(position - 1).get("MerchantId");
            Bundle bundle = new Bundle();
            bundle.putString("MerchantId", MerchantId);
            bundle.putBoolean("tag", false);
            bundle.putInt("SettledState", SettledState);
            Intent intent = new Intent(getActivity(),
                    MerchantdetailsActivity.class);
            intent.putExtras(bundle);
            // Request code 1 is the value onActivityResult checks before reloading the list.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 刷新列表的方法
     */
    public void refreshPullRefreshAdapter() {
        // mHand is only created in setData, so calls made before that do nothing.
        if (mHand != null) {
            // The reload is posted to the main-looper handler, so the list and adapter changes run
            // on the UI thread.
            mHand.post(new Runnable() {
                @Override
                public void run() {
                    listitems.clear();
                    adapter.notifyDataSetChanged();
                    // The cast requires the host activity to be Merchantadministrate_Activity;
                    // this is the only place distanceSort is refreshed.
                    distanceSort = ((Merchantadministrate_Activity) getActivity()).getDistanceSort();
                    PageIndex = 1;
                    auditingMgr.getRuZhuData(regionId, SettledState, PageIndex,
                            pagesize, Merchantadministrate_Activity.SalamanId,locaLat,locaLin,distanceSort,null);
                    getDaiRuzhuData(regionId, SettledState);
                    // Unlike the pull handlers, completion is signalled right away rather than
                    // after a 500 ms delay.
                    lv.onRefreshComplete();
                }
            });
        }
    }


    /**
     * Asks the server for the number of merchants that match the same filters as the list request,
     * without paging or location; the reply reaches handler as what 1 and updates tv_num.
     */
    public void getDaiRuzhuData(int regionId, int SettledState) {
        int salemanId = Merchantadministrate_Activity.SalamanId;
        SharedPreferences sp = context.getSharedPreferences("time", Context.MODE_PRIVATE);
        // start_date is sent as overTime and end_date as lessTime; both are sent only when
        // end_date is stored, so a stored start_date on its own is ignored.
        String OverTime = sp.getString("start_date", null);
        String LessTime = sp.getString("end_date", null);
        sp = context.getSharedPreferences("type", Context.MODE_PRIVATE);
        // Store category filters default to 0 when nothing is saved under the "type" preferences.
        int storeSort = sp.getInt("storeSort", 0);
        int storeSortSmall = sp.getInt("storeSortSmall", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentRegionId", regionId);
            jsonObject.put("settledState", SettledState);
            jsonObject.put("salemanId", salemanId);
            jsonObject.put("storeSort", storeSort);
            jsonObject.put("storeSortSmall", storeSortSmall);
            if (LessTime != null) {
                jsonObject.put("lessTime", LessTime);
                jsonObject.put("overTime", OverTime);
            }

        } catch (JSONException e1) {

            e1.printStackTrace();
        }
        // The handler below treats what 1 as the response body and what -1 as a message string to
        // show.
        netutils.getInstance().postToServer(HttpUrlConstant.AGENTSRUZHU_NUM,
                jsonObject, handler, 1);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // dialog is still null when setData sends the first count request, because
                    // setDialog runs after it, hence the check.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String msgStr = (String) msg.obj;

                    CommonUtils.showToast(AuditingFragment.this.getActivity(), msgStr);

                    break;
                case 1:
                    String s = (String) msg.obj;
                    if (s != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("result");
                            jsonObject.getString("message");
                            // Only result 1 updates the label; other codes and unparsable bodies
                            // leave the previous text in place.
                            if (code == 1) {
                                String sum = jsonObject.getString("data");
                                tv_num.setText("目前待审核商户数:" + sum);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a full-width loading dialog and shows it at once; the same Dialog is handed to
     * AuditingMgr, whose callback dismisses it when the list request ends.
     */
    private void setDialog() {
        view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.show();

    }


    /**
     * 设置数据
     */
    public void setData() {
        // Arguments are read only while the fragment is attached; without a location the
        // coordinates stay 0.0.
        if (this.isAdded()) {
            Location location = getArguments().getParcelable("location");
            if(location != null){
                locaLat = location.getLatitude();
                locaLin = location.getLongitude();
            }
        }

        PageIndex = 1;
        context = getActivity();
        mHand = new Handler(getActivity().getMainLooper());
        SharedPreferences sprefences = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        // regionId defaults to 0 when no region was saved.
        regionId = sprefences.getInt("regionId", 0);
        getDaiRuzhuData(regionId, SettledState);
        // The dialog must exist before AuditingMgr is constructed, because the manager keeps this
        // reference and dismisses it in its callback.
        setDialog();
        listitems = new ArrayList<Map<String, Object>>();
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();

        adapter = new AuditinAdapter(listitems, getActivity(), w, h);
        auditingMgr = new AuditingMgr(getActivity(), adapter, listitems, dialog);
        // The first page is requested with distanceSort 0 rather than with the field.
        auditingMgr.getRuZhuData(regionId, SettledState, PageIndex, pagesize,
                Merchantadministrate_Activity.SalamanId,locaLat,locaLin,0,null);
        lv.setAdapter(adapter);
        // 设置刷新监听
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /**
             * 头部刷新
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first matters because AuditingMgr only appends; without it, page 1
                // would be added after the old rows.
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                auditingMgr.getRuZhuData(regionId, SettledState, PageIndex,
                        pagesize, Merchantadministrate_Activity.SalamanId,locaLat,locaLin,distanceSort,null);
                getDaiRuzhuData(regionId, SettledState);
                // Completion is signalled after a fixed 500 ms, however long the network reply
                // takes.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }

            /**
             * 尾部刷新
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // AuditingMgr.sum holds the row count of the last page received, not a total. The
                // divisor 10 matches pagesize, so a full page of 10 rows gives pages 1 and loads
                // the next page, while 7 rows give 0 and show the all-loaded toast.
                int sum = AuditingMgr.sum;
                int pages = sum / 10;
                if (pages > 0) {
                    // The page number is advanced before the request, so the first pull up asks
                    // for page 2.
                    PageIndex++;
                    auditingMgr.getRuZhuData(regionId, SettledState, PageIndex,
                            pagesize, Merchantadministrate_Activity.SalamanId,locaLat,locaLin,distanceSort,null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了",
                            Toast.LENGTH_LONG).show();

                }
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still showing, so its window does not outlive the
        // fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1 reloads; any other return keeps the current list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    refreshPullRefreshAdapter();
                    break;
                default:
                    break;
            }
        }
    }
}
