/*
 * Searches stores by the merchantId and name in the extras, one page of 20, and lists them with
 * FirstTenantAdapter in a pull-to-refresh list. The handler maps each store's JSON fields to the
 * map keys the adapter and the click listener read, then refreshes the list. Tapping a row returns
 * that store's fields with RESULT_OK. The title back button and the back key both return result
 * code 2 with no data.
 */
package com.example.salesman.redpackage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.FirstTenantAdapter;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 无货添加：按名称搜索优先投放的商户，选中后带回（RESULT_OK），返回时交 2 让搜索页刷新历史。
 */
public class SearchMainActivity extends MyBaseActivity {
	/**
	 * Shared by reference with the adapter. The handler appends to it, and the item click reads
	 * from it by position.
	 */
	private List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
	private FirstTenantAdapter adapter;
	private Dialog dialog;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before handling, so both success and error replies clear the spinner.
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
				case 1:
					try {
						JSONArray data = new JSONObject((String) msg.obj).getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// Response keys are renamed to the map keys used by the adapter and
							// the click listener. storeId, for example, becomes
							// FirstPutMerchantId.
							map.put("FirstPutMerchantId", item.getString("storeId"));
							map.put("ImgURL", item.getString("storePic"));
							map.put("MerchantName", item.getString("storeName"));
							map.put("Address", item.getString("details"));
							map.put("Per", item.getString("per"));
							map.put("distance", item.getString("distance"));
							listitems.add(map);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// Any parse error shows a generic toast and skips the adapter refresh.
						CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
					}
					break;
				case -1:
					CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first_tenant);
		View title = findViewById(R.id.title_layout);
		((TextView) title.findViewById(R.id.title_name)).setText("搜索结果");
		title.findViewById(R.id.title_name2).setVisibility(View.GONE);
		PullToRefreshListView listView = findViewById(R.id.first_list);
		// Shown by the list when the adapter has no rows.
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		adapter = new FirstTenantAdapter(getApplicationContext(), listitems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions here include one leading header row, so item i of listitems sits
				// at position i+1 and position 0 is ignored.
				if (position != 0) {
					Map<String, Object> map = listitems.get(position - 1);
					Intent intent = new Intent();
					// Result extras use their own names (imagePath, name, PER, ADDRESS), which
					// differ from the map keys.
					intent.putExtra("FirstPutMerchantId", (String) map.get("FirstPutMerchantId"));
					intent.putExtra("imagePath", (String) map.get("ImgURL"));
					intent.putExtra("name", (String) map.get("MerchantName"));
					intent.putExtra("PER", (String) map.get("Per"));
					intent.putExtra("ADDRESS", (String) map.get("Address"));
					intent.putExtra("distance", (String) map.get("distance"));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		Bundle bundle = getIntent().getExtras();
		JSONObject json = new JSONObject();
		try {
			// getInt yields 0 when merchantId is absent.
			json.put("merchantId", bundle.getInt("merchantId"));
			json.put("merchantName", bundle.getString("MerchantPYName"));
			json.put("pageIndex", 1);
			// Only the first 20 matches are requested; there is no further paging here.
			json.put("pageSize", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setDialog();
		netutils.getInstance().postToDialog(HttpUrlConstant.FIRSTSEARCH, json, handler, 1, dialog, this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			// Result code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
			// tell backing out from a pick.
			setResult(2);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors image_back so the hardware back key also reports code 2 instead of the default
		// cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds and shows a centered loading dialog as wide as the display before the search request.
	 */
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity closes before the reply arrives.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
