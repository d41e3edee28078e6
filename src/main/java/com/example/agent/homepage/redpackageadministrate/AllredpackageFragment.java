/*
 * Shows a paged list of red packages for the agent's region in a pull-to-refresh list, and opens a
 * detail screen when a row is tapped. onCreateView builds the list. setAdapter then creates one
 * list of row maps that the adapter and an AllredpackageMgr both hold. The manager appends each
 * fetched page to that list and notifies the adapter. Pulling down clears the list and reloads
 * page 1, while pulling up asks for the next page. refreshPullRefreshAdapter reloads page 1
 * filtered by a merchant name that it stores in the "all" preferences, and a result from the
 * detail screen triggers that same filtered reload.
 */
package com.example.agent.homepage.redpackageadministrate;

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

import com.example.fubaagent.R;
import com.example.salesman.redpackage.OffShelfActivity;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllredpackageFragment extends Fragment {
    private View view;
    /**
     * Page number sent to the server, starting at 1. It is reset to 1 whenever the list is cleared
     * and raised by one on each pull-up that loads more.
     */
    private int PageIndex;
    private int pagesize = 10;
    
    /**
     * Read once in onCreateView from the "address" preferences, 0 when nothing is stored, and sent
     * with every request.
     */
    private int regionId;

    Drainage_Adapter adapter;
    public String MerchantPYName;
    PullToRefreshListView gvw;
    /**
     * Shared by reference with adapter and allredpackageMgr, so after setAdapter it is only
     * cleared, never reassigned; a new list would leave the manager filling rows the adapter no
     * longer shows.
     */
    private List<Map<String, Object>> listitems;
    private AllredpackageMgr allredpackageMgr;
    private Dialog dialog;
    public Handler mHandle;

    /**
     * Static and set in onCreateView; setDialog and refreshPullRefreshAdapter inflate and read
     * preferences through it, so they must not run before onCreateView assigns it.
     */
    public static FragmentActivity context;
    private AVLoadingIndicatorView av;
    public SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.allredpackage_main, container, false);
        InitView(v);
        
        View view = inflater.inflate(R.layout.empty_view, container, false);
        gvw.setEmptyView(view);
        
        // Bound to the main looper so the work in refreshPullRefreshAdapter runs on the main
        // thread whichever thread calls it; until this is set, that method does nothing.
        mHandle  = new Handler(getActivity().getMainLooper());
        regionId = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE)
                .getInt("regionId", 0);
        // Must be assigned before setAdapter runs, because setAdapter calls setDialog, which
        // inflates through context.
        context = getActivity();
        PageIndex = 1;
        setAdapter();

        gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position 0 is not a data row; row n of listitems sits at position n + 1, hence
                // the position - 1 lookups.
                if (position != 0) {
                    // The (int) and (Double) casts unbox the Integer and Double values
                    // AllredpackageMgr stored; a key with no value would be null and throw when
                    // unboxed.
                    int state = (int) listitems.get(position - 1).get("BonusState");
                    int BonusId = (int) listitems.get(position - 1).get("BonusId");
                    String ImgURL = (String) listitems.get(position - 1).get("ImgURL");
                    String BounsName = (String) listitems.get(position - 1).get("BounsName");
                    Double Account = (Double) listitems.get(position - 1).get("Account");
                    int putNum = (int) listitems.get(position - 1).get("putNum");
                    int ReceiveNum = (int) listitems.get(position - 1).get("ReceiveNum");
                    int UsingNum = (int) listitems.get(position - 1).get("UsingNum");
                    String reason = (String)listitems.get(position - 1).get("Reason");

                    // Only these six states open the detail screen; tapping a row in any other
                    // state does nothing.
                    if (state == 0 || state == 1 || state == 2 || state == 3 || state == 7 || state == 4) {
                        if (CommonUtils.checkNetworkInfo(getActivity()) == true) {
                            Intent intent = new Intent(getActivity(), RedpackDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("state", state);
                            bundle.putString("tag", "in");
                            bundle.putInt("BonusId", BonusId);
                            bundle.putString("ImgURL", ImgURL);
                            bundle.putString("BounsName", BounsName);
                            bundle.putDouble("Account", Account);
                            bundle.putInt("putNum", putNum);
                            bundle.putInt("ReceiveNum", ReceiveNum);
                            bundle.putInt("UsingNum", UsingNum);
                            intent.putExtras(bundle);
                            // Request code 1 is the one onActivityResult checks to reload the list
                            // when the detail screen returns RESULT_OK.
                            startActivityForResult(intent, 1);
                            OffShelfActivity.offshelf = 1; // 已下架标志
                        } else {
                            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                        }
                    }
                }
            }
        });
        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新

                if (CommonUtils.checkNetworkInfo(getActivity())) {
                    // 实例化SharedPreferences对象（参数1：文件名称，参数2：文件读取权限）
                    sp = getActivity().getSharedPreferences("all",
                            Context.MODE_PRIVATE);
                    // The last merchant filter saved by refreshPullRefreshAdapter, or null, which
                    // gives an unfiltered reload.
                    MerchantPYName = sp.getString("MerchantPYName", null);
                    // Clearing and notifying first empties the screen at once; the manager then
                    // appends page 1 into this same list.
                    listitems.clear();
                    adapter.notifyDataSetChanged();
                    PageIndex = 1;
                    if (allredpackageMgr == null) {
                        // Opened offline: the manager is made on the first pull with the network up.
                        setDialog();
                        allredpackageMgr = new AllredpackageMgr(getActivity(), adapter, listitems, dialog);
                    }
                    allredpackageMgr.getAllRedPackageData(regionId, PageIndex,
                            pagesize, MerchantPYName, null);
                } else {
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }
                // The spinner is closed after 500 ms whether or not a request was sent, without
                // waiting for the response.
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 上拉加载
                if (CommonUtils.checkNetworkInfo(getActivity())) {
                    sp = getActivity().getSharedPreferences("all",
                            Context.MODE_PRIVATE);
                    MerchantPYName = sp.getString("MerchantPYName", null);
                    // sum is the row count of the last page the manager received; if no manager
                    // exists yet because the screen opened offline, it counts as 0.
                    int sum = allredpackageMgr == null ? 0 : allredpackageMgr.sum;
                    // A full page means more may follow: sum 10 gives quotient 1 and requests the
                    // next page, while sum 7 gives 0 and shows the all-loaded toast. The divisor
                    // 10 matches pagesize.
                    int quotient = sum / 10;// 商
                    if (quotient > 0) {
                        PageIndex = PageIndex + 1;
                        // The list is not cleared here, so the new page is appended below the rows
                        // already shown.
                        allredpackageMgr.getAllRedPackageData(regionId,
                                PageIndex, pagesize, MerchantPYName, null);
                    } else {
                        Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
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

    public AllredpackageFragment() {
       
    }

    private void setAdapter() {
        // 获取屏幕的宽高模块
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        listitems = new ArrayList<Map<String, Object>>();
        adapter = new Drainage_Adapter(getActivity(), listitems, height, width);
        // Without network the adapter is still attached but no manager exists; the first pull-down
        // made with network up creates it.
        if (CommonUtils.checkNetworkInfo(getActivity())) {
            setDialog();
            allredpackageMgr = new AllredpackageMgr(getActivity(), adapter,
                    listitems, dialog);
            allredpackageMgr.getAllRedPackageData(regionId, PageIndex, pagesize,
                    null, null);
        } else {
            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
        }
        // 将adapter对象添加到列表中
        gvw.setAdapter(adapter);
    }

    /**
     * Assigns gvw and sets the labels for the top (pull-down) and bottom (pull-up) loading
     * layouts, so it must run before anything else uses the list.
     */
    private void InitView(View v) {
        // 下拉和加载更多
        gvw = v.findViewById(R.id.listView1);
        ILoadingLayout startLabels = gvw.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");
        startLabels.setRefreshingLabel("正在玩命加载中...");
        startLabels.setReleaseLabel("放开以刷新");

        ILoadingLayout endLabels = gvw.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");

    }


    /**
     * Reloads page 1 filtered by MerchantPName and saves that name, so later pulls and the
     * detail-screen return reuse it. Each call creates a new manager and a new loading dialog.
     */
    public void refreshPullRefreshAdapter(final String MerchantPName) {
        if (CommonUtils.checkNetworkInfo(getActivity())) {
            if (mHandle != null) {
                mHandle.post(new Runnable() {

                    @Override
                    public void run() {
                        setDialog();
                        listitems.clear();
                        PageIndex = 1;
                        sp = context.getSharedPreferences("all",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("MerchantPYName", MerchantPName);
                        // commit writes synchronously, so the name is already stored when the pull
                        // handlers or onActivityResult read "all" again.
                        editor.commit();

                        allredpackageMgr = new AllredpackageMgr(context,
                                adapter, listitems, dialog);
                        allredpackageMgr.getAllRedPackageData(regionId,
                                PageIndex, pagesize, MerchantPName, null);
                        // Notifying right after the clear shows an empty list until the response
                        // arrives and the manager notifies again.
                        adapter.notifyDataSetChanged();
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

    @Override
    public void onPause() {
        super.onPause();
    }

    
    /**
     * Builds and shows a new loading dialog on each call and overwrites the dialog field; the
     * manager that is given this dialog dismisses it once a page loads.
     */
    private void setDialog() {
        view = context.getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(context, R.style.Theme_Light_Dia);
        av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        WindowManager wm = context.getWindowManager();
        Display dp = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Only the width is changed, set to the screen width so the dialog spans it.
        p.width = dp.getWidth();
        dialog.getWindow().setAttributes(p);

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent dialog is reachable here; dismissing it keeps a loader that is
        // still showing from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                // The filter is read back from preferences, so a null name gives an unfiltered
                // reload.
                MerchantPYName = getActivity().getSharedPreferences("all", Context.MODE_PRIVATE)
                        .getString("MerchantPYName", null);

                refreshPullRefreshAdapter(MerchantPYName);
            }
            break;

        default:
            break;
        }
    }
}
