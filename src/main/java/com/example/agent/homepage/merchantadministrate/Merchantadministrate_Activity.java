/*
 * On creation it resets the filters, builds the title menu and the four tab fragments (all given
 * the last known location), and requests the category list from the server. The filters reach the
 * tabs outside the fragment arguments: the partner through the static SalamanId, the sort through
 * getDistanceSort, and the category and range through the "type" and "time" preferences. Every
 * filter change ends in refreshAll, so all four tabs reload together. The partner and date picks
 * come back through onActivityResult under request codes 2 and 3.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.salesmanmanagement.SalesmanmanagementActivity;
import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户管理: the agent's merchants in four tabs, settled (3), awaiting settlement (5), awaiting review (2) and
 * disabled (4). The filters of the title's menu apply to every tab: a partner (SalamanId), a category (prefs
 * "type"), a date range (prefs "time") and the distance sort.
 */
public class Merchantadministrate_Activity extends MyFragActivity {

	/** The partner whose merchants the tabs show, 0 for all; SalesmanmanagementActivity sets it in its pick mode. */
	public static int SalamanId;
	/**
	 * 0 by default, set to 1 by the 距离 menu item and back to 0 by 全部; exposed through
	 * getDistanceSort.
	 */
	private int distanceSort;
	private ViewPager mPager;
	private TextView text1, text2;
	private TextView[] tabs;
	private TitlePopup titlePopup;
	private StayinFragment stayinFragment;
	private AlreadyinFragment alreadyinFragment;
	private AuditingFragment auditingFragment;
	private ResetFragment resetFragment;
	// the categories of the SX reply: their names, and storeSort / storeSortSmall of each
	private List<String> typeNames = new ArrayList<String>();
	/**
	 * Index-aligned with typeNames: entry i is {mainId, typeId} for the name at i.
	 */
	private List<int[]> typeIds = new ArrayList<int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchantadministrate_main);
		titleView();
		// the filters of an earlier visit (and of the salesman's merchant screen, which shares "time") are dropped
		SalamanId = 0;
		clearFilters();
		initTitlePupup();
		InitView();
		getTypeData();
	}

	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("商户管理");
		text2.setText("筛选");
	}

	/**
	 * commit is synchronous, so the reset is stored before any tab reads the preferences. The null
	 * strings remove the range keys.
	 */
	private void clearFilters() {
		SharedPreferences.Editor type = getSharedPreferences("type", Context.MODE_PRIVATE).edit();
		type.putInt("storeSort", 0);
		type.putInt("storeSortSmall", 0);
		type.commit();
		SharedPreferences.Editor time = getSharedPreferences("time", Context.MODE_PRIVATE).edit();
		time.putString("start_date", null);
		time.putString("end_date", null);
		time.commit();
	}

	private void initTitlePupup() {
		titlePopup = new TitlePopup(this, -2, -2);
		titlePopup.addAction(new ActionItem(this, "合伙人"));
		titlePopup.addAction(new ActionItem(this, "分类"));
		titlePopup.addAction(new ActionItem(this, "时间"));
		titlePopup.addAction(new ActionItem(this, "距离"));
		titlePopup.addAction(new ActionItem(this, "全部"));
		// position follows the order of the addAction calls above, 0 to 4.
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0: // 合伙人: the partner list in its pick mode
					Intent sale = new Intent(getApplicationContext(), SalesmanmanagementActivity.class);
					Bundle bundle = new Bundle();
					// The bundle travels nested under the extra "tag". The pick returns under
					// request code 2.
					bundle.putInt("tag", 2);
					sale.putExtra("tag", bundle);
					startActivityForResult(sale, 2);
					break;
				case 1: // 分类
					showTypeDialog();
					break;
				case 2: // 时间: DateDetailActivity writes the range into the "time" preferences
					// The picker is seeded with today as the end and DateUtil.getSevendate(today)
					// as the start.
					String starttime = DateUtil.getCurrentDate();
					Intent date = new Intent(getApplicationContext(), DateDetailActivity.class);
					Bundle dates = new Bundle();
					dates.putString("start_date", DateUtil.getSevendate(starttime));
					dates.putString("end_date", starttime);
					date.putExtras(dates);
					// Set before starting the picker so it saves into "time", the file the tabs
					// read.
					DateDetailActivity.datedetail = 7;
					startActivityForResult(date, 3);
					break;
				case 3: // 距离
					// Only the sort changes; the partner, category and range filters stay as they
					// are.
					distanceSort = 1;
					refreshAll();
					break;
				case 4: // 全部
					SalamanId = 0;
					distanceSort = 0;
					clearFilters();
					refreshAll();
					break;
				}
			}
		});
	}

	private void InitView() {
		mPager = findViewById(R.id.vPager);
		tabs = new TextView[] { findViewById(R.id.tv_stayin), (TextView) findViewById(R.id.tv_alreadyin),
				(TextView) findViewById(R.id.tv_auditing), (TextView) findViewById(R.id.tv_reset) };
		stayinFragment = new StayinFragment();
		alreadyinFragment = new AlreadyinFragment();
		auditingFragment = new AuditingFragment();
		resetFragment = new ResetFragment();
		final List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(stayinFragment);
		fragments.add(alreadyinFragment);
		fragments.add(auditingFragment);
		fragments.add(resetFragment);
		Bundle bundle = new Bundle();
		// All four fragments share this one Bundle instance.
		bundle.putParcelable("location", CommonUtils.lastLocation(this));
		for (Fragment fragment : fragments)
			fragment.setArguments(bundle);
		// all four stay alive, so a filter reloads each of them
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The first page is highlighted by hand, since onPageSelected is not called for the
		// initial page.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setTextColor(Color.parseColor(i == position ? "#eb5e5e" : "#525252"));
	}

	public int getDistanceSort() {
		return distanceSort;
	}

	/** Reloads every tab's list and count with the current filters. */
	private void refreshAll() {
		stayinFragment.refreshPullRefreshAdapter();
		alreadyinFragment.refreshPullRefreshAdapter();
		auditingFragment.refreshPullRefreshAdapter();
		resetFragment.refreshPullRefreshAdapter();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.title_name2:
			titlePopup.show(text2);
			break;
		case R.id.tv_stayin:
			mPager.setCurrentItem(0);
			break;
		case R.id.tv_alreadyin:
			mPager.setCurrentItem(1);
			break;
		case R.id.tv_auditing:
			mPager.setCurrentItem(2);
			break;
		case R.id.tv_reset:
			mPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/** The categories: each "major-minor" name sets storeSort and storeSortSmall of the "type" preferences. */
	private void showTypeDialog() {
		// The list is filled asynchronously by getTypeData, so it is empty until a reply has been
		// parsed. A new request is sent and the user has to tap again.
		if (typeNames.isEmpty()) {
			CommonUtils.showToast(this, "分类加载中，请稍后再试");
			getTypeData();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择分类");
		// which indexes both lists, so the tapped name maps to its pair in typeIds.
		builder.setItems(typeNames.toArray(new String[typeNames.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = getSharedPreferences("type", Context.MODE_PRIVATE).edit();
				editor.putInt("storeSort", typeIds.get(which)[0]);
				editor.putInt("storeSortSmall", typeIds.get(which)[1]);
				editor.commit();
				refreshAll();
			}
		});
		builder.create().show();
	}

	private void getTypeData() {
		JSONObject json = new JSONObject();
		try {
			json.put("state", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is delivered to handler with what 1.
		netutils.getInstance().postToServer(HttpUrlConstant.SX, json, handler, 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// every key of data but "keys" is a major category holding its minor ones
					JSONObject data = new JSONObject((String) msg.obj).getJSONObject("data");
					// Cleared first so that a repeated request replaces the lists instead of
					// appending duplicates.
					typeNames.clear();
					typeIds.clear();
					Iterator<String> keys = data.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						if (key.equals("keys"))
							continue;
						JSONArray array = data.getJSONArray(key);
						for (int i = 0; i < array.length(); i++) {
							JSONObject type = array.getJSONObject(i);
							// For example, key "A" holding an entry with typeName "b", mainId 1
							// and typeId 7 adds the name "A-b" and the pair {1, 7}.
							typeNames.add(key + "-" + type.getString("typeName"));
							typeIds.add(new int[] { type.getInt("mainId"), type.getInt("typeId") });
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves every filter unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2: // a partner picked (0 = all)
				// A missing salamanId extra falls back to 0, which means all partners.
				SalamanId = data.getIntExtra("salamanId", 0);
				refreshAll();
				break;
			case 3: // a date range picked
				// DateDetailActivity has already written the range into "time" (mode 7), so only a
				// reload is needed.
				refreshAll();
				break;
			default:
				break;
			}
		}
	}
}
