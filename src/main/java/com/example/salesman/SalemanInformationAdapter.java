/*
 * Only passes the fragment and list to SalesmanmessageAdapter, so its rows and click handling are
 * exactly the same.
 */
package com.example.salesman;

import android.support.v4.app.Fragment;

import java.util.List;
import java.util.Map;

/**
 * SalemanInformationMgr 的消息列表适配器，行与业务员消息列表相同。
 */
public class SalemanInformationAdapter extends SalesmanmessageAdapter {

	public SalemanInformationAdapter(Fragment fragment, List<Map<String, Object>> listitems) {
		super(fragment, listitems);
	}
}
