/*
 * Collects a reason text and posts it as a status change for one red packet. onCreate keeps the
 * launching extras in bundle and titles the screen from title(). Submit requires non-empty text,
 * shows the loading dialog, then calls send, which subclasses override to build a different
 * request and hand it to post. When result is 1 the handler returns RESULT_OK and closes, and the
 * server message is shown as a toast in every case.
 */
package com.example.salesman.redpackage;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拒绝红包上架并填写原因。代理商（带 AgentsId）和业务员都从红包详情进入，成功后返回 RESULT_OK。
 * OffShelfActivity 和 ShopNoActivity 用同一个页面填写原因。
 */
public class RefusedReasonActivity extends MyBaseActivity {
	/**
	 * Filled in onCreate from extras(). Subclasses read it in send, which only runs after
	 * onCreate.
	 */
	protected Bundle bundle;
	private EditText edit_reason;
	private Dialog dialog;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (dialog != null) {
						dialog.dismiss();
					}
					try {
						// Success closes the screen but still falls through to show the server
						// message.
						JSONObject json = new JSONObject((String) msg.obj);
						if (json.getInt("result") == 1) {
							setResult(RESULT_OK);
							finish();
						}
						CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					} catch (JSONException e) {
						CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
					}
					break;
				case -1:
					CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_refused_reason);
		bundle = extras();
		edit_reason = findViewById(R.id.edit_reason);
		View title = findViewById(R.id.title_layout);
		((TextView) title.findViewById(R.id.title_name)).setText(title());
		title.findViewById(R.id.title_name2).setVisibility(View.GONE);
		edit_reason.setHint("请输入" + title());
	}

	/**
	 * Overridable source of the request fields, defaulting to the launching intent's extras.
	 */
	protected Bundle extras() {
		return getIntent().getExtras();
	}

	protected String title() {
		return "拒绝原因";
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.image_back:
				finish();
				break;
			case R.id.btn_submit:
				String reason = edit_reason.getText().toString().trim();
				// The text is trimmed before the check, so whitespace-only input is rejected with
				// the same prompt as the hint.
				if (reason.length() == 0) {
					CommonUtils.showToast(getApplicationContext(), "请输入" + title());
					break;
				}
				// The dialog must exist before send, because post passes it to postToDialog.
				setDialog();
				try {
					send(reason);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * 代理商拒绝上架：红包变为审核未通过（4）；业务员拒绝审核同样为 4。
	 */
	protected void send(String reason) throws JSONException {
		// Reads storeId, agSaleId and a String BonusId, unlike OffShelfActivity, which reads
		// MerchantId, SalamanId and an int BonusId.
		JSONObject json = new JSONObject();
		json.put("storeId", bundle.getString("storeId"));
		json.put("status", 4);
		json.put("agSaleId", bundle.get("agSaleId"));
		json.put("redbagId", bundle.getString("BonusId"));
		json.put("outReasion", reason);
		// The mere presence of an AgentsId key, whatever its value, selects the agent endpoint.
		post(bundle.containsKey("AgentsId") ? HttpUrlConstant.UPDATEAPPAGENTTODO_DATA
				: HttpUrlConstant.SALESMANUPDATETODO_DATA, json);
	}

	/**
	 * The single request path for this class and its subclasses. Replies reach handler as what 1.
	 */
	protected void post(String url, JSONObject json) {
		netutils.getInstance().postToDialog(url, json, handler, 1, dialog, this);
	}

	/**
	 * Builds and shows a centered loading dialog as wide as the display, replacing the dialog
	 * field used by post.
	 */
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
