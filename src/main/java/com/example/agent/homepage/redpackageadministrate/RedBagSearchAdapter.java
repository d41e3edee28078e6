/*
 * Backs the search-history grid with the activity's own list of terms, showing at most five rows,
 * each with a delete icon. A delete removes the term from that shared list. It then rewrites the
 * whole list as a JSON array under the same "history" preferences key the activity uses for this
 * type and id, and refreshes the grid.
 */
package com.example.agent.homepage.redpackageadministrate;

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

import java.util.List;

import org.json.JSONArray;

public class RedBagSearchAdapter extends BaseAdapter{
	//上下文
	private Context context;
	//集合
	private List<String> list;
	//请求分类1-搜索历史；2-业务员搜索历史；3-业务员无货添加搜索历史
	private int type;
	//区域ID或业务员ID
	private int id;
	/**
	 * Keeps the caller's list itself rather than a copy, so changes made on either side show up in
	 * both.
	 */
	public RedBagSearchAdapter(Context context,List<String> list,int type,int id) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.id =id;
	}

	@Override
	public int getCount() {
		int index = 0;
		if(list!=null){
			// Shows at most five rows: for example, seven stored terms give a count of 5. A null
			// list gives 0.
			if(list.size()<=5){
				index = list.size();
			}else{
				index = 5;
			}
		}else{
			index = 0;
		}
		return index;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position rather than the term; terms are read from the list directly.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHodler holder;
		if(convertView==null){
			//加载子项
			convertView = LayoutInflater.from(context).inflate(R.layout.history_item,viewGroup,false);
			holder = new ViewHodler(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHodler) convertView.getTag();
		}
		//设置数据
		holder.textView.setText(list.get(position));
		//删除按钮点击监听
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// position is captured when the row is bound. notifyDataSetChanged rebinds every
				// row, so the later rows get their shifted positions.
				deleteData(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	class ViewHodler{
		//文本
		private TextView textView;
		//删除按钮
		private ImageView imageView;
		//布局
		private PercentLinearLayout regbag_search_layout;
		public ViewHodler(View view){
			//初始化文本
			textView = view.findViewById(R.id.his_text);
			imageView = view.findViewById(R.id.his_delete);
			//获取父布局
			regbag_search_layout = view.findViewById(R.id.regbag_search_layout);
			//获取WindowManager
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			//获取屏幕宽度
			int width = wm.getDefaultDisplay().getWidth();
			//获取屏幕高度
			int height = wm.getDefaultDisplay().getHeight();
			// Each row is full screen width and 8% of screen height: for example, a screen 1920
			// pixels high gives (int) 153.6 = 153.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, (int) (height * 0.08));
			//设置布局属性
			regbag_search_layout.setLayoutParams(params);
		}
	}
	//删除数据
	private void deleteData(int position){
		list.remove(position);
		//获取SharedPreferences
		SharedPreferences sp = context.getSharedPreferences("history", Context.MODE_PRIVATE);
		//保存数据
		JSONArray jsonArray = new JSONArray();
		for(String his : list){
				jsonArray.put(his);
		}
		//获取编辑器
		SharedPreferences.Editor editor = sp.edit();
		if(type==1){
			editor.putString("history"+id, jsonArray.toString());
		}else if(type==2){
			editor.putString("sale_history"+id, jsonArray.toString());
		}else if(type==3){
			editor.putString("first_history"+id, jsonArray.toString());
		}
		//保存
		editor.commit();
		// The empty check runs after the removal, so deleting the last term hides the activity's
		// clear-history row.
		if(list.size()<=0){
			//隐藏清空按钮
			RedBagSearchActivity.clear_history_layout.setVisibility(View.GONE);
		}
	}
}
