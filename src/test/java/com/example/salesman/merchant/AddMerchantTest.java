/*
 * Robolectric tests that drive adding a merchant through the app's own screens and check the
 * result against the test server's "merchants" table. setUp opens merchant management, taps its
 * add button and waits until the step-one form has loaded, so every test starts on a ready form.
 * The helpers type into the form, confirm the latest alert dialog, start the activity that a
 * screen launched last, and hand a finished screen's result back to the screen that opened it.
 * fillForm chains these helpers across the scanner, plan list, map and category wheels until every
 * field is set. The server is reset before and after each test, so rows added by one test never
 * reach another.
 */
package com.example.salesman.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.CaptureActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adding a merchant: step 1's form, then signing (step 3) and completing (step 4). */
@RunWith(RobolectricTestRunner.class)
public class AddMerchantTest {

	/**
	 * Phone number typed for the new owner; lastSms looks up the code the server sent to it.
	 */
	private static final String PHONE = "13700000099";
	private SalesmanMerchantActivity host;
	private AddMerchantOneActivity form;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		// merchant management's add button, after the MARKET check (region 1 sells device plans too)
		host = Robolectric.buildActivity(SalesmanMerchantActivity.class).setup().get();
		// Drains every launch queued by creating the host, so the next started activity seen is
		// the form and not the permission request.
		while (shadowOf(host).getNextStartedActivity() != null)
			; // its location permission request
		host.findViewById(R.id.btn_addmerchant).performClick();
		// The add button checks the market first and starts the form only when that reply arrives,
		// so the test waits for the launch before taking it.
		TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		form = next(host, AddMerchantOneActivity.class);
		// The bundle under "tag" tells the form which kind of market it is in; region 1 is
		// expected to give flag 1.
		assertEquals(1, form.getIntent().getBundleExtra("tag").getInt("marketFlag"));
		// The form shows a loading dialog while its first data loads, and filling fields before it
		// closes could race that load.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetServer();
	}

	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicking the positive button only posts work to the main looper, so idling it runs the
	 * dialog's handler before the caller goes on.
	 */
	private void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the screen started last, run as the system would. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each launch can be taken
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Its result handed back to the screen that started it. */
	private static void back(Activity from, Activity to) {
		// Passes the original launch intent with the finished screen's result code and data, which
		// reaches the opener's onActivityResult as if the system had returned it.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	/** 收款编码 - 有 - 扫取获得, and the scanner reads the pay code's link. */
	private void scan(String payCode) {
		// The pay-code field opens one dialog, and its button_02 opens a second one whose button_2
		// starts the scanner; each lookup takes the dialog shown most recently.
		form.findViewById(R.id.tv_shop_num).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_02).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_2).performClick();
		CaptureActivity scanner = next(form, CaptureActivity.class);
		((EditText) scanner.findViewById(R.id.capture_code)).setText("https://pay.example/qr?code=" + payCode);
		scanner.findViewById(R.id.capture_ok).performClick();
		back(scanner, form);
	}

	/** Fills the whole form: SMS code, scanned pay code, plan, map place, category and licence. */
	private void fillForm(String payCode) throws Exception {
		type(R.id.edit_name, "湖滨小馆");
		type(R.id.edit_address, "湖滨路1号");
		type(R.id.et_shphone, PHONE);
		// The SMS code is sent by the server, so the toast wait makes sure it exists before
		// lastSms reads it.
		form.findViewById(R.id.btn_validate).performClick();
		TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(R.id.edt_validate, TestSupport.lastSms(PHONE));
		type(R.id.et_shpass, "123456");
		type(R.id.edt_name, "赵六");
		type(R.id.et_id_card, "330106199001010099");

		scan(payCode);
		TestSupport.waitFor(() -> text(form, R.id.tv_shop_num).equals(payCode));

		form.findViewById(R.id.tv_shop_type).performClick();
		// Tapping the plan field first asks for confirmation; only after the positive button does
		// the plan list start.
		positive();
		MerchantMealActivity meals = next(form, MerchantMealActivity.class);
		PullToRefreshListView plans = meals.findViewById(R.id.list_promote);
		// The adapter holds one entry more than the plans, so four entries are three plans and
		// position 1 is the first of them.
		TestSupport.waitFor(() -> plans.getRefreshableView().getAdapter().getCount() == 4);
		plans.getRefreshableView().performItemClick(null, 1, 1);
		back(meals, form);
		assertEquals("基础套餐", text(form, R.id.tv_shop_type));
		// The chosen plan fills both the plan name and its fee field.
		assertEquals("2", text(form, R.id.edit_money));

		form.findViewById(R.id.text_areaAddress).performClick();
		LocationActivity map = next(form, LocationActivity.class);
		// The fake location has to be set before btn_locate is tapped, because the map reads it
		// then; the stored mapLat is later checked against 30.259.
		TestSupport.setLocation(30.259, 120.168);
		map.findViewById(R.id.btn_locate).performClick();
		map.findViewById(R.id.btn_ok).performClick();
		back(map, form);
		assertEquals("已标注", text(form, R.id.text_areaAddress));

		form.findViewById(R.id.tv_state).performClick();
		// The category wheels open in a popup window, and confirming them unchanged keeps the
		// first group and item.
		PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		wheels.getContentView().findViewById(R.id.btn_confirm).performClick();
		assertEquals("咖啡茶饮", text(form, R.id.tv_state));

		form.findViewById(R.id.zhizhao_num).performClick();
		// The licence number is entered in an alert dialog, and positive() submits it.
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) licence.findViewById(R.id.edit_tiaojian)).setText("91330100MA0000001X");
		positive();
	}

	/**
	 * Returns the first row whose merchantName matches, or null when none does; the refusal test
	 * relies on that null to show that no row was written.
	 */
	private static JSONObject merchant(String name) throws Exception {
		JSONArray rows = TestSupport.table("merchants");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).optString("merchantName").equals(name))
				return rows.getJSONObject(i);
		return null;
	}

	@Test
	public void newMerchantIsSignedCompletedAndAwaitsReview() throws Exception {
		fillForm("FB100001");
		// Next asks for confirmation, and the submission only happens after positive().
		form.findViewById(R.id.btn_next).performClick();
		positive();
		// The signing screen starts only after the server has accepted the form, so the row is
		// read once that launch appears.
		TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		JSONObject added = merchant("湖滨小馆");
		assertEquals(5, added.getInt("settledState"));
		assertEquals(1, added.getInt("salemanId"));
		assertEquals(1, added.getInt("feeId"));
		assertEquals("FB100001", added.getString("payCodeIndex"));
		assertEquals(30.259, added.getDouble("mapLat"), 1e-9);

		AddMerchantThrActivity sign = next(form, AddMerchantThrActivity.class);
		sign.findViewById(R.id.btn_sign).performClick();
		// Signing without ticking the agreement is refused with a toast and nothing is started.
		assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());
		sign.findViewById(R.id.check_agree).performClick();
		sign.findViewById(R.id.btn_sign).performClick();
		TestSupport.waitFor(() -> shadowOf(sign).peekNextStartedActivity() != null);
		AddMerchantFourActivity complete = next(sign, AddMerchantFourActivity.class);
		((EditText) complete.findViewById(R.id.edit_tel)).setText("0571-88000099");
		((EditText) complete.findViewById(R.id.edit_opentime)).setText("09:00-21:00");
		((EditText) complete.findViewById(R.id.edit_price)).setText("60");
		complete.findViewById(R.id.btn_submit).performClick();
		// Completing finishes step four; its result is then passed up through signing to the form,
		// which must end with RESULT_OK.
		TestSupport.waitFor(complete::isFinishing);
		back(complete, sign);
		back(sign, form);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		JSONObject done = merchant("湖滨小馆");
		assertEquals(2, done.getInt("settledState"));
		assertEquals("09:00-21:00", done.getString("openTime"));

		// merchant management reloads and shows it among his merchants awaiting review
		back(form, host);
		for (Fragment fragment : host.getSupportFragmentManager().getFragments())
			if (fragment instanceof SaleAuditingFragment) {
				SaleAuditingFragment auditing = (SaleAuditingFragment) fragment;
				// The review tab already had one merchant, so two rows with the new one first show
				// that the reload picked it up.
				TestSupport.waitFor(() -> auditing.listitems.size() == 2
						&& "湖滨小馆".equals(auditing.listitems.get(0).get("MerchantName")));
			}
	}

	/** The form's own checks, a pay code already bound, a wrong SMS code, and an existing owner's phone. */
	@Test
	public void formChecksAndServerRefusals() throws Exception {
		// On an empty form the first check to fail is the shop name, and its toast is the one
		// shown.
		form.findViewById(R.id.btn_next).performClick();
		assertEquals("请正确填写店名", ShadowToast.getTextOfLatestToast());

		scan("FB100009");
		// FB100009 is already bound on the server, so the form shows the refusal dialog and the
		// field keeps its placeholder text.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该收款码已被其他商户绑定".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("选择收款编码", text(form, R.id.tv_shop_num));

		fillForm("FB100002");
		// Guarantees a wrong code: if the SMS sent was "000000" the test types "111111", otherwise
		// "000000".
		type(R.id.edt_validate, "000000".equals(TestSupport.lastSms(PHONE)) ? "111111" : "000000");
		form.findViewById(R.id.btn_next).performClick();
		positive();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused SMS code must leave no merchant row behind.
		assertEquals(null, merchant("湖滨小馆"));

		// the phone of an existing merchant account fills in its owner
		type(R.id.et_shphone, "13700000002");
		// The lookup is asynchronous, so the wait covers the owner's name, its field being
		// disabled and the filled-in password together.
		TestSupport.waitFor(() -> text(form, R.id.edt_name).equals("店主2") && !form.findViewById(R.id.edt_name).isEnabled()
				&& text(form, R.id.et_shpass).equals("123456"));
	}
}
