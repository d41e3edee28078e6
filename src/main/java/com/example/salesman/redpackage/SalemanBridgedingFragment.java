/*
 * Shows a salesman's pending-review red packets in a pull-to-refresh list and loads them page by
 * page through SalemanBridgedingMgr. The fragment owns listitems and the Drainage_Adapter. It
 * hands both, plus a loading dialog, to the manager, which appends each page's rows to that same
 * list and notifies the adapter, so the fragment clears the list before any reload from page 1.
 * The first load, pull-down and a return from the detail screen all restart at page 1, and the
 * last two apply the merchant filter saved under SaleBri. Pull-up asks for the next page only when
 * the last reply filled a page, and tapping a row passes its fields to
 * SalemanRedpackDetailActivity.
 */
package com.example.salesman.redpackage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 业务员红包管理	待审核界面的Fragment
 */
public class SalemanBridgedingFragment extends Fragment
{

	private PullToRefreshListView pullListView;
	private SalemanBridgedingMgr bridgedingMgr;
	private List<Map<String, Object>> listitems;// 红包列表数据
	/**
	 * Static, so one dialog slot is shared by every instance of this fragment; each setDialog2
	 * call replaces it, and the manager built next receives the new one.
	 */
	private static Dialog dia;
	/**
	 * Static, so it is shared across instances; setAdapter replaces it each time a view is
	 * created.
	 */
	static Drainage_Adapter adapter;
	/**
	 * Sent as the status filter on every request, and nothing in this class changes it from 0.
	 */
	private int BonusState = 0;// 红包状态
	/**
	 * 1-based; it is reset to 1 before each full reload and raised by one for each pull-up that
	 * loads more.
	 */
	private int PageIndex = 1;// 页码数
	private int pagesize = 10;// 每页的数据条数
	private FragmentActivity context;
	public Handler mHandle;
	/**
	 * Read from the loginSaleman preferences and 0 when absent; SalamanId goes into every request,
	 * AgentsId only into the detail screen's extras.
	 */
	private int SalamanId;
	private int AgentsId;
	
