/*
 * Robolectric tests of the agent's own screen and the settings screen. Each test starts from a
 * reset server and a freshly logged-in agent, so every test sees the same seeded data. Screens are
 * built through their full lifecycle and clicked directly. Results that arrive from the server are
 * polled with TestSupport.waitFor, while launched screens are read back one at a time from the
 * shadow's queue of started intents. Dialogs are answered through the latest shadow alert dialog,
 * so a confirm must come after the click that shows one.
 */
package com.example.agent.homepage.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.salesman.SalePayPasswordActivity;
import com.example.salesman.SalesmanActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** My (agent 1, region 1) and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MySetTest {

	/**
	 * The application context is shared with the activities under test, so the SharedPreferences
	 * read through it are the same ones those activities wrote.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The reset must come first, because it would wipe the session that the login step
		// creates.
		TestSupport.resetServer();
		TestSupport.loginAgent(app);
	}

	/**
	 * Takes whichever alert dialog was shown last and presses its positive button. It throws if no
	 * dialog has been shown yet, so it belongs right after the click that opens one.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myShowsTheAgentAndOpensItsRows() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// The name and code are asserted without waiting, so setup() must already have filled them
		// in. The balance and the dot below arrive later and are polled instead.
		assertEquals("张伟", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("330106", ((TextView) my.findViewById(R.id.tv_code)).getText().toString());
		TestSupport.waitFor(() -> "2580.50元".equals(((TextView) my.findViewById(R.id.tv_money)).getText().toString()));
		TestSupport.waitFor(() -> my.findViewById(R.id.iv_dian).getVisibility() == View.VISIBLE);
		// Each pair is a row id and the screen it must open. Every click queues exactly one intent
		// and getNextStartedActivity removes it, so each assertion reads the start made by its own
		// click.
		Object[][] rows = { { R.id.myremainsum, AccoundActivity.class }, { R.id.information, InformationActivity.class },
				{ R.id.recommed_agents, RecommendAgentsActivity.class }, { R.id.charitable, PassWordActivity.class },
				{ R.id.suggest, AdviseActivity.class }, { R.id.set, SetActivity.class }, { R.id.image, UploadImageActivity.class },
				{ R.id.recommed_card, AddCardMainActivity.class } };
		for (Object[] row : rows) {
			my.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void updateCheckOnACurrentApp() {
		// Flag 0 is the setting whose pay-password row is asserted hidden in logOut below.
		SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class).putExtra("flag", 0)).setup().get();
		set.findViewById(R.id.version).performClick();
		// The versions table holds nothing newer after the reset, so the check ends in the
		// already-current toast rather than a dialog.
		TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logInAsSalesman() throws Exception {
		// Adds a salesman row tied to agent 1 in region 1 with whetherAgentSale 1, so the
		// collection row has a salesman to log in as.
		TestSupport.insert("salesmen", new JSONObject().put("salemanId", 4).put("agRegionId", 1).put("agentsId", 1)
				.put("salemanName", "张伟").put("nickName", "张伟").put("headImg", "").put("salemanPhone", "13800000001")
				.put("salemanPwd", "e10adc3949ba59abbe56e057f20f883e").put("whetherAgentSale", 1).put("roleFlag", 2));
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.collection).performClick();
		// A one-slot array lets the lambda store the intent it polls for, because a lambda can
		// only capture effectively final locals.
		Intent[] next = new Intent[1];
		// The start is found on the application's shadow and not the activity's, and it is polled
		// because it only happens after a server reply.
		TestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(SalesmanActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(1, next[0].getIntExtra("myTag", 0));
		// The salesman's id, 4 from the inserted row, is stored under the preference key as it is
		// spelled.
		assertEquals(4, app.getSharedPreferences("loginSaleman", 0).getInt("SalamanId", 0));
		// the next start logs in as this salesman by itself
		assertEquals(1, app.getSharedPreferences("CheckCode", 0).getInt("Salemanlogincheck", 0));
	}

	@Test
	public void logOut() {
		// A static field outlives a single test, so it is cleared here to make logout start from
		// the same state on every run.
		SelectidentityActivity.context = null;
		SetActivity set = Robolectric.buildActivity(SetActivity.class, new Intent(app, SetActivity.class).putExtra("flag", 0)).setup().get();
		assertEquals(View.GONE, set.findViewById(R.id.sale_pay).getVisibility());
		set.findViewById(R.id.quit).performClick();
		confirm();
		TestSupport.waitFor(() -> "成功退出".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SelectidentityActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// After logout the login check flag reads 0, but the phone number is kept in its own
		// preference file.
		assertEquals(0, app.getSharedPreferences("CheckCode", 0).getInt("CheckCodes", -1));
		assertEquals("13800000001", app.getSharedPreferences("phone", 0).getString("phone", ""));
	}

	@Test
	public void settingsRows() throws Exception {
		// Writes 4096 zero bytes into the cache directory so that the shown cache size cannot
		// start at 0K.
		File cached = new File(app.getCacheDir(), "picture.bin");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[4096]);
		}
		// Flag 1 with an empty salemanPayPwd is the case in which the pay-password row is
		// clickable. The row then opens the pay-password screen with flag "set".
		Intent intent = new Intent(app, SetActivity.class).putExtra("flag", 1).putExtra("salemanPayPwd", "");
		SetActivity set = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
		TextView size = (TextView) set.findViewById(R.id.tv_size);
		assertNotEquals("0K", size.getText().toString());
		set.findViewById(R.id.clear).performClick();
		confirm();
		// The size only drops to 0K after the confirm, and it is polled because the clearing
		// finishes later.
		TestSupport.waitFor(() -> "0K".equals(size.getText().toString()));
		set.findViewById(R.id.sale_pay).performClick();
		Intent pay = shadowOf(set).getNextStartedActivity();
		assertEquals(SalePayPasswordActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("set", pay.getStringExtra("flag"));
		set.findViewById(R.id.aboutus).performClick();
		assertEquals(AboutusActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		set.findViewById(R.id.personinformation).performClick();
		// The personal-information row passes the flag 1 it was opened with on to the next screen.
		assertEquals(1, shadowOf(set).getNextStartedActivity().getIntExtra("flag", 0));

		// Inserts a version row with forceFlag 0 and one description line. Its presence turns the
		// version check into an update dialog instead of the current-version toast.
		TestSupport.insert("versions", new JSONObject().put("versionName", "2.3.0").put("appDesc", new org.json.JSONArray().put("新功能"))
				.put("updateUrl", "http://127.0.0.1:8080/static/new.apk").put("forceFlag", 0));
		// Clears the dialog left by the cache confirm, so the wait below can only end on the
		// update dialog.
		ShadowAlertDialog.reset();
		set.findViewById(R.id.version).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A single description entry gives a message made of a newline followed by that entry.
		assertEquals("\n新功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
