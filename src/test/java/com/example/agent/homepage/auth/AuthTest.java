/*
 * Drives agent 2's region and authorization screens under Robolectric, against the test server
 * that TestSupport resets before each test. The region grid switches the working region and opens
 * the grant screen. The authorization list deletes a grant, and the grant screen checks its form
 * one field at a time before saving. Each test checks the text on screen, then reads back the
 * server's "auths" and "regions" tables through TestSupport.table. The order in setUp matters: the
 * server is reset and the agent logged in before the agent id is written, so every screen built
 * afterwards reads agent 2.
 */
package com.example.agent.homepage.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.HomepageActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Agent 2's regions (鼓楼区 free, 姑苏区 granted to 钱进) and his authorizations. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

	/**
	 * The Robolectric application context; the preference files read in the asserts belong to it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(app);
		// Written after loginAgent, so 2 is the final "AgentsId" in the "login" preferences
		// whatever the login stored there; commit writes it synchronously, before any screen is
		// built.
		app.getSharedPreferences("login", 0).edit().putInt("AgentsId", 2).commit();
	}

	/**
	 * Opens the region screen with the given "tag" extra and returns only once its grid holds both
	 * of agent 2's regions, so callers can index rows 0 and 1 straight away.
	 */
	private static ChangeAgentActivity regions(int tag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeAgentActivity.class).putExtra("tag", tag);
		ChangeAgentActivity screen = Robolectric.buildActivity(ChangeAgentActivity.class, intent).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gird_address);
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		return screen;
	}

	private static AuthAddressActivity grant(Bundle bundle) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthAddressActivity.class).putExtra("auth", bundle);
		return Robolectric.buildActivity(AuthAddressActivity.class, intent).setup().get();
	}

	/**
	 * Rethrows TestSupport.table's checked exception as an AssertionError, so the call can sit
	 * inside a waitFor condition, whose BooleanSupplier cannot throw checked exceptions.
	 */
	private static JSONArray table(String name) {
		try {
			return TestSupport.table(name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void switchRegion() throws Exception {
		ChangeAgentActivity screen = regions(1);
		// A filled grid does not mean the totals are shown yet, so one total is waited for on its
		// own before the other is asserted.
		TestSupport.waitFor(() -> "代理商总金额：2060.00".equals(((TextView) screen.findViewById(R.id.title_money)).getText().toString()));
		assertEquals("代理商累计总收益：8.50", ((TextView) screen.findViewById(R.id.title_fr)).getText().toString());
		GridView grid = (GridView) screen.findViewById(R.id.gird_address);
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals("江苏省-苏州市-姑苏区", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
		// Tapping the second region makes it current: the home screen is started, and that
		// region's id 3 and its code are stored in the "address" preferences.
		row.findViewById(R.id.layout_address).performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(3, app.getSharedPreferences("address", 0).getInt("regionId", 0));
		assertEquals("320508", app.getSharedPreferences("address", 0).getString("regionCode", ""));
		// With tag 2 the same screen hides its title bar.
		assertEquals(View.GONE, regions(2).findViewById(R.id.title_layout).getVisibility());
		// back on the screen, the reload's emptied grid shows no stale rows
		ActivityController<ChangeAgentActivity> back = Robolectric.buildActivity(ChangeAgentActivity.class,
				new Intent(app, ChangeAgentActivity.class).putExtra("tag", 1)).setup();
		GridView again = (GridView) back.get().findViewById(R.id.gird_address);
		TestSupport.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
		// Stopping and restarting the screen brings the reload; laying the rows out at once,
		// before the looper runs, means zero children can only come from a grid emptied right
		// away, and the wait then sees both rows return.
		back.pause().stop().restart();
		TestSupport.layoutRows(again);
		assertEquals(0, again.getChildCount());
		TestSupport.waitFor(() -> again.getAdapter().getCount() == 2);
	}

	@Test
	public void regionIconsOpenTheGrant() {
		ChangeAgentActivity screen = regions(1);
		GridView grid = (GridView) screen.findViewById(R.id.gird_address);
		// Row 0 is the free region, so its icon opens the grant screen in add mode (tag 1) with
		// the region id; row 1 is granted, so its icon opens it in view mode (tag 0) with the
		// authorization id.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_address).performClick();
		Bundle add = shadowOf(screen).getNextStartedActivity().getBundleExtra("auth");
		assertEquals(1, add.getInt("tag"));
		assertEquals(2, add.getInt("agentRegionId"));
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_address).performClick();
		Bundle view = shadowOf(screen).getNextStartedActivity().getBundleExtra("auth");
		assertEquals(0, view.getInt("tag"));
		assertEquals(1, view.getInt("agentAuthId"));
	}

	@Test
	public void listAndDeleteAuthorizations() throws Exception {
		AuthListActivity list = Robolectric.buildActivity(AuthListActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.auth_list)).getRefreshableView();
		TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Row 1 is the granted authorization; deleting it empties the "auths" table and sets the
		// third region's authState back to 0.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("13600000001(钱进)", ((TextView) row.findViewById(R.id.auth_text_phone)).getText().toString());
		row.findViewById(R.id.auth_delete).performClick();
		TestSupport.waitFor(() -> table("auths").length() == 0);
		assertEquals(0, TestSupport.table("regions").getJSONObject(2).getInt("authState"));
	}

	@Test
	public void grantAuthorization() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putInt("tag", 1);
		bundle.putString("authAddress", "江苏省-南京市-鼓楼区");
		bundle.putInt("agentId", 2);
		bundle.putInt("agentRegionId", 2);
		AuthAddressActivity screen = grant(bundle);
		// Each click checks the form in order and stops at the first fault with a toast: empty
		// phone, then a malformed phone, then a bad ID card, then a missing password; the name is
		// filled in before the ID card is checked.
		screen.findViewById(R.id.auth_button).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.auth_phone)).setText("1360000");
		screen.findViewById(R.id.auth_button).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.auth_phone)).setText("13600000002");
		((TextView) screen.findViewById(R.id.auth_name)).setText("孙立");
		((TextView) screen.findViewById(R.id.auth_id_Card)).setText("3201");
		screen.findViewById(R.id.auth_button).performClick();
		assertEquals("请输入正确的身份证", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.auth_id_Card)).setText("320106199001010044");
		screen.findViewById(R.id.auth_button).performClick();
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.auth_pass)).setText("123456");
		screen.findViewById(R.id.auth_button).performClick();
		// With every field valid the screen saves and finishes; the new grant is the second
		// "auths" row, and the second region's authState becomes 1.
		TestSupport.waitFor(screen::isFinishing);
		assertEquals("13600000002", TestSupport.table("auths").getJSONObject(1).getString("agentAuthPhone"));
		assertEquals(1, TestSupport.table("regions").getJSONObject(1).getInt("authState"));

		// Reopening in view mode (tag 0) with the new authorization's id 2 loads the saved name
		// and address and hides the "lin" layout.
		Bundle view = new Bundle();
		view.putInt("tag", 0);
		view.putInt("agentAuthId", 2);
		AuthAddressActivity shown = grant(view);
		TestSupport.waitFor(() -> "孙立".equals(((TextView) shown.findViewById(R.id.auth_name)).getText().toString()));
		assertEquals("江苏省-南京市-鼓楼区", ((TextView) shown.findViewById(R.id.auth_address)).getText().toString());
		assertEquals(View.GONE, shown.findViewById(R.id.lin).getVisibility());
	}
}
