/*
 * Gives the disabled tab's rows the same row views and sizing as StayinAdapter. It adds no
 * behaviour of its own and passes everything straight to the parent.
 */
package com.example.agent.homepage.merchantadministrate;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The rows of the disabled tab: ResetMgr gives them the keys of the settled tab's rows (SalamanName,
 * MerchantName, distance, time, ImgURL), so they are shown the same way.
 */
public class ResetAdapter extends StayinAdapter {

	public ResetAdapter(List<Map<String, Object>> listitems, Context context, int w, int h) {
		super(listitems, context, w, h);
	}
}
