/*
 * Adapter that turns each area row in the activity's shared list into a grid cell. Each cell shows
 * the address, an authorization image and, depending on flag, either a tappable region layout or a
 * switch button. getView copies the row's JSON fields into adapter fields, picks which control to
 * hide and attaches click listeners that read the row again from the list when tapped. The
 * authorization image opens AuthAddressActivity with a Bundle under the key auth whose contents
 * depend on authState. Choosing a region writes the row into the address and loginSaleman
 * preferences, finishes ChangeAgentActivity and any open HomepageActivity through their static
 * context fields, and starts HomepageActivity.
 */
package com.example.agent.homepage.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.agent.homepage.HomepageActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//切换代理商授权地址列表模块
public class MyChangeAgentAdapter extends BaseAdapter {

    /**
     * Per-row values copied from the JSON in getView. All rows share them, and every getView call
     * overwrites them.
     */
    String agRegion, agCity, agProvince, firstRate;
    int regionId, agProvinceId;
    private Context context;
    /**
     * This is the same list object that ChangeAgentActivity fills and clears, so
     * notifyDataSetChanged after those changes is enough to refresh the grid.
     */
    private List<JSONObject> datas;
    int agCityId, state, authState;
    private View view;
    /**
     * In mode 1 the address layout stays and the button is hidden; any other value hides the
     * layout and keeps the button.
     */
    private int flag;

