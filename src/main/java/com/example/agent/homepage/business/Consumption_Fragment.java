/*
 * Shows consumption figures for one region over a date range, and lets the user change that range
 * or open pie charts of the returned proportions. The region id comes from the address
 * preferences, and the range defaults to thirty days ending today. Each load opens a loading
 * dialog and posts the region and dates to the JYFX endpoint through netutils; handler then fills
 * the three counts and the two proportion and type lists. The month, week and day labels reset the
 * range, the time label opens DateDetailActivity for a custom range, and the two chart panels pass
 * the last parsed lists to PieChartActivity.
 */
package com.example.agent.homepage.business;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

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

public class Consumption_Fragment extends Fragment implements OnClickListener{

	private TextView con_mer_num, con_user_num, con_new_num, time;
	private TextView month, week, day;
	private Dialog dia;
	private String startTime,endTime;
	private PercentRelativeLayout merchant_type, shopping;
	/**
	 * These are raw lists of type names, kept index for index with shop_proportion and
	 * type_proportion.
	 */
	private ArrayList array_shop,array_type;
	
	private int regionId;

	private float[] shop_proportion,type_proportion;
	View v;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		v = inflater.inflate(R.layout.consumption_fragment, container, false);
		
		SharedPreferences sp =  this.getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
		// regionId falls back to 0 when none has been saved.
		regionId = sp.getInt("regionId", 0);
		
