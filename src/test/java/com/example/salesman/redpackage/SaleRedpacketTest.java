/*
 * Drives the salesman's red-packet screen under Robolectric after TestSupport resets the server
 * data and logs a salesman in, so every test starts from the same 19 packets. Each tab's list is
 * found through the fragment at that tab's index. Its data rows are counted on the adapter inside
 * the pull-to-refresh list's HeaderViewListAdapter, and a row's name is read from a freshly built
 * row view. Child screens are built from the intents the list screen recorded, and their results
 * are handed back with receiveResult. Outcomes are checked both on screen and in the redpackets
 * table.
 */
package com.example.salesman.redpackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.PushCompleteActivity;
import com.example.agent.homepage.redpackageadministrate.RedBagSearchActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The salesman's red-packet management (salesman 1: 19 red packets, 2 awaiting his review, 4 released). */
@RunWith(RobolectricTestRunner.class)
public class SaleRedpacketTest {

	/**
	 * Built fresh for every test by open(). tabsOpenedOfflineLoadOnThePull finishes it and puts a
	 * screen built while offline in its place.
	 */
	private SalemanRedpackageglActivity activity;

	@Before
	public void open() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		// Reset and login come first because setup() runs the screen up to resumed, and its tabs
		// request their first pages then. Tests such as tabsPagesAndSearch only wait for those
		// rows, without pulling.
		activity = Robolectric.buildActivity(SalemanRedpackageglActivity.class).setup().get();
	}

	/**
	 * Relies on the fragment manager listing the three tab fragments in tab order. All three have
	 * views after setup: detailAsksTakeDown reads tab 2's rows before that tab is ever chosen.
	 */
	private PullToRefreshListView ptr(int tab) {
		return (PullToRefreshListView) activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.listView1);
	}

	private ListView list(int tab) {
		return ptr(tab).getRefreshableView();
	}

	/**
	 * Unwraps the HeaderViewListAdapter that the pull-to-refresh list puts around the data
	 * adapter, so counts are data rows only and leave out header and footer views.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Asks the adapter for a new row view (no view to reuse), so the name comes from the adapter's
	 * current data even when the list has not laid that row out.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) rows(list).getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	/** Opened offline, each tab loads on its first pull once the network is back; a pull's emptied list is announced at once. */
	@Test
	public void tabsOpenedOfflineLoadOnThePull() throws Exception {
		// Drops the screen open() built online, so only the one built below, while offline, is
		// tested.
		activity.finish();
		// The network is off only during setup, so every tab's first load fails and its list stays
		// empty until it is pulled with the network back on.
		TestSupport.setOnline(false);
		activity = Robolectric.buildActivity(SalemanRedpackageglActivity.class).setup().get();
		TestSupport.setOnline(true);
		int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2 };
		for (int tab = 0; tab < 3; tab++) {
			activity.findViewById(radios[tab]).performClick();
			ListView list = list(tab);
			// A pull-down (true; false in tabsPagesAndSearch loads the next page) must now fill
			// the tab that the failed first load left empty.
			TestSupport.pull(ptr(tab), true);
			TestSupport.waitFor(() -> rows(list).getCount() > 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the first pull ends
			// A second pull, on a list that already holds rows, must also end with rows.
			TestSupport.pull(ptr(tab), true);
			TestSupport.layoutRows(list);
			TestSupport.waitFor(() -> rows(list).getCount() > 0);
		}
	}

	/** Turned, the screen keeps its three tabs, one shown. */
	@Test
	public void recreatedScreenKeepsThreeTabs() {
		ActivityController<SalemanRedpackageglActivity> controller = Robolectric.buildActivity(SalemanRedpackageglActivity.class).setup();
		// The second tab is chosen before recreate, so the saved state is not the start screen's,
		// and the check still wants exactly one of the three tabs visible.
		controller.get().findViewById(R.id.radio1).performClick();
		controller.recreate();
		TestSupport.assertOneTabShown(controller.get(), 3);
	}

	/** All pages by 10, the two state tabs, and the released tab searched by merchant. */
	@Test
	public void tabsPagesAndSearch() {
		final ListView all = list(0);
		// The first page holds 10 of the 19 packets. The pull-up below (false) loads the second
		// page, 9 more, for 19 in all.
		TestSupport.waitFor(() -> rows(all).getCount() == 10);
		TestSupport.pull(ptr(0), false);
		TestSupport.waitFor(() -> rows(all).getCount() == 19);

		// The review and released tabs hold 2 and 4 packets, matching the class comment's data.
		activity.findViewById(R.id.radio1).performClick();
		final ListView review = list(1);
		TestSupport.waitFor(() -> rows(review).getCount() == 2);
		activity.findViewById(R.id.radio2).performClick();
		final ListView released = list(2);
		TestSupport.waitFor(() -> rows(released).getCount() == 4);

		// The search opened from the released tab carries position 3 and type 2.
		activity.findViewById(R.id.tv_salaman_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(RedBagSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(3, search.getIntExtra("position", 0));
		assertEquals(2, search.getIntExtra("type", 0));
		// The result carries no data, so the chosen merchant is written to the SalePul preferences
		// before the result arrives, and the filtered reload below shows the screen reads it from
		// there.
		activity.getSharedPreferences("SalePul", 0).edit().putString("MerchantPYName", "龙井").commit();
		shadowOf(activity).receiveResult(search, Activity.RESULT_OK, null);
		// Filtering by that merchant leaves one of the 4 released packets.
		TestSupport.waitFor(() -> rows(released).getCount() == 1);
		assertEquals("新客专享券", name(released, 0));
	}

	/** A red packet made for one of his stores waits for the agent and heads the list; a form left empty is refused. */
	@Test
	public void createRedPacket() throws Exception {
		activity.findViewById(R.id.rl_create).performClick();
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertEquals("1", create.getBundleExtra("create").getString("tag"));
		// Built from the recorded intent, so the form sees the same extras the list screen sent.
		final CreateRedpackageActivity form = Robolectric.buildActivity(CreateRedpackageActivity.class, create).setup().get();
		final Spinner merchants = (Spinner) form.findViewById(R.id.sp_merchant);
		// The merchant spinner fills after its own request; the salesman has 8 stores.
		TestSupport.waitFor(() -> merchants.getAdapter().getCount() == 8);
		// Finds the store's index by name; merchantId 3, checked below, is that store.
		int store = 0;
		while (!"龙井茶庄".equals(merchants.getAdapter().getItem(store)))
			store++;
		merchants.setSelection(store);
		// With only a store chosen, the submit is refused by a toast and the form stays open.
		form.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(() -> "请完整填写红包信息".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		((EditText) form.findViewById(R.id.et_name)).setText("开业酬宾券");
		((EditText) form.findViewById(R.id.et_money)).setText("5");
		((EditText) form.findViewById(R.id.et_condition)).setText("30");
		((EditText) form.findViewById(R.id.et_num)).setText("50");
		((EditText) form.findViewById(R.id.et_rule)).setText("每人限领一张\n到店使用");
		form.findViewById(R.id.btn_submit).performClick();
		// Submission answers asynchronously, so the test waits for the form to finish before
		// checking its result code and the screen it opened.
		TestSupport.waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(PushCompleteActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The new packet is appended, so it is the table's last row.
		JSONArray reds = TestSupport.table("redpackets");
		JSONObject red = reds.getJSONObject(reds.length() - 1);
		assertEquals("开业酬宾券", red.getString("bounsName"));
		assertEquals(3, red.getInt("merchantId"));
		// State 1 means awaiting the agent, as in detailActionsFollowTheState.
		assertEquals(1, red.getInt("bonusState"));
		// The typed text "30" is stored as the number 30.0.
		assertEquals(30.0, red.getDouble("conditionMoney"), 0);
		// The two-line rule is stored as a JSON array string with one entry per line, here 2
		// entries.
		assertEquals(2, new JSONArray(red.getString("rule")).length());

		// Handing the create result back makes the list screen reload its first tab.
		shadowOf(activity).receiveResult(create, Activity.RESULT_OK, null);
		final ListView all = list(0);
		// Still 10 rows, now the first page of 20 packets, with the new packet first.
		TestSupport.waitFor(() -> rows(all).getCount() == 10 && name(all, 0).equals("开业酬宾券"));
	}

	/** A released red packet's detail asks the agent to take it down (7), with the reason; the list reloads. */
	@Test
	public void detailAsksTakeDown() throws Exception {
		final ListView released = list(2);
		TestSupport.waitFor(() -> rows(released).getCount() == 4); // its own first load, before the tab reloads it
		// Choosing the tab reloads it, so the test waits again for the same 4 rows rather than
		// reading the list mid-reload.
		activity.findViewById(R.id.radio2).performClick();
		TestSupport.waitFor(() -> rows(released).getCount() == 4);
		released.performItemClick(null, 1, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(SalemanRedpackDetailActivity.class.getName(), open.getComponent().getClassName());
		// The click also leaves 4 in the static OffShelfActivity.offshelf, which is still set when
		// the reason screen is built below.
		assertEquals(4, OffShelfActivity.offshelf);
		int bonusId = open.getIntExtra("BonusId", 0);
		final SalemanRedpackDetailActivity detail = Robolectric.buildActivity(SalemanRedpackDetailActivity.class, open).setup().get();
		TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_rabName)).length() > 0);
		// the merchant of packet 16, from the reply: the tabs hand on no name
		assertEquals("白堤烘焙", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		// A released packet offers one action: the no button is hidden and the yes button asks for
		// the take-down.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_no).getVisibility());
		Button ask = (Button) detail.findViewById(R.id.btn_yes);
		assertEquals("申请下架", ask.getText().toString());

		ask.performClick();
		Intent toReason = shadowOf(detail).getNextStartedActivity();
		assertEquals(OffShelfActivity.class.getName(), toReason.getComponent().getClassName());
		final OffShelfActivity reason = Robolectric.buildActivity(OffShelfActivity.class, toReason).setup().get();
		((EditText) reason.findViewById(R.id.edit_reason)).setText("商户停业装修");
		reason.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(reason::isFinishing);
		// The reason screen writes straight to the packet: state 7, with the reason in outReasion.
		JSONObject red = find(bonusId);
		assertEquals(7, red.getInt("bonusState"));
		assertEquals("商户停业装修", red.getString("outReasion"));

		// Results pass back up the chain. The reason screen's OK closes the detail with OK, and
		// that OK makes the list reload.
		shadowOf(detail).receiveResult(toReason, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
		// The packet, now in state 7, has left the released tab, so 4 rows drop to 3.
		TestSupport.waitFor(() -> rows(released).getCount() == 3);
	}

	/** A packet awaiting the agent (1) shows no action; one awaiting his review (0) shows the review. */
	@Test
	public void detailActionsFollowTheState() {
		// Each entry is {bonusId, state extra, expected visibility of lay_Check}. Packet 2 in
		// state 1 hides it; packet 18 in state 0 shows it.
		for (int[] bonus : new int[][] { { 2, 1, View.GONE }, { 18, 0, View.VISIBLE } }) {
			// SalamanId 1 is the logged-in salesman of the class comment.
			Intent intent = new Intent(activity, SalemanRedpackDetailActivity.class).putExtra("state", bonus[1])
					.putExtra("BonusId", bonus[0]).putExtra("SalamanId", 1);
			final SalemanRedpackDetailActivity detail = Robolectric.buildActivity(SalemanRedpackDetailActivity.class, intent).setup().get();
			TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_rabName)).length() > 0);
			assertEquals(bonus[2], detail.findViewById(R.id.lay_Check).getVisibility());
		}
	}

	/**
	 * Scans the server table linearly by bonusId. It gives null when no packet has the id, so a
	 * caller's getInt then fails with a NullPointerException.
	 */
	private static JSONObject find(int bonusId) throws Exception {
		JSONArray reds = TestSupport.table("redpackets");
		for (int i = 0; i < reds.length(); i++)
			if (reds.getJSONObject(i).getInt("bonusId") == bonusId)
				return reds.getJSONObject(i);
		return null;
	}
}
