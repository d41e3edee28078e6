/*
 * Robolectric tests of AdvertisementreleaseActivity and its tabs against the TestSupport server.
 * setUp resets and logs in, builds the activity from a plain Intent and waits until the balance
 * reads 500. Each test fills a tab, publishes through the picker dialog, then re-polls the balance
 * text and reads the server's media table to check what was stored. The worked numbers follow from
 * 0.1 yuan a user: 1000 users cost 100 yuan.
 */
package com.example.agent.homepage.advertisementrelease;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.my.PickerView;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.myremainsum.RechargeActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Publishing ads from region 1's prepaid balance (500 yuan, 0.1 yuan a user) and their history. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

	/**
	 * Kept so a test can drive the host's lifecycle, e.g. pause and resume.
	 */
	private ActivityController<AdvertisementreleaseActivity> controller;
	private AdvertisementreleaseActivity host;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
		// as HomepageActivity opens it, the anecdote tile when the ON switch says 0
		controller = Robolectric.buildActivity(AdvertisementreleaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdvertisementreleaseActivity.class)).setup();
		host = controller.get();
		waitForBalance("500");
	}

	/**
	 * Matches the whole balance text, prefix and unit included.
	 */
	private void waitForBalance(String yuan) {
		final TextView balance = (TextView) host.findViewById(R.id.text_id);
		TestSupport.waitFor(() -> balance.getText().toString().equals("预充值余额：" + yuan + "元"));
	}

	/**
	 * Matches the exact class, not subclasses, and fails the test if the host added no such
	 * fragment.
	 */
	private <T extends Fragment> T tab(Class<T> type) {
		for (Fragment fragment : host.getSupportFragmentManager().getFragments())
			if (fragment.getClass() == type)
				return type.cast(fragment);
		throw new AssertionError("no tab " + type);
	}

	/** Types the ad, taps 发布, drags the wheel (from 5000 users) by rows and confirms. */
	private static void publish(Fragment tab, String content, int rows) {
		((EditText) tab.getView().findViewById(R.id.edt_content)).setText(content);
		tab.getView().findViewById(R.id.btn_send).performClick();
		// The picker dialog that btn_send just opened.
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		PickerView wheel = (PickerView) picker.getWindow().findViewById(R.id.pckv_item);
		if (rows != 0) {
			// Rows are 40 dp converted to pixels; a negative rows moves the finger down, and the
			// tests expect -2 to give 1000 users and -1 to give 2000.
			float rowHeight = 40 * wheel.getResources().getDisplayMetrics().density;
			long now = SystemClock.uptimeMillis();
			wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200 - rows * rowHeight, 0));
		}
		picker.getWindow().findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * The newest ad is the table's last row; an empty table makes getJSONObject(-1) throw.
	 */
	private static JSONObject lastAd() throws Exception {
		JSONArray ads = TestSupport.table("media");
		return ads.getJSONObject(ads.length() - 1);
	}

	@Test
	public void textAdSpendsPrepaidBalance() throws Exception {
		SingleMediaFragment single = tab(SingleMediaFragment.class);
		// Two rows down from 5000 picks 1000 users, 1000 x 0.1 = 100 yuan, so 500 becomes 400.
		publish(single, "周末全场八折", -2);
		waitForBalance("400");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject ad = lastAd();
		assertEquals("周末全场八折", ad.getString("content"));
		assertEquals("1000", ad.getString("alluser"));
		assertEquals(1, ad.getInt("adType"));
		assertEquals("浙江省杭州市西湖区", ad.getString("sendArea"));
		// The content field is cleared after a successful publish.
		assertEquals("", ((EditText) single.getView().findViewById(R.id.edt_content)).getText().toString());
	}

	@Test
	public void adWithLinkFromWebActivity() throws Exception {
		MulMediaFragment mul = tab(MulMediaFragment.class);
		// tv_web opens WebActivity with an empty web address in the webFrag bundle.
		mul.getView().findViewById(R.id.tv_web).performClick();
		Intent toWeb = shadowOf(host).getNextStartedActivity();
		assertEquals("", toWeb.getBundleExtra("webFrag").getString("web"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();
		((EditText) web.findViewById(R.id.edit_web)).setText("http://shop.example/sale");
		web.findViewById(R.id.btn).performClick();
		// Pausing and resuming the host is what brings the address entered in WebActivity into
		// tv_web, as checked next.
		controller.pause().resume();
		assertEquals("http://shop.example/sale", ((TextView) mul.getView().findViewById(R.id.tv_web)).getText().toString());
		// One row down picks 2000 users, 200 yuan, so 500 becomes 300.
		publish(mul, "新品上市", -1);
		waitForBalance("300");
		JSONObject ad = lastAd();
		assertEquals(2, ad.getInt("adType"));
		assertEquals("http://shop.example/sale", ad.getString("link"));
		assertEquals("2000", ad.getString("alluser"));
		// The shared static address is cleared after publishing, so the next ad starts with no
		// link.
		assertEquals("", MulMediaFragment.webAddress);
	}

	/** Without a pick nothing is sent; more users than the balance pays for are refused. */
	@Test
	public void publishNeedsPickAndEnoughBalance() throws Exception {
		SingleMediaFragment single = tab(SingleMediaFragment.class);
		int before = TestSupport.table("media").length();
		// rows 0 sends no drag, so the confirm is pressed with nothing picked.
		publish(single, "周末全场八折", 0);
		TestSupport.waitFor(() -> "请选择推送人数".equals(ShadowToast.getTextOfLatestToast()));
		// One row up picks more users than 500 yuan pays for at 0.1 yuan each.
		publish(single, "周末全场八折", 1);
		TestSupport.waitFor(() -> "预充值余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refused attempt added a row to the media table.
		assertEquals(before, TestSupport.table("media").length());
		waitForBalance("500");
	}

	/** The recharge button tops up the prepaid balance, whatever the account or bounty left. */
	@Test
	public void rechargeIsForPrepaidBalance() {
		// Set to 1 first, so reading 0 afterwards proves the button reset it.
		RechargeActivity.recharge = 1;
		host.findViewById(R.id.button).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, RechargeActivity.recharge);
	}

	@Test
	public void historyListsPublishedAdsByPage() {
		host.findViewById(R.id.title_name2).performClick();
		// Read from the application's record of starts, where the title's click is recorded.
		Intent toMedia = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), toMedia.getComponent().getClassName());
		MediaActivity media = Robolectric.buildActivity(MediaActivity.class, toMedia).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) media.findViewById(R.id.media_list);
		final ListView rows = list.getRefreshableView();
		// the list's own header row comes first
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 11);
		// Pulling loads the next page, which adds the one remaining ad.
		TestSupport.pull(list, false);
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 12);
	}
}
