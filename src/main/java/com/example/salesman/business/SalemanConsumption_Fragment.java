/*
 * Shows a salesman's consumption figures for a date range and keeps the data behind two pie
 * charts. On creation it reads the salesman id from preferences, sets the range to the last 30
 * days, shows a loading dialog and posts the range to the server. The handler fills three count
 * views and rebuilds the proportion arrays and their label lists. The month, week and day links,
 * or a range returned from DateDetailActivity through onActivityResult, reset startTime and
 * endTime and call refresh, which repeats the request. The two chart areas pass the last parsed
 * arrays to PieChartActivity.
 */
package com.example.salesman.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.agent.homepage.business.PieChartActivity;
import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalemanConsumption_Fragment extends Fragment implements
		View.OnClickListener {
	private TextView con_mer_num, con_user_num, con_new_num, time,month,week,day;
	private PercentRelativeLayout merchant_type, shopping;
	private Dialog dia;
	View v;
	private int salemanId;

	private String startTime, endTime;
	
	/**
	 * Each array index lines up with the same index in the matching label list. Both arrays stay
	 * null until the first successful response.
	 */
	private float[] shop_proportion, type_proportion;// 商户类别占比,消费类型占比

	private ArrayList array_shop, array_type;// 分别对应商户类别和消费类型




	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.consumption_fragment, container, false);
		SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		// Falls back to 0 when no id was saved under "SalamanId".
		salemanId = sp.getInt("SalamanId",0);
		initView();
		// initData must run before setData and setConNum, which read startTime and endTime.
		initData();
		setData();
		// The dialog is built from getActivity(), so the request is only started while the
		// fragment is attached.
		if(this.isAdded()) {
            setDialog2();
            setConNum(startTime,endTime);
        }
		setListener();
		return v;
	}

	private void setListener() {
		month.setOnClickListener(this);
		week.setOnClickListener(this);
		day.setOnClickListener(this);
		time.setOnClickListener(this);
		merchant_type.setOnClickListener(this);
		shopping.setOnClickListener(this);
	}

	private void setData() {
		time.setText(startTime + "~" + endTime);
	}

	private void initView() {

		con_mer_num = v.findViewById(R.id.con_mer_num);
		con_user_num = v.findViewById(R.id.con_user_num);
		con_new_num = v.findViewById(R.id.con_new_num);

		time = v.findViewById(R.id.time);
		month = v.findViewById(R.id.month);
		week = v.findViewById(R.id.week);
		day = v.findViewById(R.id.day);


		merchant_type = v
				.findViewById(R.id.merchant_type);
		shopping = v.findViewById(R.id.shopping);
		month.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
		week.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
		day.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
		time.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
	}

	private void initData() {
		endTime = DateUtil.getCurrentDate();
		// The range starts at DateUtil.get30Date of today and ends today.
		startTime = DateUtil.get30Date(endTime);
		array_shop = new ArrayList();
		array_type = new ArrayList();
	}

	private void setConNum(final String startDate, final String endDate) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("salemanId", salemanId);
			jsonObject.put("startDate", startDate);
			jsonObject.put("endDate", endDate);
					// Results come back to the handler below, which treats what 1 as a response
					// string and -1 as an error message.
					netutils.getInstance().postToDialog(HttpUrlConstant.JYFX_SALE, jsonObject, handler, 1, dia, getContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Each call builds a new loading dialog, stretches it to the display width, shows it and
	 * replaces the reference in dia; the handler dismisses whichever dialog dia points to.
	 */
	private void setDialog2() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(getActivity(),R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params =dia.getWindow().getAttributes();
		params.width = display.getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
//       根据Resultcode和requestCode来判断到底是哪一个页面返回回来的值。
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 matches the one used when DateDetailActivity is opened from the time
			// view.
			case 1:
				//当点击时间时，返回的时间段
				startTime = data.getStringExtra("start_date");
				endTime = data.getStringExtra("end_date");
				refresh();
				break;
			default:
				break;
			}
		}
	}
