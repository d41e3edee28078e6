/*
 * Lists the salesman's messages with information_item rows. SimpleAdapter binds MessageConect and
 * SendTime to the content and time views, and getView adds the read dot and the click. Each map
 * needs Integer msgStatus and msgType values, with 0 meaning unread. Opening a message goes
 * through the fragment, so the fragment's onActivityResult receives request code 1.
 */
package com.example.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.example.agent.homepage.my.SystemInfoActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员消息列表：点击一条消息标记为已读并打开消息详情，返回后（requestCode 1）列表刷新。
 */
public class SalesmanmessageAdapter extends SimpleAdapter {
	private Fragment fragment;
	private List<Map<String, Object>> listitems;

	public SalesmanmessageAdapter(Fragment fragment, List<Map<String, Object>> listitems) {
		super(fragment.getActivity(), listitems, R.layout.information_item, new String[] { "MessageConect", "SendTime" },
				new int[] { R.id.info_item_content, R.id.info_item_time });
		this.fragment = fragment;
		this.listitems = listitems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView handles reuse and text binding; only the dot and the listener are set
		// here.
		View view = super.getView(position, convertView, parent);
		final Map<String, Object> map = listitems.get(position);
		((ImageView) view.findViewById(R.id.info_dot)).setImageResource(
				(Integer) map.get("msgStatus") == 0 ? R.drawable.info_unread : R.drawable.info_read);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an unread message sends the mark-as-read request. Its reply goes to a new
				// Handler and is dropped.
				if ((Integer) map.get("msgStatus") == 0) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("msgid", map.get("MessageId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					netutils.getInstance().postToServer(HttpUrlConstant.UPDATEMESSAG_DATA, jsonObject, new Handler(), 1);
				}
				Bundle bundle = new Bundle();
				bundle.putString("info_time", (String) map.get("SendTime"));
				bundle.putString("info_content", (String) map.get("MessageConect"));
				bundle.putInt("type", (Integer) map.get("msgType"));
				Intent intent = new Intent(fragment.getActivity(), SystemInfoActivity.class);
				intent.putExtra("info", bundle);
				// The activity is started from the fragment rather than the activity, so the
				// fragment's onActivityResult gets the result.
				fragment.startActivityForResult(intent, 1);
			}
		});
		return view;
	}
}
