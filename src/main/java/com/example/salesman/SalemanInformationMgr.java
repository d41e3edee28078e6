/*
 * Fetches one page of messages for a receiver from the server and appends them to a list it shares
 * with an adapter. The constructor keeps the context, the adapter and the list that backs it.
 * getInformationData builds a GET query and sends it through RequestTask. Its callback parses the
 * reply, adds one map per message to that same list and notifies the adapter. The list is never
 * cleared here, so successive pages accumulate in it, and an optional pull-to-refresh grid is told
 * the refresh is over both on a reply and when offline.
 */
package com.example.salesman;

import android.content.Context;
import android.widget.Toast;

import com.example.util.HttpUrlConstant;
import com.example.util.HttpUtil;
import com.example.util.IHandlerBack;
import com.example.util.RequestTask;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalemanInformationMgr {

	/**
	 * Set to the number of entries in the latest successful reply, not the size of the list; after
	 * pages of 10 and then 4 items, sum is 4 while the list holds 14.
	 */
	public int sum; // 一共几条数据
    private SalemanInformationAdapter adapter;
    /**
     * Mutated in place by the callback, so it must be the same list the adapter displays or the
     * notify call shows nothing new.
     */
    private List<Map<String, Object>> listitems;
    private Context context;

    public SalemanInformationMgr(Context context,
            SalemanInformationAdapter adapter,
            List<Map<String, Object>> listitems) {

        this.context = context;
        this.adapter = adapter;
        this.listitems = listitems;
    }

    /**
     * 获取消息列表数据
     */
    public void getInformationData(int ReceiveId,
                                       String provinceid,
                                       String cityid,
                                       String areaid,
                                       int PageIndex,
                                       int pagesize,
                               final PullToRefreshGridView pullRefreshGridView) {
        // Without network access nothing is requested and the list stays as it was.
        if(HttpUtil.getInstance().isNetWorkAccess(context)){
            try {

			    // Query appended to the message-list URL; ReceiveId 7, ids "1", "2", "3", page 1
			    // and size 10 give
			    // ?ReceiveId=7&provinceid=1&cityid=2&areaid=3&PageIndex=1&pagesize=10.
			    String param = "?ReceiveId="
			                    + URLEncoder.encode(Integer.toString(ReceiveId), "UTF-8")
			                    + "&provinceid=" + provinceid
			                    + "&cityid=" + cityid
			                    + "&areaid="+areaid
			                    + "&PageIndex="
			                    + URLEncoder.encode(Integer.toString(PageIndex), "UTF-8")
			                    + "&pagesize="
			                    + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
                // get请求 消息列表
                RequestTask.getInstance().requestBase(HttpUrlConstant.MESSAGEINFOS_DATA  + param, null,
                        new IHandlerBack() {
                            
                            @Override
                            public void iHandlerBack(String result) {
                                // Every reply ends the pull, whatever it holds.
                                if (pullRefreshGridView != null) {
                                    pullRefreshGridView.onRefreshComplete();
                                }
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                    // The reply must carry an int "result" and a string "message";
                                    // a missing key or non-JSON text throws JSONException, which
                                    // is only printed, leaving the list and adapter untouched.
                                    int code = jsonObject.getInt("result");
                                    String msg = jsonObject.getString("message");
                                    // Only result 1 adds rows; any other code shows the server's
                                    // message as a short toast.
                                    if (1 == code) {
                                        JSONArray dataArray = jsonObject
                                                .getJSONArray("data");
                                        sum=dataArray.length();
                                        // Every field is required; if one entry lacks a key, the
                                        // loop stops with JSONException, rows added before it stay
                                        // in the list and the adapter is not notified.
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            int MessageId = dataArray.getJSONObject(i).getInt("MessageId");
                                            // This ReceiveId is the entry's own value and shadows
                                            // the method parameter inside the loop.
                                            int ReceiveId = dataArray.getJSONObject(i).getInt("ReceiveId");
                                            int MessageSendType = dataArray.getJSONObject(i).getInt("MessageSendType");
                                            String MessageConect = dataArray.getJSONObject(i).getString("MessageConect");
                                            String SendTime = dataArray.getJSONObject(i).getString("SendTime");
                                            int msgStatus = dataArray.getJSONObject(i).getInt("msgStatus");
                                            String msgExtra = dataArray.getJSONObject(i).getString("msgExtra");
                                            String msgSendType = dataArray.getJSONObject(i).getString("msgSendType");
                                            // Map keys are the JSON field names as spelled there,
                                            // so code reading these maps must use the same
                                            // spellings.
                                            map.put("MessageId", MessageId);
                                            map.put("ReceiveId", ReceiveId);
                                            map.put("MessageSendType", MessageSendType);
                                            map.put("MessageConect", MessageConect);
                                            map.put("SendTime", SendTime);
                                            map.put("msgStatus", msgStatus);
                                            map.put("msgExtra", msgExtra);
                                            map.put("msgSendType", msgSendType);
                                            listitems.add(map);
                                        }
                                        // One notify after all rows are added, so the grid redraws
                                        // once per page.
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this path is not
                // expected; if it ran, no request would be sent and the pull would not be ended.
                e.printStackTrace();
            }
        } else if (pullRefreshGridView != null) {
            pullRefreshGridView.onRefreshComplete();
        }
    }
}
