/*
 * Robolectric tests of partner management. They cover the partner list with its sort and date
 * filters, adding a partner, editing one in the detail screen, the swipe-to-delete menu, and
 * removal with hand-over of merchants. The server is reset both before and after each test because
 * these tests change the salesmen and merchants tables. The list activity is kept in a field. The
 * helpers read its adapter and its on-screen rows, and they idle the main looper so that work
 * posted from clicks and touches has run before any assertion.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's partners (region 1: 王强 with 8 settled merchants, 赵敏 with 5). */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

	/**
	 * Set by openList(). row() and touch() need it, so openList() must be called first.
	 */
	private SalesmanmanagementActivity list;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
	}

	/** The store as seeded again, for the tests of other parts. */
	@After
	public void tearDown() throws Exception {
		TestSupport.resetServer();
	}

	/** Opened as HomepageActivity opens it: Bundle "tag" with tag 1. */
	private void openList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesmanmanagementActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("tag", 1);
		// The tag goes inside a Bundle stored under "tag", not as a plain int extra.
		intent.putExtra("tag", bundle);
		list = Robolectric.buildActivity(SalesmanmanagementActivity.class, intent).setup().get();
	}

	private View row(int position) {
		// Builds a fresh view from the adapter with no convertView, so it shows the current
		// listitems but is not the child on screen. touch() uses the on-screen children instead.
		return list.adapter.getView(position, null, list.lv.getRefreshableView());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches the phone within region 1 only. It returns null once that partner has been deleted.
	 */
	private static JSONObject saleman(String phone) throws Exception {
		JSONArray rows = TestSupport.table("salesmen");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("salemanPhone").equals(phone) && rows.getJSONObject(i).getInt("agRegionId") == 1)
				return rows.getJSONObject(i);
		return null;
	}

	@Test
	public void listSortsAndFiltersByDate() {
		openList();
		TestSupport.waitFor(() -> list.listitems.size() == 2);
		View first = row(0);
		assertEquals("王强", text(first, R.id.name));
		// A stored proportion of 0.30 is shown as a percentage with two decimals, giving 30.00%.
		assertEquals("分润比例：30.00%", text(first, R.id.proportion));
		assertEquals("商户数量：8", text(first, R.id.num));

		list.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(1); // 数量(正序)
		// Sorting by ascending count puts the partner with 5 merchants ahead of the one with 8.
		TestSupport.waitFor(() -> list.listitems.size() == 2 && "赵敏".equals(list.listitems.get(0).get("SalamanName")));

		list.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(2); // 时间
		Intent date = shadowOf(list).getNextStartedActivity();
		assertEquals(DateDetailActivity.class.getName(), date.getComponent().getClassName());
		// the picker writes the range into "Sale_time": merchants of 2026-01-01..2026-03-31 (王强 3, 赵敏 2)
		Activity picker = Robolectric.buildActivity(DateDetailActivity.class, date).setup().get();
		((DatePicker) picker.findViewById(R.id.start_picker)).updateDate(2026, 0, 1);
		((DatePicker) picker.findViewById(R.id.end_picker)).updateDate(2026, 2, 31);
		picker.findViewById(R.id.confirm).performClick();
		// The picker's result is handed to the list by hand. The list then counts only the
		// merchants inside the range and shows 2 ahead of 3.
		shadowOf(list).receiveResult(date, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		TestSupport.waitFor(() -> list.listitems.size() == 2 && "商户数量：2".equals(text(row(0), R.id.num))
				&& "商户数量：3".equals(text(row(1), R.id.num)));

		list.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(3); // 全部
		// The whole-range option brings back the full counts, with the partner who has 8 merchants
		// listed first again.
		TestSupport.waitFor(() -> list.listitems.size() == 2 && "商户数量：8".equals(text(row(0), R.id.num)));
	}

	@Test
	public void addedPartnerJoinsTheList() throws Exception {
		openList();
		TestSupport.waitFor(() -> list.listitems.size() == 2);
		list.findViewById(R.id.add_sale).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		AddsalesmanActivity add = Robolectric.buildActivity(AddsalesmanActivity.class, open).setup().get();
		((EditText) add.findViewById(R.id.edt_name)).setText("钱多多");
		((EditText) add.findViewById(R.id.edt_phone)).setText("13900000009");
		((EditText) add.findViewById(R.id.edt_sign)).setText("330106199505050055");
		((EditText) add.findViewById(R.id.edt_bili)).setText("120");
		((EditText) add.findViewById(R.id.edt_pwd)).setText("123456");
		add.findViewById(R.id.commit).performClick();
		// A ratio of 120 is rejected with a toast before anything is sent.
		assertEquals("请正确填写分润比例,必须小于等于100%", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edt_bili)).setText("15");
		add.findViewById(R.id.commit).performClick();
		TestSupport.waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JSONObject row = saleman("13900000009");
		// The typed percentage is stored as a fraction, so 15 becomes 0.15.
		assertEquals(0.15, row.getDouble("proportion"), 1e-9);
		assertEquals("e10adc3949ba59abbe56e057f20f883e", row.getString("salemanPwd"));

		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		// An OK result makes the list reload, and the new partner appears last, at index 2.
		TestSupport.waitFor(() -> list.listitems.size() == 3 && "钱多多".equals(list.listitems.get(2).get("SalamanName")));
	}

	@Test
	public void detailEditsNameAndRatioAndShowsMerchants() throws Exception {
		openList();
		TestSupport.waitFor(() -> list.listitems.size() == 2);
		row(0).findViewById(R.id.item_lay).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(DeletesalesmanActivity.class.getName(), open.getComponent().getClassName());
		DeletesalesmanActivity detail = Robolectric.buildActivity(DeletesalesmanActivity.class, open).setup().get();
		// The edit field shows the stored 0.30 multiplied by 100, with one decimal place.
		assertEquals("30.0", ((EditText) detail.findViewById(R.id.edt_bili)).getText().toString());

		detail.findViewById(R.id.num_layout).performClick();
		Intent merchants = shadowOf(detail).getNextStartedActivity();
		// The merchant list receives the partner id as an int, while the hand-over screen later
		// receives it as a String.
		assertEquals(1, merchants.getIntExtra("salemanId", 0));
		final SaleMerActivity mer = Robolectric.buildActivity(SaleMerActivity.class, merchants).setup().get();
		final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) mer.findViewById(R.id.listView1))
				.getRefreshableView();
		// The first partner's 8 merchants give 9 adapter entries, and entry 1 shows the partner
		// label.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 9);
		assertEquals("合伙人：王强", text(rows.getAdapter().getView(1, null, rows), R.id.name));

		detail.findViewById(R.id.title_name2).performClick();
		// The title action switches the detail into edit mode, which relabels the button.
		assertEquals("完成", ((TextView) detail.findViewById(R.id.button)).getText().toString());
		((EditText) detail.findViewById(R.id.edt_name)).setText("王强强");
		((EditText) detail.findViewById(R.id.edt_bili)).setText("35.5");
		detail.findViewById(R.id.button).performClick();
		TestSupport.waitFor(detail::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject row = saleman("13900000001");
		assertEquals("王强强", row.getString("salemanName"));
		// An edited ratio of 35.5 is stored as 0.355.
		assertEquals(0.355, row.getDouble("proportion"), 1e-9);
	}

	/** A finger on the list's row at the position: down at the first x, moved through the others, up at the last. */
	private View touch(int position, int... xs) {
		ListView rows = list.lv.getRefreshableView();
		// getChildAt counts from the first visible row, so header views are added and the scroll
		// offset is removed to reach the wanted position.
		View row = rows.getChildAt(position + rows.getHeaderViewsCount() - rows.getFirstVisiblePosition());
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first x is a DOWN, the last an UP and any in between a MOVE. With just two x
			// values the gesture is a tap with no move.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event uses the same time stamps and a fixed y of 20, so only x changes along
			// the gesture.
			row.findViewById(R.id.layout).dispatchTouchEvent(MotionEvent.obtain(time, time, action, xs[i], 20, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	/** A delete cancelled: the next touch closes the menu, the one after opens a row as usual. */
	@Test
	public void cancelledDeleteLeavesTheRowsWorking() {
		openList();
		TestSupport.waitFor(() -> list.listitems.size() == 2);
		// Dragging left from x 400 to x 100 opens the delete menu on row 1, and the dialog that
		// follows is cancelled.
		touch(1, 400, 300, 100, 100).findViewById(R.id.tv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While the menu is still open, the first tap only closes it, so no screen is started.
		touch(0, 20, 20);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		touch(0, 20, 20);
		// The next tap reaches the row again and opens the partner detail.
		assertEquals(DeletesalesmanActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void removedPartnerHandsMerchantsOver() throws Exception {
		openList();
		TestSupport.waitFor(() -> list.listitems.size() == 2);
		row(1).findViewById(R.id.tv_delete).performClick();
		// Deleting a partner first asks which partner should take over its merchants, and
		// confirming opens the choice screen for partner "2".
		assertEquals("请选择迁移合伙人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("2", open.getStringExtra("salemanId"));

		final ChoiceSaleActivity choice = Robolectric.buildActivity(ChoiceSaleActivity.class, open).setup().get();
		final ListView rows = (ListView) choice.findViewById(R.id.listView);
		// Only one other partner exists, so it is the only choice offered.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
		View target = rows.getAdapter().getView(0, null, rows);
		assertEquals("王强", text(target, R.id.name));
		target.findViewById(R.id.choice_layout).performClick();
		confirm();
		TestSupport.waitFor(choice::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
		assertEquals(null, saleman("13900000002"));
		JSONArray merchants = TestSupport.table("merchants");
		for (int i = 0; i < merchants.length(); i++)
			assertTrue(merchants.getJSONObject(i).getInt("salemanId") != 2);

		shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
		// After the reload the remaining partner holds all merchants: 8 plus 5 makes 13.
		TestSupport.waitFor(() -> list.listitems.size() == 1 && "商户数量：13".equals(text(row(0), R.id.num)));
	}

	/** Neither the agent himself nor a market partner may be removed. */
	@Test
	public void agentAndMarketPartnerAreKept() throws Exception {
		// Adds a row with the logged-in agent's own phone and name, and a second row with roleFlag
		// 2. The delete guards below refuse both.
		TestSupport.insert("salesmen", new JSONObject("{\"salemanId\": 91, \"agRegionId\": 1, \"salemanName\": \"张伟\","
				+ "\"salemanPhone\": \"13800000001\", \"headImg\": \"\", \"roleFlag\": 1, \"cardNo\": \"\", \"proportion\": 0.5}"));
		TestSupport.insert("salesmen", new JSONObject("{\"salemanId\": 92, \"agRegionId\": 1, \"salemanName\": \"孙市场\","
				+ "\"salemanPhone\": \"13900000092\", \"headImg\": \"\", \"roleFlag\": 2, \"cardNo\": \"\", \"proportion\": 0.1}"));
		openList();
		// The two inserted rows join the two seeded partners, making 4 entries.
		TestSupport.waitFor(() -> list.listitems.size() == 4);
		View agent = null;
		// Rows are matched by name, so the test does not depend on their order.
		for (int i = 0; i < 4; i++) {
			View row = row(i);
			String name = text(row, R.id.name);
			if (name.equals("张伟")) {
				agent = row;
				row.findViewById(R.id.tv_delete).performClick();
				assertEquals("该合伙人为代理商本人，不能删除！", ShadowToast.getTextOfLatestToast());
			} else if (name.equals("孙市场")) {
				row.findViewById(R.id.tv_delete).performClick();
				assertEquals("该合伙人是市场合伙人，不能删除！", ShadowToast.getTextOfLatestToast());
			}
		}
		// Exactly two toasts were shown, so loading the list showed none of its own.
		assertEquals(2, ShadowToast.shownToastCount());

		// from the detail, the agent's own row is refused at once
		agent.findViewById(R.id.item_lay).performClick();
		// The saved row is a fresh adapter view, but clicking it still opens the detail for the
		// agent's own entry.
		Intent open = shadowOf(list).getNextStartedActivity();
		DeletesalesmanActivity detail = Robolectric.buildActivity(DeletesalesmanActivity.class, open).setup().get();
		detail.findViewById(R.id.button).performClick();
		assertEquals("该合伙人为代理商本人，不能删除！", ShadowToast.getTextOfLatestToast());
	}
}
