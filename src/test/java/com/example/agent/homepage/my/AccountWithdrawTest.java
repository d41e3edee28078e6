/*
 * Drives the account, withdrawal and password screens under Robolectric against a stub server,
 * then checks both the UI (started intents, toasts, text views) and the server's tables. Each test
 * follows the app's own navigation: the account screen starts the withdrawal form, the form starts
 * the confirm screen, and that screen's pay-password keypad sends the request. Activities are
 * rebuilt from the intents they were started with, so the extras arrive exactly as the app sent
 * them. Network results are awaited by polling with TestSupport.waitFor rather than with fixed
 * delays.
 */
package com.example.agent.homepage.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.example.agent.homepage.advertisementrelease.PasswordView;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.fubaagent.login.ForgetpasswordActivity;
import com.example.fubaagent.login.ScheduleActivity;
import com.example.myremainsum.RechargeActivity;
import com.example.myremainsum.RecordActivity;
import com.example.salesman.SalePayPasswordActivity;
import com.example.util.MD5Utils;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account, the withdrawal and the passwords (region 1: 2580.5, pay password 654321; region 2: 860, none). */
@RunWith(RobolectricTestRunner.class)
public class AccountWithdrawTest {

	@Before
	public void setUp() throws Exception {
		// The reset must come before the login and before every test, because tests change
		// balances, passwords and the withdrawals and bills tables.
		TestSupport.resetServer();
		// Only agent 1's session is stored here; tests that need a salesman or another agent
		// overwrite it afterwards.
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
	}

