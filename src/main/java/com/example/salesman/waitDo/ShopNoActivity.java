/*
 * Sends a goods refusal. send builds the review request from the reason and the ids carried in the
 * "remark" bundle, then posts it to SALESHOPSHEN.
 */
package com.example.salesman.waitDo;

import android.os.Bundle;

import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.util.HttpUrlConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品审核不通过并填写原因（Bundle "remark"），成功后返回 RESULT_OK。
 */
public class ShopNoActivity extends RefusedReasonActivity {

	@Override
	protected Bundle extras() {
		return getIntent().getBundleExtra("remark");
	}

	@Override
	protected void send(String reason) throws JSONException {
		JSONObject json = new JSONObject();
		// These keys must be in the remark bundle; a missing int reads as 0 and a missing string
		// as null.
		json.put("productId", bundle.getInt("productId"));
		json.put("status", 3);
		json.put("backup", reason);
		json.put("agRegionId", bundle.getInt("agRegionId"));
		json.put("storeId", bundle.getString("storeId"));
		post(HttpUrlConstant.SALESHOPSHEN, json);
	}
}
