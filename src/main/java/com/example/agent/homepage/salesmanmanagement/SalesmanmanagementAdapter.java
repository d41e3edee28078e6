/*
 * Turns a list of partner maps into swipeable rows that show name, phone, profit-share percentage,
 * merchant count and a round avatar. What tapping a row does depends on tag. When tag is 1 it
 * opens a detail screen for a result. When tag is 2 it asks for confirmation, then hands the
 * chosen id back to the host activity and finishes it. Each row's SwLin is recorded in mapView,
 * and mTouch with showMenuTag track whether a row's slide menu is open, so touching another row
 * first closes every menu. The context must be a SalesmanmanagementActivity, because results and
 * finish are called through a cast to it.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;
import com.view.SwLin;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesmanmanagementAdapter extends BaseAdapter {
    /**
     * Shared across calls and reassigned on every getView, so it only describes the row currently
     * being bound.
     */
    private ViewHolder holder;
    private LayoutInflater inflater;
    private List<Map<String, Object>> listitems;
    private Context context;
    /**
     * SalamanPhone and salamanId are overwritten by each delete tap; AgentsPhone is reread from
     * the "login" preferences on every getView.
     */
    private String SalamanPhone,salamanId, AgentsPhone;
    private int tag;  //tag为1是合伙人管辖，为2时是去签约商户时选择合伙人,
    /**
     * Only h and w are used to size rows; proportion is never assigned here.
     */
    private int h, w, proportion;
    /**
     * Keyed by list position; a recycled row is put again under its new position, so one SwLin can
     * appear under several keys.
     */
    private Map<Integer, SwLin> mapView;
    /**
     * Tag string of the row whose menu is open; it stays null until changeScreen reports screen 1.
     */
    private String showMenuTag;
    /**
     * True while some row's slide menu is open; startTouch returns it to tell SwLin the touch was
     * taken.
     */
    private boolean mTouch = false;

    public SalesmanmanagementAdapter(List<Map<String, Object>> listitems, Context context, int h, int w, int tag) {
        this.listitems = listitems;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mapView = new HashMap<>();
        this.w = w;
        this.h = h;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return listitems.size();
    }

    @Override
    public Object getItem(int position) {
        return listitems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.salesmanmanagement_item, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.layout = convertView.findViewById(R.id.sale_percent);
            holder.proportion = convertView.findViewById(R.id.proportion);
            holder.item_lay = convertView.findViewById(R.id.item_lay);
            holder.imageView1= convertView.findViewById(R.id.imageView1);
            holder.num= convertView.findViewById(R.id.num);
            // Row height is 12.5% of 90% of h, so with h = 1600 the row is 180 px tall and w wide;
            // this is applied once, when the view is first inflated.
            AbsListView.LayoutParams ll = new AbsListView.LayoutParams(w, (int) (h * 0.9 * 0.125));
            holder.layout.setLayoutParams(ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every key read here must be present, because toString on a missing value throws
        // NullPointerException.
        Map<String, Object> st = listitems.get(position);
        holder.name.setText(st.get("SalamanName").toString());
        holder.phone.setText(st.get("SalamanPhone").toString());
        holder.proportion.setText("分润比例：" + percent(st.get("SalamanProportion")));
        holder.num.setText("商户数量："+ st.get("signCount"));
        // An empty url loads the z12 drawable directly, and a failed download also falls back to
        // z12; both are cropped by CircleTransform.
        String url = st.get("headImg").toString();
        if (url != null && !"".equals(url)) {
            Picasso.with(context).load(url).error(R.drawable.z12).transform(new CircleTransform()).into(holder.imageView1);
        } else {
            Picasso.with(context).load(R.drawable.z12).transform(new CircleTransform()).into(holder.imageView1);
        }
        AgentsPhone =context.getSharedPreferences("login",Context.MODE_PRIVATE).getString("AgentsPhone","");
        // A new listener is set on each bind, so it always uses this bind's position.
        holder.item_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String SalamanName = listitems.get(position).get("SalamanName").toString();
                String SalamanPhone = listitems.get(position).get("SalamanPhone").toString();
                String SalamanCard = listitems.get(position).get("SalamanCard").toString();
                // The casts need the map to hold a Double and Integers; any other boxed type
                // throws ClassCastException.
                double SalamanProportion = (double) listitems.get(position).get("SalamanProportion");
                int SalamanId = (int) listitems.get(position).get("SalamanId");
                int signCount = (int) listitems.get(position).get("signCount");
                // Tag 1 opens the detail screen with request code 1; any tag other than 1 or 2
                // makes the tap do nothing.
                if (tag == 1) {  //跳转至合伙人详情
                    Intent intent = new Intent(context, DeletesalesmanActivity.class);
                    Bundle bs = new Bundle();
                    bs.putString("name", SalamanName);
                    bs.putString("phone", SalamanPhone);
                    bs.putString("card", SalamanCard);
                    bs.putDouble("proportion", SalamanProportion);
                    bs.putInt("SalamanId", SalamanId);//唯一标识
                    bs.putInt("signCount",signCount);//商户数量
                    intent.putExtras(bs);
                    ((SalesmanmanagementActivity) context).startActivityForResult(intent, 1);
                } else if (tag == 2) {
                    showBuider2(SalamanName, SalamanPhone, SalamanId);
                }
            }
        });


        SwLin slideView = convertView.findViewById(R.id.layout);
        // The position set here is what SwLin passes back as the string tag in the listener calls
        // below.
        slideView.setTag(position);
        mapView.put(position, slideView);
        slideView.setScreenListener(new SwLin.ScreenListener() {

            @Override
            public boolean startTouch(String tag) {

                if (mTouch) {
                    // Touching the row whose menu is already open just clears the flag; touching
                    // any other row closes all menus instead.
                    if (showMenuTag.equals(tag)) {
                        mTouch = false;
                    } else {

                        Integer.parseInt(showMenuTag);
                        showMainLayout();
                    }
                }

                // Returns true only when a different row's menu was open, since the same-row case
                // has just cleared mTouch.
                return mTouch;
            }

            @Override
            public void changeScreen(int screen, String tag) {

                // Screen 1 is recorded as this row having its menu shown, and showMainLayout later
                // resets every row to screen 0.
                if (screen == 1) {
                    mTouch = true;
                    showMenuTag = tag;

                }

            }

            @Override
            public void canTouch(boolean b) {
                // The argument is ignored; any call clears the open-menu flag.
                mTouch = false;
            }
        });
        //删除布局
        TextView tv_delete = convertView.findViewById(R.id.tv_delete);
        // The position is stored on the button as well, though the click handler reads the
        // captured position.
        tv_delete.setTag(position);
        tv_delete.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                //弹出提示框
                salamanId = listitems.get(position).get("SalamanId").toString();
                SalamanPhone=listitems.get(position).get("SalamanPhone").toString();
                int roleFlag = (int)listitems.get(position).get("roleFlag");

                // The agent's own row is matched by phone number. Setting mTouch before closing
                // the menus keeps the next touch consistent with the menu that was just open.
                if (SalamanPhone.equals(AgentsPhone)){
                    mTouch=true;
                    Toast.makeText(context,"该合伙人为代理商本人，不能删除！",Toast.LENGTH_LONG).show();
                    showMainLayout();
                }else if (roleFlag==2){
                    // Rows whose roleFlag is 2 are also refused; only the remaining rows reach the
                    // transfer dialog.
                    mTouch=true;
                    Toast.makeText(context,"该合伙人是市场合伙人，不能删除！",Toast.LENGTH_LONG).show();
                    showMainLayout();
                }else {
                    showbuider(salamanId);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the views found once per inflated row, so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView name;
        public TextView phone;
        public TextView proportion;
        public LinearLayout item_lay;
        public PercentLinearLayout layout;
        public TextView num;
        public ImageView imageView1;
    }

    //关闭滑动跳出的layout
    public void showMainLayout() {
        // Sends every recorded SwLin back to screen 0, which closes every open slide menu.
        for (Integer index : mapView.keySet()) {
            mapView.get(index).showScreen(0);
        }
    }

    private String percent(Object SalamanProportion) {
        // The "0.00%" pattern multiplies by 100 and keeps two decimals, so 0.125 becomes "12.50%";
        // a value that is not a Number throws IllegalArgumentException.
        DecimalFormat p = (DecimalFormat) NumberFormat.getPercentInstance();
        p.applyPattern("0.00%");
        return p.format(SalamanProportion);
    }

    //tag==1 时，删除
    private void showbuider(final String salemanId) {
        // Explains that the partner's merchants must be moved before deletion; it cannot be
        // dismissed by tapping outside.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //  设置提示框的标题
        builder.setTitle("请选择迁移合伙人");
        // 设置提示框的消息
        builder.setMessage("1.删除合伙人需把其签署商铺转移给其他合伙人才能删除；\n" +
                "2.合伙人一旦删除，不能再恢复，商户一旦迁移，不可再恢复；\n" +
                "3.如果确认删除，请选择需要迁移给的合伙人；");
        // 设置提示框的确定按钮
        builder.setPositiveButton("选择合伙人", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the menus, then opens ChoiceSaleActivity with the partner id as a string,
                // using request code 1 on the host activity.
                mTouch = true;
                showMainLayout();
                Intent intent = new Intent(context, ChoiceSaleActivity.class);
                intent.putExtra("salemanId", salemanId);
                ((SalesmanmanagementActivity) context).startActivityForResult(intent, 1);
            }
        });
        //  设置提示框的取消按钮
        builder.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling also closes the slide menus and leaves the list unchanged.
                mTouch = true;
                showMainLayout();
                builder.create().dismiss(); //取消动作
            }
        });
        // 设置提示框不可取消（点击提示框外面不会让提示框消失）
        builder.setCancelable(false);
        //调用show(）显示提示框
        builder.create().show();
    }

    //tag==2 时
    private void showBuider2(final String saleName, final String salamanPhone, final int salamanId) {
        // Used when the list serves as a picker; it shows the chosen partner's name and phone for
        // confirmation.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //  设置提示框的标题
        builder.setTitle("是否选择该合伙人");
        // 设置提示框的消息
        builder.setMessage("合伙人：" + saleName + "\n" + "手机号：" + salamanPhone);
        // 设置提示框的确定按钮
        builder.setPositiveButton("确认选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is both written to a static field on Merchantadministrate_Activity and
                // returned as an int extra "salamanId" with RESULT_OK before the activity
                // finishes.
                Merchantadministrate_Activity.SalamanId =salamanId;
                Intent intent=new Intent();
                intent.putExtra("salamanId",salamanId);
                ((SalesmanmanagementActivity) context).setResult(Activity.RESULT_OK ,intent);
                ((SalesmanmanagementActivity) context).finish();
            }
        });
        //  设置提示框的取消按钮
        builder.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss(); //取消动作
            }
        });
        // 设置提示框不可取消（点击提示框外面不会让提示框消失）
        builder.setCancelable(false);
        //调用show(）显示提示框
        builder.create().show();
    }
}
