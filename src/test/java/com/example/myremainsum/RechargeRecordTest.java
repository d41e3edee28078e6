/*
 * Drives the recharge screen and the agent's withdrawal record list against the test server, then
 * reads region 1's balances from the server tables. A recharge only creates a payment row. The
 * test settles it with a separate "__pay" call, so it can check the balances both before and after
 * payment. The static helpers read list rows past the pull-to-refresh header, so row numbers start
 * at the first record.
 */
package com.example.myremainsum;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recharge (region 1: account 2580.5, ads' pre-paid 500) and the agent's withdrawal records (12). */
@RunWith(RobolectricTestRunner.class)
public class RechargeRecordTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	static JSONObject region1() throws Exception {
		// Region 1 is the first row of the regions table, and its balances are read fresh from the
		// server on every call.
		return TestSupport.table("regions").getJSONObject(0);
	}

	/** The rows of a PullToRefreshListView, without its header row. */
	static int rows(Activity activity, int id) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// Subtracts the header views so only records are counted. A list with one header and ten
		// records reports 11 and this returns 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	static String rowText(Activity activity, int listId, int row, int textId) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		// Offsets by the header count so that row 0 is the first record.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(textId)).getText().toString();
	}

	@Test
	public void rechargeStaysUnpaidUntilPaid() throws Exception {
		RechargeActivity.recharge = 1;// the account opens it so
		RechargeActivity recharge = open(RechargeActivity.class);
		recharge.findViewById(R.id.rb_500).performClick();
		// Checking a preset amount writes that amount into the money field.
		assertEquals("500", ((TextView) recharge.findViewById(R.id.edt_money)).getText().toString());
		recharge.findViewById(R.id.btn_pay).performClick();
		// The toast only comes after the server's reply, hence the wait. The newest payments row
		// is the one just created.
		TestSupport.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray payments = TestSupport.table("payments");
		JSONObject payment = payments.getJSONObject(payments.length() - 1);
		assertEquals(0, payment.getInt("payState"));
		// payState 0 and an unchanged balance show that creating the payment credited nothing.
		assertEquals(2580.5, region1().getDouble("agentMoney"), 0.001);

		// only the test's own call pays it
		TestSupport.api("__pay", new JSONObject().put("paymentId", payment.getInt("paymentId")));
		// After the pay call, 2580.5 + 500 = 3080.5 in agentMoney.
		assertEquals(3080.5, region1().getDouble("agentMoney"), 0.001);
	}

	@Test
	public void adsRechargeGoesToThePrepaidMoney() throws Exception {
		RechargeActivity.recharge = 0;// the ads screen
		RechargeActivity recharge = open(RechargeActivity.class);
		recharge.findViewById(R.id.btn_pay).performClick();
		// An empty amount is rejected with a toast that is already shown when the click returns,
		// so no wait is needed.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((TextView) recharge.findViewById(R.id.edt_money)).setText("80");
		recharge.findViewById(R.id.btn_pay).performClick();
		TestSupport.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray payments = TestSupport.table("payments");
		TestSupport.api("__pay", new JSONObject().put("paymentId", payments.getJSONObject(payments.length() - 1).getInt("paymentId")));
		// With recharge 0 the 80 goes to agPreloadMoney (500 + 80 = 580), and agentMoney stays at
		// 2580.5.
		assertEquals(580, region1().getDouble("agPreloadMoney"), 0.001);
		assertEquals(2580.5, region1().getDouble("agentMoney"), 0.001);
	}

	@Test
	public void recordsPageNewestFirst() throws Exception {
		final RecordActivity record = open(RecordActivity.class);
		// The first load shows ten of the twelve records, newest first, so row 0 is the latest
		// withdrawal.
		TestSupport.waitFor(() -> rows(record, R.id.record_list) == 10);
		assertEquals("-2100.00元", rowText(record, R.id.record_list, 0, R.id.record_money));
		assertEquals("已到账", rowText(record, R.id.record_list, 0, R.id.record_state));
		TestSupport.pull((PullToRefreshListView) record.findViewById(R.id.record_list), false);
		// The pull brings in the remaining two records, for twelve in all.
		TestSupport.waitFor(() -> rows(record, R.id.record_list) == 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));// the refresh ends
		// All twelve records are now loaded, so this pull only reports that there is nothing more.
		TestSupport.pull((PullToRefreshListView) record.findViewById(R.id.record_list), false);
		assertEquals("已加载所有数据了", ShadowToast.getTextOfLatestToast());
	}
}
