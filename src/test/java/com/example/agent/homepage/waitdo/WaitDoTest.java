/*
 * Drives the agent's to-do screen and the salesman's product list against the server, checking
 * both what the lists show and what the server stores after each decision. Every test starts from
 * the seeded store and a logged-in agent. It opens a list, waits for its rows and taps the first
 * data row. It then builds the detail screen from the intent that tap started and presses a
 * decision button. Robolectric never runs started activities by itself, so each result is handed
 * back to the host with receiveResult, and the test then waits for the list to reload.
 */
package com.example.agent.homepage.waitdo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.salesman.waitDo.SaleShopFragment;
import com.example.salesman.waitDo.ShopDetailActivity;
import com.example.salesman.waitDo.ShopNoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's to-do list (region 1: 12 red packets awaiting listing, 2 awaiting take-down, 3 products awaiting listing). */
@RunWith(RobolectricTestRunner.class)
public class WaitDoTest {

	/**
	 * Set by openHost and used by the first two tests; the salesman test builds its own
	 * FragmentActivity host instead.
	 */
	private AgentWaitDoActivity host;

	/**
	 * Resetting first makes every count below start from the same seeded rows, whatever an earlier
	 * test approved or refused.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
	}

	private void openHost() {
		// setup() runs create, start and resume, so the lists have already sent their first
		// requests when this returns.
		host = Robolectric.buildActivity(AgentWaitDoActivity.class, new Intent()).setup().get();
	}

	private static ListView rows(View ptr) {
		// The tests read and click through the inner ListView; the pull-to-refresh wrapper is only
		// needed for the drag gesture.
		return ((PullToRefreshListView) ptr).getRefreshableView();
	}

	/**
	 * Reads the product's status from the server's products table, so a decision is checked where
	 * it was stored rather than on screen.
	 */
	private static int status(int productId) throws Exception {
		JSONArray rows = TestSupport.table("products");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getInt("productId") == productId)
				return rows.getJSONObject(i).getInt("status");
		// -1 when no row has the id, which makes the status assertions fail rather than throw.
		return -1;
	}

	/** Taps the first product of the list and opens its review as the list does. */
	private static ShopDetailActivity review(Activity host, ListView list, int tag) {
		// Position 1 is the first data row: the adapter counts one entry ahead of the data, as
		// three products awaiting listing giving a count of 4 bears out.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(host).getNextStartedActivity();
		// The tag in the shopDetail bundle differs by reviewer: the agent's list passes 2, the
		// salesman's list 0.
		assertEquals(tag, open.getBundleExtra("shopDetail").getInt("tag"));
		final ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, open).setup().get();
		// A non-empty amount shows the product's details have arrived, so the decision buttons act
		// on a loaded product.
		TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_money)).getText().length() > 0);
		// lay_Check holds the decision buttons the callers click next; it has to be visible for
		// that.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_Check).getVisibility());
		return detail;
	}

	@Test
	public void aDecisionTakesThePacketOffTheToDoList() throws Exception {
		openHost();
		final ListView list = rows(host.findViewById(R.id.wait_list));
		// A count of 11 is ten packets on the first page plus the leading entry.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		// Pulling up at the end loads the rest: 14 packets awaiting a decision (12 to list, 2 to
		// take down) give a count of 15.
		TestSupport.pull((PullToRefreshListView) host.findViewById(R.id.wait_list), false);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 15);
		// Kept to show afterwards that the decided packet no longer leads the list.
		Object first = ((Map<?, ?>) list.getAdapter().getItem(1)).get("BonusId");
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(RedpackDetailActivity.class.getName(), open.getComponent().getClassName());
		final RedpackDetailActivity detail = Robolectric.buildActivity(RedpackDetailActivity.class, open).setup().get();
		TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_rabName)).getText().length() > 0);
		detail.findViewById(R.id.btn_yes_agent).performClick();
		// Finishing shows the decision reached the server and the detail closed itself.
		TestSupport.waitFor(detail::isFinishing);
		// Hands RESULT_OK to the host as the finished detail would; the reload starts again from
		// the first page, hence a count of 11 once more.
		shadowOf(host).receiveResult(open, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		assertNotEquals(first, ((Map<?, ?>) list.getAdapter().getItem(1)).get("BonusId"));
		// the home tile's red dot counts what is left: 13 red packets and 3 products
		assertEquals(16, TestSupport.api("AGENTWAITCOUNT", new JSONObject().put("agentRegionId", 1)).getInt("data"));
	}

	@Test
	public void productsAreApprovedOrRefusedWithARemark() throws Exception {
		openHost();
		// radio1 switches to the products tab; its fragment is then taken as the first one the
		// host's manager holds.
		host.findViewById(R.id.radio1).performClick();
		final ShopFragment shops = (ShopFragment) host.getSupportFragmentManager().getFragments().get(0);
		final ListView list = rows(shops.getView());
		// Three products awaiting listing plus the leading entry.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		int productId = (Integer) ((Map<?, ?>) list.getAdapter().getItem(1)).get("productId");
		ShopDetailActivity detail = review(host, list, 2);
		detail.findViewById(R.id.btn_yes).performClick();
		TestSupport.waitFor(detail::isFinishing);
		// An agent's approval stores status 2.
		assertEquals(2, status(productId));
		// detail.getIntent() is the very intent the tap started, so the host matches the result to
		// that request; the list then reloads with one product fewer, a count of 3.
		shadowOf(host).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

		productId = (Integer) ((Map<?, ?>) list.getAdapter().getItem(1)).get("productId");
		detail = review(host, list, 2);
		// Refusing does not decide at once: it opens a remark screen whose remark bundle carries
		// the productId.
		detail.findViewById(R.id.btn_no).performClick();
		Intent toRemark = shadowOf(detail).getNextStartedActivity();
		assertEquals(productId, toRemark.getBundleExtra("remark").getInt("productId"));
		ShopNoActivity remark = Robolectric.buildActivity(ShopNoActivity.class, toRemark).setup().get();
		((EditText) remark.findViewById(R.id.edit_reason)).setText("价格填写有误");
		remark.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(remark::isFinishing);
		// A submitted remark stores status 3.
		assertEquals(3, status(productId));
		// The remark's OK result reaches the detail, which finishes in turn, so the review closes
		// without another tap.
		shadowOf(detail).receiveResult(toRemark, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void theSalesmanReviewsTheProductsOfHisMerchants() throws Exception {
		// The salesman's preferences are written on top of the agent's from setUp.
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		// A bare FragmentActivity hosts the fragment, so the review intent is started through this
		// host and read back from it by review.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment shops = new SaleShopFragment();
		// commitNow attaches the fragment and creates its view at once, so getView below is not
		// null.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shops).commitNow();
		final ListView list = rows(shops.getView());
		// Two products plus the leading entry.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		int productId = (Integer) ((Map<?, ?>) list.getAdapter().getItem(1)).get("productId");
		ShopDetailActivity detail = review(host, list, 0);
		detail.findViewById(R.id.btn_yes).performClick();
		TestSupport.waitFor(detail::isFinishing);
		// A salesman's approval stores status 1, not the 2 an agent's approval gives.
		assertEquals(1, status(productId));
	}
}
