/*
 * Builds the salesman's "my" tab: name, area and avatar from preferences, a switch-region entry
 * and a settings entry. Each onResume fetches the salesman's pay password from the same endpoint
 * as the balance and keeps it in salemanPayPwd. Settings passes that value on to SetActivity. The
 * switch-region entry passes the stored phone and password to SaleAutoActivity.
 */
package com.example.salesman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.agent.homepage.my.SetActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员“我的”：头像、姓名、区域，切换区域（SaleAutoActivity；代理商以业务员身份登录时 myTag 为 1，没有此项），
 * 设置（SetActivity，flag 1，带业务员支付密码），下方为消息列表（SalesmanmessageFragment）。
 */
public class SalesmanmyFragment extends Fragment implements View.OnClickListener {
	/**
	 * Stays "" until a reply with result 1 arrives. Opening settings before then passes "".
	 */
	private String salemanPayPwd = "";

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					JSONObject js = new JSONObject((String) msg.obj);
					// Any other result, or a failed request, keeps the previous value.
					if (js.getInt("result") == 1) {
						salemanPayPwd = js.getJSONObject("data").getString("salemanPayPwd");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sale_my_fragment, container, false);
		SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		((TextView) v.findViewById(R.id.my_name)).setText(sp.getString("SalamanNickname", ""));
		((TextView) v.findViewById(R.id.my_area)).setText(getActivity().getSharedPreferences("saleAddress", Context.MODE_PRIVATE).getString("address", ""));
		String img = getActivity().getSharedPreferences("upload", Context.MODE_PRIVATE).getString("SalamanImg", "");
		ImageView head = v.findViewById(R.id.my_head);
		if (!img.equals("")) {
			Picasso.with(getActivity()).load(img).error(R.drawable.z12).transform(new CircleTransform()).into(head);
		} else {
			Picasso.with(getActivity()).load(R.drawable.z12).transform(new CircleTransform()).into(head);
		}
		// With myTag 1 the switch-region entry is hidden. It still gets a listener, but a GONE
		// view receives no taps.
		if (getActivity().getSharedPreferences("myTag", Context.MODE_PRIVATE).getInt("myTag", 0) == 1) {
			v.findViewById(R.id.my_change).setVisibility(View.GONE);
		}
		v.findViewById(R.id.my_change).setOnClickListener(this);
		v.findViewById(R.id.my_set).setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 业务员支付密码（设置页的“支付密码”一项用）
		JSONObject json = new JSONObject();
		try {
			json.put("salemanId", getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("SalamanId", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is the same query SaleAccountFragment uses; only salemanPayPwd is taken from its
		// data.
		netutils.getInstance().postToServer(HttpUrlConstant.SLESCTSALEMONEY, json, handler, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.my_change:
				SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
				Intent change = new Intent(getActivity(), SaleAutoActivity.class);
				// Phone and password come from "loginSaleman" and are "" when nothing is stored.
				change.putExtra("tel", sp.getString("SalamanPhone", ""));
				change.putExtra("pwd", sp.getString("SalamanPwd", ""));
				startActivity(change);
				break;
			case R.id.my_set:
				Intent set = new Intent(getActivity(), SetActivity.class);
				// flag 1 sends SetActivity the salesman's settings, which include the pay
				// password.
				set.putExtra("flag", 1);
				set.putExtra("salemanPayPwd", salemanPayPwd);
				startActivity(set);
				break;
		}
	}
}
