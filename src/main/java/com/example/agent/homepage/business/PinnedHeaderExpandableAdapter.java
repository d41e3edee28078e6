/*
 * Binds group headers and their child rows for a pinned-header expandable list. Each group is a
 * JSON string carrying typeName, count and storeType, and childrenData maps each typeName to that
 * group's rows. Every method re-parses the group's JSON and looks up the list by typeName, so a
 * group whose JSON fails to parse, or whose typeName has no list, reports zero children. Child
 * rows show red-packet details and open a detail screen on tap, while the last child position
 * renders a "see more" footer. The pinned header gets the same binding as group rows, and a sparse
 * map records a click status per group for the list view.
 */
package com.example.agent.homepage.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter
		implements PinnedHeaderExpandableListView.HeaderAdapter{
	private Context context;
	private LayoutInflater inflater;
	private String[] groupData;
	Map<String,List<Object>> childrenData;
	private PinnedHeaderExpandableListView listView;
	/**
	 * Holds the click status per group position as set by the list view; positions never set read
	 * back as 0.
	 */
	private SparseIntArray groupStatusMap=new SparseIntArray();
	
	public PinnedHeaderExpandableAdapter(
			Map<String,List<Object>> childrenData,
			String[] groupData,Context context,PinnedHeaderExpandableListView listView) {
		this.groupData=groupData;
		this.childrenData=childrenData;
		this.context=context;
		this.listView=listView;
		inflater=LayoutInflater.from(this.context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group's entire list for its typeName, whatever childPosition is, or an empty
		// string when the JSON lacks typeName or no list is mapped.
		String s = groupData[groupPosition];
		String typeName = null;
		try {
			typeName = new JSONObject(s).getString("typeName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (typeName != null && childrenData.get(typeName)!=null)
				? childrenData.get(typeName)
				: "";
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		// A fresh layout is inflated on every call. The last position of each group gets the
		// footer layout, so the list element at that index is never bound as a row.
		if (isLastChild) {
			view = createChildItemView();
		} else {
			view = createChildrenView();
		}
		if(isLastChild){
			TextView item_head_tv=view.findViewById(R.id.item_foot_text);
			final LinearLayout foot_layout = view.findViewById(R.id.foot_layout);
			item_head_tv.setText("点击查看更多");
			String s = groupData[groupPosition];
			try {
				JSONObject jsonObject = new JSONObject(s);
				// storeType and typeName are read once and captured by the click listener; if
				// either key is missing, the JSONException skips attaching the listener and the
				// footer does nothing on tap.
				final int storeType = jsonObject.getInt("storeType");
				final String typeName = jsonObject.getString("typeName");
				foot_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,GuideActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("storeType", storeType);
						bundle.putString("typeName", typeName);
						// The bundle travels as a single extra under "guide", so the receiving
						// screen must read it with getBundleExtra rather than from the top-level
						// extras.
						intent.putExtra("guide", bundle);
						context.startActivity(intent);
						
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			LinearLayout lay=view.findViewById(R.id.lay);
			final ImageView pic=view.findViewById(R.id.ima_icon);//图标
			final ImageView ima_type=view.findViewById(R.id.ima_type);//红包类型
			final TextView name=view.findViewById(R.id.name);//红包名称
			final TextView tv_price=view.findViewById(R.id.tv_price);//红包价格
			final TextView state=view.findViewById(R.id.state);
			final TextView num1=view.findViewById(R.id.num1);
			final TextView num2=view.findViewById(R.id.num2);
			final TextView num3=view.findViewById(R.id.num3);
			PercentLinearLayout layout = view.findViewById(R.id.brid_percent);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int w = wm.getDefaultDisplay().getWidth();
			int h = wm.getDefaultDisplay().getHeight();
			// Each row is sized to full screen width and 16% of screen height (0.8 × 0.2); on a
			// 1920-pixel-high display that is (int)307.2 = 307 pixels.
			AbsListView.LayoutParams  params =  new AbsListView.LayoutParams(w, (int)(h*0.8*0.2));
			layout.setLayoutParams(params);

		if (groupPosition >= 0) {
			String s = groupData[groupPosition];
			try {
				JSONObject js = new JSONObject(s);
				String typeName = js.getString("typeName");

				// Requires a list mapped for typeName; an element whose text is "null" or empty is
				// skipped below, leaving the row's views unbound.
				String childData = childrenData.get(typeName).get(childPosition)
						.toString();

				if (childData != null && !"null".equals(childData)
						&& !"".equals(childData)) {
					JSONObject jsonObject = new JSONObject(childData);
					if (jsonObject != null) {
						name.setText(jsonObject.getString("bounsName"));

						// FLOOR rounding truncates instead of rounding, so 12.349 formats as
						// "12.34" and 5 as "5.00" before the yuan sign is prefixed.
						Double account = jsonObject.getDouble("account");
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
						df.setRoundingMode(RoundingMode.FLOOR);// 保留两位小数取整
						String moneys = df.format(account);// 返回的是String类型的
						tv_price.setText("￥" + moneys);

						// The value is discarded, but a missing or non-integer bonusState still
						// throws and leaves the remaining fields of this row unbound.
						jsonObject.getInt("bonusState");
						int BonusTypeId = jsonObject.getInt("bonusTypeId");
						// bonusTypeId 3 selects the w6 badge; every other id, including unknown
						// ones, selects w7.
						if (BonusTypeId == 3) {
							ima_type.setBackgroundResource(R.mipmap.w6);
						} else {
							ima_type.setBackgroundResource(R.mipmap.w7);
						}

						state.setTextColor(Color.parseColor("#eb5e5e"));
						tv_price.setTextColor(Color.parseColor("#eb5e5e"));
						final int bonusId = jsonObject.getInt("bonusId");
						final int num = jsonObject.getInt("useRedbagCount");
						num1.setText(jsonObject.getString("putNum"));
						num2.setText(jsonObject.getString("useRedbagCount"));
						num3.setText(jsonObject.getString("surplus"));
						String ImgPath = jsonObject.getString("imageUrl");
						// An empty imageUrl loads the z12 placeholder directly, and a URL that
						// fails to load also falls back to z12.
						if (ImgPath != null) {
							if (ImgPath.length() > 0) {
								Picasso.with(context).load(ImgPath)
										.error(R.drawable.z12).into(pic);
							} else {
									Picasso.with(context).load(R.drawable.z12)
											.into(pic);
							}
						}
							
						lay.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
									// Passes state fixed at 10, num as the row's useRedbagCount,
									// BonusId as its bonusId and tag "in".
									Intent intent = new Intent(context,RedpackDetailActivity.class);
									Bundle b = new Bundle();
									b.putInt("state", 10);
									b.putInt("num", num);
									b.putInt("BonusId", bonusId);
									b.putString("tag", "in");

									intent.putExtras(b);
									context.startActivity(intent);
							}


						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		/* the children of each parent */
		int flag = 0;
		// Counts the list mapped for the group's typeName; a parse failure or an unmapped typeName
		// yields 0.
		if (groupPosition >= 0) {
			String s = groupData[groupPosition];
			String typeName = null;
			try {
				typeName = new JSONObject(s).getString("typeName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (typeName != null && childrenData.get(typeName) != null) {
				flag = childrenData.get(typeName).size();
			}
		}
		return flag;
	}
	
	

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition >= 0 ? groupData[groupPosition] : "";
	}

	@Override
	public int getGroupCount() {
		return groupData.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
	
	

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		// Group views, unlike child views, reuse convertView, so every field set here is
		// overwritten on each bind.
		if (convertView != null) {
			view = convertView;
		} else {
			view = createGroupView();
		}
		/* bind group data to view */
		TextView text = view.findViewById(R.id.item_head_tv);
		TextView text_num = view.findViewById(R.id.item_head_num);
		if (groupPosition >= 0) {
			String s = groupData[groupPosition];
			try {
				JSONObject js = new JSONObject(s);
				if (js != null) {
					String typeName = js.getString("typeName");
					String count = js.getString("count");
					// Shows the raw count string from the group JSON, so count "7" gives "总计：7个",
					// independent of the child list's size.
					text_num.setText("总计：" + count + "个");
					text.setText(typeName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/* Instantiated the child item view from xml */
	private View createChildrenView() {
		return inflater.inflate(R.layout.item_body, null);
	}

	/* Instantiated the group item view from xml */
	private View createGroupView() {
		return inflater.inflate(R.layout.item_head, null);
	}

	/* Instantiated the footer view from xml */
	private View createChildItemView() {
		return inflater.inflate(R.layout.item_foot_layout, null);
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Returns 2 at the last child (the footer), 0 for a collapsed group's own header position
		// (-1), and 1 otherwise. Because the footer check runs first, a group with no children has
		// childCount - 1 = -1, and its header position returns 2 even when collapsed.
		final int childCount=getChildrenCount(groupPosition);
		if(childPosition==childCount-1){
			/*the last children,is a foot item*/
			return 2;	
		}else if(childPosition==-1&&!listView.isGroupExpanded(groupPosition)){
			/*if group item is collapsed, don't show the header*/
			return 0;
		}else{
			return 1;	
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// Fills the pinned header with the same typeName and count text as getGroupView, so the
		// header matches the group row it stands for.
		if (groupPosition >= 0) {
			String s = groupData[groupPosition];
			final TextView textView = header.findViewById(R.id.item_head_tv);
			TextView text_num = header.findViewById(R.id.item_head_num);
			try {
				JSONObject js = new JSONObject(s);
				if (js != null) {
					String typeName = js.getString("typeName");
					String count = js.getString("count");
					text_num.setText("总计：" + count + "个");
					textView.setText(typeName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);		
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// Positions never passed to setGroupClickStatus return 0.
		return groupStatusMap.indexOfKey(groupPosition)>=0?groupStatusMap.get(groupPosition):0;
	}

}
