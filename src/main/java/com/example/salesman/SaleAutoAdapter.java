/*
 * Draws the region JSON objects it shares with SaleAutoActivity as grid cells. Each cell shows the
 * salesman name, the province, city and region text, a round head image loaded through Picasso,
 * and a check mark on the row whose city plus region equals the address stored in "saleAddress".
 * ViewHodler caches the child views of each recycled cell and sizes the cell to the full screen
 * width and 12% of the screen height.
 */
package com.example.salesman;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.percent.PercentLinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SaleAutoAdapter extends BaseAdapter {
    /**
     * This is the same list instance the activity appends to, so the activity's
     * notifyDataSetChanged calls reflect here.
     */
    private List<Object> lists;
    private Context context;


    public SaleAutoAdapter(List<Object> lists, Context context) {
        super();
        this.lists = lists;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself; the activity reads items from its own list, not through
        // this method.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler hodler = null;
        // Only a new cell is inflated and given a holder; a recycled cell reuses the holder stored
        // in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sale_auto_item, viewGroup, false);
            hodler = new ViewHodler(view);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }
        try {
            JSONObject jsonObject = (JSONObject) lists.get(i);
            hodler.name.setText(jsonObject.getString("name"));
            String provinceName = jsonObject.getString("provinceName");
            String cityName = jsonObject.getString("cityName");
            String regionName = jsonObject.getString("regionName");
            hodler.auto.setText(provinceName+cityName+regionName);

            String headImg = jsonObject.getString("headImg");
            // An empty or single-space URL loads the z12 placeholder, and a failed load also falls
            // back to z12.
            if (headImg!=null && !headImg.equals("") && !headImg.equals(" ")){
                Picasso.with(context).load(headImg).error(R.drawable.z12).transform(new CircleTransform()).into(hodler.headImg);
            }else {
                Picasso.with(context).load(R.drawable.z12).transform(new CircleTransform()).into(hodler.headImg);
            }

            String address = cityName + regionName;
            SharedPreferences sp= context.getSharedPreferences("saleAddress",Context.MODE_PRIVATE);
            // The preference is read on each getView, so a newly committed address shows on the
            // next redraw.
            String add=sp.getString("address","");
            if (address!=null&&add.equals(address)){
                Picasso.with(context).load(R.mipmap.selected).into(hodler.choose);
            } else {
                // Cancels any pending check-mark load and clears the image, so a recycled cell
                // does not keep a mark from another row.
                Picasso.with(context).cancelRequest(hodler.choose);
                hodler.choose.setImageDrawable(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
    class ViewHodler {
        private TextView name;
        private TextView auto;
        private ImageView headImg;
        private ImageView choose;
        private PercentLinearLayout sale_auto_layout;

        public ViewHodler(View view) {
            name = view.findViewById(R.id.name);
            auto = view.findViewById(R.id.auto);
            headImg = view.findViewById(R.id.head_image);
            choose = view.findViewById(R.id.choose);
            sale_auto_layout = view.findViewById(R.id.sale_auto_layout);
            //设置布局的宽
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int w = manager.getDefaultDisplay().getWidth();
            int h = manager.getDefaultDisplay().getHeight();
            // For a screen 1920 px high, 1920 * 0.12 = 230.4, which the int cast truncates to a
            // cell height of 230 px.
            sale_auto_layout.setLayoutParams(new AbsListView.LayoutParams(w, (int) (h * 0.12)));//设置布局的高
        }
    }
}
