/*
 * Checks that the bounty screen shows the agent's balance taken from the first "regions" row, and
 * that its recharge button starts RechargeActivity.
 */
package com.example.agent.homepage.bounty;

import android.content.Intent;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.myremainsum.RechargeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BountyTest {

	@Test
	public void showsTheBalanceAndLeadsToTheRecharge() throws Exception {
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
		BountyActivity bounty = Robolectric.buildActivity(BountyActivity.class, new Intent()).setup().get();
		JSONArray regions = TestSupport.table("regions");
		// The expected text truncates to two decimals instead of rounding: an agentMoney of 12.345
		// gives floor(1234.5) = 1234, so "12.34元".
		String money = String.format("%.2f元", Math.floor(regions.getJSONObject(0).getDouble("agentMoney") * 100) / 100);
		final TextView text = (TextView) bounty.findViewById(R.id.tv_money);
		TestSupport.waitFor(() -> text.getText().toString().equals(money));
		bounty.findViewById(R.id.btn_recharge).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(bounty).getNextStartedActivity().getComponent().getClassName());
	}
}
