/*
 * Runs a three-tab merchant screen for a salesman, where tab 0 works with settled state 3, tab 1
 * with state 5 and tab 2 with state 2. Each tab is a fragment whose list and counter label this
 * activity fills. A title popup offers category, date-range, distance and reset filters:
 * categories come from a wheel pair fed by a single category request, and the date range comes
 * back from DateDetailActivity through the time preferences. Filter state lives in fields
 * (TypesId, SubTypeId, OverTime, LessTime, distanceSort, SettledState) and is mirrored into the
 * saleType and time preferences, which every reset path zeroes. Requests go out through netutils
 * with a what code, and the shared handler routes each reply by that code, so SettledState must
 * name the right tab before any count request.
 */
package com.example.salesman.merchant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.merchantadministrate.ActionItem;
import com.example.agent.homepage.merchantadministrate.AlreadyinMgr;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.widget.OnWheelChangedListener;
import com.example.fubaagent.widget.WheelView;
import com.example.fubaagent.widget.adapters.ArrayWheelAdapter;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.FbLocation;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title-bar views and as the change listener of both
 * category wheels in the filter popup.
 */
public class SalesmanMerchantActivity extends MyFragActivity implements OnClickListener,OnWheelChangedListener{
	private TextView text1;
	private TextView text2;
	/**
	 * Root of the filter popup, inflated anew on each showPopupWindow call.
	 */
	private View v;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private Button btn_confirm;
	private LinearLayout lin;
	/**
	 * Loading dialog shared by the requests. setDialog2 replaces it with a new one, and the
	 * handler and onDestroy dismiss whichever dialog it holds at that moment.
	 */
	private Dialog dia;
	private TitlePopup titlePopup;
	private ImageView cursor;
	/**
	 * Width of one tab in pixels, a third of the screen width; it is both the cursor width and the
	 * step the cursor moves per page.
	 */
	private int screenW;
	private int SalamanId;// 业务
	private int SubTypeId;//小类目标id
	private int TypesId;//大类目标id
	/**
	 * Server state code for the tab being filtered: 3 for tab 0, 5 for tab 1 and 2 for tab 2.
	 * onPageSelected does not change it, so it keeps the last value set by a filter action, and
	 * the count replies in the handler read it to choose which label to write.
	 */
	private int SettledState;
	/**
	 * Page number sent with the first list request after a filter; nothing in this class changes
	 * it from 1, while the count requests send page 0.
	 */
	private int PageIndex = 1;
	// 显示条数
	private int pagesize = 10;
	
	/**
	 * Maps each category group name to the typeName of every entry in that group, in server order;
	 * setData fills it and both wheels read it.
	 */
	protected Map<String, String[]> mDatasMap;
	/**
	 * Group names in the order the reply's key iterator gave them, leaving out the key named keys.
	 */
	private List<String> first_list;
	/**
	 * Maps each group name to its raw JSONArray, so a wheel index can be turned back into the
	 * entry's typeId and mainId.
	 */
	private Map<String, JSONArray> map;
	/**
	 * Array copy of first_list, rebuilt each time the popup opens; index i of the first wheel
	 * names group mProvinceDatas[i].
	 */
	protected String[] mProvinceDatas;// 滚轮wheel所要展示的数据
	private Button btn_all;
	/**
	 * Read from the loginSaleman preferences with default 0 and sent as the only field of the
	 * market check.
	 */
	private int agRegionId;

