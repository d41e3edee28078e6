/*
 * Covers the way into the app: picking a role on the launcher, the login remembered in
 * preferences, the update dialog, each role's login and the password reset, all against a server
 * reset before each test. Most tests start from choose, which taps a role on a fresh launcher and
 * returns the intent it started. That intent builds the next screen, so each screen receives the
 * extras the launcher gave it. Outcomes are read from started intents, toasts, dialogs, shared
 * preferences and the server's tables.
 */
package com.example.fubaagent.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.agent.homepage.HomepageActivity;
import com.example.agent.homepage.auth.ChangeAgentActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.salesman.SaleAutoActivity;
import com.example.salesman.SalesmanActivity;
import com.example.util.MD5Utils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.fubaagent.TestSupport.choose;
import static com.example.fubaagent.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a role, the remembered login, the update check, the login screen and the password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The application context; preferences written through it are the ones the screens read.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test starts from the seeded store, so its accounts and version rows are the seeded
		// ones.
		TestSupport.resetServer();
	}

	private static Intent next(Activity activity) {
		// Passing 0 waits for a screen the activity starts by itself, for instance after a login
		// reply.
		return TestSupport.next(activity, 0);
	}

	@Test
	public void chooseRole() {
		assertEquals(LoginActivity2.class.getName(), choose(R.id.btn_agent).getComponent().getClassName());
		// identity is static on the launcher and set by the button tapped: 1 for agent, 2 for
		// salesman.
		assertEquals(1, SelectidentityActivity.identity);
		assertEquals(LoginActivity2.class.getName(), choose(R.id.btn_salesman).getComponent().getClassName());
		assertEquals(2, SelectidentityActivity.identity);
	}

	@Test
	public void rememberedLoginLogsInByItself() {
		TestSupport.loginAgent(app);
		// With the agent's preferences present, the agent button skips the login screen.
		Intent home = choose(R.id.btn_agent);
		assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, app.getSharedPreferences("address", 0).getInt("regionId", 0));
		TestSupport.loginSalesman(app);
		assertEquals(SalesmanActivity.class.getName(), choose(R.id.btn_salesman).getComponent().getClassName());
		// a password changed elsewhere: back to the login screen
		app.getSharedPreferences("login", 0).edit().putString("passWord", "stale").commit();
		// CheckCodes goes back to 1 because loginSalesman set it to 2; with the stored password
		// changed, choosing the agent now leads to the login screen.
		app.getSharedPreferences("CheckCode", 0).edit().putInt("CheckCodes", 1).commit();
		assertEquals(LoginActivity2.class.getName(), choose(R.id.btn_agent).getComponent().getClassName());
	}

	@Test
	public void updateCheck() throws Exception {
		// A newer version row makes the launcher's check find an update; forceFlag 0 lets the user
		// decline it.
		TestSupport.insert("versions", new JSONObject().put("versionName", "2.3.0").put("appDesc", new JSONArray().put("新功能"))
				.put("updateUrl", "http://127.0.0.1:8080/static/new.apk").put("forceFlag", 0));
		SelectidentityActivity launcher = Robolectric.buildActivity(SelectidentityActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button declines the optional update.
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining is recorded as versionId 1 in the version preferences, after which the role
		// buttons work.
		TestSupport.waitFor(() -> app.getSharedPreferences("version", 0).getInt("versionId", 0) == 1);
		launcher.findViewById(R.id.btn_agent).performClick();
		assertEquals(LoginActivity2.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		TestSupport.insert("versions", new JSONObject().put("versionName", "2.4.0").put("appDesc", new JSONArray().put("必须更新"))
				.put("updateUrl", "http://127.0.0.1:8080/static/new.apk").put("forceFlag", 1));
		ShadowAlertDialog.reset(); // the optional one was cancelled: the forced one shows all the same
		SelectidentityActivity blocked = Robolectric.buildActivity(SelectidentityActivity.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A forced update hides the decline button.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		blocked.findViewById(R.id.btn_agent).performClick();
		// While the forced update stands, tapping a role starts nothing.
		assertNull(shadowOf(blocked).getNextStartedActivity());
	}

	@Test
	public void agentLogsIn() {
		// A phone stored in the phone preferences pre-fills the account field.
		app.getSharedPreferences("phone", 0).edit().putString("phone", "13800000001").commit();
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, choose(R.id.btn_agent)).setup().get();
		assertEquals("13800000001", ((TextView) login.findViewById(R.id.edt_account)).getText().toString());
		((TextView) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(HomepageActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(1, app.getSharedPreferences("login", 0).getInt("AgentsId", 0));
		// Codes comes from the login reply; loginAgent writes it empty.
		assertTrue(app.getSharedPreferences("login", 0).getString("Codes", "").length() > 0);
		assertEquals("浙江省杭州市西湖区", app.getSharedPreferences("address", 0).getString("address", ""));
		// success is static on the login screen and reads 1 after this login.
		assertEquals(1, LoginActivity2.success);
	}

	@Test
	public void agentLoginRules() {
		LoginActivity2 wrong = login(R.id.btn_agent, "13800000001", "111111");
		// The wrong-password toast comes only after the reply, so it is awaited.
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(wrong).getNextStartedActivity());
		login(R.id.btn_agent, "1380000", "123456");
		// A too-short number is refused before any request, so its toast is already there without
		// waiting.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		Intent regions = next(login(R.id.btn_agent, "13800000002", "123456"));
		// This second agent account is sent to pick a region, with tag 2.
		assertEquals(ChangeAgentActivity.class.getName(), regions.getComponent().getClassName());
		assertEquals(2, regions.getIntExtra("tag", 0));
	}

	@Test
	public void salesmanLogsInAndPicksHisRegion() {
		LoginActivity2 wrong = login(R.id.btn_salesman, "13900000002", "111111");
		// The salesman's wrong password gives a different toast text from the agent's.
		TestSupport.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(wrong).getNextStartedActivity());

		Intent regions = next(login(R.id.btn_salesman, "13900000002", "123456"));
		assertEquals(SaleAutoActivity.class.getName(), regions.getComponent().getClassName());
		// The password is passed on as its MD5 hash, under pwd.
		assertEquals(MD5Utils.MD5("123456"), regions.getStringExtra("pwd"));
		SaleAutoActivity choice = Robolectric.buildActivity(SaleAutoActivity.class, regions).setup().get();
		GridView grid = ((PullToRefreshGridView) choice.findViewById(R.id.list_auto)).getRefreshableView();
		// The grid has no leading entry: a count of 2 is two regions, and position 1 is the
		// second.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(SalesmanActivity.class.getName(), next(choice).getComponent().getClassName());
		// Choosing the second region stores salesman id 3 and agRegionId 2.
		assertEquals(3, app.getSharedPreferences("loginSaleman", 0).getInt("SalamanId", 0));
		assertEquals(2, app.getSharedPreferences("loginSaleman", 0).getInt("agRegionId", 0));
		assertEquals(1, app.getSharedPreferences("CheckCode", 0).getInt("Salemanlogincheck", 0));
	}

	/** Switching region: the tapped region is kept only once the switch is confirmed. */
	@Test
	public void regionSwitchIsKeptOnlyWhenConfirmed() {
		// The salesman starts in region 1, which the grid is expected to mark.
		TestSupport.loginSalesman(app);
		Intent intent = new Intent(app, SaleAutoActivity.class).putExtra("tel", "13900000002")
				.putExtra("pwd", MD5Utils.MD5("123456"));
		SaleAutoActivity choice = Robolectric.buildActivity(SaleAutoActivity.class, intent).setup().get();
		GridView grid = ((PullToRefreshGridView) choice.findViewById(R.id.list_auto)).getRefreshableView();
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
		// his region is checked, and a row recycled for another region loses the mark
		View row = grid.getAdapter().getView(0, null, grid);
		ImageView mark = (ImageView) row.findViewById(R.id.choose);
		// The mark's drawable may be set later, so it is awaited.
		TestSupport.waitFor(() -> mark.getDrawable() != null);
		// Reusing the row for position 1 must clear the mark it showed for region 1.
		grid.getAdapter().getView(1, row, grid);
		assertNull(mark.getDrawable());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the confirm dialog leaves agRegionId at 1.
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> !cancelled.isShowing());
		assertEquals(1, app.getSharedPreferences("loginSaleman", 0).getInt("agRegionId", 0));
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// Confirming the same choice stores region 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> app.getSharedPreferences("loginSaleman", 0).getInt("agRegionId", 0) == 2);
	}

	@Test
	public void forgotPassword() throws Exception {
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, choose(R.id.btn_agent)).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// tv_forget opens the reset screen with tag 0 in its tag bundle; that intent is kept and
		// built further down.
		assertEquals(0, intent.getBundleExtra("tag").getInt("tag"));
		login.findViewById(R.id.tv_download).performClick();
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		// An APK download makes the page start an activity whose data has an https scheme.
		page.onDownloadStart("", "", "", "application/vnd.android.package-archive", 0);
		assertEquals("https", shadowOf(page).getNextStartedActivity().getData().getScheme());
		ForgetpasswordActivity reset = Robolectric.buildActivity(ForgetpasswordActivity.class, intent).setup().get();
		((TextView) reset.findViewById(R.id.edt_phone)).setText("13800000003");
		reset.findViewById(R.id.btn_validate).performClick();
		// Waiting for the toast means the code has been sent, so it is in the outbox before
		// lastSms reads it.
		TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) reset.findViewById(R.id.edt_validate)).setText(TestSupport.lastSms("13800000003"));
		((TextView) reset.findViewById(R.id.edt_newpassword)).setText("654321");
		((TextView) reset.findViewById(R.id.edt_newpassword2)).setText("654321");
		reset.findViewById(R.id.btn_sure).performClick();
		TestSupport.waitFor(reset::isFinishing);
		// The new password is stored as its MD5 hash, in the third row of the agents table.
		assertEquals(MD5Utils.MD5("654321"), TestSupport.table("agents").getJSONObject(2).getString("agPass"));
	}
}
