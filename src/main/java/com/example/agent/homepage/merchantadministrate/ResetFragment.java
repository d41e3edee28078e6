/*
 * Shows a pull-to-refresh list of merchants for the saved region and settled state, with a
 * merchant count in a text view above it. On creation it reads the region from preferences and the
 * location from its arguments. It shows a loading dialog and sends a count request through
 * netutils to its own handler. It then hands the shared listitems list, the adapter and the dialog
 * to a ResetMgr, which fetches pages and appends rows. Pull-down, an OK return from the detail
 * screen and refreshPullRefreshAdapter each clear the list and reload page 1 plus the count, while
 * pull-up asks for another page only when the last one came back full.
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

public class ResetFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    public PullToRefreshListView lv;
    public ResetAdapter adapter;
    public Handler mHand;
    public List<Map<String, Object>> listitems;
    View v;
    public FragmentActivity context;
    public TextView tv_num;
    public int regionId;
    /**
     * Sent unchanged as settledState in both the list request and the count request; nothing in
     * this class changes it.
     */
    public int SettledState = 4;
    /**
     * Both stay 0.0 when the arguments carry no location, and that zero pair is then sent as lat
     * and lng.
     */
    private double locaLat, locaLin;
    /**
     * PageIndex is 1-based: it is reset to 1 on every full reload and bumped on pull-up. The
     * pull-up check divides by a literal 10 that matches pagesize.
     */
    public int PageIndex, pagesize = 10;
    public ResetMgr resetMgr;
    private AVLoadingIndicatorView av;
    private View view;

    private Dialog dialog;
    /**
     * Starts at 0 and is only updated from the hosting activity in refreshPullRefreshAdapter;
     * later pull-down and pull-up requests reuse the last value, while the first load passes a
     * literal 0.
     */
    private int distanceSort;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.reset_main, container, false);
        findid();
        lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        method();
        if (isAdded()) {
            // getArguments() must be non-null here; only the location entry is optional.
            Location location = getArguments().getParcelable("location");
            if (location != null) {
                locaLat = location.getLatitude();
                locaLin = location.getLongitude();
            }
        }
        PageIndex = 1;
        // context must be set before getDaiRuzhuData runs, because that method reads preferences
        // through it.
        context = this.getActivity();
        // Bound to the main looper, so the runnable posted by refreshPullRefreshAdapter clears the
        // list and touches views on the UI thread.
        mHand = new Handler(this.getActivity().getMainLooper());
        SharedPreferences sp = getActivity().getSharedPreferences(
                "address", Context.MODE_PRIVATE);
        // regionId falls back to 0 when no region has been stored.
        regionId = sp.getInt("regionId", 0);
        getDaiRuzhuData(regionId, SettledState);
        // The dialog is shown at once. It is closed by ResetMgr when its page response arrives, or
        // by either handler on a -1 message.
        setDialog();
        // listitems must exist before the adapter and ResetMgr are built, since both keep this
        // same instance. ResetMgr appends to it and this fragment clears it, so all three see one
        // list.
        listitems = new ArrayList<Map<String, Object>>();
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        // Screen width and height are handed to the adapter for sizing its rows.
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        adapter = new ResetAdapter(listitems, getActivity(), w, h);
        resetMgr = new ResetMgr(getActivity(), adapter, listitems, dialog);
        // The first page is requested with distance sort 0 and no grid view.
        resetMgr.getDaiHuifuData(regionId, SettledState, PageIndex, pagesize, locaLat, locaLin, 0, null);
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Because ResetMgr only appends, skipping this clear would put page 1 rows in
                // twice. Notifying right away empties the view before the new data comes in.
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                resetMgr.getDaiHuifuData(regionId, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
                getDaiRuzhuData(regionId, SettledState);
                // The refresh indicator is closed after a fixed 500 ms, whether or not the
                // responses have arrived.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // ResetMgr.sum holds the size of the last page received. With integer division a
                // full page of 10 gives 1, so the next page is requested. A page of 7 gives 0, so
                // only the "all loaded" toast shows and PageIndex stays put.
                int pages = ResetMgr.sum / 10;
                if (pages > 0) {
                    PageIndex++;
                    resetMgr.getDaiHuifuData(regionId, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG)
                            .show();
                }
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }
        });
        return v;
    }

    private void findid() {
        lv = v.findViewById(R.id.listView1);
        tv_num = v.findViewById(R.id.tv_num);

        ILoadingLayout startLayout = lv.getLoadingLayoutProxy(true, false);
        startLayout.setPullLabel("正在下拉刷新...");
        startLayout.setRefreshingLabel("正在玩命加载中...");
        startLayout.setReleaseLabel("放开以刷新");

        ILoadingLayout endLayout = lv.getLoadingLayoutProxy(false, true);
        endLayout.setPullLabel("正在上拉刷新...");
        endLayout.setRefreshingLabel("正在玩命加载中...");
        endLayout.setReleaseLabel("放开以刷新");
    }

    private void method() {
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is skipped and later positions are shifted down by one to index listitems, so
        // the row at position 3 reads listitems entry 2.
        if (position != 0) {
            String MerchantId = (String) listitems.get(position - 1).get(
                    "MerchantId");
            Bundle bundle = new Bundle();
            bundle.putString("MerchantId", MerchantId);
            // The detail screen gets the merchant id plus tag false and flag 1. Request code 1 is
            // the one onActivityResult reacts to.
            bundle.putBoolean("tag", false);
            bundle.putInt("flag", 1);
            Intent intent = new Intent(getActivity(), ResetDetailActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    }

    public void refreshPullRefreshAdapter() {
        if (mHand != null)
            mHand.post(new Runnable() {
                @Override
                public void run() {
                    // The host activity must be a Merchantadministrate_Activity, or this cast
                    // throws ClassCastException; the activity supplies the current distance sort.
                    Merchantadministrate_Activity mainActivity = (Merchantadministrate_Activity) getActivity();
                    distanceSort = mainActivity.getDistanceSort();
                    listitems.clear();
                    PageIndex = 1;
                    resetMgr.getDaiHuifuData(regionId, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
                    getDaiRuzhuData(regionId, SettledState);
                    // The notify comes right after the clear, so the list empties before ResetMgr
                    // appends the fresh page.
                    adapter.notifyDataSetChanged();
                    lv.onRefreshComplete();
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds the count request from the region, the state, the salesman id held statically on
     * Merchantadministrate_Activity, and the date range and store categories saved in the "time"
     * and "type" preferences. The reply reaches handler as what 1.
     */
    public void getDaiRuzhuData(int regionId, int SettledState) {
        int salemanId = Merchantadministrate_Activity.SalamanId;
        SharedPreferences sp = context.getSharedPreferences("time",
                Context.MODE_PRIVATE);
        String OverTime = sp.getString(
                "start_date", null);
        String LessTime = sp.getString("end_date",
                null);
        SharedPreferences sp1 = context.getSharedPreferences("type",
                Context.MODE_PRIVATE);
        int storeSort = sp1.getInt("storeSort",
                0);
        int storeSortSmall = sp1.getInt("storeSortSmall", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentRegionId", regionId);
            jsonObject.put("settledState", SettledState);  //入驻进度
            jsonObject.put("salemanId", salemanId);
            jsonObject.put("storeSort", storeSort);//入驻大类
            jsonObject.put("storeSortSmall", storeSortSmall);//入驻小类
            // The date range is sent only when end_date is saved; start_date may still be null at
            // that point.
            if (LessTime != null) {
                jsonObject.put("lessTime", LessTime);
                jsonObject.put("overTime", OverTime);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        netutils.getInstance().postToServer(
                HttpUrlConstant.AGENTSRUZHU_NUM, jsonObject, handler, 1);
    }

    /**
     * Builds a centred loading dialog with a spinning-ball indicator, stretches it to the screen
     * width and shows it immediately.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps a still-showing loader from outliving the fragment.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 reloads the list; any other return leaves it as it
        // is.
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

    /**
     * For what 1, msg.obj is the count response JSON string; for -1 it is an error message shown
     * as a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int resultFlag = 0;
            String sum = "";
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            resultFlag = jsonObject.getInt("result");
                            jsonObject.getString("message");
                            // The count text changes only when result is 1; otherwise, or on a
                            // parse error, the previous text stays.
                            if (resultFlag == 1) {
                                sum = jsonObject.getString("data");
                                tv_num.setText("目前禁用商户数:" + sum);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case -1:
                    // A -1 here closes the loading dialog as well, so a failed count request does
                    // not leave it showing.
                    if (dialog != null)
                        dialog.dismiss();
                    String msgStr = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), msgStr);
                    break;
            }
        }
    };
}
