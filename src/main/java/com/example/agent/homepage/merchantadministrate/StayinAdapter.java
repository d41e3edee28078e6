/*
 * Turns row maps with the keys ResetMgr builds into list rows showing the partner name, merchant
 * name, distance, entry date and an image. The list is held by reference, so rows reflect whatever
 * the owner changes before it calls notifyDataSetChanged. Views are inflated once per recycled row
 * and cached in a ViewHolder stored as the view's tag.
 */
package com.example.agent.homepage.merchantadministrate;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class StayinAdapter extends BaseAdapter {

    private List<Map<String, Object>> listitems;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call, so between calls it only refers to the most recently bound
     * row.
     */
    private ViewHolder holder;
    private int w, h;

    public StayinAdapter(List<Map<String, Object>> listitems, Context context,
                         int w, int h) {
        this.listitems = listitems;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.w = w;
        this.h = h;
    }

    public int getCount() {
        return listitems.size();
    }

    public Object getItem(int position) {
        return listitems.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stayin_item, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.title = convertView
                    .findViewById(R.id.title);
            holder.date = convertView.findViewById(R.id.date);
            holder.image = convertView.findViewById(R.id.image);
            holder.distance = convertView.findViewById(R.id.distance);
            holder.layout = convertView
                    .findViewById(R.id.stayin_percent);

            // Row height is 13.5% of the screen height; for h = 1920 that is 1920 * 0.75 * 0.18 =
            // 259.2, truncated to 259 pixels.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, (int) (h * 0.75 * 0.18));
            holder.layout.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = listitems.get(position);
        holder.name.setText("合伙人：" + map.get("SalamanName"));
        holder.title.setText(map.get("MerchantName").toString());
        // The cast unboxes, so distance must be stored as a Double; 1.5 is shown as "1.5Km".
        double d = (double) map.get("distance");
        holder.distance.setText(d + "Km");
        String time = map.get("time").toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // time must be a decimal count of epoch milliseconds, or Long.valueOf throws
        // NumberFormatException. It is formatted as yyyy-MM-dd in the device's default time zone.
        long start = Long.valueOf(time);
        String date = sdf.format(start);
        holder.date.setText("入驻时间：" + date);
        String ImgPath = (String) map.get("ImgURL");
        if (map != null) {
            // An empty or missing path loads the placeholder directly; otherwise the remote image
            // is loaded, with the same placeholder on error.
            if ("".equals(ImgPath) || ImgPath == null) {
                Picasso.with(context).load(R.drawable.z12).into(holder.image);
            } else {
                Picasso.with(context).load(ImgPath).error(R.drawable.z12)
                        .into(holder.image);
            }
            // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return convertView;
    }

    /**
     * Caches one row's view lookups so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView name;
        public TextView title;
        public TextView date;
        public ImageView image;
        public PercentLinearLayout layout;
        private TextView distance;
    }
}
