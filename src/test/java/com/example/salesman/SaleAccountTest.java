/*
 * Covers the salesman's withdrawal record list and the pay-password screen in its "set" and
 * "update" modes. Each test logs in as a salesman. The password test then switches the stored
 * salesman id to 2 so it works on the account that has no password yet. The three fields are
 * filled and confirmed in one step, and results are read back from the server's salesmen table,
 * where passwords are stored as MD5 digests.
 */
package com.example.salesman;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.util.MD5Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The salesman's withdrawal records and pay password (salesman 1 has 654321, salesman 2 none). */
@RunWith(RobolectricTestRunner.class)
public class SaleAccountTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
	}

	private static SalePayPasswordActivity payPassword(String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalePayPasswordActivity.class).putExtra("flag", flag);
		// The "flag" extra picks the mode. "set" hides the old-password field, and "update" has
		// the old password checked by the server.
		return Robolectric.buildActivity(SalePayPasswordActivity.class, intent).setup().get();
	}

	private static void type(SalePayPasswordActivity screen, String old, String pwd, String again) {
		((TextView) screen.findViewById(R.id.edt_oldpwd)).setText(old);
		((TextView) screen.findViewById(R.id.edt_newpwd)).setText(pwd);
		((TextView) screen.findViewById(R.id.edt_newpwd2)).setText(again);
		screen.findViewById(R.id.btn_sure).performClick();
	}

	private static String payPwd(int salemanId) throws Exception {
		// Rows are found by position, so salesman n must sit at index n - 1 of the table.
		return TestSupport.table("salesmen").getJSONObject(salemanId - 1).getString("salemanPayPwd");
	}

	@Test
	public void withdrawalRecords() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleTixianActivity.class).putExtra("flag", 1);
		SaleTixianActivity records = Robolectric.buildActivity(SaleTixianActivity.class, intent).setup().get();
		final ListView list = ((PullToRefreshListView) records.findViewById(R.id.record_list)).getRefreshableView();
		// The two entries are the header and salesman 1's single withdrawal, which is read at
		// position 1.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("-150.00元", ((TextView) row.findViewById(R.id.record_money)).getText().toString());
		assertEquals("处理中", ((TextView) row.findViewById(R.id.record_state)).getText().toString());
	}

	@Test
	public void setThenUpdatePayPassword() throws Exception {
		// commit writes synchronously, so the screens opened next act for salesman 2.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginSaleman", 0).edit().putInt("SalamanId", 2).commit();
		SalePayPasswordActivity set = payPassword("set");
		assertEquals(View.GONE, set.findViewById(R.id.edt_oldpwd).getVisibility());
		type(set, "", "24680", "24680");
		// Five digits are rejected on the spot. This check and the mismatch check below give their
		// toasts without a server round trip.
		assertEquals("支付密码为6位数字", ShadowToast.getTextOfLatestToast());
		type(set, "", "246800", "246801");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(set, "", "246800", "246800");
		// A valid entry goes to the server, and the screen finishing marks that the reply has
		// arrived. The stored value is then the digest of the new password.
		TestSupport.waitFor(set::isFinishing);
		assertEquals(MD5Utils.MD5("246800"), payPwd(2));

		SalePayPasswordActivity update = payPassword("update");
		type(update, "111111", "135790", "135790");
		// A wrong old password is only known from the server's reply, hence the wait for the
		// toast.
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(update, "246800", "135790", "135790");
		TestSupport.waitFor(update::isFinishing);
		assertEquals(MD5Utils.MD5("135790"), payPwd(2));
		// Salesman 1's stored password is unaffected by salesman 2's changes.
		assertTrue(payPwd(1).equals(MD5Utils.MD5("654321")));
	}
}
