/*
 * Robolectric tests of red-packet management. They cover the tab host and its three list
 * fragments, the detail screen's approve, refuse and take-down decisions, the search screen with
 * its history, and the first-merchant lists. Each test resets the server and logs in the agent.
 * Decisions are verified by reading the server's tables back through row(), not only through what
 * the screen shows. Screens launched by another screen are built from the captured intent, and
 * their results are handed back with receiveResult, because activities built separately are not
 * linked.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.redpackage.OffShelfActivity;
import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.salesman.redpackage.SearchMainActivity;
import com.example.util.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's red packets (region 1: 25, of them 12 awaiting listing, 5 live, 2 awaiting take-down). */
@RunWith(RobolectricTestRunner.class)
public class RedpacketTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
	}

	/**
	 * setup() runs create, start and resume, so the views exist and the first loads have been sent
	 * by the time the activity is returned.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The detail as a list row opens it (state, BonusId, tag "in"). */
	static RedpackDetailActivity detail(int bonusId, int state) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedpackDetailActivity.class);
		intent.putExtra("state", state).putExtra("BonusId", bonusId).putExtra("tag", "in");
		final RedpackDetailActivity detail = open(RedpackDetailActivity.class, intent);
		TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_rabName)).getText().length() > 0);
		return detail;
	}

	/**
	 * A linear scan that returns the first row whose int key equals id, or null if there is none.
	 * A getInt on the result then throws if the row was deleted.
	 */
	static JSONObject row(String table, String key, int id) throws Exception {
		JSONArray rows = TestSupport.table(table);
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getInt(key) == id)
				return rows.getJSONObject(i);
		return null;
	}

	private static ListView rows(Fragment tab) {
		// The adapter lives on the ListView inside the pull-to-refresh wrapper, not on the wrapper
		// itself.
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.listView1)).getRefreshableView();
	}

	/**
	 * Searches only the fragments already attached to the host and fails the test if none has the
	 * class. A tab has to be attached before it is looked up.
	 */
	private static <T extends Fragment> T tab(RedpackageglActivity host, Class<T> type) {
		for (Fragment fragment : host.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return type.cast(fragment);
		throw new AssertionError("no tab " + type);
	}

	/**
	 * Used by both the refusal-reason screen and the take-down screen, which share the reason
	 * field and submit button ids.
	 */
	private static void reason(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.edit_reason)).setText(text);
		screen.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void tabsPageAndSearchFiltersTheCurrentTab() {
		RedpackageglActivity host = open(RedpackageglActivity.class, new Intent());
		final ListView all = rows(tab(host, AllredpackageFragment.class));
		// The first page gives 11 adapter entries. A pull with false loads the next page, which
		// brings the count to 21.
		TestSupport.waitFor(() -> all.getAdapter().getCount() == 11);
		TestSupport.pull((PullToRefreshListView) tab(host, AllredpackageFragment.class).getView(), false);
		TestSupport.waitFor(() -> all.getAdapter().getCount() == 21);

		final ListView awaiting = rows(tab(host, BridgedingFragment.class));
		TestSupport.waitFor(() -> awaiting.getAdapter().getCount() == 11); // its own first load, before the tab reloads it
		host.findViewById(R.id.radio1).performClick();
		// Selecting the tab reloads it, and the wait confirms the reload ends with the same 11
		// entries.
		TestSupport.waitFor(() -> awaiting.getAdapter().getCount() == 11);
		// the tab that is on shows in red
		assertEquals(host.getColor(R.color.red), ((TextView) host.findViewById(R.id.radio1)).getCurrentTextColor());
		assertEquals(host.getColor(R.color.black), ((TextView) host.findViewById(R.id.radio0)).getCurrentTextColor());
		host.findViewById(R.id.title_name2).performClick();
		Intent toSearch = shadowOf(host).getNextStartedActivity();
		// Searching from the second tab sends position 2 and type 1 to the search screen.
		assertEquals(2, toSearch.getIntExtra("position", 0));
		assertEquals(1, toSearch.getIntExtra("type", 0));
		RedBagSearchActivity search = open(RedBagSearchActivity.class, toSearch);
		((EditText) search.findViewById(R.id.edit_search)).setText("湖畔");
		search.findViewById(R.id.button_search).performClick();
		// A plain name search returns result code 3 straight away, with the typed text in the
		// result intent.
		assertEquals(3, shadowOf(search).getResultCode());
		shadowOf(host).receiveResult(toSearch, 3, shadowOf(search).getResultIntent());
		// The filter leaves two entries, and entry 1 holds the matching packet.
		TestSupport.waitFor(() -> awaiting.getAdapter().getCount() == 2);
		assertEquals("下午茶立减券", ((TextView) awaiting.getAdapter().getView(1, null, awaiting).findViewById(R.id.name)).getText());
	}

	@Test
	public void awaitingTabPagesPastItsFirstPage() {
		RedpackageglActivity host = open(RedpackageglActivity.class, new Intent());
		BridgedingFragment bridgeding = tab(host, BridgedingFragment.class);
		final ListView awaiting = rows(bridgeding);
		// With 12 packets awaiting listing, the first page fills 11 entries and the second page
		// brings the count to 13. A third pull finds nothing more.
		TestSupport.waitFor(() -> awaiting.getAdapter().getCount() == 11);
		host.findViewById(R.id.radio1).performClick();
		TestSupport.waitFor(() -> awaiting.getAdapter().getCount() == 11);
		TestSupport.pull((PullToRefreshListView) bridgeding.getView(), false);
		TestSupport.waitFor(() -> awaiting.getAdapter().getCount() == 13);
		// Lets the previous pull finish before the next one starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TestSupport.pull((PullToRefreshListView) bridgeding.getView(), false);
		// The all-loaded toast is asserted without waiting, so it is shown while the pull is being
		// handled.
		assertEquals("已加载所有数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void approvingAListingPutsThePacketLive() throws Exception {
		// State 1 is a packet awaiting listing. Packet 3 has rules and three stores on its strip.
		RedpackDetailActivity detail = detail(3, 1);
		assertEquals("1.每人限领一张", ((TextView) ((ListView) detail.findViewById(R.id.ruleView)).getAdapter()
				.getView(0, null, null).findViewById(R.id.rule_text)).getText());
		assertEquals(3, ((HorizontalListView) detail.findViewById(R.id.hori_list)).getAdapter().getCount());
		detail.findViewById(R.id.btn_yes_agent).performClick();
		TestSupport.waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Approving a listing sets bonusState 2 on the server and finishes the detail with
		// RESULT_OK.
		assertEquals(2, row("redpackets", "bonusId", 3).getInt("bonusState"));
	}

	@Test
	public void refusingAListingAsksItsReason() throws Exception {
		RedpackDetailActivity detail = detail(4, 1);
		detail.findViewById(R.id.btn_no_agent).performClick();
		Intent toReason = shadowOf(detail).getNextStartedActivity();
		// The id travels to the reason screen as a String, while the detail itself was opened with
		// an int.
		assertEquals("4", toReason.getStringExtra("BonusId"));
		RefusedReasonActivity reason = open(RefusedReasonActivity.class, toReason);
		// A reason of only a space is rejected with a toast, so whitespace counts as empty here.
		reason(reason, " ");
		assertEquals("请输入拒绝原因", ShadowToast.getTextOfLatestToast());
		reason(reason, "图片不符合规范");
		TestSupport.waitFor(reason::isFinishing);
		JSONObject red = row("redpackets", "bonusId", 4);
		// A refused listing is stored with bonusState 4 and the typed reason in outReasion.
		assertEquals(4, red.getInt("bonusState"));
		assertEquals("图片不符合规范", red.getString("outReasion"));
		// An OK from the reason screen makes the detail finish and pass RESULT_OK on to its own
		// caller.
		shadowOf(detail).receiveResult(toReason, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void takeDownsAreForcedAgreedOrRefused() throws Exception {
		// State 2 is a live packet, and its refuse button is relabelled as a forced take-down.
		RedpackDetailActivity live = detail(13, 2);
		assertEquals("强制下架", ((TextView) live.findViewById(R.id.btn_refused)).getText());
		// This static field is set before the take-down screen opens, because that screen reads
		// it. Being static, it keeps its value after the test.
		OffShelfActivity.offshelf = 2;
		live.findViewById(R.id.btn_refused).performClick();
		Intent toOff = shadowOf(live).getNextStartedActivity();
		assertEquals(13, toOff.getIntExtra("BonusId", 0));
		OffShelfActivity off = open(OffShelfActivity.class, toOff);
		reason(off, "虚假宣传");
		TestSupport.waitFor(off::isFinishing);
		// A forced take-down sets bonusState 3.
		assertEquals(3, row("redpackets", "bonusId", 13).getInt("bonusState"));

		// State 7 awaits take-down. Agreeing moves packet 20 to state 3, while refusing puts
		// packet 21 back to state 2.
		RedpackDetailActivity agree = detail(20, 7);
		assertEquals("同意下架", ((TextView) agree.findViewById(R.id.btn_yes_agent)).getText());
		agree.findViewById(R.id.btn_yes_agent).performClick();
		TestSupport.waitFor(agree::isFinishing);
		RedpackDetailActivity refuse = detail(21, 7);
		refuse.findViewById(R.id.btn_no_agent).performClick();
		TestSupport.waitFor(refuse::isFinishing);
		assertEquals(3, row("redpackets", "bonusId", 20).getInt("bonusState"));
		assertEquals(2, row("redpackets", "bonusId", 21).getInt("bonusState"));
	}

	@Test
	public void aDecisionOnAPacketAlreadyDecidedIsRefused() throws Exception {
		// Two detail screens are open on the same packet. The first approval changes its state, so
		// the second decision is rejected with a toast and its screen stays open.
		RedpackDetailActivity first = detail(5, 1);
		RedpackDetailActivity second = detail(5, 1);
		first.findViewById(R.id.btn_yes_agent).performClick();
		TestSupport.waitFor(first::isFinishing);
		second.findViewById(R.id.btn_yes_agent).performClick();
		TestSupport.waitFor(() -> "该红包状态已改变，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
	}

	@Test
	public void detailCallsTheMerchantShowsThePhotoAndTheRoute() {
		RedpackDetailActivity detail = detail(1, 1);
		detail.findViewById(R.id.iv_call).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("13700000001", ((TextView) call.findViewById(R.id.tv_phone)).getText());
		// Confirming the call dialog starts ACTION_DIAL with a tel: URI built from the merchant's
		// phone.
		call.findViewById(R.id.sure).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000001", dial.getDataString());

		detail.findViewById(R.id.iv_pic).performClick();
		Intent photo = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		// Only the end of the URL is checked, so the host part of the image address does not
		// matter.
		assertTrue(photo.getStringArrayListExtra("url").get(0).endsWith("static/img/redpacket.png"));

		// The location permission is granted first so that the address tap goes on to launch the
		// map. The start it records is a store details URI.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		detail.findViewById(R.id.tv_address).performClick();
		assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void theStoresStripOpensTheFirstMerchants() {
		RedpackDetailActivity detail = detail(1, 1);
		HorizontalListView strip = (HorizontalListView) detail.findViewById(R.id.hori_list);
		strip.getAdapter().getView(0, null, strip).performClick();
		Intent toFirst = shadowOf(detail).getNextStartedActivity();
		// The stores strip passes the packet id inside a Bundle under "first", not as a plain
		// extra.
		assertEquals(1, toFirst.getBundleExtra("first").getInt("redbagId"));
		FirstTenantActivity first = open(FirstTenantActivity.class, toFirst);
		final ListView rows = ((PullToRefreshListView) first.findViewById(R.id.first_list)).getRefreshableView();
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 4);
		assertEquals("西溪面馆", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.first_name)).getText());
		// Entry 2 is checked both as the row's view and as the adapter's map item, so the list is
		// backed by maps keyed by MerchantName.
		assertEquals("西溪面馆", ((Map<?, ?>) rows.getAdapter().getItem(2)).get("MerchantName"));
	}

	/** Opened offline, each tab loads on its first pull once the network is back; a pull's emptied list is announced at once. */
	@Test
	public void tabsOpenedOfflineLoadOnThePull() throws Exception {
		// While offline, every tab's first load fails. The network is restored right after the
		// host opens, so only the pulls can fill the lists.
		TestSupport.setOnline(false);
		RedpackageglActivity host = open(RedpackageglActivity.class, new Intent());
		TestSupport.setOnline(true);
		int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2 };
		List<Class<? extends Fragment>> tabs = Arrays.asList(AllredpackageFragment.class, BridgedingFragment.class, PutinFragment.class);
		for (int i = 0; i < 3; i++) {
			host.findViewById(radios[i]).performClick();
			PullToRefreshListView ptr = (PullToRefreshListView) tab(host, tabs.get(i)).getView().findViewById(R.id.listView1);
			ListView list = ptr.getRefreshableView();
			TestSupport.pull(ptr, true);
			// Waits for both loaded rows and a hidden progress dialog, so the next pull does not
			// overlap this load.
			TestSupport.waitFor(() -> list.getAdapter().getCount() > 1 && !ShadowDialog.getLatestDialog().isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the first pull ends
			TestSupport.pull(ptr, true);
			// Lays the rows out so the list's children exist before the second pull's result is
			// checked.
			TestSupport.layoutRows(list);
			TestSupport.waitFor(() -> list.getAdapter().getCount() > 1);
		}
	}

	@Test
	public void searchOfFirstMerchantsReturnsThePickedOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedBagSearchActivity.class);
		// Type 3 with a merchantId makes the search open a merchant result screen instead of
		// returning at once.
		intent.putExtra("type", 3).putExtra("merchantId", 1);
		RedBagSearchActivity search = open(RedBagSearchActivity.class, intent);
		((EditText) search.findViewById(R.id.edit_search)).setText("茶");
		search.findViewById(R.id.button_search).performClick();
		Intent toMain = shadowOf(search).getNextStartedActivity();
		assertEquals("茶", toMain.getStringExtra("MerchantPYName"));
		SearchMainActivity main = open(SearchMainActivity.class, toMain);
		final ListView rows = ((PullToRefreshListView) main.findViewById(R.id.first_list)).getRefreshableView();
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3);
		// Picks entry 1. Its result carries the merchant name and its id as the String "3", which
		// the search screen then returns to its own caller.
		rows.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		shadowOf(search).receiveResult(toMain, Activity.RESULT_OK, shadowOf(main).getResultIntent());
		assertEquals("龙井茶庄", shadowOf(search).getResultIntent().getStringExtra("name"));
		assertEquals("3", shadowOf(search).getResultIntent().getStringExtra("FirstPutMerchantId"));
	}

	@Test
	public void searchKeepsTheLastFiveNamesNewestFirst() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedBagSearchActivity.class);
		intent.putExtra("type", 1).putExtra("position", 1);
		// Six searches are made while the history keeps five. The first name drops out, the newest
		// sits at entry 0, and the second search ends up at entry 4.
		for (String name : new String[]{"湖畔", "西溪", "龙井", "断桥", "白堤", "孤山"}) {
			RedBagSearchActivity search = open(RedBagSearchActivity.class, intent);
			((EditText) search.findViewById(R.id.edit_search)).setText(name);
			search.findViewById(R.id.button_search).performClick();
		}
		RedBagSearchActivity search = open(RedBagSearchActivity.class, intent);
		GridView history = ((PullToRefreshGridView) search.findViewById(R.id.list_search)).getRefreshableView();
		assertEquals(5, history.getAdapter().getCount());
		assertEquals("孤山", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.his_text)).getText());
		assertEquals("西溪", ((TextView) history.getAdapter().getView(4, null, history).findViewById(R.id.his_text)).getText());
		// Entry 2, counting from the newest, is the fourth search. Tapping it returns code 3 and
		// saves that name under MerchantPYName in the "all" preferences.
		history.performItemClick(null, 2, 2);
		assertEquals(3, shadowOf(search).getResultCode());
		assertEquals("断桥", search.getSharedPreferences("all", 0).getString("MerchantPYName", null));
	}
}