    public MyChangeAgentAdapter(List<JSONObject> datas, Context context, int flag) {
        super();
        this.datas = datas;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    /**
     * Returns the position itself, not the row's JSONObject, so callers that want the data must
     * index datas.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is reused together with the Holder stored in its tag; otherwise agent_item
     * is inflated and a new Holder is stored as its tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        view = convertView;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.agent_item, parent, false);
            holder = new Holder(convertView);
            view = convertView;
            view.setTag(holder);
        } else {

            holder = (Holder) view.getTag();
        }

        // If a key is missing, a toast is shown. The fields read before that key hold this row's
        // values, and the rest keep the previous row's values.
        if (datas.size() != 0) {
            try {
                agCityId = datas.get(position).getInt("agCityId");
                state = datas.get(position).getInt("state");
                agProvinceId = datas.get(position).getInt("agProvinceId");
                agProvince = datas.get(position).getString("agProvince");
                agRegion = datas.get(position).getString("agRegion");
                regionId = datas.get(position).getInt("agRegionId");
                firstRate = datas.get(position).getString("firstRate");
                agCity = datas.get(position).getString("agCity");
                authState = datas.get(position).getInt("authState");

            } catch (JSONException e) {
                CommonUtils.showToast(context, "服务器异常");
                e.printStackTrace();
            }
            if (flag == 1){
                holder.button.setVisibility(View.GONE);
            }else {
                holder.layout_address.setVisibility(View.GONE);
            }
            // The parts are joined with hyphens: province P, city C and region R display as P-C-R.
            holder.text_address.setText(agProvince + "-" + agCity + "-" + agRegion);
            //授权
            if (authState == 0) {
                // authState 0 shows shouquan and passes agentId and agentRegionId with tag 1. Any
                // other value shows yishouquan and passes agentAuthId, taken from authAgentId,
                // with tag 0.
                holder.image_address.setBackgroundResource(R.mipmap.shouquan);
                holder.image_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The values are read from datas at tap time, not from the adapter fields,
                        // which may hold another row by then. A missing key is printed and no
                        // screen is started.
                        try {
                            Intent intent = new Intent(context, AuthAddressActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("authAddress", datas.get(position).getString("agProvince") + "-" + datas.get(position).getString("agCity") + "-" + datas.get(position).getString("agRegion"));
                            bundle.putInt("agentId", datas.get(position).getInt("agId"));
                            bundle.putInt("agentRegionId", datas.get(position).getInt("agRegionId"));
                            bundle.putInt("tag", 1);
                            intent.putExtra("auth", bundle);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder.image_address.setBackgroundResource(R.drawable.yishouquan);
                holder.image_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, AuthAddressActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("authAddress", datas.get(position).getString("agProvince") + "-" + datas.get(position).getString("agCity") + "-" + datas.get(position).getString("agRegion"));
                            bundle.putInt("agentAuthId", datas.get(position).getInt("authAgentId"));
                            bundle.putInt("tag", 0);//1代表能授权的，0 代表不能授权的
                            intent.putExtra("auth", bundle);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            //区域切换
            holder.layout_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both finish calls run before any field is read. The saved address has no
                    // separators, unlike the displayed text, so P, C and R are stored as PCR.
                    Intent intent = new Intent(context, HomepageActivity.class);
                    ChangeAgentActivity.context.finish();

                    if (HomepageActivity.context != null) {
                        HomepageActivity.context.finish();
                    }
                    String address = null;
                    try {
                        address = datas.get(position).getString("agProvince") + datas.get(position).getString("agCity") + datas.get(position).getString("agRegion");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The address file gets the int regionId taken from agRegionId, plus
                    // regionCode, address, city and area. loginSaleman gets ids and names as
                    // strings, and its regionId comes from the row's regionId key, not agRegionId.
                    SharedPreferences sp = context.getSharedPreferences("address", Context.MODE_PRIVATE);
                    Editor editor = sp.edit();

                    try {
                        int agRegionId = datas.get(position).getInt("agRegionId");
                        // org.json getString also accepts numeric values and returns their text,
                        // so numeric ids are stored as strings.
                        String provinceId = datas.get(position).getString("agProvinceId");
                        String provinceName = datas.get(position).getString("agProvince");
                        String cityId = datas.get(position).getString("agCityId");
                        String cityName = datas.get(position).getString("agCity");
                        String regionId = datas.get(position).getString("regionId");
                        String regionName = datas.get(position).getString("agRegion");
                        editor.putInt("regionId", datas.get(position).getInt("agRegionId"));
                        editor.putString("regionCode", datas.get(position).getString("regionCode"));
                        editor.putString("address", address);
                        editor.putString("city", cityName);
                        editor.putString("area", regionName);
                        // commit writes synchronously, so both files are updated before
                        // HomepageActivity starts below.
                        editor.commit();
                        SharedPreferences is = context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
                        Editor edt = is.edit();
                        edt.putString("provinceId", provinceId);
                        edt.putString("province", provinceName);
                        edt.putString("city", cityName);
                        edt.putInt("agRegionId", agRegionId);
                        edt.putString("area", regionName);
                        edt.putString("cityId", cityId);
                        edt.putString("regionId", regionId);
                        edt.commit();
                        // The homepage is started only if every key was found; otherwise the
                        // exception is printed and nothing is started.
                        context.startActivity(intent);
                        ChangeAgentActivity.context.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The button text is the city and region separated by a space, such as C R. In mode 1
            // the button is hidden but still gets this text and listener.
            holder.button.setText(agCity+" "+agRegion);
            // Same region switch as the layout listener above, except that only JSONException is
            // caught here.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    ChangeAgentActivity.context.finish();

                    if (HomepageActivity.context != null) {
                        HomepageActivity.context.finish();
                    }
                    String address = null;
                    try {
                        address = datas.get(position).getString("agProvince") + datas.get(position).getString("agCity") + datas.get(position).getString("agRegion");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sp = context.getSharedPreferences("address", Context.MODE_PRIVATE);
                    Editor editor = sp.edit();

                    try {
                        int agRegionId = datas.get(position).getInt("agRegionId");
                        String provinceId = datas.get(position).getString("agProvinceId");
                        String provinceName = datas.get(position).getString("agProvince");
                        String cityId = datas.get(position).getString("agCityId");
                        String cityName = datas.get(position).getString("agCity");
                        String regionId = datas.get(position).getString("regionId");
                        String regionName = datas.get(position).getString("agRegion");
                        editor.putInt("regionId", datas.get(position).getInt("agRegionId"));
                        editor.putString("regionCode", datas.get(position).getString("regionCode"));
                        editor.putString("address", address);
                        editor.putString("city", cityName);
                        editor.putString("area", regionName);
                        editor.commit();
                        SharedPreferences is = context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
                        Editor edt = is.edit();
                        edt.putString("provinceId", provinceId);
                        edt.putString("province", provinceName);
                        edt.putString("city", cityName);
                        edt.putInt("agRegionId", agRegionId);
                        edt.putString("area", regionName);
                        edt.putString("cityId", cityId);
                        edt.putString("regionId", regionId);
                        edt.commit();
                        context.startActivity(intent);
                        ChangeAgentActivity.context.finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's views and sizes the auth_percent layout to the full display width and 8% of
     * the display height. A display 1920 pixels high gives (int) 153.6, which is 153 pixels.
     */
    public class Holder {
        Button button;
        PercentRelativeLayout layout_address;
        TextView text_address;
        ImageView image_address;
        PercentLinearLayout layout;

        public Holder(View view) {
            button = view.findViewById(R.id.btn_change);
            layout_address = view.findViewById(R.id.layout_address);
            text_address = view.findViewById(R.id.tv_address);
            image_address = view.findViewById(R.id.image_address);
            layout = view.findViewById(R.id.auth_percent);
            //手机屏幕
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int w = wm.getDefaultDisplay().getWidth();
            int h = wm.getDefaultDisplay().getHeight();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, (int) (h * 0.08));
            layout.setLayoutParams(params);
        }
    }

}
