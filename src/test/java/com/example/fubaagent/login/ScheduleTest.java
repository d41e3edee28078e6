/*
 * Checks the bill list that ScheduleActivity shows for an agent and for a salesman by reading
 * rendered rows straight from the list adapter. Each test logs in one role, opens the screen with
 * the flag for that role and then waits for the asynchronous load before it reads labels and
 * amounts.
 */
package com.example.fubaagent.login;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** 我的账单 (region 1: 12 rows; salesman 1: 2 rows). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@Before
	public void setUp() throws Exception {
		// Restores the server data before each test, so the bill one test inserts never shows up
		// in another.
		TestSupport.resetServer();
	}

	/** Opened as AccoundActivity opens it. */
	private static ListView open(int flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class).putExtra("flag", flag);
		ScheduleActivity bill = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
		return ((PullToRefreshListView) bill.findViewById(R.id.record_list)).getRefreshableView();
	}

	private static String text(ListView list, int row, int id) {
		// Adapter position 0 is the pull-to-refresh header, so data row n sits at n + 1. A null
		// convertView makes the adapter build a fresh view.
		View view = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void agentBillByMoneyType() {
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
		final ListView list = open(0);
		// Eleven entries are the header plus ten of the agent's twelve bills.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("会员收益", text(list, 0, R.id.text_01));
		assertEquals("+ 165.50000", text(list, 0, R.id.text_04));
		assertEquals("余额：2492.75", text(list, 0, R.id.text_02));
		assertEquals("余额提现", text(list, 2, R.id.text_01));
		assertEquals("- 144.50000", text(list, 2, R.id.text_04));
	}

	/** A type the salesman's table has no label for shows none, also in a recycled row. */
	@Test
	public void salesmanBillHasItsOwnLabels() throws Exception {
		TestSupport.insert("bills", new JSONObject("{\"billId\": 99, \"salemanId\": 1, \"moneyType\": 3, \"type\": 0,"
				+ " \"variableamount\": \"1.00\", \"money\": \"357.80\", \"date\": \"2026-03-02 09:30\"}"));
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		final ListView list = open(1);
		// The four entries are the header, the salesman's two bills and the bill inserted above.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("余额提现", text(list, 1, R.id.text_01));
		assertEquals("提成收益", text(list, 2, R.id.text_01));
		// Position 3 is data row 2, whose view carries a label. Reusing that view for position 1,
		// the inserted moneyType 3 bill, must clear the label instead of keeping the old text.
		View recycled = list.getAdapter().getView(3, null, list);
		View row = list.getAdapter().getView(1, recycled, list);
		assertEquals("", ((TextView) row.findViewById(R.id.text_01)).getText().toString());
	}
}
