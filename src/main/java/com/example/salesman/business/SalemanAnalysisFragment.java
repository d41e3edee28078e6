/*
 * Loads the logged-in salesman's business summary once, when the view is created, and shows it as
 * name/value rows. The request sends the salesman id from the "loginSaleman" preferences, with
 * empty start and end dates. The handler rebuilds listitems and then notifies the adapter. This
 * only works because the adapter was built on that same list instance, so the field must never be
 * reassigned.
 */
package com.example.salesman.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.agent.homepage.business.ConsumptionAdapter;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员的经营分析 overview: his merchants' figures of all time (JYFX_SALE without dates), one row
 * each through ConsumptionAdapter, as the agent's AnalysisFragment shows the region's.
 */
public class SalemanAnalysisFragment extends Fragment {

	/**
	 * Backing list shared with ConsumptionAdapter; each row is a map with the keys "name" and
	 * "num".
	 */
	private List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
	private ConsumptionAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.analysis_fragment, container, false);
		ListView listView = v.findViewById(R.id.listView);
		listView.setEmptyView(v.findViewById(R.id.empty_view));
		adapter = new ConsumptionAdapter(getActivity(), listitems);
		listView.setAdapter(adapter);
		JSONObject jsonObject = new JSONObject();
		try {
			// Read from the key "SalamanId", defaulting to 0, so a missing login sends salemanId
			// 0.
			jsonObject.put("salemanId", getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("SalamanId", 0));
			jsonObject.put("startDate", "");
			jsonObject.put("endDate", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply arrives on the handler with what 1, or with -1 carrying an error text.
		netutils.getInstance().postToServer(HttpUrlConstant.JYFX_SALE, jsonObject, handler, 1);
		return v;
	}

	/**
	 * Values are preformatted strings such as "12个", so the adapter only displays them.
	 */
	private void addRow(String name, Object num) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("num", num);
		listitems.add(map);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					JSONObject data = new JSONObject((String) msg.obj).getJSONObject("data");
					// Cleared first, so a repeated reply replaces the rows instead of appending to
					// them.
					listitems.clear();
					// Two fixed rows come first, then one row per consumeDrainage entry. For
					// example, the entry {storeType:"X", proportion:12.5} becomes the row "X消费占比"
					// / "12.5%". A missing key throws, and the adapter is then not notified.
					addRow("入驻商户", data.getInt("storeCount") + "个");
					addRow("消费会员", data.getInt("userTotalCount") + "个");
					JSONArray consumeDrainage = data.getJSONArray("consumeDrainage");
					for (int i = 0; i < consumeDrainage.length(); i++) {
						addRow(consumeDrainage.getJSONObject(i).getString("storeType") + "消费占比",
								consumeDrainage.getJSONObject(i).getDouble("proportion") + "%");
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				// The reply can arrive after the fragment is detached, when getActivity no longer
				// gives a context.
				if (isAdded()) {
					CommonUtils.showToast(getActivity(), (String) msg.obj);
				}
				break;
			}
		}
	};
}
