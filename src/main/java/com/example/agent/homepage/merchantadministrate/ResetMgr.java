/*
 * Fetches one page of merchants and appends it to a list owned by the caller. getDaiHuifuData
 * builds the request body from its arguments and saved preferences and posts it through netutils
 * together with the loading dialog. The reply comes back to handler, which turns each array
 * element into a row map, appends it to the shared listitems and notifies the adapter. The static
 * sum keeps the size of the last page so the fragment can decide whether to ask for more.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetMgr {
    private Context context;
    private ResetAdapter adapter;
    private List<Map<String, Object>> listitems;
    /**
     * Static, so it is shared by every instance. It is set to the array length of the latest page
     * with result 1 and left unchanged otherwise.
     */
    public static int sum;
    private Dialog dialog;

    /**
     * Keeps the caller's list, adapter and dialog instances as given, so rows added here show up
     * in the caller's list.
     */
    public ResetMgr(Context pContext, ResetAdapter pAdapter, List<Map<String, Object>> pListitems, Dialog dialog) {
        context = pContext;
        adapter = pAdapter;
        listitems = pListitems;
        this.dialog = dialog;
    }

    /**
     * Uses the same filter fields as the fragment's count request, plus paging, location and
     * distance sort; lat and lng are 0.0 when no location was known.
     */
    public void getDaiHuifuData(int regionId, int SettledState, int PageIndex, int pagesize,
                                double lat, double lng, int distanceSort, final PullToRefreshGridView lv) {
        int salemanId = Merchantadministrate_Activity.SalamanId;
        SharedPreferences sp = context.getSharedPreferences("time",
                Context.MODE_PRIVATE);
        final String OverTime = sp.getString(
                "start_date", null);
        final String LessTime = sp.getString("end_date",
                null);
        SharedPreferences sp1 = context.getSharedPreferences("type",
                Context.MODE_PRIVATE);
        final int storeSort = sp1.getInt("storeSort",
                0);
        final int storeSortSmall = sp1.getInt("storeSortSmall", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentRegionId", regionId);
            jsonObject.put("settledState", SettledState);
            jsonObject.put("salemanId", salemanId);
            jsonObject.put("storeSort", storeSort);//入驻大类
            jsonObject.put("storeSortSmall", storeSortSmall);//入驻小类
            jsonObject.put("pageIndex", PageIndex);
            jsonObject.put("pageSize", pagesize);
            jsonObject.put("lat", lat);//纬度
            jsonObject.put("lng", lng);//经度
            jsonObject.put("distanceSort", distanceSort);//距离排序
            // As in the count request, the date range goes out only when end_date is saved.
            if (LessTime != null) {
                jsonObject.put("lessTime", LessTime);
                jsonObject.put("overTime", OverTime);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.d("tag", jsonObject.toString());
        netutils.getInstance().postToDialog(
                HttpUrlConstant.AGENTSRUZHU_DATA, jsonObject, handler, 1, dialog, context);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int resultFlag = 0;
            String MerchantName = "", ImgURL = "", MerchantId = "";
            String time = "";//入驻时间
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    // The dialog is closed before parsing, so it goes away even on a null or
                    // malformed reply; unlike the -1 branch, this line needs dialog to be
                    // non-null.
                    dialog.dismiss();
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            resultFlag = jsonObject.getInt("result");
                            if (resultFlag == 1) {
                                // getJSONArray throws when data is not an array, which jumps to
                                // the catch before the list is touched.
                                JSONArray jArray = jsonObject.getJSONArray("data");
                                if (!jsonObject.getString("data").equals("null")) {
                                    if (jArray != null) {
                                        // sum is set before the loop, so a 10-element page sets it
                                        // to 10 even if a later element fails to parse.
                                        sum = jArray.length();
                                        for (int i = 0; i < jArray.length(); i++) {
                                            // Each row holds MerchantName, ImgURL, SalamanName,
                                            // time and MerchantId as strings and distance as a
                                            // Double. The adapters and the fragment's click
                                            // handler look values up by these key names.
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            MerchantName = jArray.getJSONObject(
                                                    i).getString("merchantName");
                                            ImgURL = jArray.getJSONObject(i)
                                                    .getString("imgUrl");
                                            MerchantId = jArray
                                                    .getJSONObject(i).getString(
                                                            "merchantId");
                                            time = jArray.getJSONObject(i)
                                                    .getString(
                                                            "enterTime");
                                            String SalamanName = jArray
                                                    .getJSONObject(i).getString(
                                                            "salemanName");
                                            // A missing field makes getString or getDouble throw.
                                            // Rows already added stay in the list, but the single
                                            // notify after the loop is skipped.
                                            map.put("distance", jArray.getJSONObject(i)
                                                    .getDouble("distance"));
                                            map.put("MerchantName", MerchantName);
                                            map.put("ImgURL", ImgURL);
                                            map.put("SalamanName", SalamanName);
                                            map.put("time", time);
                                            map.put("MerchantId", MerchantId);
                                            listitems.add(map);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case -1:
                    if (dialog != null)
                        dialog.dismiss();
                    String msgStr = (String) msg.obj;
                    // On -1, msg.obj is the error text, shown as a toast.
                    CommonUtils.showToast(context, msgStr);
                    break;
            }
        }
    };
}