		initView();
		// initData must run before setData and setConNum, which both read startTime and endTime.
		initData();
		setData();
		// setDialog2 has to come first, because dia is passed to postToDialog and handler case 1
		// dismisses it without a null check.
		if(isAdded()){
			setDialog2();
			setConNum(startTime,endTime);
		}
		setListener();
		return v;
	}
	
	private void setListener(){
		month.setOnClickListener(this);
		week.setOnClickListener(this);
		day.setOnClickListener(this);
		time.setOnClickListener(this);
		merchant_type.setOnClickListener(this);
		shopping.setOnClickListener(this);
	}

	private void setData(){
		time.setText(startTime+"~"+endTime);
	}

	private void initView(){
		con_mer_num = v.findViewById(R.id.con_mer_num);
		con_user_num = v.findViewById(R.id.con_user_num);
		con_new_num = v.findViewById(R.id.con_new_num);
		time = v.findViewById(R.id.time);
		month = v.findViewById(R.id.month);
		week = v.findViewById(R.id.week);
		day = v.findViewById(R.id.day);
		
		merchant_type = v.findViewById(R.id.merchant_type);
		shopping = v.findViewById(R.id.shopping);
		
		// These four labels are drawn underlined, and setListener gives each of them this fragment
		// as its click listener.
		month.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		week.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		day.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		time.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
	}

	private void initData(){
		/*****************默认三十天************************/
		endTime = DateUtil.getCurrentDate();
		startTime = DateUtil.get30Date(endTime);
		array_shop = new ArrayList();
		array_type =new ArrayList();
	}

	/**
	 * 经营分析 startTime endTime
	 */
	private void setConNum(String startDate,String endDate){
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("agRegionId", regionId);
			jsonObject.put("startDate", startDate);
			jsonObject.put("endDate", endDate);
			// If building the body throws, the exception is only printed and no request is sent.
			netutils.getInstance().postToDialog(HttpUrlConstant.JYFX, jsonObject, handler, 1, dia,getContext());
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// Case 1 treats msg.obj as the reply body, and case -1 treats it as error text for a
		// toast; other what values are ignored.
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what){
			case 1:
				String response = (String)msg.obj;
				dia.dismiss();
				try{
					// A missing data object or count key throws before any view changes, and the
					// exception is only printed.
					JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
					if (jsonObject != null){
						int userCount = jsonObject.getInt("userCount");
						int storeCount = jsonObject.getInt("storeCount");
						int userTotalCount = jsonObject.getInt("userTotalCount");
						con_mer_num.setText(storeCount + "个");
						con_new_num.setText(userCount + "个");
						con_user_num.setText(userTotalCount + "个");

						JSONArray storeDrainage = jsonObject.getJSONArray("storeDrainage");
						if (storeDrainage != null){
							// Each reply rebuilds the array to its own length and clears the list,
							// so index i in shop_proportion and array_shop describes the same
							// entry; e.g. two entries with proportions 0.25 and 0.75 give a
							// two-element array and two type names.
							shop_proportion = new float[storeDrainage.length()];
							array_shop.clear();
							for (int i = 0; i < storeDrainage.length(); i++){
								shop_proportion[i] = (float)storeDrainage.getJSONObject(i).getDouble("proportion");
								array_shop.add(storeDrainage.getJSONObject(i).getString("storeType"));

							}
						}
						// Consumption proportions get the same rebuild; if this array is missing,
						// the counts and shop data already set stay updated while the type data
						// keeps its previous values.
						JSONArray consumeDrainage = jsonObject.getJSONArray("consumeDrainage");
						if (consumeDrainage != null){
							type_proportion = new float[consumeDrainage.length()];
							array_type.clear();
							for (int i = 0; i < consumeDrainage.length(); i++){
								type_proportion[i] = (float)consumeDrainage.getJSONObject(i).getDouble("proportion");
								array_type.add(consumeDrainage.getJSONObject(i).getString("storeType"));
							}
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
				break;
			case -1:
				if(dia != null){
					dia.dismiss();
				}
				
				String msgStr = (String)msg.obj;
				CommonUtils.showToast(getActivity(), msgStr);
				break;
			}
		};
	};


	/**
	 * 加载动画
	 */
	private void setDialog2(){
		View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
		// Every call builds and shows a new dialog, centred and stretched to the full display
		// width.
		dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		dia.setContentView(view);
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
		params.width = display.getWidth(); // 设置宽度
		dia.getWindow().setAttributes(params); // 设置生效
		dia.show();
	}

	// 添加一个日期控件的以下代码
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		// 装载数据
		case 1:
			// Only request code 1, the code used to open DateDetailActivity, is handled, and only
			// on RESULT_OK; the returned start_date and end_date replace the range before refresh
			// reloads.
			if (resultCode == Activity.RESULT_OK){
				startTime = data.getStringExtra("start_date");
				endTime = data.getStringExtra("end_date");
				refresh();
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// A loading dialog that is still showing is dismissed so that its window does not outlive
		// the fragment.
		if(dia != null){
			dia.dismiss();
		}
	}

	/**
	 * 刷新数据
	 */
	public void refresh(){
		// The dialog and request are skipped while the fragment is not attached, since setDialog2
		// needs getActivity; the range label is still updated.
		if(isAdded()){
			setDialog2();
			setConNum(startTime, endTime);
		}
		time.setText(startTime + "~" + endTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.month:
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
			// Day uses the current date for both ends, which gives a one-day range.
			startTime = DateUtil.getCurrentDate();
			refresh();
			break;
		case R.id.time:
			// The current range is passed as start_date and end_date, and the chosen range comes
			// back through onActivityResult with request code 1.
			Intent intent = new Intent(getContext(), DateDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("start_date", startTime);
			bundle.putString("end_date", endTime);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			DateDetailActivity.datedetail = 8;
			break;
		case R.id.merchant_type:
			// This sends the last parsed shop data; before any successful reply, shop_proportion
			// is still null and array_shop is empty.
			Intent intent_shop = new Intent(getActivity(),PieChartActivity.class);
			intent_shop.putExtra("proportion", shop_proportion);
			intent_shop.putStringArrayListExtra("type", array_shop);
			intent_shop.putExtra("name", "商户类别占比");
			startActivity(intent_shop);
			break;
		case R.id.shopping:
			Intent intent_type = new Intent(getActivity(),PieChartActivity.class);
			intent_type.putExtra("proportion", type_proportion);
			intent_type.putStringArrayListExtra("type", array_type);
			intent_type.putExtra("name", "消费占比");
			startActivity(intent_type);
			break;
		default:
			break;
		}
	}

}
