/*
 * Hosts four business-analysis fragments stacked in one container and switches between them from a
 * radio group, showing the analysis fragment first. onCreate must call initView before initData,
 * because initData checks radio0 and attaches the listener to radioGroup1, and initView finds
 * both. initData also saves the current date as both startTime and endTime in the guideTime
 * preferences. titleView sets the shared title bar text and hides its second title.
 */
package com.example.agent.homepage.business;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.DateUtil;

/**
 * 经营分析模块
 */
public class BusinessanalysisActivity extends MyFragActivity{

	public RadioGroup radioGroup1;
	private RadioButton radio0, radio1, radio2,radio3;
	private TextView text1, text2;

	public FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private AnalysisFragment analysisFragment;
	private Consumption_Fragment consumption_fragment;
	private Store_rankingFragment rankingFragment;
	private Business_Guide_Fragment business_guide_fragment;

	private PercentFrameLayout frameLayout1;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The fragments are added anew below, so none is restored from a saved state.
		super.onCreate(null);
		// This must be called before setContentView, since window features cannot be requested
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.business_analysis);
		initView();
		initData();
		titleView();
	}

	private void initData(){
	    String currenttime = DateUtil.getCurrentDate();
	    String oldtime = DateUtil.getCurrentDate();
	    // Both values come from getCurrentDate, so the saved range starts and ends on the same
	    // day; commit writes them synchronously before the fragments are created.
	    SharedPreferences sp =  getSharedPreferences("guideTime", MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString("startTime", oldtime);
        edit.putString("endTime", currenttime);
        edit.commit();
		fragmentManager = getSupportFragmentManager();
		analysisFragment = new AnalysisFragment();
		consumption_fragment = new Consumption_Fragment();
		rankingFragment = new Store_rankingFragment();
		business_guide_fragment = new Business_Guide_Fragment();
		// All four fragments are added once and stay in the container; switching only hides and
		// shows them, so each keeps its views and state between tabs.
		fragmentTransaction = fragmentManager.beginTransaction()
				.add(R.id.frameLayout1, analysisFragment)
				.add(R.id.frameLayout1, consumption_fragment)
				.add(R.id.frameLayout1, rankingFragment)
				.add(R.id.frameLayout1, business_guide_fragment)
				.hide(analysisFragment).hide(consumption_fragment)
				.hide(rankingFragment).hide(business_guide_fragment);
		fragmentTransaction.show(analysisFragment).commit();
		setFragmentIndicator();
		// Checking radio0 after the listener is attached fires onCheckedChanged once, which
		// commits another transaction that shows analysisFragment again, so the checked button
		// matches the visible fragment.
		radio0.setChecked(true);
	}

	/**
	 * 改变Fragment
	 */
	private void setFragmentIndicator(){
		radioGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			int j=1;
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId){
				// Each change starts a fresh transaction that hides every fragment first, so only
				// the one shown by the matching case is visible; an id outside the four cases
				// leaves this transaction uncommitted and the display unchanged.
				fragmentTransaction = fragmentManager.beginTransaction()
						.hide(analysisFragment).hide(consumption_fragment)
						.hide(rankingFragment).hide(business_guide_fragment);
				switch (checkedId){
				case R.id.radio0:
				    j=1;
					fragmentTransaction.show(analysisFragment).commit();
					break;
				case R.id.radio1:
				    j=2;
					fragmentTransaction
							.show(consumption_fragment).commit();
					break;
				case R.id.radio2:
				    j=3;
					fragmentTransaction.show(rankingFragment)
							.commit();
					break;
				case R.id.radio3:
					fragmentTransaction.show(business_guide_fragment)
							.commit();
					break;
				}
				
			}
		});
	}

	/**
	 * 初始化RadioGroup
	 */
	private void initView(){
		// RadioGroup
		radioGroup1 = findViewById(R.id.radioGroup1);

		radio0 = findViewById(R.id.radio0);
		radio1 = findViewById(R.id.radio1);
		radio2 = findViewById(R.id.radio2);
		radio3 = findViewById(R.id.radio3);
	}

	public void onClick(View v){
		switch (v.getId()){
		// Closes the activity when the back image is clicked; any other view id is ignored.
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void titleView(){
		View title_layout = findViewById(R.id.title_layout);
		text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("经营分析");
		text2.setVisibility(View.GONE);

	}

}
