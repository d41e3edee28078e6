/*
 * Shows a paged list of bank cards fetched from the server, for a salesman when flag is 1 and for
 * an agent when flag is 0, and lets the user pick a card or open its detail screen. onCreate reads
 * the "addCard" bundle and the matching id from SharedPreferences, then builds the list, the
 * adapter over the shared data list, the loading dialog and the page 1 request, in that order.
 * setData posts each page request through netutils, and the reply reaches the handler on the main
 * thread, where it is appended to data. Pull-down, and any OK result from a child screen started
 * with request code 1, clears the list and reloads from page 1; pull-up asks for the next page.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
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

public class AddCardMainActivity extends MyBaseActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	private AddCardMainActivity context = null;
	/**
	 * Static, so it is shared by every instance; setDialog2 replaces it, and setData passes it to
	 * netutils, while the handler and onDestroy dismiss it.
	 */
	private static Dialog dia;
	public Handler mHandle;
	private MyAddAdapter adapter;
	private List<JSONObject> data;
	/**
	 * 1-based number of the last page requested; with the fixed page size of 10 it drives the
	 * pull-up check.
	 */
	private int pageIndex;
	public Drawable drawable;

	private int AgentsId;
	private int salamanId;
	/**
	 * "0" means pick mode, where a tapped card is returned to the caller; any other value opens
	 * the card's detail screen.
	 */
	private String tag;
	/**
	 * 1 selects the salesman id, the SELECTBANKLIST url and the extra salemanName result; 0
	 * selects the agent id and SHOW_CARD.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_main);
		context = this;
		mHandle = new Handler(getMainLooper());
		// The caller must supply the "addCard" bundle with "tag" and "flag"; a missing id in
		// preferences falls back to 0.
		Bundle bundle = getIntent().getBundleExtra("addCard");
		tag = bundle.getString("tag");
		flag = bundle.getInt("flag");
		if (flag == 1) {
			SharedPreferences sp_e = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			salamanId = sp_e.getInt("SalamanId", 0);
		} else {
			SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
			AgentsId = sp.getInt("AgentsId", 0);
		}

		// initData must run before setDatas, which attaches the adapter it creates; setListener
		// comes last because its callbacks use data and pageIndex.
		initView();
		initData();

		setDatas();
		setListener();

	}

	private void setListener() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first is required because the handler only appends, so page 1 would
				// otherwise be added after the old rows.
				data.clear();
				pageIndex = 1;
				if (data.size() == 0) {
					setData(pageIndex);
				} else {
					Toast.makeText(getApplicationContext(), "请重新进行刷新", Toast.LENGTH_SHORT).show();
				}
				// The pull header is closed after 500 ms whether or not the reply has arrived.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// count covers every row appended since the last clear, across all pages.
				int count = data.size();
				System.out.println("count=" + count);
				// A further page is requested when every loaded page is full. For example, pageIndex 2
				// with 20 rows gives 0 and asks for page 3; 15 rows give the "all loaded" toast.
				int pages = count - pageIndex * 10;
				System.out.println("pages==" + pages);
				if (pages >= 0) {
					pageIndex += 1;
					System.out.println("当前页==" + pageIndex);
					setData(pageIndex);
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

	private void setDatas() {

		setDialog2();
		// The dialog is created just before, so the first request always has a non-null dialog to
		// pass on.
		setData(pageIndex);

		// The reply is delivered later through the handler, so attaching the adapter after sending
		// the request still shows the first page.
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The adapter is given this same list instance, so appending to data and calling
		// notifyDataSetChanged is enough to update the screen.
		data = new ArrayList<JSONObject>();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		adapter = new MyAddAdapter(data, this, w, h);
		pageIndex = 1;
	}

	/**
	 * 初始化View控件
	 */
	private void initView() {

		listView = findViewById(R.id.add_card_listView);
		ILoadingLayout startLayout = listView.getLoadingLayoutProxy(true, false);
		startLayout.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLayout.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLayout.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLayout = listView.getLoadingLayoutProxy(false, true);
		endLayout.setPullLabel("正在上拉刷新...");
		endLayout.setRefreshingLabel("正在玩命加载中...");
		endLayout.setReleaseLabel("放开以刷新");

		// This view is shown while data is empty, for example when the first page returns no rows.
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));

	}

	/**
	 * what 1 carries the page JSON, and its "data" rows are appended to the list. Restarting from
	 * page 1 therefore needs data cleared first. An empty array adds nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String msgStr;
			JSONArray jsArray;
			switch (msg.what) {
			case 1:
				String s = (String) msg.obj;
				// The dialog is dismissed before parsing, so it closes even when the reply is not
				// valid JSON.
				dia.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(s);
					jsArray = jsonObject.optJSONArray("data");
					// An array whose first element prints as "null" is treated as no rows.
					if (jsArray != null && jsArray.length() > 0 && !jsArray.get(0).toString().equals("null")) {
						List<JSONObject> list = new ArrayList<JSONObject>();
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject js = (JSONObject) jsArray.get(i);
							list.add(js);
						}
						data.addAll(list);
					}
					// The adapter is notified even when nothing was added.
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// what -1 carries an error text, which is shown as a toast.
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				msgStr = (String) msg.obj;
				CommonUtils.showToast(context, msgStr);
				break;
			}
		}
	};

	/**
	 * 加载数据
	 * 
	 * @param index
	 *            请求下标
	 */
	private void setData(int index) {
		JSONObject jsonObject = new JSONObject();
		String url = null;
		try {
			if (flag == 1) {
				jsonObject.put("salemanId", salamanId);
			} else {
				jsonObject.put("agentId", AgentsId);
			}
			// This page size must match the 10 used in the pull-up calculation.
			jsonObject.put("pageSize", 10);
			jsonObject.put("pageIndex", index);

			if (flag == 1) {
				url = HttpUrlConstant.SELECTBANKLIST;
			} else if (flag == 0) {
				url = HttpUrlConstant.SHOW_CARD;
			}
			// The reply is routed to handler with what 1.
			netutils.getInstance().postToDialog(url, jsonObject, handler, 1, dia, context);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Runs on the main looper after a child screen returns OK. It clears the list and reloads from
	 * page 1.
	 */
	public void refreshPullRefreshAdapter() {
		mHandle.post(new Runnable() {

			@Override
			public void run() {
				data.clear();
				pageIndex = 1;
				setData(pageIndex);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The code treats list position 1 as data index 0, hence position - 1 on every lookup.
		if (tag.equals("0")) {
			try {
				if (flag == 1) {
					Intent intent = new Intent();
					intent.putExtra("bankCard", data.get(position - 1).getString("bankNo"));
					intent.putExtra("bankName", data.get(position - 1).getString("bankName"));
					intent.putExtra("salemanName", data.get(position - 1).getString("salemanName"));

					// In pick mode the chosen card goes back through the result intent; the
					// salesman variant also returns salemanName.
					setResult(RESULT_OK, intent);
					finish();

				} else {
					Intent intent = new Intent();
					intent.putExtra("bankCard", data.get(position - 1).getString("bankNo"));
					intent.putExtra("bankName", data.get(position - 1).getString("bankName"));
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// Request code 1 means an OK result from the detail screen reloads the list in
			// onActivityResult.
			Intent intent = new Intent(this, BankMainActivity.class);
			Bundle bundle = new Bundle();
			try {
				bundle.putString("name", data.get(position - 1).getString("bankName"));
				bundle.putString("number", data.get(position - 1).getString("bankNo"));
				bundle.putInt("flag", flag);
				bundle.putString("bankLogo", data.get(position - 1).getString("bankLogo"));
				bundle.putString("bankImg", data.get(position - 1).getString("bankImg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			intent.putExtra("bank_card", bundle);
			startActivityForResult(intent, 1);

		}
	}

	/**
	 * Back closes the screen; add opens the first add-card step with the stored nickname and flag,
	 * also under request code 1.
	 */
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.Add_card_back:
			finish();
			break;
		case R.id.add_card:
			Intent intent = new Intent(this, AddCardFristMainActivity.class);
			Bundle bundle = new Bundle();
			// The nickname is read from the agent "login" preferences even when flag is 1; it is
			// empty if absent.
			SharedPreferences spagents = getSharedPreferences("login", MODE_PRIVATE);
			String AgentsName = spagents.getString("AgentsNickname", "");
			bundle.putString("AgentsName", AgentsName);
			bundle.putInt("flag", flag);
			intent.putExtra("AgentsName", bundle);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results for request code 1 reload; other results leave the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				refreshPullRefreshAdapter();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a centered, full-screen-width loading dialog with a spinner and shows it at once,
	 * replacing the static dia.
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

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not stay open after the activity is destroyed.
		super.onDestroy();
		if (dia != null)
			dia.dismiss();
	}

}
