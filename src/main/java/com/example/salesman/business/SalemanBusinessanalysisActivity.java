/*
 * Hosts four fragments (analysis, consumption, store ranking and a text fragment) in one container
 * and switches between them with a radio group. onCreate runs initView, initData and titleView in
 * that order. initData needs the radio views that initView finds, because it attaches the group
 * listener and checks radio0. All four fragments are added once and after that are only hidden or
 * shown, so each keeps its views and state while another one is visible.
 */
package com.example.salesman.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.DateUtil;

public class SalemanBusinessanalysisActivity extends MyFragActivity {
	private SalemanAnalysisFragment analysisFragment;
	private SalemanConsumption_Fragment consumption_fragment;//消费分析的Fragment

	private SalemanStore_rankingFragment rankingFragment;//商户排名的Fragment

	private TextFragment business_guide_fragment;//经营指导的Fragment
	private FragmentManager fragmentManager;
	private RadioButton radio0, radio1, radio2, radio3;
	private TextView text1, text2;
	/**
	 * Holds the most recent transaction. Each tab change replaces it with a fresh one, because a
	 * committed transaction can't be reused.
	 */
	public FragmentTransaction fragmentTransaction;
	public RadioGroup radioGroup1;
	private PercentFrameLayout frameLayout1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are added anew below, so none is restored from a saved state.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.business_analysis);
		initView();
		initData();
		titleView();
	}

	private void initData() {
		String currenttime = DateUtil.getCurrentDate();
		String oldtime = DateUtil.getCurrentDate();
		// Both startTime and endTime written to "guideTime" are today's date, so the stored range
		// covers a single day.
		SharedPreferences sp = this.getSharedPreferences("guideTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("startTime", oldtime);
		edit.putString("endTime", currenttime);
		edit.commit();
		fragmentManager = getSupportFragmentManager();
		analysisFragment = new SalemanAnalysisFragment();
		consumption_fragment = new SalemanConsumption_Fragment();
		rankingFragment = new SalemanStore_rankingFragment();
		business_guide_fragment = new TextFragment();
		// All four fragments are added before being hidden, so every one exists from the start;
		// the single show below then leaves only the analysis page visible.
		fragmentTransaction = fragmentManager
				.beginTransaction()
				.add(R.id.frameLayout1, analysisFragment)
				.add(R.id.frameLayout1, consumption_fragment)
				.add(R.id.frameLayout1, rankingFragment)
				.add(R.id.frameLayout1, business_guide_fragment)
				.hide(analysisFragment).hide(consumption_fragment)
				.hide(rankingFragment).hide(business_guide_fragment);
		fragmentTransaction.show(analysisFragment)
				.commit();

		// The listener is registered before radio0 is checked. If radio0 was not already checked,
		// checking it fires the listener, which commits a second transaction that again shows the
		// analysis fragment and keeps button and page in agreement.
		setFragmentIndicator();
		radio0.setChecked(true);
	}

	private void setFragmentIndicator() {
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every tab change first hides all four fragments, so only the one shown below
				// becomes visible. An unknown id leaves this transaction uncommitted, and the
				// current page stays as it was.
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(analysisFragment).hide(consumption_fragment)
						.hide(rankingFragment).hide(business_guide_fragment);
				switch (checkedId) {
				case R.id.radio0:
					fragmentTransaction.show(analysisFragment)
							.commit();
					break;
				case R.id.radio1:
					fragmentTransaction.show(consumption_fragment)
							.commit();
					break;
				case R.id.radio2:
					fragmentTransaction.show(rankingFragment)
							.commit();
					break;
				case R.id.radio3:
					fragmentTransaction.show(business_guide_fragment)
							.commit();
					break;
				default:
					break;
				}
			}
		});
	}

	private void initView() {
		radioGroup1 = findViewById(R.id.radioGroup1);

		radio0 = findViewById(R.id.radio0);
		radio1 = findViewById(R.id.radio1);
		radio2 = findViewById(R.id.radio2);
		radio3 = findViewById(R.id.radio3);

	}

	/**
	 * Closes the screen for the view with id image_back; clicks from any other view do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		// The second title line is hidden, leaving only the single heading.
		text1.setText("经营分析");
		text2.setVisibility(View.GONE);
	}
}
