/*
 * Narrows ShopFragment's goods list to one salesman's items at status 0, with detail mode 0.
 */
package com.example.salesman.waitDo;

import android.content.Context;

import com.example.agent.homepage.waitdo.ShopFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员待办：自己商户待审核（status 0）的商品，点击进入商品详情审核（tag 0）。
 */
public class SaleShopFragment extends ShopFragment {

	@Override
	protected int tag() {
		return 0;
	}

	@Override
	protected void putKeys(JSONObject json) throws JSONException {
		// The id comes from the loginSaleman preferences; with no saved id the request goes out
		// with 0.
		json.put("salemanId", getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("SalamanId", 0));
		json.put("status", 0);
	}
}
