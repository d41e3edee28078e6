/*
 * Robolectric tests for the salesman's merchant management (three tabs in a ViewPager, with a
 * filter menu of category, time, distance and all) and for a merchant's own page. The management's
 * tabs are found by exact class in its fragment manager, and private fields are read by reflection
 * to know when the categories have loaded. range and category drive the filter menu through its
 * popup, and the assertions check row counts and the count labels the server's replies fill in.
 * Each test starts from a reset server and salesman 1's login, and inserts any extra merchants
 * before the screens load them.
 */
package com.example.salesman.merchant;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.fubaagent.widget.WheelView;
import com.example.salesman.MyShopActivity;
import com.example.salesman.SignActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The salesman's merchant management (salesman 1 of region 1) and a merchant's page. */
@RunWith(RobolectricTestRunner.class)
public class SalesmanMerchantTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetServer();
	}

	/**
	 * Returns the first fragment whose class is exactly the one asked for, a subclass not
	 * counting; a missing tab fails the test with the class named.
	 */
	private static <T extends Fragment> T tab(SalesmanMerchantActivity host, Class<T> type) {
		for (Fragment fragment : host.getSupportFragmentManager().getFragments())
			if (fragment.getClass() == type)
				return type.cast(fragment);
		throw new AssertionError("no tab " + type);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Looks up the field declared on the object's own runtime class, not on its superclasses, and
	 * reads it even when it is private.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static ShopparticularsActivity shop(String id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopparticularsActivity.class);
		// The merchant's page reads its id and name as string extras under these keys.
		intent.putExtra("MerchantId", id).putExtra("MerchantName", name);
		return Robolectric.buildActivity(ShopparticularsActivity.class, intent).setup().get();
	}

	/** 筛选 - 时间: the range of 2026 (months from 0) picked in DateDetailActivity, whose result comes back. */
	private static void range(SalesmanMerchantActivity host, int month1, int day1, int month2, int day2) {
		// title_name2 opens the filter menu: item 0 is category, 1 time, 2 distance and 3 all, as
		// the tests below use them.
		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(1);
		Intent picking = shadowOf(host).getNextStartedActivity();
		DateDetailActivity dates = Robolectric.buildActivity(DateDetailActivity.class, picking).setup().get();
		((DatePicker) dates.findViewById(R.id.start_picker)).updateDate(2026, month1, day1);
		((DatePicker) dates.findViewById(R.id.end_picker)).updateDate(2026, month2, day2);
		dates.findViewById(R.id.confirm).performClick();
		// Passes the picker's result back to the host, which applies the range.
		shadowOf(host).receiveResult(picking, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
	}

	/** A pull's emptied list is announced at once. */
	@Test
	public void pulledListIsAnnounced() throws Exception {
		SalesmanMerchantActivity host = Robolectric.buildActivity(SalesmanMerchantActivity.class).setup().get();
		MymerchantFragment settled = tab(host, MymerchantFragment.class);
		// Eight settled merchants are expected before and after the pull, so the refresh must not
		// leave the list short or doubled.
		TestSupport.waitFor(() -> settled.listitems.size() == 8);
		TestSupport.pull(settled.lv, true);
		// Lays the rows out after the pull so the list's reaction to the change runs as it would
		// on a device.
		TestSupport.layoutRows(settled.lv.getRefreshableView());
		TestSupport.waitFor(() -> settled.listitems.size() == 8);
	}

	/** Sorted by distance, the merchants awaiting review page on in that order: none twice, none missed. */
	@Test
	public void distanceSortHoldsOnTheNextPage() throws Exception {
		// Each new merchant is entered later and lies further south than the last, so a sort by
		// time and a sort by distance put them in different orders.
		for (int n = 0; n < 10; n++) // nearest first is not newest first
			TestSupport.insert("merchants", new JSONObject().put("merchantId", 100 + n).put("merchantName", "新店" + n)
					.put("imgUrl", "").put("address", "").put("settledState", 2).put("agRegionId", 1).put("salemanId", 1)
					.put("enterTime", 1780000000000L + n * 1000L).put("mapLat", 30.0 - n * 0.01).put("mapLng", 120.0));
		SalesmanMerchantActivity host = Robolectric.buildActivity(SalesmanMerchantActivity.class).setup().get();
		SaleAuditingFragment auditing = tab(host, SaleAuditingFragment.class);
		// the first load in, so that its late rows fall not into the tab's reload
		TestSupport.waitFor(() -> auditing.listitems.size() == 10 && "目前待审核商户数:11".equals(auditing.tv_num.getText().toString()));
		host.findViewById(R.id.lay_auditing).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the tab's reload starts, so the wait below is for its rows
		// The reload shows a loading dialog, and its closing marks the end of that reload and not
		// of the first load.
		TestSupport.waitFor(() -> auditing.listitems.size() == 10 && !ShadowDialog.getLatestDialog().isShowing());
		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(2);
		// Item 2 sorts by distance, and "新店0" first shows the distance order is in use.
		TestSupport.waitFor(() -> auditing.listitems.size() == 10 && "新店0".equals(auditing.listitems.get(0).get("MerchantName")));
		TestSupport.pull(auditing.lv, false);
		// One merchant was already waiting for review, so 10 new plus 1 makes 11, and the page
		// after the first 10 holds just it.
		TestSupport.waitFor(() -> auditing.listitems.size() == 11);
		Set<Object> ids = new HashSet<>();
		for (Map<String, Object> row : auditing.listitems)
			ids.add(row.get("MerchantId"));
		// Eleven distinct ids across eleven rows means the second page repeated none of the first
		// and skipped none.
		assertEquals(11, ids.size());
	}

	/** Three tabs: his settled merchants, the region's merchants awaiting settlement, his awaiting review; the filters. */
	@Test
	public void tabsListAndCountTheMerchants() throws Exception {
		SalesmanMerchantActivity host = Robolectric.buildActivity(SalesmanMerchantActivity.class).setup().get();
		MymerchantFragment settled = tab(host, MymerchantFragment.class);
		DaiRuZhuFragment waiting = tab(host, DaiRuZhuFragment.class);
		SaleAuditingFragment auditing = tab(host, SaleAuditingFragment.class);
		// Each tab loads its list and its count with separate requests, so the wait covers all
		// six.
		TestSupport.waitFor(() -> settled.listitems.size() == 8 && waiting.listitems.size() == 3
				&& auditing.listitems.size() == 1 && settled.tv_num.getText().toString().equals("目前入驻商户数:8")
				&& waiting.tv_num.getText().toString().equals("目前待入驻商户数:3")
				&& auditing.tv_num.getText().toString().equals("目前待审核商户数:1"));
		assertEquals("宝石山影院", auditing.listitems.get(0).get("MerchantName"));
		TestSupport.pull(settled.lv, false);
		// All eight settled merchants fit on the first page, so pulling for more only toasts that
		// everything is loaded.
		assertEquals("已加载所有数据了", ShadowToast.getTextOfLatestToast());

		// 筛选 - 分类: the first category (咖啡茶饮) of the wheels
		TestSupport.waitFor(() -> {
			try {
				// The category menu needs its groups, held in the host's private first_list,
				// before it is opened.
				return !((List<?>) field(host, "first_list")).isEmpty();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(0);
		PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		wheels.getContentView().findViewById(R.id.btn_confirm).performClick();
		// With the wheels left as they open, the first category keeps four of the eight.
		TestSupport.waitFor(() -> settled.listitems.size() == 4
				&& settled.tv_num.getText().toString().equals("目前入驻商户数:4"));

		// 筛选 - 时间: the range picked in DateDetailActivity, with the category still chosen
		range(host, 4, 1, 9, 1);
		// The range narrows the category's four to two, so the two filters are applied together.
		TestSupport.waitFor(() -> settled.listitems.size() == 2
				&& settled.tv_num.getText().toString().equals("目前入驻商户数:2"));

		// 筛选 - 全部, then 距离: all his settled merchants again, nearest first (no location here: from 0, 0)
		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(3);
		// 全部 clears both filters and brings back all eight.
		TestSupport.waitFor(() -> settled.listitems.size() == 8
				&& settled.tv_num.getText().toString().equals("目前入驻商户数:8"));
		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(2);
		TestSupport.waitFor(() -> settled.listitems.size() == 8 && "西溪面馆".equals(settled.listitems.get(0).get("MerchantName")));

		// a row opens the merchant's page
		settled.lv.getRefreshableView().performItemClick(null, 1, 1);
		// Position 1 is the list's first row, so the page opened must be for listitems' first
		// merchant.
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(ShopparticularsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(settled.listitems.get(0).get("MerchantId"), next.getStringExtra("MerchantId"));
	}

	/** 筛选 - 分类, the wheels turned to the group and item (0: left as they open), and confirmed. */
	private static void category(SalesmanMerchantActivity host, int group, int item) {
		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(0);
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(group);
		((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(item);
		wheels.findViewById(R.id.btn_confirm).performClick();
	}

	/** The management with its categories and its first page of settled merchants in. */
	private static SalesmanMerchantActivity withCategories() {
		SalesmanMerchantActivity host = Robolectric.buildActivity(SalesmanMerchantActivity.class).setup().get();
		TestSupport.waitFor(() -> {
			try {
				// Ready only when the categories and the settled tab's first page have both
				// arrived.
				return !((List<?>) field(host, "first_list")).isEmpty() && !tab(host, MymerchantFragment.class).listitems.isEmpty();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return host;
	}

	/** The wheels open on the first group: the item turned to there is the one chosen, whatever came before. */
	@Test
	public void categoryChosenASecondTime() throws Exception {
		// A settled merchant of salesman 1 in group 1's category 102, the only one expected under
		// the second choice below.
		TestSupport.insert("merchants", new JSONObject("{\"merchantId\": 90, \"merchantName\": \"新烘焙\", \"imgUrl\": \"\","
				+ " \"settledState\": 3, \"agRegionId\": 1, \"salemanId\": 1, \"storeSort\": 1, \"storeSortSmall\": 102,"
				+ " \"enterTime\": 1790000000000, \"address\": \"\"}"));
		SalesmanMerchantActivity host = withCategories();
		MymerchantFragment settled = tab(host, MymerchantFragment.class);
		category(host, 1, 0); // 生活服务 - 餐饮
		// The first choice keeps four of the settled merchants.
		TestSupport.waitFor(() -> settled.listitems.size() == 4);
		category(host, 0, 1); // 休闲娱乐 - 甜品烘焙
		// The wheels reopen on the first group, so turning its item wheel to 1 must select only
		// the inserted merchant, whatever was picked before.
		TestSupport.waitFor(() -> settled.listitems.size() == 1 && "新烘焙".equals(settled.listitems.get(0).get("MerchantName")));
	}

	/** A tab change and 全部 clear the filters: a range after a category, a category after a range. */
	@Test
	public void clearedFiltersStayCleared() throws Exception {
		SalesmanMerchantActivity host = withCategories();
		MymerchantFragment settled = tab(host, MymerchantFragment.class);
		// the lists only: a count's reply may come after the next one's
		category(host, 2, 0); // 美容美发 - 美发: none of his
		ViewPager pager = (ViewPager) host.findViewById(R.id.vPager);
		// Leaving the tab and coming back is expected to drop the category filter, so all eight
		// return.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		TestSupport.waitFor(() -> settled.listitems.size() == 8);
		range(host, 0, 1, 2, 31);
		// With the category gone, the first quarter of 2026 keeps three of the eight.
		TestSupport.waitFor(() -> settled.listitems.size() == 3);

		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(3);
		TestSupport.waitFor(() -> settled.listitems.size() == 8);
		category(host, 0, 0); // 休闲娱乐 - 咖啡茶饮, of all time
		// A category after 全部 must not keep the earlier range: four merchants, as with the
		// category alone.
		TestSupport.waitFor(() -> settled.listitems.size() == 4);
	}

	/** On the second tab the menu's 全部 (its second item) reloads that tab. */
	@Test
	public void allOnTheSecondTabReloadsIt() throws Exception {
		SalesmanMerchantActivity host = Robolectric.buildActivity(SalesmanMerchantActivity.class).setup().get();
		DaiRuZhuFragment waiting = tab(host, DaiRuZhuFragment.class);
		TestSupport.waitFor(() -> waiting.listitems.size() == 3 // its own first load, before the tab's reload
				&& waiting.tv_num.getText().toString().equals("目前待入驻商户数:3"));
		waiting.tv_num.setText(""); // so the wait below is for the reload's count too
		((ViewPager) host.findViewById(R.id.vPager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle(); // the tab's reload starts, so the wait below is for its rows
		TestSupport.waitFor(() -> waiting.listitems.size() == 3 && waiting.tv_num.getText().toString().equals("目前待入驻商户数:3"));
		// A merchant waiting for settlement in region 1 but of salesman 2, which this tab still
		// lists because it shows the region's merchants.
		TestSupport.insert("merchants", new JSONObject("{\"merchantId\": 90, \"merchantName\": \"新店\", \"imgUrl\": \"\","
				+ " \"settledState\": 5, \"agRegionId\": 1, \"provinceId\": \"330000\", \"cityId\": \"330100\","
				+ " \"regionId\": \"330106\", \"salemanId\": 2, \"enterTime\": 1790000000000, \"address\": \"\"}"));
		host.findViewById(R.id.title_name2).performClick();
		TestSupport.clickPopupItem(1);
		// The reload must pick up the new row, so the list and the label both go from 3 to 4.
		TestSupport.waitFor(() -> waiting.listitems.size() == 4
				&& waiting.tv_num.getText().toString().equals("目前待入驻商户数:4"));
	}

	/** A settled merchant's page: its red packets, the bought ones paged, its shop, real-name signing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public void merchantPageShowsItsRedPacketsAndLinks() throws Exception {
		// The expected count of pushed red packets is taken from the server's own table, so the
		// test follows whatever the seed data holds.
		int pushed = 0;
		JSONArray reds = TestSupport.table("redpackets");
		for (int i = 0; i < reds.length(); i++)
			pushed += reds.getJSONObject(i).getInt("merchantId") == 2 ? 1 : 0;
		String count = String.valueOf(pushed);
		ShopparticularsActivity page = shop("2", "西溪面馆");
		TestSupport.waitFor(() -> text(page.getWindow().getDecorView(), R.id.tv_num).equals(count)
				&& text(page.getWindow().getDecorView(), R.id.tv_num2).equals("12"));
		TestSupport.waitFor(() -> { // the merchant's completion state arrives with its own reply
			page.findViewById(R.id.lay_message).performClick();
			return "您的信息已完善".equals(ShadowToast.getTextOfLatestToast());
		});

		page.findViewById(R.id.l_get).performClick();
		Intent bought = shadowOf(page).getNextStartedActivity();
		// The bought red packets open in a grid that pages: 10 on the first load and 12 after a
		// pull for more.
		BuyredpackageActivity grid = Robolectric.buildActivity(BuyredpackageActivity.class, bought).setup().get();
		com.handmark.pulltorefresh.library.PullToRefreshGridView list = grid.findViewById(R.id.listView1);
		TestSupport.waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 10);
		// a cell, a fifth of the screen's height (a phone's here), shows its texts down to the last
		View cell = list.getRefreshableView().getChildAt(0);
		View last = cell.findViewById(R.id.time);
		// The time text must have a height and end inside its cell; the native graphics mode and
		// phone-sized qualifiers give the cell its real measured layout.
		assertTrue(last.getHeight() > 0 && last.getBottom() <= cell.getHeight());
		TestSupport.pull(list, false);
		TestSupport.waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 12);

		page.findViewById(R.id.l_out).performClick();
		IntroducedRedActivity out = Robolectric.buildActivity(IntroducedRedActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		com.handmark.pulltorefresh.library.PullToRefreshGridView outList = out.findViewById(R.id.listView1);
		// The pushed list must hold as many entries as the red-packet rows counted for merchant 2.
		TestSupport.waitFor(() -> outList.getRefreshableView().getAdapter().getCount() == Integer.parseInt(count));

		page.findViewById(R.id.lay_shop).performClick();
		MyShopActivity myShop = Robolectric.buildActivity(MyShopActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
		TestSupport.waitFor(() -> text(myShop.getWindow().getDecorView(), R.id.tv_meal).equals("套餐：基础"));

		page.findViewById(R.id.l_sign).performClick();
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
		TestSupport.waitFor(() -> text(sign.getWindow().getDecorView(), R.id.tv_state).equals("未实名"));
		sign.findViewById(R.id.btn_sign).performClick();
		// Signing switches the label from "未实名" to "已实名", and the merchant's row must then have
		// realNameFlag 1.
		TestSupport.waitFor(() -> text(sign.getWindow().getDecorView(), R.id.tv_state).equals("已实名"));
		JSONArray merchants = TestSupport.table("merchants");
		for (int i = 0; i < merchants.length(); i++)
			if (merchants.getJSONObject(i).getInt("merchantId") == 2)
				assertEquals(1, merchants.getJSONObject(i).getInt("realNameFlag"));
	}

	/** The completion link follows the merchant's state: sign first, then complete (closing the page), and no real name before. */
	@Test
	public void completionLinkFollowsTheMerchantsState() {
		ShopparticularsActivity unsigned = shop("14", "三潭水果");
		// Merchant 14 has not signed, so its real-name link only toasts that its information
		// should be completed first.
		TestSupport.waitFor(() -> ((TextView) unsigned.findViewById(R.id.tv_num2)).getText().toString().equals("0"));
		unsigned.findViewById(R.id.l_sign).performClick();
		assertEquals("请去完善你的信息", ShadowToast.getTextOfLatestToast());
		ShopparticularsActivity signed = shop("15", "虎跑烧烤");
		// A one-slot array lets the wait's lambda hand the started intent out, since a captured
		// local cannot be reassigned.
		Intent[] next = new Intent[1];
		// Clicks before the merchant's state has arrived start nothing, so the click is repeated
		// until it opens step four for store 15.
		TestSupport.waitFor(() -> {
			signed.findViewById(R.id.lay_message).performClick();
			next[0] = shadowOf(signed).getNextStartedActivity();
			return next[0] != null && next[0].getComponent().getClassName().equals(AddMerchantFourActivity.class.getName())
					&& next[0].getBundleExtra("four").getInt("storeId") == 15;
		});
		// completing it (result 6) closes the merchant's page too, with RESULT_OK for its list
		AddMerchantFourActivity complete = Robolectric.buildActivity(AddMerchantFourActivity.class, next[0]).setup().get();
		// Each required field gets a value so that submitting is accepted.
		for (int id : new int[] { R.id.edit_tel, R.id.edit_opentime, R.id.edit_price })
			((TextView) complete.findViewById(id)).setText("1");
		complete.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(complete::isFinishing);
		// Delivering step four's result to the merchant's page must finish that page and set
		// RESULT_OK for the list that opened it.
		shadowOf(signed).receiveResult(next[0], shadowOf(complete).getResultCode(), null);
		assertEquals(true, signed.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(signed).getResultCode());
	}
}
