/*
 * Sends one page request for a salesman's red packets and turns the JSON reply into row maps
 * appended to the list it shares with the caller's adapter. The caller supplies the list, adapter
 * and loading dialog. getDaiShenHeData posts the request through netutils along with the handler
 * and the code 1. The handler then parses the reply on the thread that created this object,
 * records the row count in sum and notifies the adapter.
 */
package com.example.salesman.redpackage;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalemanBridgedingMgr
{

	private Context context;
	private Drainage_Adapter adapter;
	private Dialog dialog;
	private List<Map<String, Object>> listitems;// 红包列表数据
	/**
	 * Set only from a reply with result 1 and a data array; the fragment reads it to decide
	 * whether another page exists.
	 */
	public int sum;// 最近一次请求返回的条数

	// 构造方法
	public SalemanBridgedingMgr(Context context, Drainage_Adapter adapter, List<Map<String, Object>> listitems, Dialog dialog)
	{
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	/**
	 * 待审核的红包数据
	 */
	public void getDaiShenHeData(int SalamanId, int BonusState, int PageIndex, int pagesize, String MerchantPYName,PullToRefreshGridView gv)
	{

		// merchantName is added only when a name is given; the other four fields are sent in both
		// cases.
		JSONObject js = new JSONObject();

		try
		{
			// 根据商家查询
			if (MerchantPYName != null)
			{
				js.put("salemanId", SalamanId);
				js.put("status", BonusState);
				js.put("pageIndex", PageIndex);
				js.put("pageSize", pagesize);
				js.put("merchantName", MerchantPYName);// 商家名称
			}
			// 查询所有
			else
			{
				js.put("salemanId", SalamanId);
				js.put("status", BonusState);
				js.put("pageIndex", PageIndex);
				js.put("pageSize", pagesize);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The 1 passed here matches the case the handler parses as a reply.
		netutils.getInstance().postToDialog(HttpUrlConstant.SALEMANHONGBAO_DATA, js, handler, 1, dialog, context);
	}

	/**
	 * Built without a Looper argument, so it uses the looper of the thread that constructs the
	 * manager; the fragment builds managers on the main thread, so list and adapter updates run
	 * there.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				// 请求错误
				case -1:
					// A failed request only shows a toast and adds no rows.
					CommonUtils.showToast(context, "前方拥挤，请稍后再试");
					break;

				// 后台返回数据正确
				case 1:
					String jsondata = (String) msg.obj;
					// The dialog is closed as soon as the reply arrives, before parsing.
					dialog.dismiss();

					if (jsondata != null)
					{
						try
						{
							JSONObject jsonObject = new JSONObject(jsondata);
							int code = jsonObject.getInt("result");
							String msgg = jsonObject.getString("message");

							if (code == 1)
							{
								JSONArray data = jsonObject.getJSONArray("data");

								if (data != null)
								{

									// Counts every returned row; for example, 10 rows set sum to
									// 10, which lets the fragment ask for the next page.
									sum = data.length();// 本次返回的条数

									for (int i = 0; i < data.length(); i++)
									{
										// These keys match the ones the fragment's click handler
										// reads back.
										Map<String, Object> map = new HashMap<String, Object>();

										String ImgURL = data.getJSONObject(i).getString("imageUrl");
										String BounsName = data.getJSONObject(i).getString("bounsName");
										Double Account = data.getJSONObject(i).getDouble("account");
										int putNum = data.getJSONObject(i).getInt("putNum");
										int ReceiveNum = data.getJSONObject(i).getInt("receiveNum");
										int UsingNum = data.getJSONObject(i).getInt("usingNum");
										int BonusState = data.getJSONObject(i).getInt("bonusState");
										int BonusId = data.getJSONObject(i).getInt("bonusId");
										int BonusTypeId = data.getJSONObject(i).getInt("bonusTypeId");
										int setUserType = data.getJSONObject(i).getInt("setUserType");

										map.put("ImgURL", ImgURL);
										map.put("BounsName", BounsName);
										map.put("Account", Account);
										map.put("putNum", putNum);
										map.put("ReceiveNum", ReceiveNum);
										map.put("UsingNum", UsingNum);
										map.put("BonusState", BonusState);
										map.put("BonusId", BonusId);
										map.put("BonusTypeId", BonusTypeId);
										map.put("setUserType", setUserType);
										// Rows are appended, not replaced, so callers clear the
										// list before reloading page 1.
										listitems.add(map);
									}
									adapter.notifyDataSetChanged();
								}
							}
							else
							{
								// A result other than 1 shows the server's message and leaves the
								// list and sum unchanged.
								Toast.makeText(context, msgg, Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							// Rows added before a bad field stay in the list, but the adapter is
							// not notified for them here.
							e.printStackTrace();

							CommonUtils.showToast(context, "前方拥挤，请稍后再试");
						}
					}

					break;
			}
		}
	};

}
