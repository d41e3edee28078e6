/*
 * Shows two date pickers seeded from the start_date/end_date extras. On confirm it checks that the
 * range is in order, writes it into the preference file chosen by the static datedetail mode, and
 * returns it as a result. Because datedetail is static, a caller must set it before starting this
 * screen, and the value set last stays in force for later launches. Dates travel as yyyy-MM-dd
 * strings both ways: setDate parses that layout by fixed offsets and getDate produces it.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;

import java.util.Locale;

/**
 * Picks a date range. It starts from the extras start_date/end_date (yyyy-MM-dd) and hands the
 * chosen range back the way its caller reads it, told by datedetail: 1 the "login" preferences and
 * GainssystemActivity.skip, 3 the "guideTime" preferences, 5 "Sale_time", 7 "time"; every mode
 * also returns RESULT_OK with the extras start_date/end_date, which mode 8 reads.
 */
public class DateDetailActivity extends MyBaseActivity {

	/**
	 * Static, so the caller assigns it before starting the screen. Any value not listed in
	 * onClick, such as 8 or 0, writes no preferences but still returns the extras.
	 */
	public static int datedetail;
	private DatePicker start_picker, end_picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_date_detail);
		((TextView) findViewById(R.id.title_name)).setText("选择时间");
		start_picker = findViewById(R.id.start_picker);
		end_picker = findViewById(R.id.end_picker);
		// A missing extra, or one not exactly 10 characters long, is replaced by
		// DateUtil.getCurrentDate() and parsed with the same offsets.
		setDate(start_picker, getIntent().getStringExtra("start_date"));
		setDate(end_picker, getIntent().getStringExtra("end_date"));
	}

	private void setDate(DatePicker picker, String date) {
		// Only the length is checked, so any 10-character value is parsed by position: year at
		// 0-4, month at 5-7, day at 8-10.
		if (date == null || date.length() != 10) {
			date = DateUtil.getCurrentDate();
		}
		// DatePicker months are zero-based, so the month text "03" becomes index 2.
		picker.updateDate(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
				Integer.parseInt(date.substring(8, 10)));
	}

	private String getDate(DatePicker picker) {
		// Adds 1 back to the zero-based month and zero-pads, so month index 2 and day 5 give
		// "-03-05". The result is the 10-character form that setDate accepts.
		return String.format(Locale.CHINA, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.confirm:
			String start_date = getDate(start_picker);
			String end_date = getDate(end_picker);
			// A negative difference is taken to mean the start is after the end. A difference of
			// zero passes, so a single-day range is allowed.
			if (DateUtil.getDaySub(start_date, end_date) < 0) {
				CommonUtils.showToast(this, "开始时间不能晚于结束时间");
				return;
			}
			switch (datedetail) {
			case 1:
				save("login", "start_date", "end_date", start_date, end_date);
				GainssystemActivity.skip = 1;
				break;
			case 3:
				// This mode uses the key names startTime/endTime rather than start_date/end_date.
				save("guideTime", "startTime", "endTime", start_date, end_date);
				break;
			case 5:
				save("Sale_time", "start_date", "end_date", start_date, end_date);
				break;
			case 7:
				save("time", "start_date", "end_date", start_date, end_date);
				break;
			}
			// The extras are returned for every mode, including those that write no preferences.
			Intent intent = new Intent();
			intent.putExtra("start_date", start_date);
			intent.putExtra("end_date", end_date);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	private void save(String name, String startKey, String endKey, String start_date, String end_date) {
		SharedPreferences.Editor editor = getSharedPreferences(name, MODE_PRIVATE).edit();
		editor.putString(startKey, start_date);
		editor.putString(endKey, end_date);
		// commit writes synchronously, so the preferences are already stored when the caller's
		// onActivityResult runs after finish.
		editor.commit();
	}
}
