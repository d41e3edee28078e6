/*
 * Reuses RefusedReasonActivity's screen with its own title and request. The inherited submit path
 * calls send, which picks the status and endpoint from the static offshelf and posts through the
 * inherited post.
 */
package com.example.salesman.redpackage;

import android.os.Bundle;

import com.example.util.HttpUrlConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包下架并填写原因。offshelf 记录从哪个列表进入：1 代理商全部、2 代理商投放中、3 业务员全部、4 业务员已放出。
 * 代理商强制下架（3）；业务员提交的下架交由代理商审核（待下架 7）。
 */
public class OffShelfActivity extends RefusedReasonActivity {
	/**
	 * Static, set by whichever list opens this screen. Values 1 and 2 take the agent branch, and
	 * anything else the salesman branch.
	 */
	public static int offshelf;

	@Override
	protected String title() {
		return "下架原因";
	}

	@Override
	protected void send(String reason) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("storeId", bundle.getString("MerchantId"));
		// offshelf up to 2 sends status 3 to UPDATEAPPAGENTTODO_DATA. For example, offshelf 4
		// sends 7 to SALESMANUPDATETODO_DATA.
		json.put("status", offshelf <= 2 ? 3 : 7);
		// Forwarded as whatever type the caller stored under SalamanId.
		json.put("agSaleId", bundle.get("SalamanId"));
		json.put("redbagId", bundle.getInt("BonusId"));
		json.put("outReasion", reason);
		post(offshelf <= 2 ? HttpUrlConstant.UPDATEAPPAGENTTODO_DATA : HttpUrlConstant.SALESMANUPDATETODO_DATA, json);
	}
}
