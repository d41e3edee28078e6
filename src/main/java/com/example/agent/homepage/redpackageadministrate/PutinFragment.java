/*
 * Shows a paged, pull-to-refresh list of red-packet entries for the saved region, always requested
 * with state code 2 and an optional fuzzy merchant search term. listitems is the one list shared
 * by the adapter, BridgedingMgr and handler: refreshes clear it in place, and handler appends each
 * parsed page to it and notifies the adapter. The search term is kept in the "put" preferences so
 * later pulls reuse it. PageIndex and sum decide when another page is asked for. Tapping a row
 * opens RedpackDetailActivity with request code 1, and an OK result reloads from page 1.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutinFragment extends Fragment{
    private View view;
    private Drainage_Adapter adapter;
    private BridgedingMgr bridgedingMgr;
    public  FragmentActivity context;
    /**
     * Sent unchanged in every request; handleMessage declares a local of the same name that
     * shadows it.
     */
    private int BonusState = 2;
    /**
     * One-based page number; reset to 1 by every pull-down and search refresh.
     */
    private int PageIndex = 1;
    /**
     * onPullUpToRefresh checks against a literal 10, not this field, so changing one alone changes
     * when more pages load.
     */
    private int pagesize = 10;

    private SharedPreferences sp;
    public String MerchantPYName;//模糊搜索的条件
    private int regionId;//城市ID
    /**
     * The most recent loading dialog; each setDialog call replaces it, so only that one is
     * dismissed by handler and onDestroy.
     */
    private Dialog dialog;
    private PullToRefreshListView gvw;
    /**
     * Cleared in place and never reassigned, so the adapter and BridgedingMgr keep seeing the same
     * list.
     */
    private List<Map<String, Object>> listitems;

    /**
     * Bound to the main looper so refreshPullRefreshAdapter can be called from any thread; it
     * stays null until onCreateView runs, and calls made before then do nothing.
     */
    public Handler mHandle;
    private AVLoadingIndicatorView av;
    /**
     * Row count of the last successful page; it stays 0 until a page arrives.
     */
    public  int sum;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.putin_main, container, false);
        gvw = v.findViewById(R.id.listView1);

        // Shown by the list whenever the adapter has no rows, including while the first request is
        // pending.
        View view = inflater.inflate(R.layout.empty_view, container, false);
        gvw.setEmptyView(view);
        // setDialog and refreshPullRefreshAdapter use this cached activity.
        context  = this.getActivity();
        listitems = new ArrayList<Map<String, Object>>();

        // (true, false) selects the pull-down header labels; the (false, true) block below sets
        // the pull-up footer labels.
        ILoadingLayout startLabels = gvw
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = gvw
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
        mHandle = new Handler(getActivity().getMainLooper());

        //获取城市ID
        SharedPreferences pref = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        // Falls back to 0 when no region has been saved.
        regionId = pref.getInt("regionId",0);

        // Creates adapter, and the manager when online, before any listener below can use them.
        setAdapter();
        gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Position 0 is skipped and rows are read at position-1, so data starts one row
                // after the list's top row: tapping position 3 reads listitems[2].
                if(position != 0){
                    //把当前记录的信息传递到详情界面
                        int state = (int) listitems.get(position-1).get("BonusState");
                        int BonusId = (int)listitems.get(position-1).get("BonusId");
                        String ImgURL = (String)listitems.get(position-1).get("ImgURL");
                        String BounsName =(String)listitems.get(position-1).get("BounsName");
                        Double Account = (Double)listitems.get(position-1).get("Account");
                        int putNum = (int)listitems.get(position-1).get("putNum");
                        int ReceiveNum = (int)listitems.get(position-1).get("ReceiveNum");
                        int UsingNum = (int)listitems.get(position-1).get("UsingNum");
                        if(CommonUtils.checkNetworkInfo(getActivity())){//判断网络是否连接
                            Intent intent = new Intent(getActivity(),RedpackDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("state", state);
                            bundle.putInt("BonusId", BonusId);
                            bundle.putString("ImgURL", ImgURL);
                            bundle.putString("BounsName", BounsName);
                            bundle.putDouble("Account",Account);
                            bundle.putInt("putNum", putNum);
                            bundle.putString("tag", "in");

                            bundle.putInt("ReceiveNum", ReceiveNum);
                            bundle.putInt("UsingNum", UsingNum);
                            intent.putExtras(bundle);
                            // Request code 1 is the one onActivityResult reloads on.
                            startActivityForResult(intent, 1);

                            OffShelfActivity.offshelf =2;
                        }else{
                            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                        }
                    }
            }
        });

        //刷新事件
        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(CommonUtils.checkNetworkInfo(getActivity())){//开网，执行下面
                    // The search term is reread on every pull, so a term saved by
                    // refreshPullRefreshAdapter carries over; null when none is saved.
                    sp = getActivity().getSharedPreferences("put", Context.MODE_PRIVATE);
                    MerchantPYName = sp.getString("MerchantPYName",null);

                    // Rows are cleared and the adapter notified before the request, so old rows
                    // vanish even if the reply fails.
                    listitems.clear();
                    adapter.notifyDataSetChanged();
                    PageIndex=1;
                    if (bridgedingMgr == null) {
                        // Opened offline: the manager is made on the first pull with the network up.
                        setDialog();
                        bridgedingMgr = new BridgedingMgr(getActivity(), adapter, listitems, dialog);
                    }
						// handler receives the reply; its handleMessage parses what 1 as JSON rows
						// and shows what -1 as a message.
						bridgedingMgr.getDaiShenHeData(regionId,BonusState, PageIndex, pagesize,MerchantPYName,null, handler);

                }else{
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }

                // The refresh spinner is stopped after 500 ms whatever the network state or reply,
                // so it can stop before rows arrive.
                gvw.postDelayed(new Runnable(){
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if(CommonUtils.checkNetworkInfo(getActivity())){//开网，执行下面
                    sp = getActivity().getSharedPreferences("put", Context.MODE_PRIVATE);
                    MerchantPYName = sp.getString("MerchantPYName",null);

                    //上一次返回满一页时才继续加载下一页
                    int total =sum;
                    // A full page means more may follow: sum 10 gives pages 1 and loads the next
                    // page, while sum 7 gives 0 and shows the all-loaded toast.
                    int pages = total/10;
                    if(pages>0){
                        PageIndex++;
                        bridgedingMgr.getDaiShenHeData(regionId, BonusState, PageIndex, pagesize, MerchantPYName, null,handler);
                    }else{
                        Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }

                gvw.postDelayed(new Runnable(){
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }
        });

        return v;
    }

    private void setAdapter(){
            //获取屏幕的长和宽(像素值)
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            // The screen size in pixels is passed to the adapter as (height, width).
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            adapter = new Drainage_Adapter(getActivity(),listitems,height,width);
            //判断网络是否可连接
            if(CommonUtils.checkNetworkInfo(getActivity())){
                setDialog();
                bridgedingMgr = new BridgedingMgr(getActivity(),adapter,listitems,dialog);
                // The first load passes a null search term, even if one is saved in preferences.
                bridgedingMgr.getDaiShenHeData(regionId,BonusState, PageIndex, pagesize,null,null, handler);
            }else{
                CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
            }
            // The adapter is attached after the request starts; rows show once handler appends
            // them and notifies.
            gvw.setAdapter(adapter);
    }

    /** 刷新数据
     * @param MerchantPName 模糊搜索的条件
     */
    public void refreshPullRefreshAdapter(final String MerchantPName){
        // The network is checked on the caller's thread, before the work is posted.
        if(CommonUtils.checkNetworkInfo(getActivity())){//开网，执行下面
                if(mHandle != null){
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            setDialog();

                            // Cleared on the main thread, where the adapter reads the list.
                            listitems.clear();
                            PageIndex=1;
                            //保存临时数据的
                            SharedPreferences sp = context.getSharedPreferences("put", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("MerchantPYName", MerchantPName);
                            // commit writes synchronously, so the term is saved before the request
                            // below starts.
                            editor.commit();

				            /*一定要在创建一个bridgedingMgr对象，
                             * 是因为传值问题，在刷新这里需要一个setDialog。创建的是新的Diloag，
				             * 所以原来的bridgedingMgr里的旧Dialog就没法取消了
				             */
                            bridgedingMgr = new BridgedingMgr(context,adapter,listitems,dialog);
                            bridgedingMgr.getDaiShenHeData(regionId,BonusState, PageIndex, pagesize,MerchantPName,null, handler);
                            // Notifying right after the clear empties the list on screen before
                            // the reply arrives.
                            adapter.notifyDataSetChanged();
                            gvw.onRefreshComplete();
                        }
                    });
                }
        }else{
            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
        }
    }

    /*
	 * dialog*/
    private void setDialog(){
        // Builds and shows a new loading dialog on each call, overwriting the dialog and av
        // fields.
        view = context.getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(context, R.style.Theme_Light_Dia);
        av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);

        //为了让dialog填充整个屏幕的宽，所以必须要给contentview制定一个宽param
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
        // Stretching the window to the display width makes the dialog span the whole screen width.
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads; a cancelled detail screen leaves the list as it is.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 1://从详情界面返回后按保存的搜索条件重新加载
                    MerchantPYName = getActivity().getSharedPreferences("put", Context.MODE_PRIVATE).getString("MerchantPYName", null);
                    refreshPullRefreshAdapter(MerchantPYName);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the newest dialog is dismissed here.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /** 查询结果
     *   返回服务器端拿到的数据
     */
    Handler handler  = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://成功返回我的在投数据
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    String response = (String) msg.obj;
                    if(response !=null){
                        try {
                            JSONObject js = new JSONObject(response);
                            // The reply is a JSON object with result, message and data; a missing
                            // key throws and lands in the catch below.
                            int code = js.getInt("result");
                            String message = js.getString("message");
                                        /*判断是否有数据返回*/
                            if(code==1 && !js.getString("data").equals("null")){
                                    /*结果有数据时*/
                                    JSONArray data = js.getJSONArray("data");
                                    if(data != null){
                                        // Set from this page alone, not from the running total, so
                                        // pull-up sees only the latest page size.
                                        sum = data.length();
                                        // Rows are appended, so pages accumulate; pull-down and
                                        // search refresh clear the list first.
                                        for (int i = 0; i < data.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                        /*红包的图片路径，红包的名称，红包的金额，热铺的提交红包数量，热铺领取数量，热铺消费数量，
                                        * 热铺的状态 ，红包的ID，红包类型Id*/
                                            String ImgURL = data.getJSONObject(i).getString("imageUrl");
                                            String BounsName = data.getJSONObject(i).getString("bounsName");
                                            // Stored as Double, matching the cast in the item
                                            // click handler.
                                            Double Account = data.getJSONObject(i).getDouble("account");
                                            int putNum = data.getJSONObject(i).getInt("putNum");
                                            int ReceiveNum = data.getJSONObject(i).getInt("receiveNum");
                                            int UsingNum = data.getJSONObject(i).getInt("usingNum");
                                            int BonusState =data.getJSONObject(i).getInt("bonusState");
                                            int BonusId = data.getJSONObject(i).getInt("bonusId");
                                            int BonusTypeId =data.getJSONObject(i).getInt("bonusTypeId");
                                            map.put("ImgURL", ImgURL);//图片的ULR
                                            map.put("BounsName", BounsName);//红包的名称
                                            map.put("Account", Account);// 红包的金额
                                            map.put("putNum",putNum);//热铺的提交红包数量
                                            map.put("ReceiveNum",ReceiveNum);//热铺领取数量
                                            map.put("UsingNum", UsingNum);//热铺消费数量
                                            map.put("BonusState", BonusState);//热铺的状态
                                            map.put("BonusId", BonusId);//红包的ID
                                            map.put("BonusTypeId", BonusTypeId);//红包类型Id
                                            listitems.add(map);//添加到listitems
                                        }
                                        //把返回的数据封装到listitems中
                                        dialog.dismiss();
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }
                            }else{
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showToast(getActivity(), "前方拥挤，请稍后再试.");
                        }
                    }
                    break;
                case -1://Toast失败的提示
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    // For a failure, obj is expected to hold the text to show.
                    String msgStr = (String)msg.obj;
                    CommonUtils.showToast(getActivity(), msgStr);
                    break;
            }
        };
    };
}
