/*
 * Tests the logged-in agent's earnings screens against a freshly reset server. It covers the
 * overview with its totals, new-merchant count and records for all time or a picked range, and the
 * record list for one kind of earnings with its paging. It also covers records loading after an
 * offline start, and the new-merchant list narrowed by its partner and category panels. Pickers
 * and detail screens are reached by replaying the intents the screens start into real activities,
 * and results come back through receiveResult. The helpers unwrap the pull-to-refresh header
 * adapter and are package-visible.
 */
package com.example.agent.homepage.gainssystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GainssystemTest {

	@Before
	public void login() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
	}

	static ListAdapter rows(Activity activity, int id) {
		// The pull-to-refresh list wraps its data in a HeaderViewListAdapter; unwrapping it makes
		// counts and positions refer to records only, 10 for a full first page.
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The totals, the new merchants and the records of all time, then of a picked range. */
	@Test
	public void earningsOfAllTimeAndOfARange() {
		final GainssystemActivity activity = Robolectric.buildActivity(GainssystemActivity.class).setup().get();
		// The totals and the records are filled separately, so both must be present before the
		// asserts.
		TestSupport.waitFor(() -> text(activity, R.id.tv_all).length() > 0 && rows(activity, R.id.listView1).getCount() == 10);
		assertEquals("132.25", text(activity, R.id.tv_all));
		assertEquals("48.00", text(activity, R.id.tv_one));
		assertEquals("25.00", text(activity, R.id.tv_two));
		assertEquals("54.00", text(activity, R.id.tv_three));
		assertEquals("5.25", text(activity, R.id.tv_four));
		assertEquals("新增商家13", text(activity, R.id.tv_num));
		// Only the second space-separated part of the address text is compared.
		assertEquals("西湖区", text(activity, R.id.tv_address).split(" ")[1]);

		activity.findViewById(R.id.tv_datedetail).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		// The months passed to updateDate below are raw, zero-based DatePicker values: (2026, 10,
		// 10) is November 10th and (2026, 11, 5) is December 5th.
		Activity date = Robolectric.buildActivity(DateDetailActivity.class, picker).setup().get();
		((DatePicker) date.findViewById(R.id.start_picker)).updateDate(2026, 10, 10);
		((DatePicker) date.findViewById(R.id.end_picker)).updateDate(2026, 11, 5);
		date.findViewById(R.id.confirm).performClick();
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(date).getResultIntent());
		TestSupport.waitFor(() -> text(activity, R.id.tv_all).equals("72.50") && rows(activity, R.id.listView1).getCount() == 10);
		assertEquals("36.75", text(activity, R.id.tv_one));
		assertEquals("新增商家1", text(activity, R.id.tv_num));
		// 25 days is the difference between the dates: November 10th to 30th is 20 days, plus 5
		// into December.
		assertEquals("共25天", text(activity, R.id.tv_datedetail));
		assertEquals("2026-11-10至2026-12-05", text(activity, R.id.tv_date));
		// the count opens the new merchants of the range
		activity.findViewById(R.id.tv_num).performClick();
		Intent merchants = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewMerchantActivity.class.getName(), merchants.getComponent().getClassName());
		assertEquals("2026-11-10", merchants.getStringExtra("start_date"));
		assertEquals("2026-12-05", merchants.getStringExtra("end_date"));

		// Tapping title_name2 drops the range, so the count goes back to the all-time 13.
		activity.findViewById(R.id.title_name2).performClick();
		TestSupport.waitFor(() -> text(activity, R.id.tv_num).equals("新增商家13"));
		assertEquals("全部时间", text(activity, R.id.tv_datedetail));
	}

	/** The buy tile opens that kind's records, newest first, phones masked. */
	@Test
	public void oneKindOfEarnings() {
		Activity activity = Robolectric.buildActivity(GainssystemActivity.class).setup().get();
		activity.findViewById(R.id.l1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The buy tile passes kind 1 in "k", and the detail screen shows the matching title.
		assertEquals(1, intent.getIntExtra("k", 0));
		final Activity detail = Robolectric.buildActivity(GainssystemDetailActivity.class, intent).setup().get();
		assertEquals("买单分润", text(detail, R.id.title_name));
		TestSupport.waitFor(() -> rows(detail, R.id.listView1).getCount() == 10);
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listView1)).getRefreshableView();
		android.view.View row = rows(detail, R.id.listView1).getView(0, null, list);
		// Row 0 is the newest record: its phone is masked in the middle, the money has five
		// decimals, and the time sits on a second line below the date.
		assertEquals("137****1011", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("6.75000", ((TextView) row.findViewById(R.id.money)).getText().toString());
		assertEquals("2026-11-23\n10:33:00", ((TextView) row.findViewById(R.id.phone)).getText().toString());

		// 12 buy records: page 2 brings the last 2, then there is no more
		TestSupport.pull((PullToRefreshListView) detail.findViewById(R.id.listView1), false);
		TestSupport.waitFor(() -> rows(detail, R.id.listView1).getCount() == 12);
		// Lets half a second of main-looper time pass, so the second pull does not follow the
		// first back to back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestSupport.pull((PullToRefreshListView) detail.findViewById(R.id.listView1), false);
		assertEquals("已加载所有数据了", ShadowToast.getTextOfLatestToast());
	}

	/** Opened offline, the records load on the first pull once the network is back; a pull's emptied list is announced at once. */
	@Test
	public void recordsOpenedOfflineLoadOnThePull() throws Exception {
		// Only the activity's setup runs offline; the network is back before the first pull, so
		// that pull must bring in the 10 records.
		TestSupport.setOnline(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GainssystemDetailActivity.class).putExtra("k", 1);
		final Activity detail = Robolectric.buildActivity(GainssystemDetailActivity.class, intent).setup().get();
		TestSupport.setOnline(true);
		PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.listView1);
		TestSupport.pull(ptr, true);
		TestSupport.waitFor(() -> rows(detail, R.id.listView1).getCount() == 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestSupport.pull(ptr, true);
		// Laid out straight after the second refresh pull, so the rows show the emptied list; the
		// wait then sees the 10 records come back.
		TestSupport.layoutRows(ptr.getRefreshableView());
		TestSupport.waitFor(() -> rows(detail, R.id.listView1).getCount() == 10);
	}

	/** The count opens the new merchants of the period, which the partner and category panels narrow. */
	@Test
	public void newMerchantsByPartnerAndCategory() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMerchantActivity.class);
		intent.putExtra("start_date", "2026-01-01");
		intent.putExtra("end_date", "2026-06-30");
		intent.putExtra("tag", 1);
		// The location is set before the screen is built, so distances are measured from it; the
		// first row's 0.0Km is within rounding of that point.
		TestSupport.setLocation(30.3, 120.2);
		final NewMerchantActivity activity = Robolectric.buildActivity(NewMerchantActivity.class, intent).setup().get();
		// settled merchants 1-6 and 12, 13 entered in the first half year; 孤山酒楼, the newest, is here
		TestSupport.waitFor(() -> rows(activity, R.id.listView1).getCount() == 8);
		assertEquals("0.0Km", ((TextView) rows(activity, R.id.listView1).getView(0, null, null).findViewById(R.id.distance)).getText().toString());
		final ListView partners = (ListView) activity.findViewById(R.id.viewLeft).findViewById(R.id.listView);
		TestSupport.waitFor(() -> partners.getAdapter().getCount() == 3);
		// tv_left opens the partner panel; picking its row 2 puts that partner's name on the label
		// and reloads the list.
		activity.findViewById(R.id.tv_left).performClick();
		partners.getAdapter().getView(2, null, partners).performClick();
		assertEquals("赵敏", text(activity, R.id.tv_left));
		// 赵敏's: 1, 4, 13
		TestSupport.waitFor(() -> rows(activity, R.id.listView1).getCount() == 3);

		final ListView sorts = (ListView) activity.findViewById(R.id.viewRight).findViewById(R.id.listView);
		TestSupport.waitFor(() -> sorts.getAdapter().getCount() == 4);
		// Row 2 of the category panel narrows the partner's three merchants down to one.
		sorts.getAdapter().getView(2, null, sorts).performClick();
		assertEquals("生活服务", text(activity, R.id.tv_right));
		TestSupport.waitFor(() -> rows(activity, R.id.listView1).getCount() == 1);
	}
}
