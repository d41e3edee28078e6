/*
 * Shows one page at a time of a salesman's red packets with state 2 in a pull-to-refresh list, and
 * opens a detail screen for a tapped row. onCreateView reads the salesman id, builds the row list
 * and adapter in setAdapter, and wires the tap and pull handlers. SalemanBridgedingMgr receives
 * the adapter, the row list and the loading dialog, and is asked for each page. The merchant
 * filter is read from the "SalePul" preferences file on pulls and after the detail screen returns,
 * but refreshPullRefreshAdapter takes it as an argument. PageIndex, listitems and bridgedingMgr
 * are the shared state that each full reload resets to page 1.
 */
package com.example.salesman.redpackage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalemanPutinFragment extends Fragment {
    private SalemanBridgedingMgr bridgedingMgr;//商家红包管理类
    /**
     * Static, so one adapter is shared by every instance of this fragment; setAdapter replaces it
     * each time a view is created.
     */
    static Drainage_Adapter adapter;
    /**
     * Main-looper handler made in onCreateView; until then it is null, and
     * refreshPullRefreshAdapter then posts nothing.
     */
    public Handler mHandle;
    private FragmentActivity context;
    private List<Map<String, Object>> listitems;
    private PullToRefreshListView gvw;
    /**
     * Passed unchanged to every page request, so this list only asks for packets in state 2.
     */
    private int BonusState = 2;//红包状态
    private SharedPreferences sp;
    private String MerchantPYName;
    private int SalamanId;
    /**
     * Static loading dialog, replaced by setDialog2 on each reload and handed to the manager made
     * right after; onDestroy dismisses whichever one is current.
     */
    private static Dialog dia;
    /**
     * 1-based page number; every full reload resets it to 1, and each pull up that passes the page
     * check increases it by one.
     */
    private int PageIndex = 1;
    private int pagesize = 10;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.putin_main, container, false);
        gvw = v
                .findViewById(R.id.listView1);
        gvw.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        ILoadingLayout startLabels = gvw
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");
        startLabels.setRefreshingLabel("正在玩命加载中...");
        startLabels.setReleaseLabel("放开以刷新");
        ILoadingLayout endLabels = gvw
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");
        context = getActivity();
        mHandle = new Handler(getActivity().getMainLooper());
        //加载配置文件
        SharedPreferences sp_login = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        // Falls back to 0 when no salesman id was stored at login, and that 0 is then sent with
        // every request.
        SalamanId = sp_login.getInt("SalamanId", 0);
        // Must run after gvw is found, since it attaches the adapter to it, and after SalamanId is
        // read, since it requests the first page.
        setAdapter();//控件的adapter
        //单击条目
        gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row map must hold these keys with Integer, Double and String values,
                // because the casts below unbox them directly.
                if (position != 0) {//position不包括头布局
                    int state = (int) listitems.get(position - 1).get("BonusState");//状态
                    int BonusId = (int) listitems.get(position - 1).get("BonusId");//红包ID
                    String ImgURL = (String) listitems.get(position - 1).get("ImgURL");//红包头像
                    String BounsName = (String) listitems.get(position - 1).get("BounsName");//红包名称
                    Double Account = (Double) listitems.get(position - 1).get("Account");//红包总金额
                    int putNum = (int) listitems.get(position - 1).get("putNum");
                    int ReceiveNum = (int) listitems.get(position - 1).get("ReceiveNum");
                    int UsingNum = (int) listitems.get(position - 1).get("UsingNum");
                    String BonusTypeId = String.valueOf(listitems.get(position - 1).get("BonusTypeId"));
                    if (CommonUtils.checkNetworkInfo(getActivity())) {
                        Intent intent = new Intent(getActivity(), SalemanRedpackDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("state", state);
                        bundle.putInt("BonusId", BonusId);
                        bundle.putString("ImgURL", ImgURL);
                        bundle.putString("BounsName", BounsName);
                        bundle.putDouble("Account", Account);
                        bundle.putInt("putNum", putNum);
                        bundle.putInt("ReceiveNum", ReceiveNum);
                        bundle.putInt("UsingNum", UsingNum);
                        bundle.putString("BonusTypeId", BonusTypeId);
                        bundle.putInt("SalamanId", SalamanId);
                        intent.putExtras(bundle);
                        // Request code 8 is matched in onActivityResult, which reloads page 1 when
                        // the detail screen ends with RESULT_OK.
                        startActivityForResult(intent, 8);
                        OffShelfActivity.offshelf = 4;

                    } else {
                        CommonUtils.showToast(context, "网络连接异常，请检查网络");
                    }
                }
            }
        });
        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (CommonUtils.checkNetworkInfo(getActivity())) {
                    sp = getActivity().getSharedPreferences("SalePul", Context.MODE_PRIVATE);
                    MerchantPYName = sp.getString("MerchantPYName", null);
                    // The rows are cleared and the adapter notified before the request, so old
                    // rows are gone while page 1 loads.
                    listitems.clear();
                    adapter.notifyDataSetChanged();
                    PageIndex = 1;
                    if (bridgedingMgr == null) {
                        // Opened offline: the manager is made on the first pull with the network up.
                        setDialog2();
                        bridgedingMgr = new SalemanBridgedingMgr(getActivity(), adapter, listitems, dia);
                    }
                    // MerchantPYName is null when no name is stored in "SalePul", and null is then
                    // passed as the filter.
                    bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, MerchantPYName, null);
                } else {
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }
                // The spinner is closed 500 ms later whether or not the request has returned, and
                // also after the offline toast.
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (CommonUtils.checkNetworkInfo(getActivity())) {
                    sp = getActivity().getSharedPreferences("SalePul", Context.MODE_PRIVATE);
                    MerchantPYName = sp.getString("MerchantPYName", null);
                    // Without a manager there is no known total, so sum becomes 0 and no page is
                    // requested.
                    int sum = bridgedingMgr == null ? 0 : bridgedingMgr.sum;//总个数

                    int pages = sum / pagesize;//分页后个数

                    // With sum 25 and pagesize 10, pages is 2 and the next page is requested; with
                    // sum 7, pages is 0 and the all-loaded toast shows instead.
                    if (pages > 0) {
                        PageIndex++;//页数加一
                        bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, MerchantPYName, null);
                    } else {
                        Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                    }
                } else {
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }
        });
        return v;
    }

    //初始化控件
    private void setAdapter() {
        // Passed to both the adapter and the manager below; onItemClick reads rows from this list
        // by index.
        listitems = new ArrayList<Map<String, Object>>();
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        // The screen width and height are handed to the adapter, their only use here.
        int w = wm.getDefaultDisplay().getWidth();//获取屏幕宽度
        int h = wm.getDefaultDisplay().getHeight();
        adapter = new Drainage_Adapter(getActivity(), listitems, h, w);
        //判断网络
        if (CommonUtils.checkNetworkInfo(getActivity())) {
            setDialog2();//加载动画
            bridgedingMgr = new SalemanBridgedingMgr(getActivity(), adapter, listitems, dia);
            bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, null, null);//获取信息，并显示
        } else {
            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
        }
        // Attached whether or not the first request was sent.
        gvw.setAdapter(adapter);
    }


    //按商家名重新加载第一页
    public void refreshPullRefreshAdapter(final String MerchantPYName) {
        // Offline, only a toast is shown and the current rows stay.
        if (CommonUtils.checkNetworkInfo(getActivity())) {
            if (mHandle != null) {
                // The reload runs on the main thread through mHandle, and every call makes a new
                // dialog and a new manager.
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        listitems.clear();
                        setDialog2();
                        PageIndex = 1;
                        bridgedingMgr = new SalemanBridgedingMgr(context, adapter, listitems, dia);
                        bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, MerchantPYName, null);
                        adapter.notifyDataSetChanged();
                        // Ends any pull spinner still showing.
                        gvw.onRefreshComplete();
                    }
                });
            }
        } else {
            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a dialog as wide as the screen around the spinning loader layout and shows it at
     * once; each call overwrites the static dia, so the manager made next receives the new dialog.
     */
    private void setDialog2() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);//加载动画布局
        dia = new Dialog(context, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        params.width = display.getWidth();//设置宽度为屏幕宽度
        dia.getWindow().setAttributes(params);
        dia.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 8 reloads; any other result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8:
                    SharedPreferences searchPrefs = context.getSharedPreferences("SalePul", Context.MODE_PRIVATE);
                    String MerchantPYName = searchPrefs.getString("MerchantPYName", null);
                    refreshPullRefreshAdapter(MerchantPYName);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dia is static, so this dismisses the last dialog made by any instance.
        if (dia != null)
            dia.dismiss();
    }
}