	private String MerchantPYName;// 查询用的商家名称
	private SharedPreferences sharedPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.bridgeding_main, container, false);

		pullListView = v.findViewById(R.id.listView1);
		pullListView.setEmptyView(inflater.inflate(R.layout.empty_view, null));// 空的数据

		// (true, false) selects only the header layout, so these labels apply to pull-down; the
		// (false, true) proxy below covers the footer for pull-up.
		ILoadingLayout startLayout = pullListView.getLoadingLayoutProxy(true, false);
		startLayout.setPullLabel("正在下拉刷新...");
		startLayout.setRefreshingLabel("正在玩命加载中...");
		startLayout.setReleaseLabel("放开以刷新");

		ILoadingLayout endLayout = pullListView.getLoadingLayoutProxy(false, true);
		endLayout.setPullLabel("正在上拉刷新...");
		endLayout.setRefreshingLabel("正在玩命加载中...");
		endLayout.setReleaseLabel("放开以刷新");

		context = getActivity();

		// Bound to the main looper so refreshPullRefreshAdapter can update the list and views
		// whatever thread calls it.
		mHandle = new Handler(getActivity().getMainLooper());

		SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		SalamanId = sp.getInt("SalamanId", 0);
		
		// 业务员关联的代理商
		SharedPreferences agentsSp = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		AgentsId = agentsSp.getInt("AgentsId", 0);

		// Must be 1 before setAdapter, which sends the first request with this page index.
		PageIndex = 1;

		// Called after the ids are read because the first request sends SalamanId.
		setAdapter();

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (CommonUtils.checkNetworkInfo(getActivity()))
				{
					// The merchant filter is read again on each pull; it is null when nothing is
					// stored, and the manager then sends no merchant name.
					sharedPrefs = getActivity().getSharedPreferences("SaleBri", Context.MODE_PRIVATE);
					MerchantPYName = sharedPrefs.getString("MerchantPYName", null);

					// Clearing first is required because the manager appends rows rather than
					// replacing them; without it page 1 would be added after the old rows.
					listitems.clear();
					adapter.notifyDataSetChanged();
					PageIndex = 1;
					if (bridgedingMgr == null)
					{
						// Opened offline: the manager is made on the first pull with the network up.
						setDialog2();
						bridgedingMgr = new SalemanBridgedingMgr(getActivity(), adapter, listitems, dia);
					}
					bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, MerchantPYName, null);
				}
				else
				{
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}

				// Ends the refresh animation after 500 ms whether or not a request was sent.
				pullListView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						pullListView.onRefreshComplete();
					}
				}, 500);
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (CommonUtils.checkNetworkInfo(getActivity()))
				{
					sharedPrefs = getActivity().getSharedPreferences("SaleBri", Context.MODE_PRIVATE);
					MerchantPYName = sharedPrefs.getString("MerchantPYName", null);

					// 上一次请求返回的条数，满一页才继续加载
					int sumCount = bridgedingMgr == null ? 0 : bridgedingMgr.sum;

					// Integer division: a full page of 10 rows gives 10/10 = 1 and loads the next
					// page, while 7 rows give 0 and mean the end was reached; sum keeps its old
					// value until a successful reply arrives, and is 0 when no manager exists yet.
					if ((sumCount / 10) > 0)
					{
						PageIndex++;
						bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, MerchantPYName,null);
					}
					else
					{
						Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}

				pullListView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						pullListView.onRefreshComplete();
					}
				}, 500);
			}
		});

		// ListView的单击事件
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 跳过列表头部
				if (position != 0)
				{
					// 具体的数据
					int state = (Integer) listitems.get(position - 1).get("BonusState");// 红包状态
					int BonusId = (Integer) listitems.get(position - 1).get("BonusId");// 红包的id
					String ImgURL = (String) listitems.get(position - 1).get("ImgURL");// 红包的图片url
					String BounsName = (String) listitems.get(position - 1).get("BounsName");// 红包的名称																																	
					Double Account = (Double) listitems.get(position - 1).get("Account");// 金额
					int putNum = (Integer) listitems.get(position - 1).get("putNum");// 已发放人数
					int ReceiveNum = (Integer) listitems.get(position - 1).get("ReceiveNum");// 已领取人数
					int UsingNum = (Integer) listitems.get(position - 1).get("UsingNum");// 已使用人数
					// The manager stores BonusTypeId as an Integer, so String.valueOf converts it
					// instead of a cast.
					String BonusTypeId = String.valueOf(listitems.get(position - 1).get("BonusTypeId"));// 红包类型
					int setUserType = (Integer) listitems.get(position - 1).get("setUserType");

					if (CommonUtils.checkNetworkInfo(getActivity()))
					{
						Intent intent = new Intent(getActivity(), SalemanRedpackDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("state", state);
						bundle.putInt("BonusId", BonusId);
						bundle.putString("ImgURL", ImgURL);
						bundle.putString("BounsName", BounsName);
						bundle.putDouble("Account", Account);
						bundle.putInt("putNum", putNum);
						bundle.putInt("ReceiveNum", ReceiveNum);
						bundle.putInt("UsingNum", UsingNum);
						bundle.putInt("AgentsId", AgentsId);
						bundle.putInt("SalamanId", SalamanId);
						bundle.putString("BonusTypeId", BonusTypeId);
						bundle.putInt("setUserType", setUserType);
						intent.putExtras(bundle);
						// Request code 8 is matched in onActivityResult, which reloads the list
						// when the detail screen returns RESULT_OK.
						startActivityForResult(intent, 8);
					}
					else
					{
						CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
					}
				}
			}
		});
		return v;
	}

	/**
	 * 给listview设置适配器
	 */
	private void setAdapter()
	{
		// A new list is made here, and any manager must be built with this same list so the
		// adapter sees the rows it adds.
		listitems = new ArrayList<Map<String, Object>>();
		// 获取屏幕的高度和宽度
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The screen size is handed to the adapter's constructor.
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		adapter = new Drainage_Adapter(getActivity(), listitems, h, w);

		// 根据网络初始化数据

		if (CommonUtils.checkNetworkInfo(getActivity()))
		{
			// The dialog is shown before the manager is made so the manager receives the dialog it
			// dismisses when the reply comes.
			setDialog2();
			bridgedingMgr = new SalemanBridgedingMgr(getActivity(), adapter, listitems, dia);
			bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, null,null);
		}
		else
		{
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}

		// The adapter is attached after the request is sent; rows reach it later through the
		// manager's handler.
		pullListView.setAdapter(adapter);
	}

	// 刷新pullrefresh的adapter
	public void refreshPullRefreshAdapter(final String MerchantPYName)
	{
		if (CommonUtils.checkNetworkInfo(getActivity()))
		{
			if (mHandle != null)
			{
				// Posting to the main looper keeps the clear, the new request and the adapter
				// update on the UI thread in this order.
				mHandle.post(new Runnable()
				{
					@Override
					public void run()
					{
						listitems.clear();
						setDialog2();
						PageIndex = 1;
						// A fresh manager is made on each refresh, so its sum is 0 until its first
						// successful reply, and pull-up loads nothing more before then.
						bridgedingMgr = new SalemanBridgedingMgr(context, adapter, listitems, dia);
						bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, MerchantPYName,null);
						// Notifying right after the clear shows an empty list while the request is
						// pending.
						adapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
					}
				});
			}
		}
		else
		{
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	// 加载自定义ProgressDialog
	private void setDialog2()
	{
		// Builds a new loading dialog with a spinning indicator, stores it in dia and shows it
		// immediately.
		View view = context.getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(context, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		Window window = dia.getWindow();
		window.setGravity(Gravity.CENTER);
		dia.setContentView(view);
		// 设置宽度填充整个屏幕
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
		// The dialog width is set to the full display width.
		lp.width = display.getWidth();
		dia.getWindow().setAttributes(lp);
		dia.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the list as it is.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 8:// 从红包详情返回，刷新列表
					// The saved merchant filter is reused so the reloaded list keeps the same
					// search.
					SharedPreferences sharedPrefs = context.getSharedPreferences("SaleBri", Context.MODE_PRIVATE);
					String MerchantPYName = sharedPrefs.getString("MerchantPYName", null);
					refreshPullRefreshAdapter(MerchantPYName);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 对话框
		if (dia != null)
		{
			// Only the latest dialog is dismissed, since dia holds just the last one built.
			dia.dismiss();
		}
	}
}
