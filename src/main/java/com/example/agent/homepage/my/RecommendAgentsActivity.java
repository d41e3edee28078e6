/*
 * Shows two agent tabs in a ViewPager with a sliding underline, and labels the first tab with the
 * number of records the server returns for the stored region code. onCreate reads the region code
 * from the "address" preferences, starts a background request, sizes the underline and builds the
 * pager. The reply reaches the handler as message 1 and updates the first tab's label. Page
 * callbacks recolor the tab labels and move the underline.
 */
package com.example.agent.homepage.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAgentsActivity extends MyFragActivity {

	private TextView tv_firstagent;
	private TextView tv_secondagent;

	private ImageView cursor;
	private int screenW; // 屏幕宽的一半

	private ViewPager mPager;// 页卡内容
	private List<Fragment> mDatas;
	private FragmentPagerAdapter mAdapter;
	private LinearLayout l;
	/**
	 * Last page reported by onPageSelected, starting at 0; onPageScrolled uses it to tell which
	 * direction the cursor is moving.
	 */
	private int mCurrentPageIndex;
	private FirstAgentMgr firstAgentMgr;
	private LinearLayout lay_firstagent, lay_secondagent;
	private ImageView image1;

	private String codes;
	private int code;
	private SharedPreferences sprefences;
	private int sum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend_agents);

		sprefences = getSharedPreferences("address", Context.MODE_PRIVATE);
		codes = sprefences.getString("regionCode", "");
		System.out.println("codes------->" + codes);
		// An empty preference skips parsing and leaves code at 0; a non-numeric value makes
		// parseInt throw.
		if(codes.length()!=0)
		{
			code = Integer.parseInt(codes);
		}
		
		mPager = findViewById(R.id.vPager);
		tv_firstagent = findViewById(R.id.tv_firstagent);
		tv_secondagent = findViewById(R.id.tv_secondagent);
		lay_firstagent = findViewById(R.id.lay_firstagent);
		lay_secondagent = findViewById(R.id.lay_secondagent);
		// The request starts off the main thread; handler is a field initializer, set when the
		// object was constructed, so it is already non-null here.
		new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						// Passes the raw string codes, not the parsed int code.
						getFirstAgentData(codes);
					}
				}).start();

		cursor = findViewById(R.id.cursor1);

		initTabLine();
		InitView();
	}

	private void initTabLine() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		screenW = outMetrics.widthPixels / 2;
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		// The underline spans one tab, half the screen, e.g. 540 px on a 1080 px wide display.
		lp.width = screenW;
		cursor.setLayoutParams(lp);
	}

	private void InitView() {

		lay_firstagent.setOnClickListener(new MyOnClickListener(0));
		lay_secondagent.setOnClickListener(new MyOnClickListener(1));
		mDatas = new ArrayList<Fragment>();

		FirstAgentFragemnt firstagentfragment = new FirstAgentFragemnt();
		SecondAgentFragemnt secondagentfragment = new SecondAgentFragemnt();

		mDatas.add(firstagentfragment);
		mDatas.add(secondagentfragment);

		// Both fragments are created up front in InitView and returned by position.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mDatas.get(position);
			}
		};
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every label goes grey first, then only the selected one turns red.
				resetTextView();
				switch (position) {
					case 0:
						tv_firstagent.setTextColor(Color.parseColor("#eb5e5e"));
						break;
					case 1:
						tv_secondagent.setTextColor(Color.parseColor("#eb5e5e"));
						break;

					default:
						break;
				}
				mCurrentPageIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffest,
									   int positionOffestPx) {

				// The cast requires the cursor's parent to be a LinearLayout.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor
						.getLayoutParams();
				// Leaving page 0: margin = offset × screenW, so with screenW 540 and offset 0.5
				// the cursor sits at 270. Returning from page 1 (position 0): (offset − 1) ×
				// screenW + screenW, so offset 0.8 gives −108 + 540 = 432. Other combinations keep
				// the margin.
				if (mCurrentPageIndex == 0 && position == 0) {
					lp.leftMargin = (int) ((positionOffest * screenW) + mCurrentPageIndex
							* screenW);

				} else if (mCurrentPageIndex == 1 && position == 0) {
					lp.leftMargin = (int) ((positionOffest - 1) * screenW + mCurrentPageIndex
							* screenW);
				}
				cursor.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			private void resetTextView() {
				tv_firstagent.setTextColor(Color.parseColor("#525252"));
				tv_secondagent.setTextColor(Color.parseColor("#525252"));
			}
		});
	}

	/**
	 * Holds a fixed tab index, 0 or 1 as created in InitView.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Switching the page fires onPageSelected, which recolors the labels.
			mPager.setCurrentItem(index);
		}

	}

	/**
	 * Public View handler of the form a layout's android:onClick calls; only the back image is
	 * handled.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}
	public void getFirstAgentData(String regionCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("regionCode",regionCode);
		// The reply comes back to handler as message 1.
		netutils.getInstance().getFromServer(
				HttpUrlConstant.MANAGEAGENTS_DATA, map, handler,
				1);
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					try {
						String s = (String) msg.obj;
						JSONObject object = new JSONObject(s);
						JSONArray jsonArray = object.getJSONArray("data");
						// An empty array leaves the label unchanged; a reply without a data array
						// throws and is only logged.
						if (jsonArray != null && jsonArray.length() > 0) {
							sum = jsonArray.length();
							tv_firstagent.setText("一级代理商(" + sum + ")");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

			}
		}


	};

}
