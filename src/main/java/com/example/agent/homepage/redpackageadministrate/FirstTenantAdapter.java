/*
 * Binds merchant maps with keys MerchantName, Address, Per and ImgURL to first_tenant_item rows,
 * cropping each image to a circle. A ViewHodle holder looks up a row's views and sets the row's
 * size once per inflated row, and getView rebinds text and image on every call, reusing the holder
 * stored in the row's tag.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * 优先投放商户 Adapter
 */
public class FirstTenantAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> listitems;

    public FirstTenantAdapter(Context context, List<Map<String, Object>> listitems) {
        this.context = context;
        this.listitems = listitems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows rather than failing.
        return listitems != null ? listitems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listitems != null ? listitems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they shift when entries are inserted before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodle viewHodle;
        if (convertView == null) {
            // Inflating with parent and false lets the layout's own params resolve against the
            // list without attaching the row, which the list view does itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.first_tenant_item, parent, false);
            viewHodle = new ViewHodle(convertView);
            convertView.setTag(viewHodle);
        } else {
            viewHodle = (ViewHodle) convertView.getTag();
        }

        Map<String, Object> map = listitems.get(position);

        Log.d("tag","map"+map);
        // String concatenation turns a missing name into the text null instead of throwing; the
        // Per line behaves the same way.
        viewHodle.name.setText("" + map.get("MerchantName"));
        // Address has no such fallback: a missing value throws on toString.
        String Address = map.get("Address").toString();

            viewHodle.address.setText(Address);
            viewHodle.per.setText("人均：￥" + map.get("Per"));


        String ImgURL = (String) map.get("ImgURL");
        if (map != null) {
            // A null or empty URL loads the z12 placeholder, still circle-cropped; otherwise z12
            // is shown only if loading fails.
            if (ImgURL != null && !"".equals(ImgURL)) {
                Picasso.with(context).load(ImgURL).error(R.drawable.z12).transform(new CircleTransform()).into(viewHodle.image);


            } else {
                Picasso.with(context).load(R.drawable.z12).transform(new CircleTransform()).into(viewHodle.image);
            }
        }

        return convertView;
    }

    class ViewHodle {
        TextView name;                    //商户名称
        TextView address;                 //商户地址
        TextView per;                     //商户人均消费
        ImageView image;                  //商户头像
        PercentLinearLayout layout;       //PercentLinearLayout

        public ViewHodle(View convertView) {
            name = convertView.findViewById(R.id.first_name);      //商户名称
            address = convertView.findViewById(R.id.first_address);     //商户地址
            per = convertView.findViewById(R.id.first_per);         //商户人均消费
            image = convertView.findViewById(R.id.first_image);      //商户头像
            layout = convertView.findViewById(R.id.first_percent);
            // Display size is read each time a holder is built: the row becomes display-wide and
            // h*0.92*0.12 high, so h = 1920 gives 211.968, truncated to 211 pixels.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int w = wm.getDefaultDisplay().getWidth();
            int h = wm.getDefaultDisplay().getHeight();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, (int) (h * 0.92 * 0.12));
            layout.setLayoutParams(params);

        }
    }
}
