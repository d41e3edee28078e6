/*
 * Shows a salesman's own withdrawal records by changing only the query of RecordActivity.
 * RecordActivity.onCreate and both refresh gestures call getData, so this override is used from
 * page 1 on. It reuses the parent's handler, dialog and paging.
 */
package com.example.salesman;

import com.example.myremainsum.RecordActivity;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 交易记录 of a salesman (AccoundActivity with flag 1): his withdrawals, as RecordActivity shows an
 * agent's.
 */
public class SaleTixianActivity extends RecordActivity {

	@Override
	protected void getData(int pageIndex) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Uses the salesman id from "loginSaleman" in place of the agent's region, which is 0
			// when nothing is stored.
			jsonObject.put("salemanId", getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0));
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.SALEWITHDRAWRECORD_DATA, jsonObject, handler, 1, dia,
				getApplicationContext());
	}
}
