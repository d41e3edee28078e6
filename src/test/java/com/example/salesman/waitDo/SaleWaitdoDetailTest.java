/*
 * Tests the salesman's review of one red packet after TestSupport resets the server data and logs
 * in salesman 1, whose id the refusal hands on as agSaleId. open builds the review screen from a
 * to-do row's extras and waits until the loaded name shows. red reads the packet's row from the
 * redpackets table, so each decision is checked where it is stored. Approving and agreeing close
 * the screen on the server's answer. Refusing goes through RefusedReasonActivity, whose OK result
 * closes it. Decisions the server rejects leave the screen open with a toast.
 */
package com.example.salesman.waitDo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.redpackage.RefusedReasonActivity;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The salesman's review of a red packet of his store, opened as his to-do list opens it. */
@RunWith(RobolectricTestRunner.class)
public class SaleWaitdoDetailTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
	}

	/** The to-do row's extras (WaitDoFragment), once the detail has loaded. */
	static SalemanWaitdoDetailActivity open(int bonusId, String merchantId, int state) {
		// Ids go as strings and Account as a double. The screen does not show the extra's 12.5 (it
		// shows 27.50 for packet 18 below), so the amount comes from the loaded detail. The state
		// passed in picks which buttons appear.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalemanWaitdoDetailActivity.class)
				.putExtra("MerchantId", merchantId).putExtra("Account", 12.5).putExtra("MerchantName", "龙井茶庄")
				.putExtra("BonusState", state).putExtra("Starttime", "1796054400000").putExtra("Endtime", "1801152000000")
				.putExtra("MerchantPhone", "13700000003").putExtra("BonusId", String.valueOf(bonusId));
		final SalemanWaitdoDetailActivity detail = Robolectric.buildActivity(SalemanWaitdoDetailActivity.class, intent).setup().get();
		// The packet's name appears only once the detail request has answered, so a non-empty name
		// marks the load as done.
		TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_rabName)).length() > 0);
		return detail;
	}

	/**
	 * Gives null when no packet has the id, so a caller's getInt then throws.
	 */
	static JSONObject red(int bonusId) throws Exception {
		JSONArray reds = TestSupport.table("redpackets");
		for (int i = 0; i < reds.length(); i++)
			if (reds.getJSONObject(i).getInt("bonusId") == bonusId)
				return reds.getJSONObject(i);
		return null;
	}

	/** Approving a packet under review sends it to the agent (1); agreeing to a take-down passes it on (7). */
	@Test
	public void approveAndAgreeTakeDown() throws Exception {
		// Packet 18 of store 3, under review (state 0).
		final SalemanWaitdoDetailActivity detail = open(18, "3", 0);
		assertEquals("到店礼品券", ((TextView) detail.findViewById(R.id.tv_rabName)).getText().toString());
		assertEquals("红包面额：￥27.50", ((TextView) detail.findViewById(R.id.tv_money)).getText().toString());
		detail.findViewById(R.id.btn_yes).performClick();
		// Approval finishes the screen with RESULT_OK once the server accepts, and moves the
		// packet to the agent (state 1).
		TestSupport.waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(1, red(18).getInt("bonusState"));

		// Packet 24 is stored in state 6, a take-down request. Given that state, the yes button
		// becomes agreement, which passes the packet on as state 7.
		final SalemanWaitdoDetailActivity down = open(24, "11", 6);
		Button agree = (Button) down.findViewById(R.id.btn_yes);
		assertEquals("下架通过", agree.getText().toString());
		agree.performClick();
		TestSupport.waitFor(down::isFinishing);
		assertEquals(7, red(24).getInt("bonusState"));
	}

	/** Refusing asks the reason, which the packet keeps (4). */
	@Test
	public void refuseWithReason() throws Exception {
		SalemanWaitdoDetailActivity detail = open(19, "5", 0);
		// Refusing opens the reason screen with the packet id as a string and the salesman id as
		// agSaleId.
		detail.findViewById(R.id.btn_no).performClick();
		Intent toReason = shadowOf(detail).getNextStartedActivity();
		assertEquals(RefusedReasonActivity.class.getName(), toReason.getComponent().getClassName());
		assertEquals("19", toReason.getStringExtra("BonusId"));
		assertEquals(1, toReason.getIntExtra("agSaleId", 0));
		final RefusedReasonActivity reason = Robolectric.buildActivity(RefusedReasonActivity.class, toReason).setup().get();
		((EditText) reason.findViewById(R.id.edit_reason)).setText("图片不清晰");
		reason.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(reason::isFinishing);
		// The reason screen stores the refusal itself: state 4, with the reason in outReasion, the
		// same field a take-down reason uses.
		assertEquals(4, red(19).getInt("bonusState"));
		assertEquals("图片不清晰", red(19).getString("outReasion"));
		// Only the reason screen's OK result closes the detail.
		shadowOf(detail).receiveResult(toReason, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
	}

	/** The server keeps a decision to the packet's own salesman and to its current state. */
	@Test
	public void decisionsTheServerRefuses() throws Exception {
		// The request now claims salesman 2 while packet 18 belongs to salesman 1. The server
		// refuses, the screen stays open and the state stays 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginSaleman", 0).edit().putInt("SalamanId", 2).commit();
		SalemanWaitdoDetailActivity other = open(18, "3", 0);
		other.findViewById(R.id.btn_yes).performClick();
		TestSupport.waitFor(() -> "无权操作该红包".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(other.isFinishing());
		assertEquals(0, red(18).getInt("bonusState"));

		// Back to salesman 1 for the stale case.
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		// Packet 24 is opened as under review (0) while it is stored as 6, so the approval no
		// longer matches its state and is refused.
		SalemanWaitdoDetailActivity stale = open(24, "11", 0);
		stale.findViewById(R.id.btn_yes).performClick();
		TestSupport.waitFor(() -> "该红包状态已改变，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stale.isFinishing());
		// The loading dialog is dismissed after a refusal too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Calling the store, its route in the map app (or the app's store page), and the picture. */
	@Test
	public void callRouteAndPicture() {
		Application app = RuntimeEnvironment.getApplication();
		SalemanWaitdoDetailActivity detail = open(18, "3", 0);
		// The call icon first asks in a dialog that shows the MerchantPhone extra. Its confirm
		// button starts ACTION_DIAL, which needs no call permission.
		detail.findViewById(R.id.iv_call).performClick();
		android.app.Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("13700000003", ((TextView) call.findViewById(R.id.tv_phone)).getText().toString());
		call.findViewById(R.id.sure).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000003", dial.getDataString());

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Without the map app installed, the address opens that app's market page. Once the
		// package is installed, the same click starts an intent aimed at that package. Its data
		// holds the store address, which comes from the loaded detail since no extra carries it.
		detail.findViewById(R.id.tv_address).performClick();
		assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(detail).getNextStartedActivity().getDataString());
		PackageInfo map = new PackageInfo();
		map.packageName = "com.baidu.BaiduMap";
		shadowOf(app.getPackageManager()).installPackage(map);
		detail.findViewById(R.id.tv_address).performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		assertTrue(route.getDataString().contains("杭州市西湖区文三路102号"));

		// The picture opens PhotoViewActivity with a url list of one entry.
		detail.findViewById(R.id.iv_image).performClick();
		Intent photo = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getStringArrayListExtra("url").size());
	}
}
