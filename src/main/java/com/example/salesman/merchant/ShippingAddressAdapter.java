/*
 * Binds the address maps of the list it is given to rows showing name, phone and address. The list
 * is shared with the caller, so the caller's changes appear after notifyDataSetChanged. Rows are
 * recycled through a holder stored in each view's tag, and each new holder sizes its row to the
 * screen.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

/**
 * 收货地址
 */
public class ShippingAddressAdapter extends BaseAdapter {
	private List<Map<String, Object>> lists;
	private Context context;

	public ShippingAddressAdapter(List<Map<String, Object>> lists, Context context) {
		super();
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShippingViewHodler hodler;
		if (convertView == null) {
			// Inflated without a parent; the holder then gives the row explicit list layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.shipping_item, null, false);
			// 创建hodler并赋值给converView保存
			hodler = new ShippingViewHodler(convertView);
			convertView.setTag(hodler);
		} else {
			// 重用convertView,直接从缓存取出hodler使用
			hodler = (ShippingViewHodler) convertView.getTag();
		}
		// Texts are set on every call, including for recycled views, so a reused row never keeps
		// another address's text. addressId is not shown.
		Map<String, Object> map = lists.get(position);
		String name = (String) map.get("name");
		String tel = (String) map.get("tel");
		String address = (String) map.get("address");
		hodler.shipping_phone.setText(tel);
		hodler.shipping_name.setText(name);
		hodler.shipping_address.setText(address);
		return convertView;
	}

	/**
	 * 将findViewById()缓存在类中
	 */
	class ShippingViewHodler {
		private TextView shipping_name, shipping_address, shipping_phone;
		private PercentLinearLayout shipping_layout;

		public ShippingViewHodler(View view) {
			shipping_name = view.findViewById(R.id.shipping_name);
			shipping_address = view.findViewById(R.id.shipping_address);
			shipping_phone = view.findViewById(R.id.shipping_phone);
			shipping_layout = view.findViewById(R.id.shipping_layout);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int w = wm.getDefaultDisplay().getWidth();
			int h = wm.getDefaultDisplay().getHeight();
			// Rows take the full screen width and a fifth of its height: on a 1080×1920 screen,
			// 1080×384 pixels.
			shipping_layout.setLayoutParams(new AbsListView.LayoutParams(w, (int) (h * 0.2)));
		}
	}

}