	/**
	 * 当前省的名称 当前市的名称
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	/**
	 * Current indexes of the first and second wheel; showPopupWindow sets both back to 0 because
	 * every popup starts on the first entry.
	 */
	private int frist_num = 0;
	private int seconed_num = 0;
	private String[] datas;
	/**
	 * typeId of the entry last picked on the wheels, kept as a string and parsed on confirm; none
	 * of the reset paths clear it.
	 */
	private String vules = null;
	private TextView tv_free;
	private TextView tv_nofree;
	private TextView tv_auditing;
	private LinearLayout lay_free;
	private LinearLayout lay_nofree;
	private LinearLayout lay_auditing;
	private ViewPager mPager;// 页卡内容
	private List<Fragment> mDatas;// Tab页面列表
	/**
	 * This activity writes straight into these fragments' listitems, adapter, lv and tv_num
	 * members, so all three must stay created for the activity's life.
	 */
	MymerchantFragment meetingfragment;
	DaiRuZhuFragment clinicalfragment;
	SaleAuditingFragment saleAuditingFragment;
	private FragmentPagerAdapter mAdapter;
	/**
	 * 1 after the distance item and 0 after the reset item; getUrlParams sends the current value
	 * with every filled request body.
	 */
	private int distanceSort ;
	/**
	 * Start and end of the date range, read from the time preferences after DateDetailActivity
	 * returns; null means no date filter, and every reset sets both back to null.
	 */
	private String OverTime=null;
	private String LessTime=null;
	/**
	 * Shared request body: getUrlParams stores a new object here on each call and returns it, so
	 * each request method posts the body it just built.
	 */
	private JSONObject json;
	/**
	 * Last known position. locaLat and locaLin stay 0.0 when permission is missing or no position
	 * comes back, and those zeros are still sent as lat and lng.
	 */
	private Location location;
	private double locaLat;
	private double locaLin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window request
		// has no effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesmanmerchant_main);
		titleView();
		mPager = findViewById(R.id.vPager);
		tv_free = findViewById(R.id.tv_unreceive);
		tv_nofree = findViewById(R.id.tv_aleadyreceive);
		lay_free = findViewById(R.id.lay_unreceive);
		lay_nofree = findViewById(R.id.lay_aleadyreceive);
		lay_auditing = findViewById(R.id.lay_auditing);
		cursor = findViewById(R.id.cursor1);
		tv_auditing = findViewById(R.id.tv_auditing);
		// With three pages, a limit of 3 keeps every page attached, so the handler can write into
		// a tab that is not on screen.
		mPager.setOffscreenPageLimit(3);
		//权限
		CommonUtils.permissionLocation(this);
		// The permission is checked only once here; if it is not granted, location stays null and
		// the coordinates stay 0.0 for the rest of this activity.
		boolean fi = HiPermission.checkPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
		if(!fi){
			Toast toast=Toast.makeText(getApplicationContext(), "定位权限已关闭，请去手机设置中的权限管理中开启", Toast.LENGTH_SHORT);
            toast.show();
		}else{
			location = baiduMap();
			if(location!=null){
				locaLat=location.getLatitude();
				locaLin=location.getLongitude();
			}
		}
		// initTitlePopup relies on the onitemClick field, which is set when the object is
		// constructed. InitView must come after the location lookup because it packs location into
		// the fragments' arguments.
		initTitlePopup();
		initTabLine();
		InitView();
		// 获取业务员id
		SharedPreferences sprefences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
		// Defaults to 0 when missing; it goes out as salemanId for every state other than 5.
		SalamanId = sprefences.getInt("SalamanId", 0);
		agRegionId = sprefences.getInt("agRegionId", 0);
		// initData has to run before setData, because the category reply writes into the list and
		// maps that initData creates.
		initData();
		setData();
	}

	/**
	 * Creates the category containers and clears any filter stored in the saleType and time
	 * preferences by an earlier visit, so the stored filters start at 0 and null.
	 */
	private void initData() {
		first_list = new ArrayList<String>();
		mDatasMap = new HashMap<String, String[]>();
		map = new HashMap<String, JSONArray>();
		SharedPreferences sp = getSharedPreferences("saleType", MODE_PRIVATE);
	    Editor editor = sp.edit();
		editor.putInt("storeSort",0);
		editor.putInt("storeSortSmall", 0);
        editor.commit();
        SharedPreferences sp2 = getSharedPreferences("time", MODE_PRIVATE);
	    Editor editor11 = sp2.edit();
	    editor11.putString("start_date", null);
	    editor11.putString("end_date", null);
        editor11.commit();
	}

	// 弹出分类滚轮
		private void showPopupWindow() {
			// Builds a new full-screen popup each time. The first wheel lists category groups and
			// the second lists the entries of the chosen group; confirm or reset then applies the
			// choice to the tab named by SettledState, which the caller sets first.
			v = LayoutInflater.from(SalesmanMerchantActivity.this).inflate(R.layout.pop_provincecityarea, null);
			frist_num = 0;
			seconed_num = 0;
			lin = v.findViewById(R.id.lin);
		    mViewProvince = v.findViewById(R.id.id_province);
			mViewCity = v.findViewById(R.id.id_city);
			btn_confirm = v.findViewById(R.id.btn_confirm);
			btn_all = v.findViewById(R.id.btn_all);
			mViewProvince.addChangingListener(this);
			mViewCity.addChangingListener(this);
			// An alpha of 200 out of 255 leaves the backdrop partly see-through.
			lin.getBackground().setAlpha(200);
			// Must run after the wheels are looked up, since it sets the second wheel's adapter
			// and may call updateCities; it also rebuilds mProvinceDatas, which the first wheel's
			// adapter is made from on the next line.
			initProvinceDatas();
			mViewProvince
					.setViewAdapter(new ArrayWheelAdapter<String>(SalesmanMerchantActivity.this, mProvinceDatas));
			mViewProvince.setVisibleItems(7);
			mViewCity.setVisibleItems(7);
			final PopupWindow popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
			// 设置PopupWindow的View点击空白处弹出子pop消失
			 popupWindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);   
			 popupWindow.setOutsideTouchable(true);		
			 popupWindow.setFocusable(true);
			 // 设置点击菜单以外其他地方以及返回键退出
			 v.setFocusable(true);
			 v.setFocusableInTouchMode(true);
			 // Back closes the popup; returning false lets the key event carry on to other
			 // handlers.
			 v.setOnKeyListener(new OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null) {
							popupWindow.dismiss();
						}
						return false;
					}
				});
			 // PopupWindow needs a background drawable for outside touches to close it on older
			 // Android releases.
			 popupWindow.setBackgroundDrawable(new PaintDrawable());
		     // Returning false lets every touch through to the popup unchanged.
		     popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
			 popupWindow.showAsDropDown(v);  
			btn_confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The loading dialog is created before the requests so the list replies for
					// what 2 and 5 can dismiss it. The what 1 request goes through postToServer
					// without the dialog, and its handler case dismisses dia directly.
					setDialog2();
					popupWindow.dismiss();
					// vules holds the typeId string set by initProvinceDatas or onChanged. If no
					// category data has arrived it is still null, and no sub-type is sent.
					SubTypeId = vules == null ? 0 : Integer.parseInt(vules);
					SharedPreferences sp = getSharedPreferences("saleType", MODE_PRIVATE);
				    Editor editor = sp.edit();
					editor.putInt("storeSort",TypesId);
					editor.putInt("storeSortSmall", SubTypeId);
			        editor.commit();
					// Both branches run the same reload for the current tab: clear its rows,
					// request page PageIndex of pagesize rows, rebind the adapter, then request
					// the filtered count with page 0 and size 10. They differ only in sending
					// SubTypeId or 0 as the sub-category.
					if(SubTypeId>0){
					if (SettledState == 3) {
						// Rows are cleared before the request because the handler appends to
						// listitems rather than replacing it.
						meetingfragment.listitems.clear();
						try {
							getYiRuZhuSelectData(SalamanId, SettledState, PageIndex, pagesize, TypesId, SubTypeId,OverTime,LessTime,null);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						meetingfragment.lv.setAdapter(meetingfragment.adapter);
						try {
							getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, SubTypeId,OverTime,LessTime);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (SettledState == 5) {
						clinicalfragment.listitems.clear();
						try {
							getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex, pagesize, TypesId, SubTypeId,OverTime,LessTime,null);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
						try {
							getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, SubTypeId,OverTime,LessTime);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (SettledState == 2) {
						saleAuditingFragment.listitems.clear();
						try {
							getAuditingData(SalamanId, SettledState, PageIndex, pagesize, TypesId, SubTypeId,OverTime,LessTime,null);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						saleAuditingFragment.lv.setAdapter(saleAuditingFragment.adapter);
						try {
							getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, SubTypeId,OverTime,LessTime);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					}else {
						if (SettledState == 3) {
							meetingfragment.listitems.clear();
							try {
								getYiRuZhuSelectData(SalamanId, SettledState, PageIndex, pagesize, TypesId, 0,OverTime,LessTime,null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							meetingfragment.lv.setAdapter(meetingfragment.adapter);
							try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, 0,OverTime,LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else if (SettledState == 5) {
							clinicalfragment.listitems.clear();
							try {
								getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex, pagesize, TypesId, 0,OverTime,LessTime,null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
							try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, 0,OverTime,LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else if (SettledState == 2) {
							saleAuditingFragment.listitems.clear();
							try {
								getAuditingData(SalamanId, SettledState, PageIndex, pagesize, TypesId, 0,OverTime,LessTime,null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							saleAuditingFragment.lv.setAdapter(saleAuditingFragment.adapter);
							try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, 0,OverTime,LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
           // Clears every category and date filter in the fields and both preference files, then
           // has the tab's fragment reload and fetches its unfiltered count (handler what 3).
           // distanceSort keeps its value.
           btn_all.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharedPreferences sp = getSharedPreferences("saleType", MODE_PRIVATE);
				    Editor editor = sp.edit();
					editor.putInt("storeSort", 0);
					editor.putInt("storeSortSmall", 0);
			        editor.commit();
			        SharedPreferences sp2 = getSharedPreferences("time", MODE_PRIVATE);
				    Editor editor11 = sp2.edit();
				    editor11.putString("start_date", null);
				    editor11.putString("end_date", null);
			        editor11.commit();
				    TypesId = SubTypeId = 0;
				    OverTime = LessTime = null;
					popupWindow.dismiss();
					if(SettledState == 3) {
						meetingfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					}else if(SettledState == 5) {
						clinicalfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					}else if(SettledState == 2) {
						saleAuditingFragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					}
				}
			});
		}

		/**
		 * Each wheel move re-derives the pending choice: TypesId takes the entry's mainId and
		 * vules takes its typeId. Example: if group A holds entries with typeId 11 and 12, both
		 * with mainId 4, moving the first wheel to A selects 11/4, and then moving the second
		 * wheel to index 1 selects 12/4.
		 */
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel == mViewProvince) {
				frist_num = newValue;
				// updateCities rebuilds the second wheel for the new group and sets it back to
				// index 0, so the group's first entry is taken as the choice here.
				updateCities();
				JSONArray array = map.get(mProvinceDatas[frist_num]);
				JSONObject jsonObject;
				try {
					jsonObject = array.getJSONObject(0);
					vules = jsonObject.getString("typeId");
					TypesId = jsonObject.getInt("mainId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (wheel == mViewCity) {
				seconed_num = newValue;
				// The group is looked up by frist_num, so the second wheel's index refers to
				// whichever group the first wheel last chose; both indexes start at 0 when the
				// popup opens.
				JSONArray array = map.get(mProvinceDatas[frist_num]);
				JSONObject obj;
				try {
					obj = array.getJSONObject(seconed_num);
					vules = obj.getString("typeId");
					TypesId = obj.getInt("mainId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 根据当前的省，更新市WheelView的信息
		 */
		private void updateCities() {
			// Reads the group from the wheel's current item rather than from the onChanged value.
			// A group missing from mDatasMap is shown as a single empty entry.
			int pCurrent = mViewProvince.getCurrentItem();
			mCurrentProviceName = mProvinceDatas[pCurrent];
			String[] cities = mDatasMap.get(mCurrentProviceName);
			if (cities == null) {
				cities = new String[] { "" };
			}

			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
			mViewCity.setCurrentItem(0);
		}

		/**
		 * 初始化滚轮数据
		 */
		private void initProvinceDatas() {
			// Points mCurrentProviceName and mCurrentCityName at the first group and its first
			// name; if no categories have arrived yet, both keep their old values.
			if (first_list.size() != 0) {
				mCurrentProviceName = first_list.get(0).toString();
				datas = mDatasMap.get(mCurrentProviceName);
				if (datas != null) {
					mCurrentCityName = datas[0];
				}
			}
				// With no categories, mProvinceDatas becomes an empty array and the first wheel
				// shows nothing.
				mProvinceDatas = new String[first_list.size()];
				for (int i = 0; i < first_list.size(); i++) {
					mProvinceDatas[i] = first_list.get(i).toString();
					// 遍历所有市的数据，得到城市
					datas = mDatasMap.get(first_list.get(i).toString());
					String[] cityNames = new String[datas.length];
					for (int j = 0; j < datas.length; j++) {
						cityNames[j] = datas[j];
					}
					// Each pass replaces the second wheel's adapter, so after the loop it shows
					// the last group; updateCities below switches it to group 0 when categories
					// exist.
					mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cityNames));
				}
			// When categories are present, the default choice is entry 0 of group 0, so pressing
			// confirm without touching the wheels applies that entry.
			if(map.size()!=0){
				JSONArray array = map.get(mProvinceDatas[0]);
				JSONObject jsonObject;
				try {
					jsonObject = array.getJSONObject(0);
					vules = jsonObject.getString("typeId");
					TypesId = jsonObject.getInt("mainId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				updateCities();
			}
		}

		/**
		 * Fetches the category tree by posting state 0 to HttpUrlConstant.SX. Every key of the
		 * reply's data object except keys becomes a group whose array entries carry typeName,
		 * typeId and mainId. The reply arrives on a later callback, so a popup opened before it
		 * shows empty wheels. The error listener does nothing, so after a failed request the
		 * wheels stay empty.
		 */
		private void setData() {
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("state", 0);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, HttpUrlConstant.SX,
					jsonObject, new Listener<JSONObject>() {
						private String[] data;

						@Override
						public void onResponse(JSONObject response) {
							try {
								JSONObject jsonObject = response.getJSONObject("data");
								@SuppressWarnings("unchecked")
								Iterator<String> iterator = jsonObject.keys();
								while (iterator.hasNext()) {
									String keyname = iterator.next();
									if (!keyname.equals("keys")) {
										first_list.add(keyname);
										JSONArray jsArray = jsonObject.getJSONArray(keyname);
										map.put(keyname, jsArray);
										// A new array per group keeps each mDatasMap value
										// separate, even though the listener reuses the same field
										// for every group.
										data = new String[jsArray.length()];
										for (int i = 0; i < jsArray.length(); i++) {
											data[i] = jsArray.getJSONObject(i).getString("typeName");
										}
										mDatasMap.put(keyname, data);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
						}
					});
			requestQueue.add(jsonObjectRequest);
		}

  //初始化横线
	public void initTabLine() {
		// The cursor under the tabs is one third of the screen wide; for example, on a display
		// 1080 pixels wide screenW is 360.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		screenW = outMetrics.widthPixels / 3;		
		LayoutParams lp = cursor.getLayoutParams();
		lp.width = screenW;
		cursor.setLayoutParams(lp);
	}

	/**
	 * Positions follow the order in which actions were added to the TitlePopup currently shown.
	 */
	private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			// On tab 1 the popup is rebuilt in onPageSelected with only two items (R.string.fenlei
			// and R.string.all), so position 1 there is the R.string.all item. On tabs 0 and 2 the
			// four items from initTitlePopup make position 1 the time filter, 2 distance and 3 all.
			switch (position) {
			// Maps the tab to its state code and then opens the category wheels, whose confirm and
			// reset buttons use that code.
			case 0:
				if(mCurrentPageIndex == 0) {
					SettledState = 3;
					showPopupWindow();
				}else if(mCurrentPageIndex ==1) {
					SettledState = 5;
					showPopupWindow();
				}else if(mCurrentPageIndex ==2){
					SettledState = 2;
					showPopupWindow();
				}
				break;
			case 1:
				if (mCurrentPageIndex == 1) {
					// On tab 1 this item is R.string.all: it reloads tab 1.
					SettledState = 5;
					// SettledState was set to 5 just above, so only the clinicalfragment branch
					// runs.
					if (SettledState == 3) {
						meetingfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					} else if (SettledState == 5) {
						clinicalfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					} else if (SettledState ==2) {
						saleAuditingFragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					}
				}else {
					//获取当前日期 
					String starttime =DateUtil.getCurrentDate(); 
					// The suggested range runs from DateUtil.getSevendate of today up to today and
					// goes to DateDetailActivity as start_date and end_date, with the static
					// datedetail set to 7 before launch. The range the user picks is read back in
					// onActivityResult for request code 12, from the time preferences rather than
					// from the returned Intent.
					String oldtime = DateUtil.getSevendate(starttime); 
					Intent intent = new Intent(getApplicationContext(), DateDetailActivity.class);
					Bundle bundle2 = new Bundle();
					Bundle bundle = new Bundle();
					bundle.putString("start_date", oldtime);
					bundle.putString("end_date", starttime);
					intent.putExtras(bundle);
					DateDetailActivity.datedetail=7;
					// SettledState is set before launch because onActivityResult uses it to pick
					// which tab to reload.
					if(mCurrentPageIndex == 0) {
						SettledState = 3;
					   startActivityForResult(intent, 12);
					}else if(mCurrentPageIndex ==1) {
						SettledState = 5;
						startActivityForResult(intent, 12);
					}else if(mCurrentPageIndex ==2){
						SettledState = 2;
						startActivityForResult(intent, 12);
					}				
				}
				break;
			case 2:
				// Turns distance sorting on, then has the tab's fragment reload and requests its
				// count without filters. Tab 0 always reloads; tabs 1 and 2 reload only when
				// AlreadyinMgr.sum or SaleAuditingMgr.sum is non-zero.
				distanceSort = 1;
				setDistanceSort(distanceSort);
				if (mCurrentPageIndex == 0) {
					SettledState = 3;
					meetingfragment.refreshPullRefreshAdapter();
					getYiRuZhuData(SalamanId,SettledState);
				} else if (mCurrentPageIndex == 1) {
					SettledState = 5;
					if (AlreadyinMgr.sum != 0) {
						clinicalfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					}
				}else if(mCurrentPageIndex ==2) {
					SettledState =2;
					if (SaleAuditingMgr.sum != 0) {
						saleAuditingFragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					}
				}
				break;
			case 3:
				// Full reset: turns distance sorting off, clears the same category and date
				// filters as the popup's reset button, then runs the same guarded reload as the
				// distance item.
				distanceSort = 0;
				setDistanceSort(distanceSort);
				SharedPreferences sp = getSharedPreferences("saleType", MODE_PRIVATE);
			    Editor editor = sp.edit();
				editor.putInt("storeSort", 0);
				editor.putInt("storeSortSmall", 0);
		        editor.commit();
		        SharedPreferences sp2 = getSharedPreferences("time", MODE_PRIVATE);
			    Editor editor11 = sp2.edit();
			    editor11.putString("start_date", null);
			    editor11.putString("end_date", null);
		        editor11.commit();
			    TypesId = SubTypeId = 0;
			    OverTime = LessTime = null;
				if (mCurrentPageIndex == 0) {
					SettledState = 3;
					meetingfragment.refreshPullRefreshAdapter();
					getYiRuZhuData(SalamanId,SettledState);
				} else if (mCurrentPageIndex == 1) {
					SettledState = 5;
					if (AlreadyinMgr.sum != 0) {
						clinicalfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					}
				}else if(mCurrentPageIndex ==2) {
					SettledState =2;
					if (SaleAuditingMgr.sum != 0) {
						saleAuditingFragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId,SettledState);
					}
				}
				break;
				}
			}
		};

		/**
		 * Public accessors for distanceSort; getUrlParams reads the field directly.
		 */
		public void setDistanceSort(int distanceSort) {
			this.distanceSort = distanceSort;
		}
		public int getDistanceSort(){
			return distanceSort;
		}

	/**
	 * Index of the selected page, 0 to 2. It starts at 0 and is updated in onPageSelected after
	 * the new tab's fragment has been refreshed.
	 */
	private int mCurrentPageIndex;
	/**
	 * Wires the tab headers to the pager and creates the three fragments with their arguments. It
	 * also installs a page listener that resets the filters and rebuilds the title popup on every
	 * page change.
	 */
	private void InitView() {
		lay_free.setOnClickListener(new MyOnClickListener(0));
		lay_nofree.setOnClickListener(new MyOnClickListener(1));
		lay_auditing.setOnClickListener(new MyOnClickListener(2) {
			
		});
		mDatas = new ArrayList<Fragment>();
		meetingfragment = new MymerchantFragment();
		clinicalfragment = new DaiRuZhuFragment();
		saleAuditingFragment = new SaleAuditingFragment();
		mDatas.add(meetingfragment);
		mDatas.add(clinicalfragment);
		mDatas.add(saleAuditingFragment);
		// One Bundle object is given to all three fragments. It holds distanceSort as 0 at this
		// point, and later sort changes do not update it.
		Bundle bundle = new Bundle();
		bundle.putParcelable("location", location);
		bundle.putInt("distanceSort", distanceSort);
		meetingfragment.setArguments(bundle);
		clinicalfragment.setArguments(bundle);
		saleAuditingFragment.setArguments(bundle);
		// Returns the same prebuilt fragment for each position, so the fields above always refer
		// to the fragments on screen.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position) { // 取出指定view
				return mDatas.get(position);
			}
		};

		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every page change discards all category and date filters, in both the fields and
				// the preferences, before refreshing the newly shown fragment; distanceSort and
				// SettledState keep their values.
				resetTextView();
				SharedPreferences sp = getSharedPreferences("saleType", MODE_PRIVATE);
			    Editor editor = sp.edit();
				editor.putInt("storeSort", 0);
				editor.putInt("storeSortSmall", 0);
		        editor.commit();
		        SharedPreferences sp2 = getSharedPreferences("time", MODE_PRIVATE);
			    Editor editor11 = sp2.edit();
			    editor11.putString("start_date", null);
			    editor11.putString("end_date", null);
		        editor11.commit();
			    TypesId = SubTypeId = 0;
			    OverTime = LessTime = null;
				switch (position) {
				case 0:
					tv_free.setTextColor(Color.parseColor("#eb5e5e"));
					meetingfragment.refreshPullRefreshAdapter();
					break;
				case 1:
					tv_nofree.setTextColor(Color.parseColor("#eb5e5e"));
					clinicalfragment.refreshPullRefreshAdapter();
					break;
				case 2:
					tv_auditing.setTextColor(Color.parseColor("#eb5e5e"));
					saleAuditingFragment.refreshPullRefreshAdapter();
					break;
				}
				mCurrentPageIndex = position;
				// 点击不同的时候，设置title不同的样式
				if (position == 1) {
					// Tab 1's popup has only the category and all items, which moves all to
					// position 1 (see onItemClick case 1). The other tabs get the four-item popup
					// again.
					titlePopup = new TitlePopup(getApplicationContext(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					titlePopup.setItemOnClickListener(onitemClick);
					titlePopup.addAction(new ActionItem(getApplicationContext(), R.string.fenlei));
					titlePopup.addAction(new ActionItem(getApplicationContext(), R.string.all));
				} else {
					initTitlePopup();
				}
			}
			// Moves the cursor with the drag. Example with screenW 360: on tab 0 dragging toward
			// tab 1 at offset 0.5, leftMargin = 0.5*360 + 0 = 180; on tab 1 with position 0 at
			// offset 0.25, leftMargin = 360 + (0.25-1)*360 = 90. Any other combination sets the
			// margin back unchanged.
			@Override
			public void onPageScrolled(int position, float positionOffest, int positionOffestPx) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
				if (mCurrentPageIndex == 0 && position == 0) {
					lp.leftMargin = (int) (positionOffest * screenW + mCurrentPageIndex * screenW);
				} else if (mCurrentPageIndex == 1 && position == 1) {
					// On page 1 with position 1 the cursor stays one tab width in; on page 2 with
					// position 1 it stays two tab widths in.
					lp.leftMargin = (int) (mCurrentPageIndex * screenW);
				} else if (mCurrentPageIndex ==2 && position ==1){
					lp.leftMargin =(int) (screenW *2);
				}else if(mCurrentPageIndex == 1 && position == 0) {
					lp.leftMargin = (int) (mCurrentPageIndex * screenW + (positionOffest-1) * screenW);
				}
				cursor.setLayoutParams(lp);
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			private void resetTextView() {
				tv_free.setTextColor(Color.parseColor("#525252"));
				tv_nofree.setTextColor(Color.parseColor("#525252"));
				tv_auditing.setTextColor(Color.parseColor("#525252"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches title-bar clicks by view id: back closes the activity, the add-merchant
		// button runs the market check, and the filter label opens titlePopup below itself.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_addmerchant:
			// The dialog is created before the request so marketSaleman can pass it to
			// postToDialog; the handler dismisses it in case 6 on a parsed reply and in case -1.
			setDialog2();
			marketSaleman();//判断是否有权限
			break;
		case R.id.title_name2:
			titlePopup.show(text2);
			break;
		}
	}

	// 创建权限回掉入住商户接口
		private void marketSaleman() {
			// Posts agRegionId to HttpUrlConstant.MARKET with what 6; in the reply, data becomes
			// the marketFlag extra when AddMerchantOneActivity is opened.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("agRegionId", agRegionId);
				netutils.getInstance().postToDialog(HttpUrlConstant.MARKET, jsonObject, handler,6,dia,getApplicationContext());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Only RESULT_OK replies act. Request 11 comes back from AddMerchantOneActivity and
		 * refreshes all three fragments; request 12 comes back from DateDetailActivity and reloads
		 * the tab named by SettledState with the new dates and the current category. The outer
		 * case has no break, but it falls into a default that only breaks.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
				case 11:
					if (meetingfragment != null) {
						meetingfragment.refreshPullRefreshAdapter();
					}
					if (clinicalfragment != null) {
						clinicalfragment.refreshPullRefreshAdapter();
					}
					if (saleAuditingFragment != null) {
						saleAuditingFragment.refreshPullRefreshAdapter();
					}
					break;
				case 12:
					SharedPreferences sp2 = getSharedPreferences("time", MODE_PRIVATE);
					// start_date becomes OverTime and end_date becomes LessTime. Either can be
					// null if nothing was stored, and getUrlParams adds date keys only when both
					// are non-null.
					OverTime = sp2.getString("start_date", null);
					LessTime = sp2.getString("end_date", null);
					// 第一种情况 小类id>0时
					if(SubTypeId>0){
						if (SettledState == 3) {
							setDialog2();
							meetingfragment.listitems.clear();
							try {
								getYiRuZhuSelectData(SalamanId, SettledState, PageIndex, pagesize, TypesId, SubTypeId,OverTime,LessTime,null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							meetingfragment.lv.setAdapter(meetingfragment.adapter);
							try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, SubTypeId,OverTime,LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else if (SettledState == 5) {
							setDialog2();
							clinicalfragment.listitems.clear();
							try {
								getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex, pagesize, TypesId, SubTypeId,OverTime,LessTime,null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
							try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, SubTypeId,OverTime,LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else if (SettledState == 2) {
							setDialog2();
							saleAuditingFragment.listitems.clear();
							try {
								getAuditingData(SalamanId, SettledState, PageIndex, pagesize, TypesId, SubTypeId,OverTime,LessTime,null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}							
							saleAuditingFragment.lv.setAdapter(saleAuditingFragment.adapter);
							try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, SubTypeId,OverTime,LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					} else {//小id小于等于0
						if (SettledState == 3) {
							setDialog2();
							meetingfragment.listitems.clear();
							try {
								getYiRuZhuSelectData(SalamanId, SettledState, PageIndex, pagesize, TypesId, 0,OverTime,LessTime,null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							meetingfragment.lv.setAdapter(meetingfragment.adapter);
							try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, 0,OverTime,LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else if (SettledState == 5) {
							setDialog2();
							clinicalfragment.listitems.clear();
							try {
								getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex, pagesize, TypesId, 0,OverTime,LessTime,null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
							try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, 0,OverTime,LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else if (SettledState == 2) {
							setDialog2();
							saleAuditingFragment.listitems.clear();
							try {
								getAuditingData(SalamanId, SettledState, PageIndex, pagesize, TypesId, 0,OverTime,LessTime,null);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}							
							saleAuditingFragment.lv.setAdapter(saleAuditingFragment.adapter);
							try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId, 0,OverTime,LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}	
					break;
				default:
					break;
				}
			default:
				break;
			}
		}

		/**
		 * List request for tab 0: builds the body from the filters and the position, then posts it
		 * with what 1 through postToServer without the dialog; the handler appends the rows to
		 * meetingfragment.
		 */
		public void getYiRuZhuSelectData(int SalamanId, int SettledState, int PageIndex, int pagesize,
				int TypesId, int SubTypeId,String OverTime,String LessTime,final PullToRefreshGridView view) throws UnsupportedEncodingException {
			try {
				json =getUrlParams(SalamanId,SettledState,PageIndex,pagesize,TypesId,SubTypeId,OverTime,LessTime,locaLat,locaLin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			netutils.getInstance().postToServer(HttpUrlConstant.SALESMANSRUZHU_DATA, json, handler, 1);
		}
		/**
		 * Same body for tab 1, posted with what 2 and the loading dialog; the handler appends the
		 * rows to clinicalfragment.
		 */
		public void getYiRuZhuSelectData1(int SalamanId, int SettledState, int PageIndex, int pagesize,
				int TypesId, int SubTypeId,String OverTime,String LessTime,final PullToRefreshGridView view) throws UnsupportedEncodingException {
			try {
				json =getUrlParams(SalamanId,SettledState,PageIndex,pagesize,TypesId,SubTypeId,OverTime,LessTime,locaLat,locaLin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANSRUZHU_DATA, json, handler, 2,dia,getApplicationContext());
		}
		/**
		 * Tab 2 version: what 5 with the loading dialog, rows going to saleAuditingFragment.
		 */
		public void getAuditingData(int SalamanId, int SettledState, int PageIndex, int pagesize,
				int TypesId, int SubTypeId,String OverTime,String LessTime,final PullToRefreshGridView view) throws UnsupportedEncodingException {
			try {
				json =getUrlParams(SalamanId,SettledState,PageIndex,pagesize,TypesId,SubTypeId,OverTime,LessTime,locaLat,locaLin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANSRUZHU_DATA, json, handler,5,dia,getApplicationContext());
		}
//		区域请求商户数量
		public void getYiRuZhuDataData(int SalamanId, int SettledState, int PageIndex, int pagesize,
				int TypesId, int SubTypeId,String OverTime,String LessTime) throws UnsupportedEncodingException {
			// Filtered count: the same body as the list requests, sent to SALESRUZHU_NUM with what
			// 4 and no dialog. The handler writes the reply's data value into the tv_num label of
			// the tab chosen by SettledState.
			json = getUrlParams(SalamanId,SettledState,PageIndex,pagesize,TypesId,SubTypeId,OverTime,LessTime, locaLat, locaLin);
			netutils.getInstance().postToDialog(HttpUrlConstant.SALESRUZHU_NUM, json,handler,4,null,getApplicationContext());
			}
		//找出所有商户的个数
		public void getYiRuZhuData(int SalamanId, int SettledState) {
			// Unfiltered count for one state. State 5 is scoped by the province, city and region
			// ids stored at login, and every other state by salemanId. Missing ids default to
			// empty strings, and the reply comes back as what 3.
			JSONObject json = new JSONObject();
			SharedPreferences sp = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			String provinceId = sp.getString("provinceId", "");
			String cityId = sp.getString("cityId", "");
			String areaId = sp.getString("regionId", "");
			try {
				if(SettledState == 5) {
					json.put("provinceId", provinceId);
					json.put("cityId", cityId);
					json.put("areaId", areaId);
				}else {
					json.put("salemanId", SalamanId);
				}
				json.put("settledState", SettledState);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			netutils.getInstance().postToDialog(HttpUrlConstant.SALESRUZHU_NUM, json,handler,3,null,getApplicationContext());
		}
		
		//区域请求接口
		private JSONObject getUrlParams(int salamanId,int SettledState,int PageIndex, int pagesize,
				int TypesId, int SubTypeId,String OverTime,String lessTime,double lat,double lng) {
			// Builds the body for the list and count requests. Scope keys follow the same rule as
			// getYiRuZhuData, and every filled branch adds settledState, paging, lat, lng and
			// distanceSort. Date keys go out only when both dates are set; storeSort and
			// storeSortSmall depend on which filters are set, as traced below.
			json = new JSONObject();
			SharedPreferences sp = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			String provinceId = sp.getString("provinceId", "");
			String cityId = sp.getString("cityId", "");
			String areaId = sp.getString("regionId", "");
			// With no filter at all, this test fails and the returned object is empty, with no
			// scope, paging or position keys. Example for state 3 with TypesId 4, SubTypeId 0 and
			// both dates null: the final branch sends salemanId, settledState 3, storeSort 4,
			// pageIndex 1, pageSize 10, lat, lng and distanceSort.
			if(OverTime!=null||lessTime!=null||TypesId !=0||SubTypeId !=0) {
			// Both dates set: with no category only the dates go out; with a TypesId, storeSort is
			// added, and storeSortSmall too when SubTypeId is non-zero. A SubTypeId with TypesId 0
			// matches neither inner test and leaves the object empty.
			if(OverTime!=null&&lessTime!=null) {
				if(TypesId==0&&SubTypeId==0) {
					try {
						if(SettledState == 5) {
							json.put("provinceId", provinceId);
							json.put("cityId", cityId);
							json.put("areaId", areaId);
						}else {
							json.put("salemanId", salamanId);
						}
						json.put("settledState", SettledState);
						// lessTime carries end_date and overTime carries start_date, as they were
						// read in onActivityResult.
						json.put("lessTime", lessTime);
						json.put("overTime", OverTime);
						json.put("pageIndex", PageIndex);
						json.put("pageSize", pagesize);
						json.put("lat",lat);
						json.put("lng",lng);
						json.put("distanceSort",distanceSort);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(OverTime!=null&&TypesId!=0) {
					if (SubTypeId != 0) {
					try {
						if(SettledState == 5) {
							json.put("provinceId", provinceId);
							json.put("cityId", cityId);
							json.put("areaId", areaId);
						}else {
							json.put("salemanId", salamanId);
						}
						json.put("settledState", SettledState);
						json.put("lessTime", lessTime);
						json.put("overTime", OverTime);
						json.put("storeSort", TypesId);
						json.put("storeSortSmall", SubTypeId);
						json.put("pageIndex", PageIndex);
						json.put("pageSize", pagesize);
						json.put("lat",lat);
						json.put("lng",lng);
						json.put("distanceSort",distanceSort);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}else {
					try {
						if(SettledState == 5) {
							json.put("provinceId", provinceId);
							json.put("cityId", cityId);
							json.put("areaId", areaId);
						}else {
							json.put("salemanId", salamanId);
						}
						json.put("settledState", SettledState);
						json.put("lessTime", lessTime);
						json.put("overTime", OverTime);
						json.put("storeSort", TypesId);
						json.put("pageIndex", PageIndex);
						json.put("pageSize", pagesize);
						json.put("lat",lat);
						json.put("lng",lng);
						json.put("distanceSort",distanceSort);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
			}else if (SubTypeId != 0) {
				try {
					if(SettledState == 5) {
						json.put("provinceId", provinceId);
						json.put("cityId", cityId);
						json.put("areaId", areaId);
					}else {
						json.put("salemanId", salamanId);
					}
					json.put("settledState", SettledState);
					json.put("storeSort", TypesId);
					json.put("storeSortSmall", SubTypeId);
					json.put("pageIndex", PageIndex);
					json.put("pageSize", pagesize);
					json.put("lat",lat);
					json.put("lng",lng);
					json.put("distanceSort",distanceSort);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				try {
					if(SettledState == 5) {
						json.put("provinceId", provinceId);
						json.put("cityId", cityId);
						json.put("areaId", areaId);
					}else {
						json.put("salemanId", salamanId);
					}
					json.put("settledState", SettledState);
					json.put("storeSort", TypesId);
					json.put("pageIndex", PageIndex);
					json.put("pageSize", pagesize);
					json.put("lat",lat);
					json.put("lng",lng);
					json.put("distanceSort",distanceSort);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
			return json;
		}
	
		/**
		 * Builds and shows a new screen-wide, centered loading dialog with a spinner in #eb5e5e.
		 * Each call replaces the reference in dia, so later dismiss calls reach only the newest
		 * dialog.
		 */
		private void setDialog2() {
			View view = getLayoutInflater().inflate(R.layout.av_loading, null);
			dia = new Dialog(SalesmanMerchantActivity.this,R.style.Theme_Light_Dia);
			AVLoadingIndicatorView av = view.findViewById(R.id.avi);
			av.setIndicator(new BallSpinFadeLoaderIndicator());
			av.setIndicatorColor(Color.parseColor("#eb5e5e"));
			dia.getWindow().setGravity(Gravity.CENTER);
			dia.setContentView(view);
			WindowManager windowManager = getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
	        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
	        params.width =display.getWidth();
	        dia.getWindow().setAttributes(params);
			dia.show();
	   	}
		//处理数据
		    @SuppressLint("HandlerLeak")
		    Handler handler = new Handler() {
				// Routes network replies by msg.what, with msg.obj holding the reply text. Codes
				// 1, 2 and 5 append list rows to tabs 0, 1 and 2; 3 and 4 set the count label of
				// the tab chosen by SettledState; 6 is the market check; -1 shows a message. Codes
				// 1 to 6 apply a reply only when its result field is 1.
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						// Dismissed first so a failed reply still closes the dialog; the what 1
						// request is sent without the dialog, but dia may still be showing from
						// setDialog2.
						if(dia!=null) {
						dia.dismiss();
						}
						try {
							String s = (String) msg.obj;
							JSONObject js = new JSONObject(s);
							int code = js.getInt("result");
							if(code==1){
							JSONArray jsonArray = js.getJSONArray("data");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each row is a map with the keys MerchantName, ImgURL,
									// MerchantId, time, SalamanName, Address and distance. An
									// entry missing any of these fields throws and ends the loop,
									// and rows added before it stay in the list.
									Map<String, Object> map = new HashMap<String, Object>();
								String MerchantName = jsonArray.getJSONObject(i).getString("merchantName");
								String ImgURL = jsonArray.getJSONObject(i).getString("imgUrl");
								String MerchantId = jsonArray.getJSONObject(i).getString("merchantId");
								String time = jsonArray.getJSONObject(i).getString("enterTime");
								String SalamanName = jsonArray.getJSONObject(i).getString("salemanName");
								String Address = jsonArray.getJSONObject(i).getString("address");
								double distance  = jsonArray.getJSONObject(i).getDouble("distance");
								map.put("distance", distance);
								map.put("MerchantName", MerchantName);
								map.put("ImgURL", ImgURL);
								map.put("MerchantId",MerchantId);
								map.put("time",time);
								map.put("SalamanName",SalamanName);
								map.put("Address",Address);
								meetingfragment.listitems.add(map);
							}
							// Rows are only appended, so callers clear listitems before a
							// first-page request.
							meetingfragment.adapter.notifyDataSetChanged();
							if(dia!=null) {
							dia.dismiss();
							}
							}
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2:
						if(dia!=null) {
						dia.dismiss();
						}
						try {
							String s = (String) msg.obj;
						    JSONObject js = new JSONObject(s);
							int code = js.getInt("result");
							if(code==1){
							JSONArray jsonArray = js.getJSONArray("data");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
								String MerchantName = jsonArray.getJSONObject(i).getString("merchantName");
								String ImgURL = jsonArray.getJSONObject(i).getString("imgUrl");
								String MerchantId = jsonArray.getJSONObject(i).getString("merchantId");
								String time = jsonArray.getJSONObject(i).getString("enterTime");
								String SalamanName = jsonArray.getJSONObject(i).getString("salemanName");
								String Address = jsonArray.getJSONObject(i).getString("address");
								double distance  = jsonArray.getJSONObject(i).getDouble("distance");
								map.put("distance", distance);
								map.put("MerchantName", MerchantName);
								map.put("ImgURL", ImgURL);
								map.put("MerchantId",MerchantId);
								map.put("time",time);
								map.put("SalamanName",SalamanName);
								map.put("Address",Address);
								clinicalfragment.listitems.add(map);
							}
							clinicalfragment.adapter.notifyDataSetChanged();
							}
						}
						if(dia!=null) {
							dia.dismiss();
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 3:
						// Count reply: the data value is shown after a label chosen by
						// SettledState, so the state must still name the requesting tab when the
						// reply arrives; any state other than 3 and 2 writes tab 1's label.
						String s = (String) msg.obj;
						try {
							JSONObject jsonObject = new JSONObject(s);
							int code = jsonObject.getInt("result");
							if (code == 1) {
								String sum = jsonObject.getString("data");
								if (SettledState == 3) {
									meetingfragment.tv_num.setText("目前入驻商户数:" + sum);
								} else if(SettledState == 2) {
									saleAuditingFragment.tv_num.setText("目前待审核数:" + sum);
								}else{
									clinicalfragment.tv_num.setText("目前待入驻商户数:" + sum);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
						// Same as case 3, for the filtered count.
						case 4:
							String s1 = (String) msg.obj;
							try {
								JSONObject jsonObject = new JSONObject(s1);
								int code = jsonObject.getInt("result");
								if (code == 1) {
									String sum = jsonObject.getString("data");
									if (SettledState == 3) {
										meetingfragment.tv_num.setText("目前入驻商户数:" + sum);
									} else if(SettledState == 2) {
										saleAuditingFragment.tv_num.setText("目前待审核数:" + sum);
									}else{
										clinicalfragment.tv_num.setText("目前待入驻商户数:" + sum);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
					// Tab 2 rows. The dialog is closed only after parsing: on success, on a result
					// other than 1, and on a parse error.
					case 5:
						try {
							String s5 = (String) msg.obj;
							JSONObject js = new JSONObject(s5);
							int code = js.getInt("result");
							if(code==1){
							JSONArray jsonArray = js.getJSONArray("data");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
								String MerchantName = jsonArray.getJSONObject(i).getString("merchantName");
								String ImgURL = jsonArray.getJSONObject(i).getString("imgUrl");
								String MerchantId = jsonArray.getJSONObject(i).getString("merchantId");
								String time = jsonArray.getJSONObject(i).getString("enterTime");
								String SalamanName = jsonArray.getJSONObject(i).getString("salemanName");
								String Address = jsonArray.getJSONObject(i).getString("address");
								double distance  = jsonArray.getJSONObject(i).getDouble("distance");
								map.put("distance", distance);
								map.put("MerchantName", MerchantName);
								map.put("ImgURL", ImgURL);
								map.put("MerchantId",MerchantId);
								map.put("time",time);
								map.put("SalamanName",SalamanName);
								map.put("Address",Address);
								saleAuditingFragment.listitems.add(map);
							}
							saleAuditingFragment.adapter.notifyDataSetChanged();
							}
							if(dia!=null) {
								dia.dismiss();
							}
						}else {
							if(dia!=null) {
								dia.dismiss();
							}
						}
						} catch (JSONException e) {
							e.printStackTrace();
							if(dia!=null) {
							dia.dismiss();
							}
						}
						break;
					// Market check: result 1 opens AddMerchantOneActivity for request 11, passing
					// a Bundle under the extra tag that holds tag 1 and marketFlag from data. Any
					// other result shows the reply's message.
					case 6:
						try {
							String s6= (String) msg.obj;
							JSONObject jsonObject = new JSONObject(s6);
							String message = jsonObject.getString("message");
							int  result = jsonObject.getInt("result");
							if (result == 1) {
								 int data = jsonObject.getInt("data");
								 // 跳转入驻页面
								 if(dia!=null) {
										dia.dismiss();
									}
								 Intent intent = new Intent(getApplicationContext(), AddMerchantOneActivity.class);
								 Bundle bundle = new Bundle();
								 bundle.putString("tag", "1");
								 bundle.putInt("marketFlag", data);
				                 intent.putExtra("tag", bundle);
								 startActivityForResult(intent, 11);
							}else {
								if(dia!=null) {
									dia.dismiss();
								}
								CommonUtils.showToast(getApplicationContext(), message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
							break;
					// Code -1 carries a plain message string rather than a JSON reply, and it is
					// shown as it is.
					case -1:
					    String msgStr=(String) msg.obj;
					    CommonUtils.showToast(getApplicationContext(), msgStr);
						if(dia!=null) {
							dia.dismiss();
							}
						  break;
					default:
						break;
					}
				}
			};

	/**
	 * Sets the title text and the right-hand filter label, which onClick uses as the anchor when
	 * it opens titlePopup.
	 */
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
	    text1 = title_layout.findViewById(R.id.title_name);
		text2 = title_layout.findViewById(R.id.title_name2);
		text1.setText("商户管理");
		text2.setText("筛选");
		}
	
	/**
	 * Four actions in fixed order, so onItemClick positions 0 to 3 mean category, time, distance
	 * and all. This popup is built with the activity as context, while the tab-1 popup uses the
	 * application context.
	 */
	private void initTitlePopup() {
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titlePopup.setItemOnClickListener(onitemClick);
		titlePopup.addAction(new ActionItem(this, R.string.fenlei));
		titlePopup.addAction(new ActionItem(this, R.string.time));
		titlePopup.addAction(new ActionItem(this, "距离"));
		titlePopup.addAction(new ActionItem(this, R.string.all));
	}
	
	/**
	 * Tab header click: moves the pager to its fixed index, which calls onPageSelected when the
	 * page changes.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	
    /**
     * 获取当前位置
     */
	public Location baiduMap() {
		// Asks FbLocation for a position through the system LocationManager; onCreate treats a
		// null result as no position.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		FbLocation fbLocation = new FbLocation(getApplicationContext(), locationManager);
		Location loca = fbLocation.getLngAndLat(getApplicationContext());
		return loca;
	}
	/**
	 * activity销毁时关闭dialog
	 */
	@Override
	public void onDestroy() {
		// Closes any dialog still open so it does not outlive the activity's window.
		super.onDestroy();
		if(dia!=null) {
			dia.dismiss();
		}
	}
		 
	}
