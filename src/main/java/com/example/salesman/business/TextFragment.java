/*
 * Shows counts of used and received items, split into physical goods and cash coupons, and a
 * grouped red-bag list for the logged-in salesman over a date range. Each onStart reads the range
 * from the guideTime preferences, with both ends defaulting to today, and writes it with a day
 * count into text_time. It then shows a loading dialog and posts two requests through netutils.
 * Their replies are handled in handler under code 2 for the counts and 3 for the list, while -1
 * carries an error text. Tapping the date row parses that text back into two dates and opens
 * DateDetailActivity. Because onStart runs again whenever the fragment returns to the foreground,
 * both requests repeat with whatever range is then stored.
 */
package com.example.salesman.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.percent.PercentLinearLayout;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.agent.homepage.business.PinnedHeaderExpandableAdapter;
import com.example.agent.homepage.business.PinnedHeaderExpandableListView;
import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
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

public class TextFragment extends Fragment {
    private TextView text_num1, text_num2, text_num3, text_num4, text_num5, text_num6;
    private PercentLinearLayout layout_time;
    public TextView num1, num2;
    private PinnedHeaderExpandableListView explistview;
    private PinnedHeaderExpandableAdapter adapter;
    private ProgressBar bar1, bar2;
    private ImageView ima1, ima2;
    View v;
    /**
     * Each group's raw JSON text, in the order of the server's data array; its indexes are the
     * group positions given to the adapter.
     */
    private String[] groupData;
    /**
     * Child rows per group, keyed by typeName. The map is created only in initData, so groups from
     * earlier replies stay unless a reply with the same typeName replaces them.
     */
    private Map<String, List<Object>> childList;
    public TextView need;
    public LinearLayout lay_need;
    private Dialog dia;
    /**
     * Salesman id read from the loginSaleman preferences, 0 when none was stored.
     */
    private int SalamanId;
    private String currenttime;//当前时间
    private String oldtime;
    private TextView text_time;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.business_guide_fragment, container, false);
        SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", Activity.MODE_PRIVATE);
        SalamanId = sp.getInt("SalamanId", 0);
        findUI();
        initData();
        setListener();
        return v;
    }

    private void setListener() {
        layout_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on text_time starting with two 10-character dates joined by one separator
                // character, as onStart writes it. So the start is characters 0 to 9 and the end
                // is characters 11 to 20. The activity is started without waiting for a result,
                // and the static DateDetailActivity.datedetail is set to 3.
                String date = text_time.getText().toString();
                String start = date.substring(0, 10);
                String end = date.substring(11, 21);
                Intent intent = new Intent(getContext(), DateDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("start_date", start);
                bundle.putString("end_date", end);
                intent.putExtras(bundle);
                startActivity(intent);
                DateDetailActivity.datedetail =3;
            }
        });
    }

    private void initData() {
        childList = new HashMap<String, List<Object>>();
    }

    void findUI() {
        lay_need = v.findViewById(R.id.lay_need);
        explistview = v.findViewById(R.id.pinned_listView);
        need = v.findViewById(R.id.need);
        num1 = v.findViewById(R.id.num1);
        num2 = v.findViewById(R.id.num2);
        bar1 = v.findViewById(R.id.bar1);
        bar2 = v.findViewById(R.id.bar2);
        ima1 = v.findViewById(R.id.ima1);
        ima2 = v.findViewById(R.id.ima2);
        text_num1 = v.findViewById(R.id.text_num1);
        text_num2 = v.findViewById(R.id.text_num2);
        text_num3 = v.findViewById(R.id.text_num3);
        text_num4 = v.findViewById(R.id.text_num4);
        text_num5 = v.findViewById(R.id.text_num5);
        text_num6 = v.findViewById(R.id.text_num6);
        text_time = v.findViewById(R.id.text_time);
        layout_time = v.findViewById(R.id.layout_time);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both values are today and serve only as defaults when guideTime has no stored start or
        // end.
        currenttime = DateUtil.getCurrentDate();
        oldtime = DateUtil.getCurrentDate();
        SharedPreferences sp = getActivity().getSharedPreferences("guideTime", Activity.MODE_PRIVATE);
        String startTime=sp.getString("startTime",oldtime);
        String endTime=sp.getString("endTime",currenttime);
        // The day count comes from DateUtil.getDaySub and is shown after the range.
        long day = DateUtil.getDaySub(startTime, endTime);
        text_time.setText(startTime + "至" + endTime + "  共" + day + "天");
        // A fresh dialog is shown before both requests, and both are given that same instance;
        // handler dismisses it on each reply it handles.
        setDialog2();
        getGuideNum(SalamanId,startTime,endTime);
        getGuideRedBag(SalamanId,startTime,endTime);
    }

    //获取指定时间内的使用与领取数量
    public void getGuideNum(int salemanId, String startData, String endData) {
        try {
            // Sends salemanId, startDate and endDate as JSON and passes handler with code 2, the
            // case in handler that parses the count reply.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("salemanId", salemanId);
            jsonObject.put("startDate", startData);
            jsonObject.put("endDate", endData);
            netutils.getInstance().postToDialog(HttpUrlConstant.SLAEJYZNNUM, jsonObject, handler, 2, dia,getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //    获取红包列表
    public void getGuideRedBag(int salemanId, String startData, String endData) {
        // Same request body as getGuideNum, but with code 3, the case in handler that builds the
        // grouped list.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("salemanId", salemanId);
            jsonObject.put("startDate", startData);
            jsonObject.put("endDate", endData);
            netutils.getInstance().postToDialog(HttpUrlConstant.SALEJYZNRED, jsonObject, handler, 3, dia, getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //加载动画
    private void setDialog2() {
        // Builds and at once shows a centered loading dialog as wide as the display. It replaces
        // dia, so onDestroy dismisses only the latest one.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dia != null) dia.dismiss();
    }

    /**
     * Made with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. Each handled code first dismisses the loading dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (dia != null) dia.dismiss();
                    // Code -1 carries a message string, which is shown as a toast.
                    String msgStr = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), msgStr);
                    break;
                case 2:
                    if (dia != null) dia.dismiss();
                    String dataStr = (String) msg.obj;
                    try {
                        // Expects a data object with six count fields. Each total is shown bare,
                        // while the physical-item and cash-coupon splits get a label prefix. A
                        // missing field raises JSONException, which is printed, and because every
                        // field is read before any setText, the texts stay as they were.
                        JSONObject jsonObject = new JSONObject(dataStr);
                        JSONObject js = jsonObject.getJSONObject("data");
                        String useCount = js.getString("useCount");
                        String useXJQCount = js.getString("useXJQCount");
                        String useSWCount = js.getString("useSWCount");
                        String receiveCount = js.getString("receiveCount");
                        String receiveSWCount = js.getString("receiveSWCount");
                        String receiveXJQCount = js.getString("receiveXJQCount");
                        text_num1.setText(useCount);
                        text_num2.setText("实物(个)：" + useSWCount);
                        text_num3.setText("现金券(个)：" + useXJQCount);
                        text_num4.setText(receiveCount);
                        text_num5.setText("实物(个)：" + receiveSWCount);
                        text_num6.setText("现金券(个)：" + receiveXJQCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    if (dia != null) dia.dismiss();
                    // The screen was left before the reply came.
                    if (getActivity() == null) break;
                    // Each element of the reply's data array becomes one group.
                    String listStr = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(listStr);
                        JSONArray array = json.getJSONArray("data");
                        groupData = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            List<Object> lists = new ArrayList<>();
                            JSONObject js = array.getJSONObject(i);
                            groupData[i] = js.toString();
                            // getString reads a JSON null as the text null, so a group whose
                            // redBagList is null gets no red-bag rows.
                            if (js.getString("redBagList") != null && !"null".equals(js.getString("redBagList"))) {
                                JSONArray redBagArray = js.getJSONArray("redBagList");
                                for (int j = 0; j < redBagArray.length(); j++) {
                                    JSONObject object = redBagArray.getJSONObject(j);
                                    lists.add(object);
                                }
                            }
                            // Every group ends with this tap-for-more row, so even a group without
                            // red bags has one child.
                            lists.add("点击查看更多");
                            childList.put(js.getString("typeName"), lists);
                        }
                        // The pinned header view is set before the adapter is built, and the
                        // adapter also receives the list view itself.
                        explistview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.item_head, explistview, false));
                        adapter = new PinnedHeaderExpandableAdapter(childList, groupData, getActivity(), explistview);
                        explistview.setAdapter(adapter);
                        // Every group starts expanded, and the adapter's click status for each
                        // group is set to 1 at the same time.
                        for (int i = 0; i < groupData.length; i++) {
                            explistview.expandGroup(i);
                            adapter.setGroupClickStatus(i, 1);
                        }
                    } catch (JSONException e) {
                    }
                    break;
            }
        }
    };
}
