/*
 * Exercises the agent's merchant management under Robolectric against a server reset before and
 * after each test. It covers the four status tabs with their counts, paging and filters, the
 * detail screens that disable, restore or delete a merchant, and the reason form those actions go
 * through. Tabs are found among the host's fragments by type, their lists are read through the
 * fragments' listitems and lv fields, and server state is checked in the "merchants" table.
 * Screens started by the host or by a detail are replayed into real activities, and results are
 * handed back with receiveResult so the host reloads the affected tab.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.salesmanmanagement.SalesmanmanagementActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's merchant management (region 1: 13 settled, 3 awaiting settlement, 2 awaiting review, 2 disabled). */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

	/**
	 * The host of the four tabs, set by openHost at the start of each test that uses it.
	 */
	private Merchantadministrate_Activity host;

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

	/** Opened as HomepageActivity opens it. */
	private void openHost() {
		host = Robolectric.buildActivity(Merchantadministrate_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Merchantadministrate_Activity.class)).setup().get();
	}

	/**
	 * Finds a tab by fragment type, not by position, and fails the test with an AssertionError
	 * when no fragment of that type exists.
	 */
	private <T extends Fragment> T tab(Class<T> type) {
		for (Fragment fragment : host.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return type.cast(fragment);
		throw new AssertionError("no tab " + type);
	}

	/**
	 * Reads the count line that each tab shows above its list.
	 */
	private static String text(Fragment fragment) {
		return ((TextView) fragment.getView().findViewById(R.id.tv_num)).getText().toString();
	}

	/**
	 * Scans the "merchants" table by merchantId; null means there is no such row, which is how a
	 * deletion is checked.
	 */
	private static JSONObject merchant(int id) throws Exception {
		JSONArray rows = TestSupport.table("merchants");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getInt("merchantId") == id)
				return rows.getJSONObject(i);
		return null;
	}

	/**
	 * Clicks the positive button of the latest alert dialog, then idles the main looper so work
	 * posted by the click has run before the test goes on.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A pull or a reload empties a tab's list and announces it at once. */
	@Test
	public void emptiedListsAreAnnounced() throws Exception {
		openHost();
		StayinFragment stayin = tab(StayinFragment.class);
		AlreadyinFragment alreadyin = tab(AlreadyinFragment.class);
		AuditingFragment auditing = tab(AuditingFragment.class);
		ResetFragment reset = tab(ResetFragment.class);
		// The first page of each tab: 10 of the 13 settled merchants, 3 awaiting settlement, 2
		// awaiting review and 2 disabled.
		BooleanSupplier loaded = () -> stayin.listitems.size() == 10 && alreadyin.listitems.size() == 3
				&& auditing.listitems.size() == 2 && reset.listitems.size() == 2;
		TestSupport.waitFor(loaded);
		// Each list is refresh-pulled and laid out straight away, before any reply, so its rows
		// show the emptied list.
		for (PullToRefreshListView lv : Arrays.asList(stayin.lv, alreadyin.lv, auditing.lv, reset.lv)) {
			TestSupport.pull(lv, true);
			TestSupport.layoutRows(lv.getRefreshableView());
		}
		TestSupport.waitFor(loaded);
		// The adapter refresh is called directly on two of the tabs, and the looper runs before
		// their rows are laid out.
		stayin.refreshPullRefreshAdapter();
		auditing.refreshPullRefreshAdapter();
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.layoutRows(stayin.lv.getRefreshableView());
		TestSupport.layoutRows(auditing.lv.getRefreshableView());
		TestSupport.waitFor(loaded);
	}

	@Test
	public void tabsCountPageAndFilterByPartner() throws Exception {
		openHost();
		final StayinFragment stayin = tab(StayinFragment.class);
		final AuditingFragment auditing = tab(AuditingFragment.class);
		TestSupport.waitFor(() -> text(stayin).equals("目前入驻商户数:13") && stayin.listitems.size() == 10
				&& text(tab(AlreadyinFragment.class)).equals("目前待入驻商户数:3")
				&& text(auditing).equals("目前待审核商户数:2")
				&& text(tab(ResetFragment.class)).equals("目前禁用商户数:2"));
		assertEquals("平湖茶餐厅", stayin.listitems.get(0).get("MerchantName"));
		// A next-page pull brings in the last 3 settled merchants, 13 in all.
		TestSupport.pull(stayin.lv, false);
		TestSupport.waitFor(() -> stayin.listitems.size() == 13);

		// 筛选 - 合伙人: the partner list in its pick mode
		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(0);
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals(SalesmanmanagementActivity.class.getName(), pick.getComponent().getClassName());
		// Tag 2 in the "tag" bundle opens the partner list in its pick mode.
		assertEquals(2, pick.getBundleExtra("tag").getInt("tag"));
		SalesmanmanagementActivity list = Robolectric.buildActivity(SalesmanmanagementActivity.class, pick).setup().get();
		final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.listView1))
				.getRefreshableView();
		TestSupport.waitFor(() -> list.listitems.size() == 2);
		// The refreshable view's own adapter includes the pull-to-refresh header, so position 2 is
		// the second of the two partners.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.item_lay).performClick();
		assertEquals("合伙人：赵敏\n手机号：13900000002", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the dialog finishes the list with the picked partner as its result, which is
		// replayed into the host; the counts drop to that partner's merchants, 5 settled and 1
		// under review.
		confirm();
		assertTrue(list.isFinishing());
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		TestSupport.waitFor(() -> text(stayin).equals("目前入驻商户数:5") && stayin.listitems.size() == 5
				&& text(auditing).equals("目前待审核商户数:1"));
	}

	@Test
	public void categoryAndDateFiltersApplyUntilAll() {
		openHost();
		final StayinFragment stayin = tab(StayinFragment.class);
		TestSupport.waitFor(() -> text(stayin).equals("目前入驻商户数:13") && stayin.listitems.size() == 10);
		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(1); // 分类
		AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Category items read as type-subtype; picking item 0 leaves 7 settled merchants.
		assertEquals("休闲娱乐-咖啡茶饮", types.getListView().getAdapter().getItem(0).toString());
		shadowOf(types).clickOnItem(0);
		TestSupport.waitFor(() -> text(stayin).equals("目前入驻商户数:7") && stayin.listitems.size() == 7);

		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(2); // 时间
		Intent date = shadowOf(host).getNextStartedActivity();
		assertEquals(DateDetailActivity.class.getName(), date.getComponent().getClassName());
		// the picker writes the range into "time": of the 7, those of 2026-01-01..2026-03-31 (3)
		Activity picker = Robolectric.buildActivity(DateDetailActivity.class, date).setup().get();
		((DatePicker) picker.findViewById(R.id.start_picker)).updateDate(2026, 0, 1);
		((DatePicker) picker.findViewById(R.id.end_picker)).updateDate(2026, 2, 31);
		picker.findViewById(R.id.confirm).performClick();
		shadowOf(host).receiveResult(date, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		TestSupport.waitFor(() -> text(stayin).equals("目前入驻商户数:3") && stayin.listitems.size() == 3);

		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(4); // 全部
		// 全部 clears both filters, bringing back the count of 13 and a first page of 10.
		TestSupport.waitFor(() -> text(stayin).equals("目前入驻商户数:13") && stayin.listitems.size() == 10);

		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(3); // 距离: the nearest first
		TestSupport.waitFor(() -> stayin.listitems.size() == 10 && "湖畔咖啡".equals(stayin.listitems.get(0).get("MerchantName")));
	}

	@Test
	public void detailDisablesMerchantAndTabReloads() throws Exception {
		openHost();
		final StayinFragment stayin = tab(StayinFragment.class);
		TestSupport.waitFor(() -> text(stayin).equals("目前入驻商户数:13") && stayin.listitems.size() == 10);
		ListView list = stayin.lv.getRefreshableView();
		// Position 1 is the first data row after the list header, the same merchant as
		// listitems.get(0); its id 11 and SettledState 3 go to the detail screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(MerchantdetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("11", open.getStringExtra("MerchantId"));
		assertEquals(3, open.getIntExtra("SettledState", 0));

		final MerchantdetailsActivity detail = Robolectric.buildActivity(MerchantdetailsActivity.class, open).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.tv_name);
		TestSupport.waitFor(() -> name.getText().toString().equals("平湖茶餐厅"));
		assertEquals("2026-11-15", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("已入驻", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
		detail.findViewById(R.id.btn_disable).performClick();
		Intent toReason = shadowOf(detail).getNextStartedActivity();
		assertEquals("11", toReason.getStringExtra("merchantId"));
		// From a settled merchant, the disable button opens the reason form with delFlag 0, where
		// the deletion test below uses 1.
		assertEquals(0, toReason.getIntExtra("delFlag", -1));

		final DeleteMerchantaReasonActivity reason = Robolectric.buildActivity(DeleteMerchantaReasonActivity.class, toReason)
				.setup().get();
		((CheckBox) reason.findViewById(R.id.check_2)).setChecked(true);
		// Reason 2 is checked and confirmed: the merchant becomes settledState 4 with that reason
		// as its remark, and the form finishes with RESULT_OK.
		reason.findViewById(R.id.commit).performClick();
		confirm();
		TestSupport.waitFor(reason::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reason).getResultCode());
		assertEquals(4, merchant(11).getInt("settledState"));
		assertEquals("商户经营异常", merchant(11).getString("remark"));

		// The result goes back in two steps, form to detail and then detail to host; the detail
		// finishes, the host reloads, and the tab shows 12 settled with a different first row.
		shadowOf(detail).receiveResult(toReason, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(host).receiveResult(open, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> text(stayin).equals("目前入驻商户数:12") && stayin.listitems.size() == 10
				&& !"平湖茶餐厅".equals(stayin.listitems.get(0).get("MerchantName")));
	}

	@Test
	public void disabledMerchantIsRestored() throws Exception {
		openHost();
		final ResetFragment reset = tab(ResetFragment.class);
		TestSupport.waitFor(() -> text(reset).equals("目前禁用商户数:2") && reset.listitems.size() == 2);
		ListView list = reset.lv.getRefreshableView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ResetDetailActivity.class.getName(), open.getComponent().getClassName());
		int id = Integer.parseInt(open.getStringExtra("MerchantId"));

		ResetDetailActivity detail = Robolectric.buildActivity(ResetDetailActivity.class, open).setup().get();
		final TextView remark = (TextView) detail.findViewById(R.id.tv_remark);
		TestSupport.waitFor(() -> remark.getText().toString().equals("虚假信息"));
		// A disabled merchant's detail offers recovery but shows no delete button.
		assertFalse(detail.findViewById(R.id.btn_delete).isShown());
		detail.findViewById(R.id.btn_recover).performClick();
		confirm();
		TestSupport.waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Recovery returns the merchant to settledState 3, and the disabled tab drops to 1.
		assertEquals(3, merchant(id).getInt("settledState"));
		shadowOf(host).receiveResult(open, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> text(reset).equals("目前禁用商户数:1") && reset.listitems.size() == 1);
	}

	@Test
	public void reasonIsRequiredAndDeleteRemovesMerchant() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteMerchantaReasonActivity.class);
		intent.putExtra("merchantId", "17");
		intent.putExtra("delFlag", 1);
		DeleteMerchantaReasonActivity reason = Robolectric.buildActivity(DeleteMerchantaReasonActivity.class, intent)
				.setup().get();
		// Submitting with no box checked is refused with a toast, and no dialog opens.
		reason.findViewById(R.id.commit).performClick();
		assertEquals("请务必填选原因", ShadowToast.getTextOfLatestToast());
		((CheckBox) reason.findViewById(R.id.check_4)).setChecked(true);
		reason.findViewById(R.id.commit).performClick();
		// delFlag 1 makes the confirmation a deletion; once it is confirmed, merchant 17 has no
		// row left.
		assertEquals("是否确定删除此商户", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		TestSupport.waitFor(reason::isFinishing);
		assertEquals(null, merchant(17));
	}

	/** Only the agent's tabs may change a merchant: the salesman's screens open it to look. */
	@Test
	public void detailActionsFollowCallerExtras() {
		Bundle ranking = new Bundle();
		ranking.putString("MerchantId", "3");
		ranking.putBoolean("tag", true);
		Bundle shop = new Bundle();
		shop.putString("MerchantId", "3");
		Bundle review = new Bundle();
		review.putString("MerchantId", "17");
		review.putBoolean("tag", false);
		review.putInt("SettledState", 2);
		// Only the review bundle (tag false with SettledState 2) shows the delete button; none of
		// the three shows disable, including the one opened with tag true.
		for (Bundle extras : new Bundle[] { ranking, shop, review }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantdetailsActivity.class).putExtras(extras);
			final MerchantdetailsActivity detail = Robolectric.buildActivity(MerchantdetailsActivity.class, intent).setup().get();
			final TextView saleman = (TextView) detail.findViewById(R.id.tv_saleman);
			// A filled salesman field is the sign that the merchant has loaded, so the buttons are
			// checked only after it.
			TestSupport.waitFor(() -> saleman.getText().length() > 0);
			// extras == review compares references, which picks out the third bundle.
			assertEquals(extras == review, detail.findViewById(R.id.btn_delete).isShown());
			assertFalse(detail.findViewById(R.id.btn_disable).isShown());
		}
	}
}
