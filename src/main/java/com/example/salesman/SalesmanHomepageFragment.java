/*
 * Builds the salesman's home tab. It shows the name, area and avatar from preferences, links three
 * entries to the merchant, red-packet and business screens, and fills a banner from HDP_DATA. The
 * banner reply fills the images and LinkList in the same order, so onItemClick can open the link
 * whose index matches the tapped image.
 */
package com.example.salesman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.salesman.business.SalemanBusinessanalysisActivity;
import com.example.salesman.merchant.SalesmanMerchantActivity;
import com.example.salesman.redpackage.SalemanRedpackageglActivity;
import com.example.util.HttpUrlConstant;
import com.recker.flybanner.FlyBanner;
import com.squareup.picasso.Picasso;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员首页：头像、姓名、所在区域、轮播图，以及商户管理、红包管理、经营分析的入口。
 */
public class SalesmanHomepageFragment extends Fragment implements View.OnClickListener, FlyBanner.OnItemClickListener {
	private FlyBanner sale_banner;
	/**
	 * Filled by handler from the reply, with index i holding the link for banner image i.
	 */
	private List<String> LinkList = new ArrayList<String>();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					try {
						JSONObject data = new JSONObject((String) msg.obj).getJSONObject("data");
						JSONArray ImgList = data.getJSONArray("ImgList");
						List<String> images = new ArrayList<String>();
						for (int i = 0; i < ImgList.length(); i++) {
							images.add(ImgList.getString(i));
						}
						// An empty image list leaves the banner as it was instead of clearing it.
						if (images.size() > 0) {
							sale_banner.setImagesUrl(images);
						}
						// Images are set before links are read. If LinkList is missing, the banner
						// changes while the old links stay.
						JSONArray linkList = data.getJSONArray("LinkList");
						LinkList.clear();
						for (int i = 0; i < linkList.length(); i++) {
							LinkList.add(linkList.getString(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sale_homepage_fragment, container, false);
		SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		((TextView) v.findViewById(R.id.sale_name)).setText(sp.getString("SalamanNickname", ""));
		((TextView) v.findViewById(R.id.sale_area)).setText(getActivity().getSharedPreferences("saleAddress", Context.MODE_PRIVATE).getString("address", ""));
		String img = getActivity().getSharedPreferences("upload", Context.MODE_PRIVATE).getString("SalamanImg", "");
		ImageView head = v.findViewById(R.id.sale_head);
		// A stored image URL is loaded with z12 as the error image; without a URL, z12 is loaded
		// directly. Both are cut into a circle.
		if (!img.equals("")) {
			Picasso.with(getActivity()).load(img).error(R.drawable.z12).transform(new CircleTransform()).into(head);
		} else {
			Picasso.with(getActivity()).load(R.drawable.z12).transform(new CircleTransform()).into(head);
		}
		sale_banner = v.findViewById(R.id.sale_banner);
		sale_banner.setOnItemClickListener(this);
		v.findViewById(R.id.sale_merchant).setOnClickListener(this);
		v.findViewById(R.id.sale_redpackage).setOnClickListener(this);
		v.findViewById(R.id.sale_business).setOnClickListener(this);
		// 轮播图（业务员 userType 1）
		JSONObject jsonObject = new JSONObject();
		try {
			// agRegionId is 0 when nothing is stored. userType 1 asks for the salesman's banners.
			jsonObject.put("agRegionId", sp.getInt("agRegionId", 0));
			jsonObject.put("userType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.HDP_DATA, jsonObject, handler, 1);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sale_merchant:
				startActivity(new Intent(getActivity(), SalesmanMerchantActivity.class));
				break;
			case R.id.sale_redpackage:
				startActivity(new Intent(getActivity(), SalemanRedpackageglActivity.class));
				break;
			case R.id.sale_business:
				startActivity(new Intent(getActivity(), SalemanBusinessanalysisActivity.class));
				break;
		}
	}

	@Override
	public void onItemClick(int position) {
		// Tapping an image whose index has no link, or whose link is empty, does nothing.
		if (position < LinkList.size() && !"".equals(LinkList.get(position))) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LinkList.get(position))));
		}
	}
}
