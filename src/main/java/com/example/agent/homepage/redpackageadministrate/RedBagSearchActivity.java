/*
 * Shows up to five recent search terms for one of three callers and turns a typed or tapped term
 * into a search. The intent extra "type" (1, 2 or 3) picks which in-memory list, which key in the
 * "history" preferences file and which outcome is used. For types 1 and 2, "position" picks the
 * preferences file that receives the term. History is stored as a JSON array string, newest first.
 * The adapter shares the same list object, so edits here and deletions in the adapter stay in
 * step.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.redpackage.SearchMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RedBagSearchActivity extends MyBaseActivity implements TextWatcher,AdapterView.OnItemClickListener{
	//GridView
	private PullToRefreshGridView listView;
	//确定按钮
	private Button button_search;
	//搜索输入框
	private EditText editText_search;
	//清空历史搜索记录
	public static PercentLinearLayout clear_history_layout;
	//保存历史记录
	public List<String> his_context;
	//业务员红包搜索历史
	private List<String> sale_his_list;
	//无货添加的搜索历史
	private List<String> first_list;
	//数量
	private int number;
	//无货添加商户ID
	private String FirstPutMerchantId;
	//头像图片地址
	private String imagePath;
	//商户名称、距离、商户地址、PER值
		private String name;
		private String distance;
		private String ADDRESS;
		private String PER;
	//存储搜索的条件，用于搜索时请求
	private SharedPreferences sp;
	//请求数据参数
	private int merchantId,salamanId;
	//区域Id
	private int regionId;
	//进入搜索页面的来源：1、2、3分别对应不同的搜索历史
	private int type;
	//请求数据判断，1-全部；2-待补；3-50%
	private int position;
	//adapter
	private RedBagSearchAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_bag_search);
		// initView must run first, because initData sets the hint on editText_search and setData
		// uses listView and clear_history_layout; setListener comes last, so the listeners see the
		// lists and the adapter already in place.
		initView();
		initData();
		setData();
		setListener();
	}

	//初始化
	private void initView() {
		//GridView
		listView = findViewById(R.id.list_search);
		//确定按钮
		button_search = findViewById(R.id.button_search);
		//搜索输入框
		editText_search = findViewById(R.id.edit_search);
		//清空历史搜索记录
		clear_history_layout = findViewById(R.id.clear_history_layout);
	}
	//初始化数据
	private void initData(){
		//保存历史记录
		his_context = new ArrayList<>();
		//业务员红包历史记录保存
		sale_his_list = new ArrayList<>();
		//无货添加保存
		first_list = new ArrayList<>();
		//请求数据判断
		position = getIntent().getIntExtra("position", 0);
		//判断进入页面
		type = getIntent().getIntExtra("type", 0);
		// Only the type 3 caller passes merchant details; they are kept only to be forwarded
		// unchanged to SearchMainActivity from search and onItemClick.
		if(type==3){
			editText_search.setHint("搜索商户");
			//商户ID
			merchantId = getIntent().getIntExtra("merchantId", 0);
			//数量
			number = getIntent().getIntExtra("num", 0);
			//无货添加商户ID
			FirstPutMerchantId = getIntent().getStringExtra("FirstPutMerchantId");
			//图片地址
			imagePath = getIntent().getStringExtra("imagePath");
			//名称、距离、商户地址、PER值
			name = getIntent().getStringExtra("name");
			PER = getIntent().getStringExtra("PER");
			ADDRESS = getIntent().getStringExtra("ADDRESS");
			distance = getIntent().getStringExtra("distance");
		}
		//区域ID
		regionId = getSharedPreferences("address", MODE_PRIVATE).getInt("regionId", 0);
		//业务员ID
		salamanId = getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt("SalamanId", 0);
	}
	//设置数据
	private void setData(){
		//写入数据
		if(type==1){
			// loadHistory appends to the given list, so the list must be empty here.
			loadHistory(his_context);
			// The clear row is shown only when saved history exists; the adapter hides it again
			// when its last entry is deleted.
			if(his_context.size()>0){
				//显示清空按钮
				clear_history_layout.setVisibility(View.VISIBLE);
			}else{
				//隐藏清空按钮
				clear_history_layout.setVisibility(View.GONE);
			}
		}else if(type==2){
			loadHistory(sale_his_list);
			if(sale_his_list.size()>0){
				//显示清空按钮
				clear_history_layout.setVisibility(View.VISIBLE);
			}else{
				//隐藏清空按钮
				clear_history_layout.setVisibility(View.GONE);
			}
		}else if(type==3){
			loadHistory(first_list);
			if(first_list.size()>0){
				//显示清空按钮
				clear_history_layout.setVisibility(View.VISIBLE);
			}else{
				//隐藏清空按钮
				clear_history_layout.setVisibility(View.GONE);
			}
		}
		// The id argument must match the key suffix saveData uses for the same type (regionId for
		// type 1, salamanId for 2 and 3), because the adapter rewrites that key when a row is
		// deleted.
		if (type == 1) {
			//数据添加
			adapter = new RedBagSearchAdapter(getApplicationContext(), his_context,type,regionId);
		} else if (type == 2) {
			//数据添加
			adapter = new RedBagSearchAdapter(getApplicationContext(), sale_his_list,type,salamanId);
		}else if (type == 3) {
			//数据添加
			adapter = new RedBagSearchAdapter(getApplicationContext(), first_list,type,salamanId);
		}
		//添加adapter
		listView.setAdapter(adapter);
	}
	//设置监听
	private void setListener(){
		//文本输入监听
		editText_search.addTextChangedListener(this);
		//子项点击监听
		listView.setOnItemClickListener(this);
	}
	//事件监听
	public void onClick(View view){
		switch (view.getId()){
			// The same button acts as search or cancel, depending on the text onTextChanged last
			// set. With text in the box it saves the term to history and then searches; with an
			// empty box it just closes the page.
			case R.id.button_search:
				//判断button_search
				if(button_search!=null){
					//判断button_search
					if(button_search.getText().equals("搜索")){
						if(type==1){
							// Saving comes before search, so the term is in history even though
							// search may finish this activity.
							saveData(editText_search.getText().toString(),his_context);
						}else if(type==2){
							saveData(editText_search.getText().toString(),sale_his_list);
						}else if(type==3){
							saveData(editText_search.getText().toString(),first_list);
						}
						//数据搜索
						search(position);
					}else{
						finish();
					}
				}
				break;
			// Opens a confirmation dialog; history is cleared only if the user confirms.
			case R.id.clear_history:
				setClearWindow();
				break;
		}
	}
	@Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	/**
	 * Reads the box's whole current text, not just the changed span, so clearing it (including the
	 * setText("") at the end of search) switches the button back to 取消.
	 */
	@Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		//文本输入监听
		if(editText_search.getText().toString().length()>0){
			button_search.setText("搜索");
		}else{
			button_search.setText("取消");
		}
	}

	@Override public void afterTextChanged(Editable editable) {

	}
	//数据搜索：全部，待补，50%，无货添加
	private void search(int position){
		//搜索商户名称
		String MerchantPYName = editText_search.getText().toString();
		//判断type
		if (type == 1) {
			// For type 1 the term is written under MerchantPYName in the file chosen by position
			// (1 → "all", 2 → "bri", 3 → "put"). commit writes synchronously, so the value is
			// stored before this activity finishes. Any other position writes nothing but still
			// returns result code 3.
			if (position == 1) {
				//获取存储搜索条件
				sp = getSharedPreferences("all", MODE_PRIVATE);
				//获取编辑器
				SharedPreferences.Editor editor = sp.edit();
				//保存搜索商户名
				editor.putString("MerchantPYName", MerchantPYName);
				//提交
				editor.commit();
			} else if (position == 2) {
				//获取存储搜索条件
				sp = getSharedPreferences("bri", MODE_PRIVATE);
				//获取编辑器
				SharedPreferences.Editor editor = sp.edit();
				//保存搜索商户名
				editor.putString("MerchantPYName", MerchantPYName);
				//提交
				editor.commit();
			} else if (position == 3) {
				//获取存储搜索条件
				sp = getSharedPreferences("put", MODE_PRIVATE);
				//获取编辑器
				SharedPreferences.Editor editor = sp.edit();
				//保存搜索商户名
				editor.putString("MerchantPYName", MerchantPYName);
				//提交
				editor.commit();
			}
			//获取intent
			Intent intent = new Intent(this, RedpackageglActivity.class);
			//设置返回数据
			setResult(3, intent);
			//销毁当前页面
			finish();
		}else if (type == 2) {
			// Type 2 follows the same pattern with the files "SaleAll", "SaleBri" and "SalePul",
			// and returns RESULT_OK with no data instead of result code 3.
			if (position == 1) {
				//获取存储搜索条件
				sp = getSharedPreferences("SaleAll", MODE_PRIVATE);
				//获取编辑器
				SharedPreferences.Editor editor = sp.edit();
				//保存搜索商户名
				editor.putString("MerchantPYName", MerchantPYName);
				//提交
				editor.commit();
			} else if (position == 2) {
				//获取存储搜索条件
				sp = getSharedPreferences("SaleBri", MODE_PRIVATE);
				//获取编辑器
				SharedPreferences.Editor editor = sp.edit();
				//保存搜索商户名
				editor.putString("MerchantPYName", MerchantPYName);
				//提交
				editor.commit();
			} else if (position == 3) {
				//获取存储搜索条件
				sp = getSharedPreferences("SalePul", MODE_PRIVATE);
				//获取编辑器
				SharedPreferences.Editor editor = sp.edit();
				//保存搜索商户名
				editor.putString("MerchantPYName", MerchantPYName);
				//提交
				editor.commit();
			}
			//设置返回数据
			setResult(RESULT_OK);
			//销毁当前页面
			finish();
		}else if (type == 3) {
			//获取intent
			Intent intent = new Intent(getApplicationContext(), SearchMainActivity.class);
			//添加数据
			Bundle bundle = new Bundle();
			//商户ID
			bundle.putInt("merchantId",merchantId);
			//商户名称
			bundle.putString("MerchantPYName", MerchantPYName);
			//数量
			bundle.putInt("num", number);
			//无货添加商户ID
			bundle.putString("FirstPutMerchantId", FirstPutMerchantId);
			//图片地址
			bundle.putString("imagePath", imagePath);
			//名称
			bundle.putString("name", name);
			//PER值
			bundle.putString("PER", PER);
			//商户地址
			bundle.putString("ADDRESS", ADDRESS);
			//距离
			bundle.putString("distance", distance);
			//添加数据
			intent.putExtras(bundle);
			//跳转
			startActivityForResult(intent, 1);
		}
		// The query was already read into MerchantPYName, so this only resets the box. It also
		// runs after finish() for types 1 and 2, and for type 3 it leaves an empty box when
		// SearchMainActivity returns.
		editText_search.setText("");
	}
	//保存数据
	private void saveData(String str,List<String> list){
		//判断历史记录是否重复
		List<String> listTemp = removeDuplicate(list,str);
		//存入第一条数据
		if(listTemp!=null){
			//历史记录判断
			if(listTemp.size()<5){
				//未满5条，直接插入
				listTemp.add(0,str);
			}else{
				//已满5条，移除最后一条再插入
				listTemp.remove(4);
				// Worked example with history [a,b,c,d,e]: saving c first drops the old c to give
				// [a,b,d,e], then inserts it at the front, giving [c,a,b,d,e]. Saving f finds no
				// duplicate, drops index 4 and gives [f,a,b,c,d]. A list that starts at five or
				// fewer entries stays at five or fewer.
				listTemp.add(0,str);
			}
		}else{
			//存入第一条数据
			listTemp.add(0,str);
		}
		//获取SharedPreferences
		SharedPreferences sp = getSharedPreferences("history", MODE_PRIVATE);
		//保存数据
		JSONArray jsonArray = new JSONArray();
		// The whole list is rewritten in its order, so index 0, the newest term, is also the first
		// array element that loadHistory reads back.
		for(String his : listTemp){
			jsonArray.put(his);
		}
		//获取编辑器
		SharedPreferences.Editor editor = sp.edit();
		//保存数据类型
		if(type==1){
			// The key suffix ties history to the region for type 1 and to the salesman for types 2
			// and 3, so each region or salesman keeps its own entries.
			editor.putString("history"+regionId, jsonArray.toString());
		}else if(type==2){
			editor.putString("sale_history"+salamanId, jsonArray.toString());
		}else if(type==3){
			editor.putString("first_history"+salamanId, jsonArray.toString());
		}
		//保存
		editor.commit();
	}
	//读取数据
	public List<String> loadHistory(List<String> list) {
		//获取SharedPreferences
    	SharedPreferences sp = getSharedPreferences("history", MODE_PRIVATE);
        try {
			if (type == 1) {
        		// A missing key reads as "[]" and adds nothing, so a first visit shows an empty
        		// grid.
        		JSONArray jsonArray = new JSONArray(sp.getString("history"+regionId, "[]"));
        		//把jsonArray中的数据添加进集合
            	for(int i = 0 ;i < jsonArray.length();i++){
                	list.add(jsonArray.get(i).toString());
                }
        	}else if(type==2){
        		JSONArray jsonArray = new JSONArray(sp.getString("sale_history"+salamanId, "[]"));
        		//把jsonArray中的数据添加进集合
            	for(int i = 0 ;i < jsonArray.length();i++){
                	list.add(jsonArray.get(i).toString());
                }
        	}else if(type==3){
        		JSONArray jsonArray = new JSONArray(sp.getString("first_history"+salamanId, "[]"));
        		//把jsonArray中的数据添加进集合
            	for(int i = 0 ;i < jsonArray.length();i++){
                	list.add(jsonArray.get(i).toString());
                }
        	}
		} catch (Exception e) {
			// On a parse error the exception is only printed; the list keeps whatever was added
			// before the error and the page still opens.
			e.printStackTrace();
		}
		// Returns the same list it was given, filled in place; setData ignores the return value
		// and uses the field directly.
		return list;
    }
	//清除数据
	private void clearData(){
		// "[]" is written rather than removing the key; both read the same as empty in
		// loadHistory.
		SharedPreferences sp = getSharedPreferences("history", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(type==1){
			//保存
			editor.putString("history"+regionId,"[]");
			//清除集合数据
			his_context.clear();
		}else if(type==2){
			//保存
			editor.putString("sale_history"+salamanId,"[]");
			//清除集合数据
			sale_his_list.clear();
		}else if(type==3){
			//保存
			editor.putString("first_history"+salamanId,"[]");
			//清除集合数据
			first_list.clear();
		}
		editor.commit();
		// The adapter holds the same list object that was just cleared, so notifying it is enough
		// to empty the grid.
		adapter.notifyDataSetChanged();
		//隐藏清空按钮
		clear_history_layout.setVisibility(View.GONE);
	}
	//弹出确认窗口
	private void setClearWindow(){
		//获取显示弹窗对象
		/**
		 * 1.获取显示弹窗
		 2.设置标题
		 3.设置内容
		 4.添加肯定按钮
		 5.设置取消按钮
		 6.显示弹窗
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//设置标题
		builder.setTitle("提示");
		//设置内容
		builder.setMessage("是否清空搜索历史");
		//添加按钮肯定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// Only the positive button changes data; clearData resets both the stored key and the
			// shared list.
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				//清空数据
				clearData();
			}
		});
		//设置取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				//对话框消失
				builder.create().dismiss();
			}
		});
		//显示弹窗
		builder.create().show();
	}
	/**
	 * Tapping a history entry searches for it directly. Unlike the search button it does not call
	 * saveData, so the history order is left as it is.
	 */
	@Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		//搜索商户名称
		String MerchantPYName;
	if(type==1){
		MerchantPYName = his_context.get(i);
		//判断position
		if (position == 1) {
			//获取存储搜索条件
			sp = getSharedPreferences("all", MODE_PRIVATE);
			//获取编辑器
			SharedPreferences.Editor editor = sp.edit();
			//保存搜索商户名
			editor.putString("MerchantPYName", MerchantPYName);
			//提交
			editor.commit();
		} else if (position == 2) {
			//获取存储搜索条件
			sp = getSharedPreferences("bri", MODE_PRIVATE);
			//获取编辑器
			SharedPreferences.Editor editor = sp.edit();
			//保存搜索商户名
			editor.putString("MerchantPYName", MerchantPYName);
			//提交
			editor.commit();
		} else if (position == 3) {
			//获取存储搜索条件
			sp = getSharedPreferences("put", MODE_PRIVATE);
			//获取编辑器
			SharedPreferences.Editor editor = sp.edit();
			//保存搜索商户名
			editor.putString("MerchantPYName", MerchantPYName);
			//提交
			editor.commit();
		}
		//获取intent
		Intent intent = new Intent(this, RedpackageglActivity.class);
		//设置返回数据
		setResult(3, intent);
		//销毁当前页面
		finish();
	}else if(type==2){
		// Same writes and result as the type 2 branch of search, using the tapped term instead of
		// the box's text.
		MerchantPYName = sale_his_list.get(i);
		//判断position
		if (position == 1) {
			//获取存储搜索条件
			sp = getSharedPreferences("SaleAll", MODE_PRIVATE);
			//获取编辑器
			SharedPreferences.Editor editor = sp.edit();
			//保存搜索商户名
			editor.putString("MerchantPYName", MerchantPYName);
			//提交
			editor.commit();
		} else if (position == 2) {
			//获取存储搜索条件
			sp = getSharedPreferences("SaleBri", MODE_PRIVATE);
			//获取编辑器
			SharedPreferences.Editor editor = sp.edit();
			//保存搜索商户名
			editor.putString("MerchantPYName", MerchantPYName);
			//提交
			editor.commit();
		} else if (position == 3) {
			//获取存储搜索条件
			sp = getSharedPreferences("SalePul", MODE_PRIVATE);
			//获取编辑器
			SharedPreferences.Editor editor = sp.edit();
			//保存搜索商户名
			editor.putString("MerchantPYName", MerchantPYName);
			//提交
			editor.commit();
		}
		//设置返回数据
		setResult(RESULT_OK);
		//销毁当前页面
		finish();
	}else if(type==3){
		// Type 3 does not finish here. It opens SearchMainActivity with request code 1, passing
		// the tapped term and every merchant detail received in initData, and the answer arrives
		// in onActivityResult.
		MerchantPYName = first_list.get(i);
		//获取intent
		Intent intent = new Intent(getApplicationContext(), SearchMainActivity.class);
		//添加数据
		Bundle bundle = new Bundle();
		//商户ID
		bundle.putInt("merchantId",merchantId);
		//商户名称
		bundle.putString("MerchantPYName", MerchantPYName);
		//数量
		bundle.putInt("num", number);
		//无货添加商户ID
		bundle.putString("FirstPutMerchantId", FirstPutMerchantId);
		//图片地址
		bundle.putString("imagePath", imagePath);
		//名称
		bundle.putString("name", name);
		//PER值
		bundle.putString("PER", PER);
		//商户地址
		bundle.putString("ADDRESS", ADDRESS);
		//距离
		bundle.putString("distance", distance);
		//添加数据
		intent.putExtras(bundle);
		//跳转
		startActivityForResult(intent, 1);
	}
    editText_search.setText("");
	}
	//去重复
	private List<String> removeDuplicate(List<String> list,String str) {
        int index = 0;
        Boolean found = false;
        for (int i = 0; i < list.size(); i++) {

            // Scans the whole list and keeps the last index equal to str, so if a term was stored
            // more than once only that last copy is removed. With no match the list is returned
            // unchanged.
            if(str.equals(list.get(i))){
                index = i;
                found = true;
            }

        }
        if(found){
            list.remove(index);
        }
		// Returns the same list object, so saveData's edits land in the activity's field and the
		// adapter sees them.
		return list;
    }
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the only request this activity starts, from the type 3 path.
		if (requestCode == 1) {
			switch (resultCode) {
				// RESULT_OK means a merchant was picked in SearchMainActivity. Its details are
				// copied into a new intent for this page's caller, and this page closes so the
				// caller receives them.
				case RESULT_OK:
					//无货添加ID
					String FirstPutMerchantId = data.getStringExtra("FirstPutMerchantId");
					//图片地址
					String BLimagePath = data.getStringExtra("imagePath");
					//名字
					String MerchantName = data.getStringExtra("name");
					String PER = data.getStringExtra("PER");
					String ADDRESS = data.getStringExtra("ADDRESS");
					//距离
					String distance = data.getStringExtra("distance");
					//获取intent
					Intent intentResult = new Intent();
					//无货添加ID
					intentResult.putExtra("FirstPutMerchantId",FirstPutMerchantId);
					//名字
					intentResult.putExtra("name",MerchantName);
					//图片地址
					intentResult.putExtra("imagePath",BLimagePath);
					//PER值
					intentResult.putExtra("PER",PER);
					//地址
					intentResult.putExtra("ADDRESS", ADDRESS);
					//距离
					intentResult.putExtra("distance",distance);
					//设置返回结果
					setResult(RESULT_OK,intentResult);
					//销毁activity
					finish();
				break;
				// Result code 2 keeps this page open and only redraws the history grid.
				case 2:
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is static so the adapter can hide it; nulling it here stops the static field
		// from holding this destroyed activity's view.
		clear_history_layout = null;
	}
}
