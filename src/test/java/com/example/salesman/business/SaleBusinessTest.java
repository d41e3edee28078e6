/*
 * Exercises the salesman's four-tab business analysis screen: an overview, consumption, a store
 * ranking and a red-packet guide. Tests switch tabs with the radio buttons, pick a range by
 * running DateDetailActivity from the intent the screen starts, and then poll until a fragment
 * shows figures for that range. The controller field holds the activity's lifecycle so tests can
 * pause, destroy or recreate it after setUp.
 */
package com.example.salesman.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.business.PinnedHeaderExpandableListView;
import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.merchantadministrate.MerchantdetailsActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The salesman's business analysis: the figures are those of his own merchants. */
@RunWith(RobolectricTestRunner.class)
public class SaleBusinessTest {

	private ActivityController<SalemanBusinessanalysisActivity> controller;
	private SalemanBusinessanalysisActivity activity;

	@Before
	public void open() {
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(SalemanBusinessanalysisActivity.class).setup();
		activity = controller.get();
	}

	private View tab(int radio, int index) {
		activity.findViewById(radio).performClick();
		// Relies on the fragment manager listing the tab fragments in tab order, so index 1 is
		// consumption and index 3 is the guide.
		return activity.getSupportFragmentManager().getFragments().get(index).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Picks November 2026 (or the given days) in the date picker the view opens; returns the picker's result. */
	private Intent pickRange(View opener, int d1, int d2) {
		opener.performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		// The intent the screen started is used to build a real picker activity.
		Activity date = Robolectric.buildActivity(DateDetailActivity.class, picker).setup().get();
		((DatePicker) date.findViewById(R.id.start_picker)).updateDate(2026, 10, d1);
		((DatePicker) date.findViewById(R.id.end_picker)).updateDate(2026, 10, d2);
		// Picker months count from zero, so the 10 above is the eleventh month. Confirm sets the
		// result that is read next.
		date.findViewById(R.id.confirm).performClick();
		// Hands the picker's result back to the screen as the answer to the intent it started.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(date).getResultIntent());
		return picker;
	}

	private static String row(ListAdapter rows, ListView list, int position, int id) {
		return text(rows.getView(position, null, list), id);
	}

	/** The overview, the consumption and the ranking of November count his 8 settled stores; a row opens its store. */
	@Test
	public void analysisConsumptionAndRanking() {
		final ListView overview = (ListView) activity.findViewById(R.id.listView);
		// The overview has four rows, and row 2 is the share of one kind of consumption among his
		// stores.
		TestSupport.waitFor(() -> overview.getAdapter().getCount() == 4);
		assertEquals("8个", row(overview.getAdapter(), overview, 0, R.id.num));
		assertEquals("生活服务消费占比", row(overview.getAdapter(), overview, 2, R.id.name));
		assertEquals("85.44%", row(overview.getAdapter(), overview, 2, R.id.num));

		final View consumption = tab(R.id.radio1, 1);
		pickRange(consumption.findViewById(R.id.time), 1, 30);
		// Waiting for the user count tells the reply for the picked range apart from the first
		// load.
		TestSupport.waitFor(() -> text(consumption, R.id.con_user_num).equals("7个"));
		assertEquals("8个", text(consumption, R.id.con_mer_num));

		View ranking = tab(R.id.radio2, 2);
		final PullToRefreshListView gvw = (PullToRefreshListView) ranking.findViewById(R.id.gvw);
		final ListView list = gvw.getRefreshableView();
		pickRange(ranking.findViewById(R.id.start_time), 1, 30);
		// The list wraps its rows with header views. The wrapped adapter counts data rows only, so
		// row 0 is the first store.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Also waiting for row 1's name makes sure the list shows the ranking for the range and
		// not an earlier one.
		TestSupport.waitFor(() -> rows.getCount() == 8 && row(rows, list, 1, R.id.name).equals("龙井茶庄"));
		assertEquals("孤山酒楼", row(rows, list, 0, R.id.name));

		// performItemClick takes a list position, which counts the header view, so position 2
		// opens a store whose id is "3".
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MerchantdetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("MerchantId"));
		assertTrue(detail.getBooleanExtra("tag", false));
	}

	/** Left before the guide's replies come, the screen takes them without a crash. */
	@Test
	public void guideRepliesAfterTheScreenIsLeft() throws Exception {
		final View root = tab(R.id.radio3, 3);
		// Tearing the screen down before the replies come, then waiting for a guide figure, checks
		// that a late reply reaches the detached view without throwing.
		controller.pause().stop().destroy();
		TestSupport.waitFor(() -> text(root, R.id.text_num4).length() > 0);
		for (int i = 0; i < 25; i++) { // the list's reply comes about as fast
			// Each pass runs pending main-thread work and then sleeps 20 ms, about half a second
			// in all. The test passes if nothing throws.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Turned, the screen keeps its four tabs, one shown. */
	@Test
	public void recreatedScreenKeepsFourTabs() {
		activity.findViewById(R.id.radio2).performClick();
		controller.recreate();
		// After recreation exactly one of the four tab fragments must be shown.
		TestSupport.assertOneTabShown(controller.get(), 4);
	}

	/** The guide (TextFragment) counts and groups the red packets of his stores created in the range. */
	@Test
	public void businessGuide() {
		final View root = tab(R.id.radio3, 3);
		root.findViewById(R.id.layout_time).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		// Opening the picker from the guide sets this static to 3.
		assertEquals(3, DateDetailActivity.datedetail);
		Activity date = Robolectric.buildActivity(DateDetailActivity.class, picker).setup().get();
		((DatePicker) date.findViewById(R.id.start_picker)).updateDate(2026, 10, 15);
		((DatePicker) date.findViewById(R.id.end_picker)).updateDate(2026, 10, 20);
		date.findViewById(R.id.confirm).performClick();
		// The result is not handed back here. Instead the screen goes through stop, restart and
		// resume before the figures are awaited.
		controller.pause().stop().restart().start().resume();
		final PinnedHeaderExpandableListView groups = (PinnedHeaderExpandableListView) root.findViewById(R.id.pinned_listView);
		// the first load (today) may have set an adapter already: wait for the range's two groups
		TestSupport.waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2
				&& text(root, R.id.text_num4).equals("124"));
		// The guide's other figures are checked once the wait confirms the range's reply is shown.
		assertEquals("60", text(root, R.id.text_num1));
		assertEquals("实物(个)：39", text(root, R.id.text_num5));
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// The first group holds four entries.
		assertEquals(4, adapter.getChildrenCount(0));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
