/*
 * Exercises the bank-card screens against the stub server: the paged card list, a card's detail
 * screen with unbinding, the two-step card form and the pick mode used by the withdrawal form. The
 * list is a PullToRefreshListView whose inner ListView has a header at position 0, so its count is
 * cards plus one and card rows start at position 1. Results go back to the list through
 * receiveResult, and the tests check that this reloads the first page, closes the first step of
 * the form or returns the picked card.
 */
package com.example.agent.homepage.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bank cards: agent 1 has 12, salesman 1 one. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
	}

	/** Opened as MyActivity (tag "1") or AgentsTiXianActivity (tag "0") opens it. */
	static AddCardMainActivity cards(String tag, int flag) {
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		bundle.putInt("flag", flag);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCardMainActivity.class).putExtra("addCard", bundle);
		return Robolectric.buildActivity(AddCardMainActivity.class, intent).setup().get();
	}

	static ListView list(Activity cards) {
		// The adapter is read from the refreshable ListView inside the pull-to-refresh wrapper,
		// whose adapter includes the header row.
		return ((PullToRefreshListView) cards.findViewById(R.id.add_card_listView)).getRefreshableView();
	}

	static String number(ListView list, int row) {
		// Position row + 1 skips the header, and getView builds a fresh row view instead of
		// reading a row on screen.
		View view = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) view.findViewById(R.id.card_number)).getText().toString();
	}

	/**
	 * Checks the server's cards table directly, so a card counts as removed only once the server
	 * has dropped it.
	 */
	private static boolean hasCard(String bankNo) throws Exception {
		JSONArray rows = TestSupport.table("cards");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("bankNo").equals(bankNo))
				return true;
		return false;
	}

	@Test
	public void cardListPagesAndUnbindsACard() throws Exception {
		AddCardMainActivity cards = cards("1", 0);
		final ListView list = list(cards);
		// Agent 1 has 12 cards: the first page holds 10, which with the header gives 11.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		TestSupport.pull((PullToRefreshListView) cards.findViewById(R.id.add_card_listView), false);
		// Loading the next page adds the remaining 2, giving 13.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 13);

		// Position 1 is the first card, because position 0 is the header.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(cards).getNextStartedActivity();
		assertEquals("6222020200001201", detail.getBundleExtra("bank_card").getString("number"));
		BankMainActivity bank = Robolectric.buildActivity(BankMainActivity.class, detail).setup().get();
		// The detail screen shows only the last four digits of the number taken from the
		// "bank_card" bundle.
		assertEquals("**** **** **** 1201", ((TextView) bank.findViewById(R.id.bank_number)).getText().toString());
		bank.findViewById(R.id.btn_unbind).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(bank::isFinishing);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		// RESULT_OK is what makes the list reload when it gets the result.
		assertEquals(Activity.RESULT_OK, shadowOf(bank).getResultCode());
		assertTrue(!hasCard("6222020200001201"));

		// the list reloads from page 1
		shadowOf(cards).receiveResult(detail, Activity.RESULT_OK, null);
		// After card 1201 is removed, 11 cards are left, so the first page again holds 10 plus the
		// header, and its first row now ends in 1202.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11 && number(list, 0).endsWith("1202"));
	}

	@Test
	public void addCardInTwoSteps() throws Exception {
		Bundle name = new Bundle();
		name.putString("AgentsName", "张伟");
		name.putInt("flag", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCardFristMainActivity.class).putExtra("AgentsName", name);
		final AddCardFristMainActivity first = Robolectric.buildActivity(AddCardFristMainActivity.class, intent).setup().get();
		TextView number = (TextView) first.findViewById(R.id.edt_number);
		// A number the bank lookup does not know is refused after a server round trip, so the
		// toast is polled for.
		number.setText("1234567812345678");
		first.findViewById(R.id.add_card_frist_btn).performClick();
		TestSupport.waitFor(() -> "暂不支持该银行卡".equals(ShadowToast.getTextOfLatestToast()));
		number.setText("6222020200009999");
		// The field formats what is typed into groups of four and keeps the next button enabled.
		assertEquals("6222 0202 0000 9999", number.getText().toString());
		assertTrue(first.findViewById(R.id.add_card_frist_btn).isEnabled());
		first.findViewById(R.id.add_card_frist_btn).performClick();
		// peekNextStartedActivity leaves the intent on the queue, so getNextStartedActivity can
		// still read it.
		TestSupport.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent step2 = shadowOf(first).getNextStartedActivity();
		// The bank name found from the number is passed on to step two in the "bundle" extra.
		assertEquals("中国工商银行.储蓄卡", step2.getBundleExtra("bundle").getString("name"));

		final AddCardSecondMainActivity second = Robolectric.buildActivity(AddCardSecondMainActivity.class, step2).setup().get();
		second.findViewById(R.id.agent_text).performClick();
		assertEquals(TixianAgreeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		((TextView) second.findViewById(R.id.edt_bank_phone)).setText("13800000001");
		second.findViewById(R.id.btn_bank_yzm).performClick();
		TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		TextView code = (TextView) second.findViewById(R.id.edt_bank_yzm);
		// A wrong code is refused by the server and leaves step two open for a retry.
		code.setText("x");
		second.findViewById(R.id.add_card_second_btn).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The code is the one the stub server recorded for that phone when it was requested above.
		code.setText(TestSupport.lastSms("13800000001"));
		second.findViewById(R.id.add_card_second_btn).performClick();
		TestSupport.waitFor(second::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(hasCard("6222020200009999"));
		// Returning RESULT_OK to step one finishes it as well, so both steps close after a card is
		// added.
		shadowOf(first).receiveResult(step2, Activity.RESULT_OK, null);
		assertTrue(first.isFinishing());
	}

	@Test
	public void pickModeReturnsTheSalesmansCard() {
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		AddCardMainActivity cards = cards("0", 1);
		final ListView list = list(cards);
		// Salesman 1 has a single card, which with the header gives a count of 2.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		// In pick mode a tap finishes the list with the card, the bank data and the name, instead
		// of opening the detail screen.
		assertTrue(cards.isFinishing());
		Intent result = shadowOf(cards).getResultIntent();
		assertEquals("6222020300007788", result.getStringExtra("bankCard"));
		assertEquals("王强", result.getStringExtra("salemanName"));
	}
}
