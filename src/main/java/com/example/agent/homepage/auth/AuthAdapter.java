/*
 * Shows each area-authorization record from a shared list of maps as a row with a head image,
 * "phone(name)" and "province-city-area". Each row sits inside a swipeable SwLin container that
 * the adapter records by position. The flags mTouch and showMenuTag are shared by all rows and
 * track which row has its side menu open, so touching a different row first snaps every row back
 * to its main screen. The delete button posts the record's ids to the server and, on success,
 * calls back into the list screen to clear and reload the list. Tapping the row body opens
 * AuthAddressActivity with tag 0 for that record.
 */
package com.example.agent.homepage.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.SquareImageView;
import com.view.SwLin;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAdapter extends BaseAdapter {
    /**
     * Same list instance the list activity fills and clears, so the adapter always reads its
     * current contents.
     */
    private List<Map<String, Object>> list;
    private Context context;
    private int width;
    /**
     * Maps a position to the swipe container most recently bound there. Entries are overwritten on
     * rebinding and never removed, so with recycling several positions can point at one view.
     */
    private Map<Integer,SwLin> mapView;
    private int height;
    /**
     * True while some row shows its menu (screen 1). showMenuTag then holds that row's tag, which
     * is its position as set on the SwLin.
     */
    private boolean mTouch=false;
    private String showMenuTag;
    private AuthListActivity.RefreshPullRefreshAdapter refreshPullRefreshAdapter;
    /**
     * width and height become the fixed size of every row. The refresh callback may be null;
     * deleteAuth checks it before use.
     */
    public AuthAdapter(List<Map<String, Object>> list, Context context,int width,int height, AuthListActivity.RefreshPullRefreshAdapter refreshPullRefreshAdapter) {
        this.list = list;
        this.context = context;
        mapView = new HashMap<>();
        this.width=width;
        this.height=height;
        this.refreshPullRefreshAdapter = refreshPullRefreshAdapter;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built once per inflated view and kept in its tag, so recycled views skip
        // the findViewById lookups.
        viewHodle hodle;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.auth_item, parent, false);
            hodle = new viewHodle(convertView);
            // Example: AuthListActivity passes height as (int)(screenHeight*0.9*0.12). For a
            // 1920-pixel screen that is 1728*0.12 = 207.36, so each row is 207 pixels high.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,height);
            hodle.layout.setLayoutParams(params);
            convertView.setTag(hodle);
        } else {
            hodle = (viewHodle) convertView.getTag();
        }
        final Map<String, Object> map = list.get(position);
        // Every key read here must be present in the map, because toString on a missing value
        // throws. AuthListActivity's handler stores all of them.
        String agentAuthName=map.get("agentAuthName").toString();
        String cityName = map.get("cityName").toString();
        String provinceName=map.get("provinceName").toString();
        String areaName=map.get("areaName").toString();
        String agentAuthPhone=map.get("agentAuthPhone").toString();
        String img_head=map.get("headImg").toString();
        if(!img_head.equals("")&&img_head!=null){
            // A non-empty URL is loaded with drawable z12 as the error fallback. An empty URL
            // shows z12 directly.
            Picasso.with(context).load(img_head).error(R.drawable.z12).into(hodle.imageView);
        }else{
            Picasso.with(context).load(R.drawable.z12).into(hodle.imageView);
        }
        hodle.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        hodle.textView_phone.setText(agentAuthPhone + "(" + agentAuthName + ")");
        hodle.textView_address.setText(provinceName + "-" + cityName + "-" + areaName);
        SwLin sw = convertView.findViewById(R.id.auth_layout);
        sw.setTag(position);
        // The container is registered so showMainLayout can later reset it.
        mapView.put(position, sw);
        sw.setScreenListener(new SwLin.ScreenListener() {
            @Override
            public boolean startTouch(String tag) {
                if (mTouch) {
                    if (showMenuTag.equals(tag)) {
                        mTouch = false;
                    } else {
                        Integer.parseInt(showMenuTag);
                        showMainLayout();
                    }
                }
                return mTouch;
            }

            @Override
            public void changeScreen(int screen ,String tag) {
                // Screen 1 marks a row whose menu is now showing. Other screen values change
                // nothing here.
                if (screen == 1) {
                    mTouch = true;
                    showMenuTag = tag;
                }
            }

            @Override
            public void canTouch(boolean flag) {
                // Clears the flag whatever flag is passed.
                mTouch = false;
            }
        });
        TextView delete=convertView.findViewById(R.id.auth_delete);
        delete.setTag(position);
        delete.setOnClickListener(new View.OnClickListener() {

            // These ids are parsed once, when the listener is created. A recycled row therefore
            // gets a new listener carrying the ids of the record it now shows. The values are
            // stored as Integers and read back through toString.
            int agentAuthId=Integer.parseInt(map.get("agentAuthId").toString());
            int agentRegionId=Integer.parseInt(map.get("agentRegionId").toString());
            int agentId=Integer.parseInt(map.get("agentId").toString());
            @Override
            public void onClick(View v) {
                deleteAuth(agentAuthId,agentRegionId,agentId);
            }
        });
        hodle.auth_rela.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record is read at click time. Tag 0 in the bundle makes AuthAddressActivity
                // open read-only and load this record by agentAuthId.
                int agentAuthId=Integer.parseInt(map.get("agentAuthId").toString());
                Intent intent=new Intent(context, AuthAddressActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("authAddress", map.get("provinceName").toString() + "-" + map.get("cityName").toString() + "-" + map.get("areaName").toString());
                bundle.putInt("agentAuthId", agentAuthId);
                bundle.putInt("tag", 0);
                intent.putExtra("auth", bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Returns every registered swipe container to screen 0, the main content, which closes any
     * open menu.
     */
    public void showMainLayout() {
        for (int key : mapView.keySet()) {
            mapView.get(key).showScreen(0);
        }
    }
    /**
     * Caches the row's child views so they are looked up only once per inflated view.
     */
    private class viewHodle {
        public SquareImageView imageView;
        public TextView textView_phone;
        public TextView textView_address;
        public PercentLinearLayout auth_rela;
        public PercentLinearLayout layout;
        public viewHodle(View view) {
            imageView = view.findViewById(R.id.img_head);
            textView_phone = view.findViewById(R.id.auth_text_phone);
            textView_address = view.findViewById(R.id.auth_text_address);
            auth_rela=view.findViewById(R.id.auth_rela);
            layout=view.findViewById(R.id.auth_percent);
        }
    }

    /**
     * Sends agentAuthId, agentRegionId and agentId as one JSON body. A JSONException while
     * building it is only logged, and the request is still sent. The no-argument Handler binds to
     * the calling thread's Looper; this method is called from a click listener.
     */
    public void deleteAuth(int agentAuthId,int agentRegionId,int agentId){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("agentAuthId", agentAuthId);
            jsonObject.put("agentRegionId", agentRegionId);
            jsonObject.put("agentId", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.AUTHDELETE,jsonObject,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // what 1 carries the response text. A result of 1 triggers the list refresh,
                    // and the server's message is toasted either way.
                    case 1:
                        String s=(String)msg.obj;
                        try {
                            JSONObject json=new JSONObject(s);
                            String message=json.getString("message");
                            int result=json.getInt("result");
                            if(result==1){
                                if(refreshPullRefreshAdapter!=null){
                                    refreshPullRefreshAdapter.refreshPullRefreshAdapter();
                                }
                            }
                            CommonUtils.showToast(context,message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        break;
                    // what -1 carries an error text in msg.obj, which is shown as is.
                    case -1:
                        String msgStr=(String)msg.obj;
                        CommonUtils.showToast(context, msgStr);

                        break;
                }
            }
        },1);
    }

}
