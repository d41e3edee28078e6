/*
 * Sets the title from the int extra "k" and adds a single OneLineUpFragment into frameLayout1; the
 * back button closes the screen.
 */
package com.example.agent.homepage.gainssystem;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;

/**
 * One kind of earnings, chosen by the int extra "k" (1 买单分润, 2 会员收益, 3 我的下线, 4 商品收益):
 * hosts OneLineUpFragment, which reads "k" from this screen's intent.
 */
public class GainssystemDetailActivity extends MyFragActivity {

	/**
	 * Index 0 is the general title, used whenever k is outside 1..4.
	 */
	private static final String[] TITLES = {"收益明细", "买单分润", "会员收益", "我的下线", "商品收益"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments are added anew below, so none is restored from a saved state.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gainssystem_detail);
		int k = getIntent().getIntExtra("k", 0);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText(TITLES[k >= 1 && k <= 4 ? k : 0]);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout1, new OneLineUpFragment()).commit();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	}
}
