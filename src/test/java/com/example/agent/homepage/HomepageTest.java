/*
 * Robolectric tests of HomepageActivity against the TestSupport server, which is reset and logged
 * in as an agent before each test. Data the activity reads during setup, server rows or shared
 * preferences, is seeded before the activity is built. Each test then polls with
 * TestSupport.waitFor until the asynchronous replies reach views or dialogs, and checks the
 * Intents recorded by the activity's shadow.
 */
package com.example.agent.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.agent.homepage.advertisementrelease.AdvertisementreleaseActivity;
import com.example.agent.homepage.auth.ChangeAgentActivity;
import com.example.agent.homepage.bounty.BountyActivity;
import com.example.agent.homepage.business.BusinessanalysisActivity;
import com.example.agent.homepage.gainssystem.GainssystemActivity;
import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.agent.homepage.my.ChangepasswordActivity;
import com.example.agent.homepage.my.EditorinformationActivity;
import com.example.agent.homepage.my.MyActivity;
import com.example.agent.homepage.my.RecommendAgentsActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackageglActivity;
import com.example.agent.homepage.salesmanmanagement.SalesmanmanagementActivity;
import com.example.agent.homepage.waitdo.AgentWaitDoActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.util.HttpUrlConstant;
import com.recker.flybanner.FlyBanner;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's home: its figures, banner, switch, tiles, JPush tags and the pay-password prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

	/**
	 * Application context used for preferences and login, shared by all tests.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Reset first so rows inserted by one test never reach the next.
		TestSupport.resetServer();
		TestSupport.loginAgent(app);
	}

	@Test
	public void homeShowsTheRegionAndOpensEveryPart() {
		// setup runs create, start and resume, so the home requests are sent before any waiting
		// starts.
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		TextView money = (TextView) home.findViewById(R.id.tv_moneys);
		// Polled rather than asserted, as the figures arrive asynchronously.
		TestSupport.waitFor(() -> "累计总收益：132.25元".equals(money.getText().toString()));
		TestSupport.waitFor(() -> home.findViewById(R.id.red).getVisibility() == View.VISIBLE);
		TestSupport.waitFor(() -> "合作代理商".equals(((TextView) home.findViewById(R.id.textView8)).getText().toString()));
		// Checked after the waits, by which time the region text is set.
		assertEquals("浙江省杭州市西湖区", ((TextView) home.findViewById(R.id.tv_area)).getText().toString());
		// The home screen registered its push tags during setup; the test double records them.
		assertTrue(JPushInterface.getRecordedTags().contains("A_PRELOAD_1"));

		// Pairs of a clickable view id and the activity its click must start.
		Object[][] tiles = { { R.id.merchant_mgr, Merchantadministrate_Activity.class },
				{ R.id.image_myredenvelope, SalesmanmanagementActivity.class }, { R.id.waitdo, AgentWaitDoActivity.class },
				{ R.id.mine, MyActivity.class }, { R.id.phonerecharge, BusinessanalysisActivity.class },
				{ R.id.seekredenvelope, RedpackageglActivity.class }, { R.id.discountpay, GainssystemActivity.class },
				{ R.id.anecdote, RecommendAgentsActivity.class }, { R.id.indiana, BountyActivity.class },
				{ R.id.head, EditorinformationActivity.class } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			// getNextStartedActivity removes the Intent it returns, so each check sees only the
			// start caused by the click just made.
			assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** The platform's switch at 0: the tile opens the ads instead of the recommended agents. */
	@Test
	public void switchOffOpensTheAds() throws Exception {
		// Seeded before the activity is built, as the home screen reads the setting while
		// starting.
		TestSupport.insert("settings", new JSONObject().put("key", "ON").put("value", 0));
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		// Clicking inside waitFor retries until the settings reply has changed where the tile
		// leads.
		TestSupport.waitFor(() -> {
			home.findViewById(R.id.anecdote).performClick();
			return AdvertisementreleaseActivity.class.getName().equals(shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		});
	}

	@Test
	public void bannerAndRegionSwitch() {
		// Stored before launch, since the activity reads it while setting up.
		app.getSharedPreferences("number", 0).edit().putInt("num", 2).commit();
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		TestSupport.waitFor(() -> "合作代理商".equals(((TextView) home.findViewById(R.id.textView8)).getText().toString()));
		// a tapped banner opens its link once the banner's reply is in
		Intent[] link = new Intent[1];
		TestSupport.waitFor(() -> {
			((FlyBanner.OnItemClickListener) home).onItemClick(0);
			// The array holds the Intent because a lambda cannot assign a local variable.
			return (link[0] = shadowOf(home).getNextStartedActivity()) != null;
		});
		assertEquals(Intent.ACTION_VIEW, link[0].getAction());
		// The link is built from HttpUrlConstant.BASE.
		assertEquals(HttpUrlConstant.BASE + "static/template/about.html", link[0].getDataString());
		home.findViewById(R.id.tv_area).performClick();
		Intent change = shadowOf(home).getNextStartedActivity();
		assertEquals(ChangeAgentActivity.class.getName(), change.getComponent().getClassName());
		// tag defaults to 0 if missing, so 1 proves the home screen set it.
		assertEquals(1, change.getIntExtra("tag", 0));
	}

	/** An optional update once cancelled, a forced one still shows, with no way past it. */
	@Test
	public void forcedUpdateShowsAfterACancelledOne() throws Exception {
		// Seeded with the inserted version row before launch, as the update check runs during
		// setup.
		app.getSharedPreferences("version", 0).edit().putInt("versionId", 1).commit();
		TestSupport.insert("versions", new JSONObject().put("versionName", "2.4.0").put("appDesc", new JSONArray().put("必须更新"))
				.put("updateUrl", "http://127.0.0.1:8080/static/new.apk").put("forceFlag", 1));
		// Cleared so getLatestAlertDialog returns only a dialog made in this test.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(HomepageActivity.class).setup();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog keeps its negative button but hides it, so visibility is checked, not
		// absence.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	/** Agent 2 logs in (no pay password), picks a region; the current app's version reply brings the prompt. */
	@Test
	public void emptyPayPasswordIsAskedFor() {
		// Logs in as a second agent; next(..., 0) yields the Intent the login screen started, used
		// to open the region chooser.
		Intent regions = TestSupport.next(TestSupport.login(R.id.btn_agent, "13800000002", "123456"), 0);
		ChangeAgentActivity choice = Robolectric.buildActivity(ChangeAgentActivity.class, regions).setup().get();
		GridView grid = (GridView) choice.findViewById(R.id.gird_address);
		// Waits for this account's two regions to load.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Builds row 0 through the adapter and clicks its layout_address, as a tap on the first
		// region would.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout_address).performClick();
		ShadowAlertDialog.reset();
		// Built from the Intent the region pick started, so home runs with that agent's choice.
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, TestSupport.next(choice, 0)).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的支付密码暂为空，请进行设置！", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		// Polls the application's record of started activities until the positive button's start
		// shows up.
		TestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(ChangepasswordActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("2", next[0].getBundleExtra("password").getString("tag"));
		// Finishes the activity so it does not stay alive into later tests.
		home.finish();
	}
}
