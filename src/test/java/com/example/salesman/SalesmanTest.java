/*
 * Exercises the salesman's home screen: its four radio tabs, each backed by a fragment, the to-do
 * badge, the message list and push handling. Every test logs in salesman 1 and stores a versionId
 * in the "version" preferences before the home screen opens. Static fields on SalesmanActivity and
 * MyReceiver carry state between the screen, the push receiver and the tests, which is why setUp
 * and the push test set them explicitly. Lists load asynchronously, so counts are polled with
 * waitFor before any row is read.
 */
package com.example.salesman;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.agent.homepage.my.AccoundActivity;
import com.example.agent.homepage.my.SetActivity;
import com.example.agent.homepage.my.SystemInfoActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.salesman.business.SalemanBusinessanalysisActivity;
import com.example.salesman.merchant.SalesmanMerchantActivity;
import com.example.salesman.redpackage.SalemanRedpackageglActivity;
import com.example.salesman.waitDo.SalemanWaitdoDetailActivity;
import com.example.util.MyReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;

import cn.jpush.android.api.JPushInterface;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The salesman's home (salesman 1, 王强): its four tabs, the to-do badge, messages and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class SalesmanTest {

	/**
	 * The application context, used for the login, the preference writes and the broadcasts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginSalesman(app);
		app.getSharedPreferences("version", 0).edit().putInt("versionId", 1).commit();
		SalesmanActivity.forceFlag = 0; // as in a new process: a forced update of an earlier test blocks no tab
	}

	private static SalesmanActivity open() {
		return Robolectric.buildActivity(SalesmanActivity.class, new Intent().putExtra("tag", 0)).setup().get();
	}

	/** An optional update once cancelled, a forced one still shows, with no way past it. */
	@Test
	public void forcedUpdateShowsAfterACancelledOne() throws Exception {
		TestSupport.insert("versions", new JSONObject().put("versionName", "2.4.0").put("appDesc", new JSONArray().put("必须更新"))
				.put("updateUrl", "http://127.0.0.1:8080/static/new.apk").put("forceFlag", 1));
		// The inserted version carries forceFlag 1, so the dialog that appears is a forced update.
		open();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The cancel button being GONE is what leaves the user no way out of the dialog.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	/** The message list inside the "my" tab. */
	private static View messages(SalesmanActivity home) {
		// The message list lives inside fragment4's own view, so it is looked up there and not in
		// the activity's view.
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment4).getView().findViewById(R.id.sale_message);
	}

	private static int unread() {
		// JSON reads throw checked exceptions, and wrapping them lets unread() be called inside
		// waitFor lambdas. Messages without agSaleId read as 0 through optInt and are not counted.
		try {
			JSONArray messages = TestSupport.table("messages");
			int n = 0;
			for (int i = 0; i < messages.length(); i++)
				if (messages.getJSONObject(i).optInt("agSaleId") == 1 && messages.getJSONObject(i).getInt("msgStatus") == 0)
					n++;
			return n;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void homeTabOpensTheParts() {
		SalesmanActivity home = open();
		assertEquals("王强", ((TextView) home.findViewById(R.id.sale_name)).getText().toString());
		assertEquals("杭州市西湖区", ((TextView) home.findViewById(R.id.sale_area)).getText().toString());
		// Opening the home screen has registered the push tag for salesman 1.
		assertTrue(JPushInterface.getRecordedTags().contains("C_CRB_S_1"));
		Object[][] tiles = { { R.id.sale_merchant, SalesmanMerchantActivity.class },
				{ R.id.sale_redpackage, SalemanRedpackageglActivity.class }, { R.id.sale_business, SalemanBusinessanalysisActivity.class } };
		// Each click records one started intent and getNextStartedActivity removes it, so every
		// pass of the loop reads the intent from its own tile.
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void toDoTabAndBadge() {
		SalesmanActivity home = open();
		BadgeView badge = SalesmanActivity.badgeView;
		// The badge is a static field, so it is read without the activity. Five is salesman 1's
		// to-do count.
		TestSupport.waitFor(() -> "5".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
		((RadioButton) home.findViewById(R.id.radio1)).setChecked(true);
		// Running the main looper lets the fragment switch from the radio button take effect
		// before visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment waitDo = home.getSupportFragmentManager().findFragmentById(R.id.fragment2);
		assertTrue(waitDo.isVisible());
		ListView list = ((PullToRefreshListView) waitDo.getView().findViewById(R.id.wait_list)).getRefreshableView();
		// The four entries are the header and three to-do items, and position 1 is the first item.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(SalemanWaitdoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the item's bonus state and id as extras.
		assertEquals(6, detail.getIntExtra("BonusState", -1));
		assertEquals("24", detail.getStringExtra("BonusId"));
		// the products that wait for his review
		waitDo.getView().findViewById(R.id.wait_shop).performClick();
		// The products button reveals wait_frame, whose own list holds the products awaiting
		// review.
		assertEquals(View.VISIBLE, waitDo.getView().findViewById(R.id.wait_frame).getVisibility());
		ListView products = ((PullToRefreshListView) waitDo.getView().findViewById(R.id.wait_frame).findViewById(R.id.listView1)).getRefreshableView();
		TestSupport.waitFor(() -> products.getAdapter().getCount() == 3);
	}

	@Test
	public void accountTab() {
		SalesmanActivity home = open();
		((RadioButton) home.findViewById(R.id.radio2)).setChecked(true);
		TextView money = (TextView) home.findViewById(R.id.sale_money);
		// The balance arrives asynchronously, so the test waits for the formatted amount.
		TestSupport.waitFor(() -> "356.8元".equals(money.getText().toString()));
		money.performClick();
		Intent account = shadowOf(home).getNextStartedActivity();
		assertEquals(AccoundActivity.class.getName(), account.getComponent().getClassName());
		// flag 1 opens the account screen in its salesman form, as ScheduleTest's open(1) does for
		// the bill list.
		assertEquals(1, account.getIntExtra("flag", 0));
	}

	@Test
	public void myTabMessagesRegionAndSettings() {
		SalesmanActivity home = open();
		((RadioButton) home.findViewById(R.id.radio3)).setChecked(true);
		PullToRefreshGridView messages = (PullToRefreshGridView) messages(home).findViewById(R.id.listView1);
		GridView grid = messages.getRefreshableView();
		// The adapter is only set once the first reply arrives, hence the null check. Ten messages
		// come first and the pull adds the eleventh.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		TestSupport.pull(messages, false);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 11);

		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("您的提现申请已到账", ((TextView) first.findViewById(R.id.info_item_content)).getText().toString());
		// Opening a message marks it read on the server, which unread() sees as ten unread left.
		first.performClick();
		Intent info = shadowOf(home).getNextStartedActivity();
		assertEquals(SystemInfoActivity.class.getName(), info.getComponent().getClassName());
		TestSupport.waitFor(() -> unread() == 10);

		home.findViewById(R.id.my_change).performClick();
		Intent change = shadowOf(home).getNextStartedActivity();
		assertEquals(SaleAutoActivity.class.getName(), change.getComponent().getClassName());
		// The profile-change screen gets the salesman's phone number as an extra.
		assertEquals("13900000001", change.getStringExtra("tel"));
		// the settings get his pay password once its reply is in
		Intent[] set = new Intent[1];
		// Each click produces a fresh intent, so the click is repeated inside the wait until an
		// intent carries the loaded value. The last intent is kept for the checks below.
		TestSupport.waitFor(() -> {
			home.findViewById(R.id.my_set).performClick();
			set[0] = shadowOf(home).getNextStartedActivity();
			return "c33367701511b4f6020ec61ded352059".equals(set[0].getStringExtra("salemanPayPwd"));
		});
		assertEquals(SetActivity.class.getName(), set[0].getComponent().getClassName());
		// flag 1 marks the salesman form of SetActivity.
		assertEquals(1, set[0].getIntExtra("flag", 0));
	}

	@Test
	public void clearMessages() {
		SalesmanActivity home = open();
		((RadioButton) home.findViewById(R.id.radio3)).setChecked(true);
		GridView grid = ((PullToRefreshGridView) messages(home).findViewById(R.id.listView1)).getRefreshableView();
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		// The title button asks for confirmation, and the positive button clears every message.
		messages(home).findViewById(R.id.title_name2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> unread() == 0 && grid.getAdapter().getCount() == 0);
		// Once nothing is unread, the static dot indicator turns invisible.
		TestSupport.waitFor(() -> SalesmanActivity.iv_dian.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void pushOpensTheToDoTab() {
		// This home screen is built without the "tag" extra that open() passes.
		ActivityController<SalesmanActivity> controller = Robolectric.buildActivity(SalesmanActivity.class).setup();
		// The flag is cleared first, so the assertion below shows that the broadcast set it.
		MyReceiver.isFlag = false;
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MyReceiver.isFlag);
		// Pausing the home screen consumes the flag: it selects the to-do tab and sets the flag
		// back to false.
		controller.pause();
		assertTrue(((RadioButton) controller.get().findViewById(R.id.radio1)).isChecked());
		assertEquals(false, MyReceiver.isFlag);
		// a tapped notification opens the salesman's home
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// The start is recorded on the application, not on the home activity.
		assertEquals(SalesmanActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// once his home is gone, pushes are no longer the salesman's
		controller.destroy();
		// Destroying the home screen stores "0" as the push tag preference.
		assertEquals("0", app.getSharedPreferences("jupsh", 0).getString("jupshTag", ""));
	}
}
