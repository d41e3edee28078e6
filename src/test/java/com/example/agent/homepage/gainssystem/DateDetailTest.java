/*
 * Checks that the date range picker refuses a start date later than its end date: it shows a toast
 * and stays open instead of finishing.
 */
package com.example.agent.homepage.gainssystem;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;

import com.example.fubaagent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DateDetailTest {

	/** Opens the picker as its callers do: the range in the extras, then datedetail. */
	private DateDetailActivity open(int mode, String start, String end) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateDetailActivity.class);
		intent.putExtra("start_date", start);
		intent.putExtra("end_date", end);
		// datedetail is static, so it is assigned before the activity is built, and its value
		// stays for any later test in the same process.
		DateDetailActivity.datedetail = mode;
		return Robolectric.buildActivity(DateDetailActivity.class, intent).setup().get();
	}

	private void pick(Activity activity, int y1, int m1, int d1, int y2, int m2, int d2) {
		((DatePicker) activity.findViewById(R.id.start_picker)).updateDate(y1, m1 - 1, d1);
		((DatePicker) activity.findViewById(R.id.end_picker)).updateDate(y2, m2 - 1, d2);
		// DatePicker months are zero-based, so callers pass calendar months and m - 1 is what gets
		// set: pick(…, 2026, 2, 1, 2026, 1, 10) picks February 1st to January 10th.
		activity.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void startAfterEndIsRefused() {
		DateDetailActivity activity = open(8, "2026-01-01", "2026-01-31");
		pick(activity, 2026, 2, 1, 2026, 1, 10);
		assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