@Override
	public void onDestroy() {
		super.onDestroy();
	// dia is null if no request was ever started; dismissing it closes a loading dialog that is
	// still showing when the fragment goes away.
	if(dia != null){
		dia.dismiss();
	}
	}
	public void refresh() {
		if(this.isAdded()) {
            setDialog2();
            setConNum(startTime, endTime);
        }
		// The range label is updated even when the fragment is detached and no request is sent.
		time.setText(startTime + "~" + endTime);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String response = (String) msg.obj;
				// The dialog is dismissed before parsing, so the loading indicator closes even if
				// the JSON is malformed.
				dia.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
					if(jsonObject != null){
						int userCount = jsonObject.getInt("userCount");
						int storeCount = jsonObject.getInt("storeCount");
						int userTotalCount = jsonObject.getInt("userTotalCount");
						// storeCount goes to the merchant count, userCount to the new-user count
						// and userTotalCount to the user total, each followed by 个.
						con_mer_num.setText(storeCount+"个");
						con_new_num.setText(userCount+"个");
						con_user_num.setText(userTotalCount+"个");
						JSONArray storeDrainage = jsonObject.getJSONArray("storeDrainage");
						if(storeDrainage != null){
							// The arrays and lists are rebuilt on each response. For example, two
							// storeDrainage entries give a two-element shop_proportion and two
							// names in array_shop at the same positions.
							shop_proportion = new float[storeDrainage.length()];
							array_shop.clear();
							for (int i = 0; i< storeDrainage.length(); i++){
								shop_proportion[i] = (float)storeDrainage.getJSONObject(i).getDouble("proportion");
								array_shop.add(storeDrainage.getJSONObject(i).getString("storeType"));
							}
						}
						JSONArray consumeDrainage = jsonObject.getJSONArray("consumeDrainage");
						if(consumeDrainage != null){
							type_proportion = new float[consumeDrainage.length()];
							array_type.clear();
							for (int i = 0; i< consumeDrainage.length(); i++){
								type_proportion[i] = (float)consumeDrainage.getJSONObject(i).getDouble("proportion");
								// Consumption entries also carry their label under the "storeType"
								// key.
								array_type.add(consumeDrainage.getJSONObject(i).getString("storeType"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				case -1 :
					if (dia != null) {
						dia.dismiss();
					}
					// On failure obj carries the message text, which is shown as a toast.
					String msgStr = (String) msg.obj;
					CommonUtils.showToast(getActivity(), msgStr);
					break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time:
            //当点击 时间时，跳到时间选择界面
			Intent intent = new Intent(getContext(),
					DateDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("start_date", startTime);
			bundle.putString("end_date", endTime);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			DateDetailActivity.datedetail = 8;
			break;
		case R.id.month:
			// Month resets the range to the 30 days ending today, week to the range from
			// DateUtil.getSevendate, and day to today only; each then calls refresh.
			endTime = DateUtil.getCurrentDate();
			startTime = DateUtil.get30Date(endTime);
			refresh();
			break;
		case R.id.week:
			endTime = DateUtil.getCurrentDate();
			startTime = DateUtil.getSevendate(endTime);
			refresh();
			break;
		case R.id.day:
			endTime = DateUtil.getCurrentDate();
			startTime = DateUtil.getCurrentDate();
			refresh();
			break;
		case R.id.merchant_type:// 当点击商户类别时，跳到饼状图界面
			Intent intent2 = new Intent(getActivity(), PieChartActivity.class);
			// Before any response arrives the proportion array is null and the label list is
			// empty, so the chart screen receives no data.
			intent2.putExtra("proportion", shop_proportion);
			intent2.putStringArrayListExtra("type", array_shop);
			intent2.putExtra("name", "商户类别占比");
			startActivity(intent2);
			break;
		case R.id.shopping:// 当点击消费时，跳到消费饼状图界面
			Intent intent1 = new Intent(getActivity(), PieChartActivity.class);
			intent1.putExtra("proportion", type_proportion);
			intent1.putStringArrayListExtra("type", array_type);
			intent1.putExtra("name", "消费占比");
			startActivity(intent1);
			break;
		}
	}
}
