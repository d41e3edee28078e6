/*
 * Sets a store's coordinates either from the phone's current position or by geocoding the city,
 * area and a typed street, then returns them. The caller's "location" bundle supplies the city,
 * area and starting street. Each successful lookup goes through mark, which stores the pair and
 * sets located. The OK button returns lat and lng with RESULT_OK only once located is set.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.FbLocation;

import java.io.IOException;
import java.util.List;

/**
 * 地图标注：以手机当前位置或输入的地址标注店铺，返回经纬度 lat、lng
 */
public class LocationActivity extends MyBaseActivity {
	private TextView tv_location;
	private EditText edit_street;
	private String city, area;
	/**
	 * Last marked coordinates; only meaningful once located is true.
	 */
	private double lat, lng;
	/**
	 * Set only by mark, so OK is refused until a lookup has succeeded.
	 */
	private boolean located;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("地图标注");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
		tv_location = findViewById(R.id.tv_location);
		edit_street = findViewById(R.id.edit_street);
		Bundle bundle = getIntent().getBundleExtra("location");
		// city and area default to "", so the label and the search text still build when they are
		// missing.
		city = bundle.getString("city", "");
		area = bundle.getString("area", "");
		edit_street.setText(bundle.getString("street", ""));
		((TextView) findViewById(R.id.tv_area)).setText(city + area);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_locate:
			// 手机当前位置
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// A null location means no fix was obtained, and the user is asked to search by
			// address instead.
			Location location = new FbLocation(getApplicationContext(), locationManager).getLngAndLat(getApplicationContext());
			if (location != null) {
				mark(location.getLatitude(), location.getLongitude(), "当前位置");
			} else {
				CommonUtils.showToast(this, "定位失败，请输入地址查找");
			}
			break;
		case R.id.btn_search:
			// 输入的地址
			String street = edit_street.getText().toString();
			List<Address> list = null;
			try {
				// The query joins the parts with no separator: city "P", area "Q" and street "R"
				// give "PQR". Only the first match is requested; an IOException leaves list null,
				// which is reported as not found.
				list = new Geocoder(this).getFromLocationName(city + area + street, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An empty street is refused even when the geocoder would match on city and area
			// alone.
			if (street.length() > 0 && list != null && list.size() > 0) {
				mark(list.get(0).getLatitude(), list.get(0).getLongitude(), street);
			} else {
				CommonUtils.showToast(this, "未找到该地址");
			}
			break;
		case R.id.btn_ok:
			if (located) {
				Intent intent = new Intent();
				// Returned as double extras named "lat" and "lng".
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				CommonUtils.showToast(this, "请先定位或查找地址");
			}
			break;
		}
	}

	/**
	 * Each mark overwrites the previous one; the label shows the place name with the raw
	 * coordinates.
	 */
	private void mark(double lat, double lng, String place) {
		this.lat = lat;
		this.lng = lng;
		located = true;
		tv_location.setText(place + "：" + lat + "，" + lng);
	}
}
