/*
 * Draws a pie chart from intent extras: the float array "proportion" gives the slice values, the
 * string list "type" gives their labels, and "name" becomes the title. onCreate runs findUI first
 * because setData may hide the chart and show empty_view. It runs setData before titleView and
 * initPieChart, which read name and proportions. getPieData drops zero values together with their
 * labels, so the remaining labels and entries stay aligned by index.
 */
package com.example.agent.homepage.business;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;

public class PieChartActivity extends MyBaseActivity{
	private PieChart pieChart ;
	private float [] proportions;
	ArrayList<String> xValues;
	View empty_view;
	View v;
	private TextView text1;
	private TextView text2;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pie_chart);
		findUI();
		// Replaced in setData by the "type" extra.
		xValues=new ArrayList<>();
		setData();
		titleView();
		initPieChart();
	}
	private void setData() {
		proportions=getIntent().getFloatArrayExtra("proportion");
		xValues=getIntent().getStringArrayListExtra("type");
		 name=getIntent().getStringExtra("name");
		 // Only a non-null, empty array switches to the empty view; a missing array leaves the
		 // chart visible, and initPieChart then skips setting data.
		 if(proportions!=null&&proportions.length==0){
			 empty_view.setVisibility(View.VISIBLE);
			 pieChart.setVisibility(View.GONE);
		 }
		
	}
	private void findUI() {
		pieChart = findViewById(R.id.pieChart);
		empty_view=findViewById(R.id.empty_view);
	}
	private void initPieChart() {
		pieChart.setHasTransientState(true);
		    pieChart.setHoleRadius(60f);  //半径
	        pieChart.setTransparentCircleRadius(0f); // 半透明圈
	        // This second call overrides the 60f set above, so the hole radius ends at 0.
	        pieChart.setHoleRadius(0f);  //实心圆
	        pieChart.setDrawCenterText(true);  //饼状图中间可以添加文字
	        pieChart.setDrawHoleEnabled(true);
	        pieChart.setRotationAngle(90); // 初始旋转角度
	        pieChart.setRotationEnabled(true); // 可以手动旋转
	        // Slices are labelled with their share of the total, so values 1 and 3 show as 25% and
	        // 75%.
	        pieChart.setUsePercentValues(true);  //显示成百分比
	        pieChart.setTouchEnabled(true); // 设置是否可以触摸
	        pieChart.setDescription("");//设置pieChart图表的描述
		if(proportions!=null){
			// Every proportion is checked, so the "type" list needs at least as many labels as the
			// array has values.
			PieData pieData = getPieData(proportions.length);
			pieData.setValueTextSize(8f); // 写数值的字体大小
			pieChart.setData(pieData);
			}
		Legend mLegend = pieChart.getLegend(); // 设置比例图标
		mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER); // 图表下方居中显示
		mLegend.setForm(Legend.LegendForm.SQUARE); // 设置比例图的形状
		mLegend.setXEntrySpace(2f);
		mLegend.setYEntrySpace(2f);
		mLegend.setWordWrapEnabled(true);
		pieChart.animateXY(1000, 1000); // 设置动画
		pieChart.invalidate();
		}

	/**
	 * 饼图Entity设置
	 */
	private PieData getPieData(int count) {
		// Example: proportions {0.2, 0, 0.8} with labels {A, B, C} give labels {A, C} and entries
		// (0.2, 0) and (0.8, 1).
		ArrayList<String> xValue = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			if(proportions[i]!=0){
			xValue.add(xValues.get(i));}
		}
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {   //添加数据
			 if(proportions[i]!=0){
			// Each entry's x index is the index of its label in xValue.
			yValues.add(new Entry(proportions[i], yValues.size()));   }
		}

		PieDataSet pieDataSet = new PieDataSet(yValues, "");//创建饼图对象
		pieDataSet.setSliceSpace(0f); // 设置个饼状图之间的距离

		// Nineteen colors are assigned in slice order; with more slices the chart reuses them from
		// the start.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// 饼图颜色
		colors.add(Color.rgb(244, 161, 100));
		colors.add(Color.rgb(87, 255, 191));
		colors.add(Color.rgb(254, 224, 90));
		colors.add(Color.rgb(240, 58, 63));
		colors.add(Color.rgb(147, 111, 255));
		colors.add(Color.rgb(255, 255,199));
		colors.add(Color.rgb(90, 159, 229));
		
		colors.add(Color.rgb(100, 230, 95));
		colors.add(Color.rgb(33, 255, 255));
		colors.add(Color.rgb(249, 110, 176));
		colors.add(Color.rgb(192, 168, 250));
		colors.add(Color.rgb(166, 134, 54));
		colors.add(Color.rgb(217, 221, 228));
		colors.add(Color.rgb(99, 106, 192));
		
		colors.add(Color.rgb(144, 161, 100));
		colors.add(Color.rgb(187, 255, 191));
		colors.add(Color.rgb(154, 224, 90));
		colors.add(Color.rgb(140, 58, 63));
		colors.add(Color.rgb(247, 111, 255));
		pieDataSet.setColors(colors);

	    // Converts 5 dp into pixels with 160 dpi as the baseline: at 480 dpi the selected slice
	    // moves out by 15 pixels.
	    float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
		pieDataSet.setSelectionShift(px); // 选中态多出的长度
		
		// Labels in xValue are matched to entries by the x index each entry was given.
		return new PieData(xValue, pieDataSet);
	}
	
	/**
	 * Closes the screen when the back image is clicked; other ids are ignored.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}

	private void titleView() {
	 	View title_layout = findViewById(R.id.title_layout);
	 	text1=title_layout.findViewById(R.id.title_name);
	 	text2=title_layout.findViewById(R.id.title_name2);
		text1.setText(name);
		text2.setVisibility(View.GONE);
		
	}

}
