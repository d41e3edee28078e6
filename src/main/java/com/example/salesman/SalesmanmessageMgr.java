/*
 * Fetches one page of a salesman's messages, turns each JSON item into a map appended to the
 * caller's list, and tells the adapter to redraw. The list and adapter come from the caller, so
 * the caller decides whether a load replaces rows (by clearing first) or appends them. sum records
 * the size of the latest page so the caller can judge whether another page exists.
 */
package com.example.salesman;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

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

public class SalesmanmessageMgr {
	private Context context;
	
	/**
	 * 0 until a page loads successfully; failed or rejected replies leave it unchanged.
	 */
	public int sum;//本页消息数
	private List<Map<String, Object>> listitems;
	private SalesmanmessageAdapter adapter;
	
	public SalesmanmessageMgr(Context context,SalesmanmessageAdapter adapter,List<Map<String, Object>> listitems) {
		super();
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		
	}


	/**
	 * view may be null, in which case no pull indicator is ended and the caller must end it.
	 */
	public void getInformationData(int ReceiveId,int PageIndex,int pagesize,  final PullToRefreshGridView view){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agSaleId",ReceiveId);
			// Always requests messages with status 0, whatever the page.
			jsonObject.put("msgStatus",0);
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize",pagesize);
		} catch (JSONException e1) {
		
			e1.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SALEMESSAGEINFOS_DATA, jsonObject, new Handler(){

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every reply ends the pull, whatever it holds.
				if(view!=null){ view.onRefreshComplete();}
				switch (msg.what) {
				case -1:
					String msgStr =(String) msg.obj;
					// On failure msg.obj carries a text, shown as a toast.
					CommonUtils.showToast(context, msgStr);

					break;
				case 1:
					String s = (String) msg.obj;
					try {
						JSONObject json = new JSONObject(s);
						int code=json.getInt("result");
						String msgg=json.getString("message");
					
						if (code==1) {
							JSONArray data = json.getJSONArray("data");
							if(data!=null){
								// Set from the array length, so a page of 10 items gives sum 10.
								sum = data.length();
							}
							for(int i=0;i<data.length();i++){
								Map<String, Object> map = new HashMap<String, Object>();
								int MessageId=data.getJSONObject(i).getInt("msgid");      //消息ID
		
								String SendTime=data.getJSONObject(i).getString("createTime");//创建时间			
								// msgSendType is read twice, as an int stored under
								// "MessageSendType" and as a string stored under "msgSendType".
								int MessageSendType=data.getJSONObject(i).getInt("msgSendType");//消息方式	
								String MessageConect=data.getJSONObject(i).getString("msgContent");//消息内容	
								int msgType = data.getJSONObject(i).getInt("msgType");//消息类型
								int msgStatus = data.getJSONObject(i).getInt("msgStatus");//消息状态
								String msgExtra = data.getJSONObject(i).getString("msgExtra");//消息附加内容
								String msgSendType=data.getJSONObject(i).getString("msgSendType");//消息发送类型
								map.put("MessageId",MessageId);
								map.put("MessageSendType", MessageSendType);
								map.put("MessageConect",MessageConect);
								map.put("SendTime", SendTime);
								map.put("msgType",msgType);
								map.put("msgStatus",msgStatus);
								map.put("msgExtra",msgExtra);
								map.put("msgSendType",msgSendType);
								listitems.add(map);
							}
							if(view!=null){ view.onRefreshComplete();}
							adapter.notifyDataSetChanged();
								
						}else{
							// A result other than 1 shows the server's message and leaves the list
							// and sum unchanged.
							Toast.makeText(context,msgg, Toast.LENGTH_SHORT).show();
						}
		
					} catch (JSONException e) {
						
						// A malformed reply or a missing field stops parsing; items appended
						// before that item stay in the list, but the adapter is not notified.
						e.printStackTrace();
					}

					break;
				}
			};
		}, 1);
		
		
		
	}


	
}