	/** Opened as MyActivity opens it (flag 0), or with flag 1 for a salesman. */
	private static AccoundActivity account(int flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccoundActivity.class).putExtra("flag", flag);
		// setup() runs the activity through create, start and resume, so its load requests have
		// been sent but may not have returned yet; callers wait for the result.
		return Robolectric.buildActivity(AccoundActivity.class, intent).setup().get();
	}

	private static String money(AccoundActivity account) {
		return ((TextView) account.findViewById(R.id.tv_money)).getText().toString();
	}

	private static String next(android.app.Activity activity) {
		// getNextStartedActivity removes the intent it returns, so repeated calls read successive
		// starts; if nothing was started, getComponent is called on null.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Types the six digits on the pay-password keypad of the confirm screen. */
	private static void payPassword(NoFaPiaoActivity confirm, String digits) {
		// The submit button opens the static NoFaPiaoActivity.dialog, so the keypad always belongs
		// to the confirm screen opened last.
		confirm.findViewById(R.id.btn_tijiao).performClick();
		PasswordView view = (PasswordView) NoFaPiaoActivity.dialog.findViewById(R.id.pwd_view);
		GridView keys = (GridView) view.findViewById(R.id.gv_keybord);
		for (char digit : digits.toCharArray()) {
			// Digits 1 to 9 sit at grid positions 0 to 8 and 0 sits at position 10, so '6' clicks
			// 5 and '0' clicks 10; position 9 is never clicked.
			int position = digit == '0' ? 10 : digit - '1';
			// No confirm button is pressed afterwards, so the tests rely on the sixth digit
			// sending the request.
			keys.performItemClick(null, position, position);
		}
	}

	private static JSONObject last(String table) throws Exception {
		JSONArray rows = TestSupport.table(table);
		// Rows are taken to be in insertion order, so the newest is last; an empty table makes the
		// index -1 and getJSONObject throws.
		return rows.getJSONObject(rows.length() - 1);
	}

	@Test
	public void accountShowsTheBalanceAndLeadsOn() throws Exception {
		final AccoundActivity account = account(0);
		// The agent's 2580.5 is shown with two decimals and the 元 suffix, while the salesman's
		// 356.8 below has only one.
		TestSupport.waitFor(() -> money(account).equals("2580.50元"));
		// Each click starts one screen, and next() takes it off the queue, so the three checks
		// cannot see each other's intents.
		account.findViewById(R.id.title_name2).performClick();
		assertEquals(ScheduleActivity.class.getName(), next(account));
		account.findViewById(R.id.imageView1).performClick();
		assertEquals(RechargeActivity.class.getName(), next(account));
		account.findViewById(R.id.imageView2).performClick();
		assertEquals(RecordActivity.class.getName(), next(account));

		// The session switches in the middle of the test, and flag 1 makes the account screen load
		// the salesman's balance instead.
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		final AccoundActivity sale = account(1);
		TestSupport.waitFor(() -> money(sale).equals("356.8元"));
	}

	@Test
	public void withdrawWithThePayPassword() throws Exception {
		// Logs in through the real login screen as agent 1 and then moves past it with
		// TestSupport.next, instead of only storing the session as setUp does.
		TestSupport.next(TestSupport.login(R.id.btn_agent, "13800000001", "123456"), 0);
		final AccoundActivity account = account(0);
		// A one-element array is used so the lambda can hand back the intent it captured.
		final Intent[] opened = new Intent[1];
		// The click is repeated on every poll: before the card has loaded, the intent it starts
		// has no bankNo, and that intent is taken off the queue and dropped.
		TestSupport.waitFor(() -> {// the balance and the account's card (AGENTTIXIAN) are in
			account.findViewById(R.id.imageView3).performClick();
			opened[0] = shadowOf(account).getNextStartedActivity();
			return opened[0] != null && opened[0].getStringExtra("bankNo") != null;
		});
		Intent open = opened[0];
		// The balance travels as a double extra, the same 2580.5 that the account screen showed.
		assertEquals(2580.5, open.getDoubleExtra("agentsAccount", 0), 0.001);
		assertEquals("6222020200001201", open.getStringExtra("bankNo"));
		AgentsTiXianActivity tixian = Robolectric.buildActivity(AgentsTiXianActivity.class, open).setup().get();

		// the card, picked in the card list
		tixian.findViewById(R.id.tixian_card).performClick();
		// The card row opens the card list in pick mode, tag "0", and the test answers for it with
		// receiveResult.
		Intent pick = shadowOf(tixian).getNextStartedActivity();
		assertEquals("0", pick.getBundleExtra("addCard").getString("tag"));
		shadowOf(tixian).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().putExtra("bankCard", "6228480200001202").putExtra("bankName", "中国农业银行.金穗通宝卡"));
		// The label is built as bank name, a space, then the last four digits in brackets, so the
		// card ending 1202 shows "(1202)".
		assertEquals("中国农业银行.金穗通宝卡 (1202)", ((TextView) tixian.findViewById(R.id.tixian_card)).getText().toString());
		((TextView) tixian.findViewById(R.id.tixian_money)).setText("500");
		// 500 is well under the 2580.5 balance, so the form passes the request on to the confirm
		// screen.
		tixian.findViewById(R.id.btn_tixian).performClick();
		Intent confirmIntent = shadowOf(tixian).getNextStartedActivity();
		// The confirm bundle takes AgentsId 1 from the session stored by the login.
		assertEquals(1, confirmIntent.getBundleExtra("tixian").getInt("AgentsId"));

		// Two confirm screens are built from the same intent, because a wrong password also
		// finishes the screen and a new one is needed to retry.
		final NoFaPiaoActivity wrong = Robolectric.buildActivity(NoFaPiaoActivity.class, confirmIntent).setup().get();
		// Only the first six and the last four digits stay visible, grouped by four, with the rest
		// masked.
		assertEquals("6228 48** **** **** 1202", ((TextView) wrong.findViewById(R.id.no_fapiao_card)).getText().toString());
		payPassword(wrong, "111111");
		TestSupport.waitFor(wrong::isFinishing);
		// Only the toast tells the failure apart, since both a failure and a success finish the
		// screen.
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());

		final NoFaPiaoActivity confirm = Robolectric.buildActivity(NoFaPiaoActivity.class, confirmIntent).setup().get();
		payPassword(confirm, "654321");
		TestSupport.waitFor(confirm::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		// A successful submission also finishes the withdrawal form behind the confirm screen.
		assertTrue(tixian.isFinishing());
		// 2580.5 minus 500 leaves 2080.5 in region 1's agentMoney; the bill's amount is kept as a
		// string with two decimals.
		assertEquals(2080.5, TestSupport.table("regions").getJSONObject(0).getDouble("agentMoney"), 0.001);
		assertEquals(500, last("withdrawals").getDouble("rawMoney"), 0.001);
		assertEquals("500.00", last("bills").getString("variableamount"));
	}

	/** Agent 2 has authorized his region to another: neither withdrawal nor bank cards. */
	@Test
	public void authorizedAgentIsRefused() {
		TestSupport.next(TestSupport.login(R.id.btn_agent, "13800000002", "123456"), 0);
		account(0).findViewById(R.id.imageView3).performClick();
		assertEquals("该代理商不能进行提现", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(MyActivity.class).setup().get().findViewById(R.id.recommed_card).performClick();
		assertEquals("该代理商不能进行该操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withdrawalLimitsAndMissingPayPasswords() throws Exception {
		// agent 2 (region 2, 860): sets his pay password, the server still refuses below 1000
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putInt("AgentsId", 2).commit();
		Bundle tag = new Bundle();
		// With tag "2" only the two new-password fields are filled, which sets a first pay
		// password without an old one.
		tag.putString("tag", "2");
		Intent set = new Intent(RuntimeEnvironment.getApplication(), ChangepasswordActivity.class).putExtra("password", tag);
		ChangepasswordActivity setPay = Robolectric.buildActivity(ChangepasswordActivity.class, set).setup().get();
		((TextView) setPay.findViewById(R.id.edt_newpwd)).setText("112233");
		((TextView) setPay.findViewById(R.id.edt_newpwd2)).setText("112233");
		setPay.findViewById(R.id.btn_sure).performClick();
		TestSupport.waitFor(setPay::isFinishing);
		// The server keeps the MD5 of the pay password; row 1 of agents is agent 2.
		assertEquals(MD5Utils.MD5("112233"), TestSupport.table("agents").getJSONObject(1).getString("payPass"));

		// The confirm intent is built by hand with the same bundle keys the withdrawal form sends,
		// asking for 100 from region 2.
		Bundle bundle = new Bundle();
		bundle.putString("money", "100");
		bundle.putInt("AgentsId", 2);
		bundle.putString("Phone", "13800000002");
		bundle.putString("card", "6228480200003456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoFaPiaoActivity.class).putExtra("tixian", bundle);
		NoFaPiaoActivity confirm = Robolectric.buildActivity(NoFaPiaoActivity.class, intent).setup().get();
		payPassword(confirm, "112233");
		TestSupport.waitFor(confirm::isFinishing);
		// Region 2 holds 860, below the agents' limit of 1000, so the request is refused even
		// though 100 would be covered.
		assertEquals("余额不足1000,将不能提现", ShadowToast.getTextOfLatestToast());

		// the forgotten pay password
		NoFaPiaoActivity.dialog.findViewById(R.id.tv_forget).performClick();
		// The forgotten pay password is opened with tag "3" in the "password" bundle.
		assertEquals("3", shadowOf(confirm).getNextStartedActivity().getBundleExtra("password").getString("tag"));

		// salesman 3 (120) has no pay password yet
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		// SalamanId 3 replaces salesman 1's id, while the rest of the salesman session stays as
		// stored.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginSaleman", 0).edit().putInt("SalamanId", 3).commit();
		final AccoundActivity sale = account(1);
		// The salesman's 120 is shown as "120.0", in the default double format rather than with
		// two decimals.
		TestSupport.waitFor(() -> money(sale).equals("120.0元"));
		sale.findViewById(R.id.imageView3).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the main looper runs whatever the button posted before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent salePay = shadowOf(sale).getNextStartedActivity();
		assertEquals(SalePayPasswordActivity.class.getName(), salePay.getComponent().getClassName());
		assertEquals("set", salePay.getStringExtra("flag"));
	}

	@Test
	public void salesmanWithdrawsUntilBelow100() throws Exception {
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		// The withdrawal form is opened directly with the extras the account screen would put in:
		// balance, card, bank name and flag 1 for a salesman.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AgentsTiXianActivity.class).putExtra("agentsAccount", 356.8)
				.putExtra("bankNo", "6222020300007788").putExtra("bankName", "中国工商银行.储蓄卡").putExtra("flag", 1);
		AgentsTiXianActivity tixian = Robolectric.buildActivity(AgentsTiXianActivity.class, open).setup().get();
		((TextView) tixian.findViewById(R.id.tixian_money)).setText("300");
		tixian.findViewById(R.id.btn_tixian).performClick();
		Intent confirmIntent = shadowOf(tixian).getNextStartedActivity();
		NoFaPiaoActivity first = Robolectric.buildActivity(NoFaPiaoActivity.class, confirmIntent).setup().get();
		payPassword(first, "654321");
		TestSupport.waitFor(first::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		// 356.8 minus 300 leaves 56.8 on salesman 1.
		assertEquals(56.8, TestSupport.table("salesmen").getJSONObject(0).getDouble("salemanMoney"), 0.001);
		// The withdrawal row records salemanId 1, not an agent id.
		assertEquals(1, last("withdrawals").getInt("salemanId"));

		// The same 300 is sent again, but 56.8 is under the salesmen's limit of 100, so the server
		// refuses it.
		NoFaPiaoActivity again = Robolectric.buildActivity(NoFaPiaoActivity.class, confirmIntent).setup().get();
		payPassword(again, "654321");
		TestSupport.waitFor(again::isFinishing);
		assertEquals("余额不足100,将不能提现", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeThePasswords() throws Exception {
		PassWordActivity menu = Robolectric.buildActivity(PassWordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PassWordActivity.class)).setup().get();
		// The pay-password entry of the menu starts ChangepasswordActivity, and the test builds
		// that screen from the intent it started.
		menu.findViewById(R.id.payPassword).performClick();
		ChangepasswordActivity pay = Robolectric.buildActivity(ChangepasswordActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		((TextView) pay.findViewById(R.id.edt_oldpwd)).setText("000000");
		((TextView) pay.findViewById(R.id.edt_newpwd)).setText("123123");
		((TextView) pay.findViewById(R.id.edt_newpwd2)).setText("123123");
		pay.findViewById(R.id.btn_sure).performClick();
		// The old password is checked by the server, so the toast is polled for; the screen stays
		// open, and only the old-password field is changed for the retry.
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) pay.findViewById(R.id.edt_oldpwd)).setText("654321");
		pay.findViewById(R.id.btn_sure).performClick();
		TestSupport.waitFor(pay::isFinishing);
		assertEquals(MD5Utils.MD5("123123"), TestSupport.table("agents").getJSONObject(0).getString("payPass"));
		// A successful change also stores the new hash under "payPwd" in the login preferences.
		assertEquals(MD5Utils.MD5("123123"),
				RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).getString("payPwd", ""));

		menu.findViewById(R.id.loginPassword).performClick();
		ChangepasswordActivity login = Robolectric.buildActivity(ChangepasswordActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		Intent forget = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetpasswordActivity.class.getName(), forget.getComponent().getClassName());
		// The login-password screen's forget link sends an int tag 1 in the "tag" bundle, unlike
		// the pay password's string tag "3".
		assertEquals(1, forget.getBundleExtra("tag").getInt("tag"));
		((TextView) login.findViewById(R.id.edt_oldpwd)).setText("123456");
		((TextView) login.findViewById(R.id.edt_newpwd)).setText("abcdef");
		((TextView) login.findViewById(R.id.edt_newpwd2)).setText("abcdef");
		login.findViewById(R.id.btn_sure).performClick();
		TestSupport.waitFor(login::isFinishing);
		// The login password is stored as an MD5 hash in agPass, just as the pay password is.
		assertEquals(MD5Utils.MD5("abcdef"), TestSupport.table("agents").getJSONObject(0).getString("agPass"));
	}
}
