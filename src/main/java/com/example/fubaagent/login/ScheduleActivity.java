/*
 * Lists the account's bill entries ten at a time by posting BILL_DATA with either the salesman id
 * or the agent region id, chosen by the "flag" extra. onCreate builds the list, the adapter and
 * the loading dialog, then asks for page 1. Pulling down clears the list and reloads page 1.
 * Pulling up asks for the next page only when the pages so far came back full. The handler turns
 * each reply into Data rows appended to datas, the list the adapter shares, or shows the error
 * text as a toast.
 */
package com.example.fubaagent.login;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.model.ModelZhangdan;
import com.example.model.MyAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的账单: the money in and out of the account, ten a page; a salesman's when flag is 1, else the
 * agent's region's.
 */
public class ScheduleActivity extends MyBaseActivity {
	private TextView text1, text2;
	private PullToRefreshListView listView;
	private MyAdapter adapter;
	private List<ModelZhangdan.Data> datas;
	/**
	 * Read once from the intent, default 0; 1 selects the salesman's bills, and the same value is
	 * handed to MyAdapter.
	 */
	private int flag;
	/**
	 * The last page requested, counted from 1.
	 */
	private int pageIndex;
	/**
	 * Built once in setDialog2 and passed to every request; the handler dismisses it when a reply
	 * or error arrives.
	 */
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		flag = getIntent().getIntExtra("flag", 0);
		listView = findViewById(R.id.record_list);
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		titleView();
		// The adapter reads this same list, so adding to it and calling notifyDataSetChanged is
		// how new rows appear.
		datas = new ArrayList<ModelZhangdan.Data>();
		adapter = new MyAdapter(datas, this, flag);
		pageIndex = 1;
		// The dialog must exist before the first getData, because the request and the handler's
		// reply branch both use dia.
		setDialog2();
		getData(pageIndex);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first keeps page 1 from being appended after the rows already shown.
				datas.clear();
				adapter.notifyDataSetChanged();
				pageIndex = 1;
				getData(pageIndex);
				// The pull indicator is closed after a fixed 500 ms, not when the reply comes, so
				// it hides even while the request is still running.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A full set of pages means more may exist: pageIndex 2 with 20 rows asks for page
				// 3, while 17 rows means the last page was short, so nothing is sent and a toast
				// says all is loaded.
				if (datas.size() >= pageIndex * 10) {
					pageIndex++;
					getData(pageIndex);
				} else {
					Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
				}
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	private void getData(int pageIndex) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (flag == 1) {
				// Salesman id from the "loginSaleman" preferences under the key "SalamanId", 0
				// when it is absent.
				jsonObject.put("salemanId", getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0));
			} else {
				// Region id from the "address" preferences, 0 when it is absent.
				jsonObject.put("agentRegionId", getSharedPreferences("address", MODE_PRIVATE).getInt("regionId", 0));
			}
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.BILL_DATA, jsonObject, handler, 1, dia,
				getApplicationContext());
	}

	/**
	 * Created while the activity is built on the main thread, so replies are handled on that
	 * thread and may touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries the reply body as a String; -1 carries an error text to show.
			switch (msg.what) {
			case 1:
				dia.dismiss();
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// result 1 turns each element of "data" into one Data row appended in order;
					// any other result shows the server's "message".
					if (jsonObject.getInt("result") == 1) {
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject js = array.getJSONObject(i);
							ModelZhangdan.Data data = new ModelZhangdan.Data();
							data.setMoneyType(js.getInt("moneyType"));
							data.setType(js.getInt("type"));
							data.setMoney(js.getString("money"));
							data.setVariableamount(js.getString("variableamount"));
							data.setDate(js.getString("date"));
							datas.add(data);
						}
						adapter.notifyDataSetChanged();
					} else {
						CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Only the back image is handled; it closes the screen.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		}
	}

	/**
	 * Builds the centred loading dialog at the display's full width and shows it at once, so it
	 * covers the first load.
	 */
	private void setDialog2() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		params.width = display.getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}

	/**
	 * Dismissing here keeps the dialog from outliving the activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dia != null) {
			dia.dismiss();
		}
	}

	/**
	 * Sets the title bar text and hides its second title.
	 */
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("我的账单");
		text2.setVisibility(View.GONE);
	}
}
