/*
 * Reuses MerchantdetailsActivity's detail screen for a disabled merchant. It hides the disable and
 * delete buttons and offers restore instead. A restore tap asks for confirmation, then shows the
 * inherited loading dialog and posts the merchant's id. The reply reaches the inherited handler
 * with what code 2.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 禁用商户: a disabled merchant's data (with the reason it was disabled) and its restore. Extras as
 * MerchantdetailsActivity's, flag 1 from the disabled tab; a restore ends with RESULT_OK, so the tab reloads.
 */
public class ResetDetailActivity extends MerchantdetailsActivity {

	@Override
	protected void setButtons() {
		btn_disable.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);
		// Restore is shown only when tag is false and flag is 1. In every other case all three
		// buttons stay hidden.
		btn_recover.setVisibility(!tag && flag == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_recover.getId())
			showBuil();
		else
			super.onClick(v);
	}

	private void showBuil() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否确定恢复此商户");
		builder.setMessage("商户恢复后将重新入驻，用户可以查询到该商户信息");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// setDialog2 runs first so that dia, which postToDialog is given, is set up for
				// this request.
				setDialog2();
				getRecoverData();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				builder.create().dismiss();
			}
		});
		builder.create().show();
	}

	private void getRecoverData() {
		JSONObject json = new JSONObject();
		try {
			// MerchantId is the inherited id of the merchant on screen. The server receives it
			// under the key storeId.
			json.put("storeId", MerchantId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRECOVER_DATA, json, handler, 2, dia,
				getApplicationContext());
	}
}
