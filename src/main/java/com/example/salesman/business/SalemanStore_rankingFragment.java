/*
 * Shows a salesman's stores ranked by one metric over a date range, loaded ten rows at a time into
 * a pull-to-refresh list. onCreateView reads the salesman id from preferences, sets the range to
 * DateUtil's thirty-day span ending today and the metric to payValue, then gives the shared
 * listitems, StoreAdapter and a loading Dialog to a SalemanStoreRankingMgr and asks it for page
 * one. Pull gestures, the metric popup and the date picker result change pageIndex, conditionType
 * or the range, then ask the manager again with the same list. Because of this, every request
 * reads these fields at call time. Tapping a row opens that store's details.
 */
package com.example.salesman.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.example.agent.homepage.business.StoreAdapter;
import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.merchantadministrate.ActionItem;
import com.example.agent.homepage.merchantadministrate.MerchantdetailsActivity;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.fubaagent.R;
import com.example.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalemanStore_rankingFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    View v;
    /**
     * Range sent with every request; set in initData and replaced by the picker result in
     * onActivityResult.
     */
    private String startTime, endTime;
    private int salemanId;
    /**
     * Server sort key, one of payValue, transactionNum or memberCount, chosen through titlePopup.
     */
    private String conditionType;
    /**
     * 1-based number of the last requested page of ten rows; reset to 1 whenever the list is
     * cleared.
     */
    private int pageIndex;
    private TextView start_text, end_text, search;
    private TitlePopup titlePopup;

    PullToRefreshListView gvw;
    StoreAdapter adapter;
    /**
     * Shared with the adapter and the manager; this fragment only clears it and reads its size and
     * rows.
     */
    private List<Map<String, Object>> listitems;
    private SalemanStoreRankingMgr storeRankingMgr;
    private Dialog dia;
    /**
     * Built on the main looper so refreshPullRefreshAdapter runs its list and view changes on the
     * UI thread whoever calls it.
     */
    private Handler mHandle;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.store_ranking_fragment, container, false);
        mHandle = new Handler(getActivity().getMainLooper());
        SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", Activity.MODE_PRIVATE);
        // The key spelling differs from the field name; when nothing was stored, 0 is sent as the
        // id.
        salemanId= sp.getInt("SalamanId", 0);
        pageIndex=1;
        conditionType="payValue";
        // Order matters: the views must exist before initData writes the range into them. The
        // range must exist before setadapter sends the first request. setadapter must create
        // listitems and storeRankingMgr before the refresh listener can use them.
        findUI();
        initData();
        initTitlePopup();
        gvw.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        setadapter();
        gvw.setOnItemClickListener(this);
        setListener();
        return v;
    }


    private void setListener() {
        start_text.setOnClickListener(this);
        end_text.setOnClickListener(this);
        search.setOnClickListener(this);
        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starts over from page one with the current metric and range; the spinner is
                // closed after a fixed 500 ms rather than when the reply arrives.
                listitems.clear();
                pageIndex = 1;
                storeRankingMgr.getStoreRankData(salemanId, conditionType, pageIndex, 10,startTime,endTime);
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Another page is requested only while the list holds at least pageIndex full
                // pages. Example: 10 rows at page 1 gives 0, so page 2 is requested; 7 rows at
                // page 1 gives -3, so nothing more is loaded. With 30 rows at page 3 a fourth
                // request is still made, and only on the next pull does pageIndex above 3 show the
                // top-30-only message instead of the all-loaded one.
                int total = listitems.size();
                int pages = total - pageIndex * 10;
                if (pages >= 0) {
                    pageIndex++;
                    storeRankingMgr.getStoreRankData(salemanId, conditionType,pageIndex, 10,startTime,endTime);
                } else {
                    if (pageIndex > 3) {
                        Toast.makeText(getActivity(), "只展示前30名，更多数据请至PC端查看", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
                    }
                }
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }
        });

    }

    private void initData() {
        // endTime is DateUtil's current date and startTime is DateUtil.get30Date applied to it;
        // both are shown underlined because they are the tap targets for the picker.
        endTime=DateUtil.getCurrentDate();
        startTime=DateUtil.get30Date(endTime);
        start_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        end_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        start_text.setText(startTime);
        end_text.setText(endTime);
    }
    void findUI(){
        gvw=v.findViewById(R.id.gvw);
        start_text =v.findViewById(R.id.start_time);
        end_text =v.findViewById(R.id.end_time);
        search=v.findViewById(R.id.search);
    }


    /**
     * Creates the list and adapter and opens the loading dialog. It then gives adapter, list and
     * dialog to a new manager and requests page one of ten before attaching the adapter.
     * StoreAdapter receives the default display's width and height.
     */
    void setadapter(){
        listitems = new ArrayList<>();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        adapter = new StoreAdapter(getActivity(), listitems,w,h);
        setDialog2();
        storeRankingMgr = new SalemanStoreRankingMgr(getActivity(), adapter, listitems,dia);
        storeRankingMgr.getStoreRankData(salemanId,conditionType,1, 10,startTime,endTime);
        gvw.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the pull-to-refresh header row, so data rows are shifted by one: row 1
        // maps to listitems index 0. The store id goes to MerchantdetailsActivity together with
        // tag set to true.
        if (position!=0){
            String storeId=listitems.get(position-1).get("storeId").toString();
            Bundle bundle=new Bundle();
            bundle.putString("MerchantId",storeId);
            bundle.putBoolean("tag", true);
            Intent intent=new Intent(getActivity(), MerchantdetailsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    /**
     * Builds and at once shows a centered loading dialog as wide as the display. The new instance
     * replaces dia, which is handed to each manager created afterwards and dismissed in onDestroy.
     */
    private void setDialog2() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        params.width = display.getWidth();
        dia.getWindow().setAttributes(params);
        dia.show();
    }

    /**
     * Restarts the ranking from page one. It clears the shared list, shows a new loading dialog
     * and builds a fresh manager holding that dialog, then requests the first page and refreshes
     * the adapter and pull state. The work is posted through mHandle, so nothing happens before
     * onCreateView has created the handler.
     */
    public void refreshPullRefreshAdapter() {
        if (mHandle != null) {
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    listitems.clear();
                    setDialog2();
                    pageIndex = 1;
                    storeRankingMgr = new SalemanStoreRankingMgr(getActivity(),adapter, listitems,dia);
                    storeRankingMgr.getStoreRankData(salemanId, conditionType, pageIndex, 10,startTime,endTime);
                    adapter.notifyDataSetChanged();
                    gvw.onRefreshComplete();
                }
            });
        }
    }

    /**
     * The entries read flow, transaction count and members and map to the three conditionType
     * values; each choice reloads the list from page one.
     */
    private void initTitlePopup() {
        titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(getActivity(), "流水"));
        titlePopup.addAction(new ActionItem(getActivity(), "笔数"));
        titlePopup.addAction(new ActionItem(getActivity(), "会员"));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Positions follow the order of the addAction calls in initTitlePopup.
                switch (position) {
                    case 0:
                        conditionType="payValue";
                        refreshPullRefreshAdapter();
                        break;
                    case 1:
                        conditionType="transactionNum";
                        refreshPullRefreshAdapter();
                        break;
                    case 2:
                        conditionType="memberCount";
                        refreshPullRefreshAdapter();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dia != null) dia.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    startTime = data.getStringExtra("start_date");
                    endTime = data.getStringExtra("end_date");
                    start_text.setText(startTime);
                    end_text.setText(endTime);
                    refreshPullRefreshAdapter();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v==null) return;
        // Both date views open DateDetailActivity with the current range and wait for its result
        // under request code 1; the static DateDetailActivity.datedetail is set to 8 right after
        // launching. The search view opens the metric popup anchored to itself.
        switch (v.getId()){
            case R.id.start_time:
                Intent intent = new Intent(getContext(), DateDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("start_date", startTime);
                bundle.putString("end_date", endTime);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                DateDetailActivity.datedetail = 8;
                break;
            case R.id.end_time:
                Intent intent2 = new Intent(getContext(), DateDetailActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("start_date", startTime);
                bundle2.putString("end_date", endTime);
                intent2.putExtras(bundle2);
                startActivityForResult(intent2, 1);
                DateDetailActivity.datedetail = 8;
                break;
            case R.id.search:
                titlePopup.show(search);
                break;
        }
    }
}
