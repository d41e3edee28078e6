/*
 * Shows the salesman's balance on the account tab. It asks for the balance whenever the fragment
 * comes into view, and handler writes the balance into sale_money. Tapping either the balance or
 * the account row opens AccoundActivity with flag 1.
 */
package com.example.salesman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.agent.homepage.my.AccoundActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员账户：余额，点击进入业务员的账户（AccoundActivity，flag 1：账单、提现、支付密码）。
 */
public class SaleAccountFragment extends Fragment {
	private TextView sale_money;

	/**
	 * A reply whose result is not 1 changes nothing. A failed request, what -1, shows its text as
	 * a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -1:
					CommonUtils.showToast(getActivity(), (String) msg.obj);
					break;
				case 1:
					try {
						JSONObject js = new JSONObject((String) msg.obj);
						if (js.getInt("result") == 1) {
							// The number is shown as Java prints a double, with no fixed decimals:
							// 12.5 shows as "12.5元".
							sale_money.setText(js.getJSONObject("data").getDouble("salemanMoney") + "元");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sale_account_fragment, container, false);
		View title = v.findViewById(R.id.title_layout);
		((TextView) title.findViewById(R.id.title_name)).setText("账户");
		title.findViewById(R.id.title_name2).setVisibility(View.GONE);
		title.findViewById(R.id.image_back).setVisibility(View.GONE);
		sale_money = v.findViewById(R.id.sale_money);
		View.OnClickListener account = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), AccoundActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		};
		sale_money.setOnClickListener(account);
		v.findViewById(R.id.sale_account).setOnClickListener(account);
		return v;
	}

	/**
	 * Runs every time the fragment resumes, for example when coming back from AccoundActivity
	 * after a withdrawal.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getSaleAccountData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getSaleAccountData();
		}
	}

	// 查询业务员余额
	private void getSaleAccountData() {
		JSONObject json = new JSONObject();
		try {
			// The id is read from "loginSaleman" under the key SalamanId and is 0 when nothing is
			// stored.
			json.put("salemanId", getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("SalamanId", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SLESCTSALEMONEY, json, handler, 1);
	}
}
