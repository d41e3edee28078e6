package com.example.agent.homepage.gainssystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.DatePicker;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateDetailTest {

	/** Opens the picker as its callers do: the range in the extras, then datedetail. */
	private DateDetailActivity open(int mode, String start, String end) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateDetailActivity.class);
		intent.putExtra("start_date", start);
		intent.putExtra("end_date", end);
		DateDetailActivity.datedetail = mode;
		return Robolectric.buildActivity(DateDetailActivity.class, intent).setup().get();
	}

	private void pick(Activity activity, int y1, int m1, int d1, int y2, int m2, int d2) {
		((DatePicker) activity.findViewById(R.id.start_picker)).updateDate(y1, m1 - 1, d1);
		((DatePicker) activity.findViewById(R.id.end_picker)).updateDate(y2, m2 - 1, d2);
		activity.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void profitScreenGetsRangeThroughLoginPrefsAndSkip() {
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
		GainssystemActivity.skip = 0;
		DateDetailActivity activity = open(1, "2026-03-01", "2026-03-08");
		pick(activity, 2026, 2, 10, 2026, 3, 5);
		SharedPreferences sp = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
		assertEquals("2026-02-10", sp.getString("start_date", ""));
		assertEquals("2026-03-05", sp.getString("end_date", ""));
		assertEquals(1, sp.getInt("AgentsId", 0));
		assertEquals(1, GainssystemActivity.skip);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void consumptionGetsRangeAsResultExtras() {
		DateDetailActivity activity = open(8, "2026-01-01", "2026-01-31");
		pick(activity, 2025, 12, 20, 2026, 1, 10);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("2025-12-20", shadow.getResultIntent().getStringExtra("start_date"));
		assertEquals("2026-01-10", shadow.getResultIntent().getStringExtra("end_date"));
	}

	@Test
	public void startAfterEndIsRefused() {
		DateDetailActivity activity = open(8, "2026-01-01", "2026-01-31");
		pick(activity, 2026, 2, 1, 2026, 1, 10);
		assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
