/*
 * Exercises the four-tab business analysis screen under Robolectric: the overview list, the
 * consumption tab with its date range and pie charts, the store ranking with its sort pop-up and
 * paging, and the red-packet guide with its detail and "more" screens. Each test gets a freshly
 * reset server and a newly set-up activity from open(). tab() switches tabs by radio button, and
 * pickRange() runs a real DateDetailActivity and feeds its result back, so the date flow is tested
 * end to end. Lists are read through their adapters, unwrapped from the pull-to-refresh header
 * adapter where needed, and private chart and header fields are read by reflection.
 */
package com.example.agent.homepage.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.fubaagent.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.example.fubaagent.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

	/**
	 * Kept so recreatedScreenKeepsFourTabs can recreate the screen; after that, controller.get()
	 * is the new instance while activity still points to the old one.
	 */
	private ActivityController<BusinessanalysisActivity> controller;
	private BusinessanalysisActivity activity;

	@Before
	public void open() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(BusinessanalysisActivity.class).setup();
		activity = controller.get();
	}

	/** Shows the tab, and returns its fragment's view (the fragments are added in the tab order). */
	private View tab(int radio, int index) {
		activity.findViewById(radio).performClick();
		return activity.getSupportFragmentManager().getFragments().get(index).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Picks the range in the date picker the view opens, and hands its result back. */
	private void pickRange(View opener, int y1, int m1, int d1, int y2, int m2, int d2) {
		// The opener's click must start DateDetailActivity; the intent it started is replayed into
		// a real picker, so the picker reads the extras the opener actually sent.
		opener.performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(DateDetailActivity.class.getName(), picker.getComponent().getClassName());
		Activity date = Robolectric.buildActivity(DateDetailActivity.class, picker).setup().get();
		((DatePicker) date.findViewById(R.id.start_picker)).updateDate(y1, m1 - 1, d1);
		((DatePicker) date.findViewById(R.id.end_picker)).updateDate(y2, m2 - 1, d2);
		// DatePicker months are zero-based, hence m1 - 1 above: pickRange(…, 2026, 11, 1, …) sets
		// November 1st.
		date.findViewById(R.id.confirm).performClick();
		// receiveResult delivers the picker's result intent to the analysis screen the way
		// onActivityResult would, paired with the intent that started the picker.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(date).getResultIntent());
	}

	@Test
	public void analysisOverview() {
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		// The overview list fills asynchronously, so the four rows are waited for before any
		// getView call.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("入驻商户", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
		assertEquals("13个", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.num)).getText().toString());
		assertEquals("10个", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.num)).getText().toString());
	}

	/** November's counts, then the two pie charts of its shares. */
	@Test
	public void consumptionOfARange() {
		final View root = tab(R.id.radio1, 1);
		// The first load is waited for before the range is picked, so the checks that follow can
		// only be met by the range's reply.
		TestSupport.waitFor(() -> text(root, R.id.con_mer_num).length() > 0);
		pickRange(root.findViewById(R.id.time), 2026, 11, 1, 2026, 11, 30);
		// the range's reply closes the loading dialog its request opened
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && text(root, R.id.con_new_num).equals("6个"));
		assertEquals("9个", text(root, R.id.con_user_num));
		assertEquals("13个", text(root, R.id.con_mer_num));
		assertEquals("2026-11-01~2026-11-30", text(root, R.id.time));

		// Each share row starts PieChartActivity with its labels in "type" and its percentages in
		// "proportion", in matching order.
		root.findViewById(R.id.merchant_type).performClick();
		Intent pie = shadowOf(activity).getNextStartedActivity();
		assertEquals(Arrays.asList("休闲娱乐", "生活服务"), pie.getStringArrayListExtra("type"));
		assertArrayEquals(new float[]{53.85f, 46.15f}, pie.getFloatArrayExtra("proportion"), 0.001f);
		root.findViewById(R.id.shopping).performClick();
		pie = shadowOf(activity).getNextStartedActivity();
		assertEquals("消费占比", pie.getStringExtra("name"));
		assertArrayEquals(new float[]{25f, 75f}, pie.getFloatArrayExtra("proportion"), 0.001f);
		// The started intent is replayed into a real chart screen to check that the "name" extra
		// becomes its title.
		Activity chart = Robolectric.buildActivity(PieChartActivity.class, pie).setup().get();
		assertEquals("消费占比", text(chart.findViewById(R.id.title_layout), R.id.title_name));
		assertEquals(View.VISIBLE, chart.findViewById(R.id.pieChart).getVisibility());
	}

	/** A type with no share gets no slice, and each slice keeps its own type's label. */
	@Test
	public void pieSlicesKeepTheirLabels() throws Exception {
		// The middle type has a 0 share, so of the three labels only the first and third should
		// get slices.
		Intent pie = new Intent(activity, PieChartActivity.class).putExtra("name", "消费占比")
				.putExtra("proportion", new float[]{40f, 0f, 60f}).putStringArrayListExtra("type", new ArrayList<>(Arrays.asList("美食", "丽人", "酒店")));
		Activity chart = Robolectric.buildActivity(PieChartActivity.class, pie).setup().get();
		// The chart's data is read from PieChart's private mData field by reflection, not through
		// the view.
		Field data = PieChart.class.getDeclaredField("mData");
		data.setAccessible(true);
		PieData slices = (PieData) data.get(chart.findViewById(R.id.pieChart));
		List<String> labels = new ArrayList<>();
		// Each slice's label is found through its x index, not its position; going by position,
		// slices 0 and 1 would read 美食, 丽人.
		for (Entry slice : slices.getDataSet().getYVals())
			labels.add(slices.getXVals().get(slice.getXIndex()));
		assertEquals(Arrays.asList("美食", "酒店"), labels);
	}

	/** Turned, the screen keeps its four tabs, one shown. */
	@Test
	public void recreatedScreenKeepsFourTabs() {
		// The tab at index 2 is shown before recreate, so the check covers restoring a tab other
		// than the first.
		activity.findViewById(R.id.radio2).performClick();
		controller.recreate();
		TestSupport.assertOneTabShown(controller.get(), 4);
	}

	private static ListAdapter rows(View list) {
		// Unwraps the HeaderViewListAdapter that the pull-to-refresh list puts around the data, so
		// the positions and counts here cover data rows only.
		return ((HeaderViewListAdapter) ((PullToRefreshListView) list).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static String rowText(View list, int position, int id) {
		return text(rows(list).getView(position, null, ((PullToRefreshListView) list).getRefreshableView()), id);
	}

	/** November's stores by turnover, then by transactions and by members through the pop-up. */
	@Test
	public void storeRanking() {
		View root = tab(R.id.radio2, 2);
		final View list = root.findViewById(R.id.gvw);
		// The first page holds 10 of the 13 settled stores.
		TestSupport.waitFor(() -> rows(list).getCount() == 10);
		pickRange(root.findViewById(R.id.start_time), 2026, 11, 1, 2026, 11, 30);
		assertEquals("2026-11-01", text(root, R.id.start_time));
		TestSupport.waitFor(() -> rows(list).getCount() == 10 && rowText(list, 0, R.id.name).equals("孤山酒楼"));
		assertEquals("流水：400.0", rowText(list, 0, R.id.money));

		root.findViewById(R.id.search).performClick();
		// Pop-up item 1 changes the order; the list fills with 10 rows again, now led by a
		// different store.
		TestSupport.clickPopupItem(1);
		TestSupport.waitFor(() -> rows(list).getCount() == 10 && rowText(list, 0, R.id.name).equals("龙井茶庄"));
		assertEquals("笔数：5", rowText(list, 0, R.id.num));
		assertEquals("会员：4", rowText(list, 0, R.id.vip));
		assertEquals("湖畔咖啡", rowText(list, 1, R.id.name));

		// 13 settled stores: page 2 brings the last 3, then there is no more
		TestSupport.pull((PullToRefreshListView) list, false);
		TestSupport.waitFor(() -> rows(list).getCount() == 13);
		// Position 10 is the first row of page 2; its rank, 11, carries on from page 1.
		assertEquals("11", rowText(list, 10, R.id.text_rank));
		TestSupport.pull((PullToRefreshListView) list, false);
		// The toast is asserted right after the pull, with no wait in between.
		assertEquals("已加载所有数据了", ShadowToast.getTextOfLatestToast());
	}

	/** The red packets of a range by store type; a row opens its detail, "more" the whole type. */
	@Test
	public void businessGuide() throws Exception {
		final View root = tab(R.id.radio3, 3);
		final PinnedHeaderExpandableListView groups = (PinnedHeaderExpandableListView) root.findViewById(R.id.pinned_listView);
		// The wait covers both the adapter and a filled total, and the adapter is kept so that a
		// later wait can tell a fresh one apart from it.
		TestSupport.waitFor(() -> groups.getExpandableListAdapter() != null && text(root, R.id.text_num4).length() > 0);
		final ExpandableListAdapter today = groups.getExpandableListAdapter();
		root.findViewById(R.id.layout_time).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		Activity date = Robolectric.buildActivity(DateDetailActivity.class, picker).setup().get();
		((DatePicker) date.findViewById(R.id.start_picker)).updateDate(2026, 10, 15);
		((DatePicker) date.findViewById(R.id.end_picker)).updateDate(2026, 10, 20);
		date.findViewById(R.id.confirm).performClick();
		// Here the range reaches the screen through the lifecycle rather than receiveResult; the
		// months given to updateDate above are raw DatePicker values, so 10 means November.
		controller.pause().stop().restart().start().resume();
		// A new adapter plus the total 180 show the range has loaded; the 15th to the 20th counts
		// as 5 days, the difference between the two dates.
		TestSupport.waitFor(() -> groups.getExpandableListAdapter() != today && text(root, R.id.text_num4).equals("180"));
		assertEquals("2026-11-15至2026-11-20  共5天", text(root, R.id.text_time));
		assertEquals("实物(个)：60", text(root, R.id.text_num5));
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("总计：4个", text(adapter.getGroupView(0, true, null, groups), R.id.item_head_num));
		// the header pinned over the list shows the first group's, its total laid out too
		Field pinned = PinnedHeaderExpandableListView.class.getDeclaredField("mHeaderView");
		pinned.setAccessible(true);
		final View header = (View) pinned.get(groups);
		TestSupport.waitFor(() -> text(header, R.id.item_head_num).equals("总计：4个") && header.findViewById(R.id.item_head_num).getWidth() > 0);
		assertEquals(4, adapter.getChildrenCount(0));

		// Child 1 of group 0 opens that red packet's detail with BonusId 3.
		adapter.getChildView(0, 1, false, null, groups).findViewById(R.id.lay).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(RedpackDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("BonusId", 0));

		// Child 3 is rendered with isLastChild true, and that row's foot_layout opens
		// GuideActivity for the whole type, named in the "guide" bundle.
		adapter.getChildView(0, 3, true, null, groups).findViewById(R.id.foot_layout).performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals("休闲娱乐", more.getBundleExtra("guide").getString("typeName"));
		final Activity guide = Robolectric.buildActivity(GuideActivity.class, more).setup().get();
		TestSupport.waitFor(() -> ((PullToRefreshGridView) guide.findViewById(R.id.listView1)).getRefreshableView().getAdapter().getCount() == 4);
		GridView grid = ((PullToRefreshGridView) guide.findViewById(R.id.listView1)).getRefreshableView();
		assertEquals("下午茶立减券", text(grid.getAdapter().getView(0, null, grid), R.id.name));
		// a pull's emptied grid is announced at once; offline, the failure is told
		PullToRefreshGridView ptr = (PullToRefreshGridView) guide.findViewById(R.id.listView1);
		TestSupport.pull(ptr, true);
		TestSupport.layoutRows(grid);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 4);
		TestSupport.setOnline(false);
		// Half a second of main-looper time passes between the two pulls, as it does between the
		// other back-to-back pulls in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestSupport.pull(ptr, true);
		TestSupport.waitFor(() -> "您的网络已断开，请检查网络后再试!".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.setOnline(true); // the connectivity state outlives the test
	}
}
