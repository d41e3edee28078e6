/*
 * Turns a list of maps into list rows, showing each map's name and num values in an
 * item_consumption row and reusing recycled rows through a ListItemView holder stored as the view
 * tag.
 */
package com.example.agent.homepage.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

public class ConsumptionAdapter extends BaseAdapter{  
    
	private LayoutInflater listConainer;  
	private Context context;

    private List<Map<String, Object>> listitems;  
  
    public ConsumptionAdapter(Context context, List<Map<String, Object>> listitems){  
    	this.context = context;
        this.listConainer = LayoutInflater.from(context);   
        this.listitems = listitems;  
    }  
  
    @Override  
    public int getCount(){  
        return listitems.size();  
    }  
  
    @Override  
    public Object getItem(int position){  
        return listitems.get(position);  
    }  
  
    @Override  
    public long getItemId(int position){  
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent){  
  
  
        final ListItemView liv;  
  
        // A new row is inflated and its two text views are looked up once; a recycled row takes
        // the holder from its tag and skips findViewById.
        if (convertView == null){  
        	
        	liv = new ListItemView();  
            convertView = listConainer.inflate(R.layout.item_consumption, null);   
    
            liv.name = convertView.findViewById(R.id.name); 
            liv.num = convertView.findViewById(R.id.num);
            
            convertView.setTag(liv);
        }else{  
            liv = (ListItemView) convertView.getTag();  
        }  
        
        Map<String, Object> map = listitems.get(position);
        // name must be a String or the cast throws; num goes through String.valueOf, so any type
        // works, e.g. Integer 12 shows "12" and a missing key shows "null".
        liv.name.setText((String) map.get("name"));
        liv.num.setText(String.valueOf(map.get("num")));

        return convertView;  
    }
    
    public final class ListItemView {  
        public TextView name;  
        public TextView num;  
    }
    
}
