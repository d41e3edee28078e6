/*
 * Turns the shared list of row maps into gainssystem_item views, showing a phone, the "days" value
 * split over two lines, and userAProfits. The list is the same object the activity and
 * ShouYiListMgr fill, so getCount and getItem always reflect its current contents. Every row's
 * height is set to 8% of the screen height passed in.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

public class GainssystemAdapter extends BaseAdapter {
	private Context context;
    private LayoutInflater inflater;
    /**
     * One holder field is reused and points at whichever row getView handled last.
     */
    private ViewHolder holder;
    private List<Map<String, Object>> listitems;
    /**
     * w and h are the display width and height, used only to size each row.
     */
    private int w,h;

    public GainssystemAdapter(List<Map<String, Object>> listitems,
                              Context context, int w,int h) {
        this.listitems = listitems;
        this.context = context;
        this.w=w;
        this.h=h;
        inflater = LayoutInflater.from(context);
        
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
    public View getView(int position, View convertView, ViewGroup arg2) {

        // A recycled row already has its holder in its tag, so only new rows are inflated and
        // sized.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gainssystem_item, null);
            holder = new ViewHolder();
            holder.name=convertView.findViewById(R.id.name);
            holder.phone=convertView.findViewById(R.id.phone);
            holder.money=convertView.findViewById(R.id.money);
            holder.layout=convertView.findViewById(R.id.gainss_percent);
            // The height is truncated to an int: with h 1920, 1920 × 0.08 = 153.6, so the row is
            // 153 px tall.
            AbsListView.LayoutParams params=new AbsListView.LayoutParams(w,(int)(h*0.08));
            holder.layout.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         String[] temp;
        Map<String, Object> map = listitems.get(position);
        // "days" must contain a space, because temp[1] is read below and a value without one would
        // throw.
        temp =map.get("days").toString().split(" ");
        String phoneString = map.get("UserPhone").toString();
        // An 11-character value keeps its first three and last four characters: "12345678901" is
        // shown as "123****8901".
        if(phoneString.length() == 11){
            String p1 = phoneString.substring(7);
            String p2 = phoneString.substring(0, 3);
            holder.name.setText(p2+"****"+p1);
        }else if (phoneString == null || "".equals(phoneString) || "null".equals(phoneString)) {
           holder.name.setText("");
        } else {
            holder.name.setText(phoneString);
        }
        holder.phone.setText(temp[0]+"\n"+temp[1]);
        // The profit is shown through toString with no formatting, unlike the floored totals on
        // the activity.
        holder.money.setText(map.get("userAProfits").toString());
       return convertView;
    }
    class ViewHolder{
		public TextView name;
		public TextView phone;
		public TextView money;
		public PercentLinearLayout layout;
		
	}

}
