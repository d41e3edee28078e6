/*
 * Changes the agent's avatar in two requests that share one loading dialog. The picked image is
 * decoded, previewed, and sent as Base64 PNG. The handler's case 1 takes the stored address from
 * the reply and posts it as the agent's headImg. Case 2 then saves that address to the upload
 * preferences and closes the screen. imgPath carries the address from the first reply to the
 * second.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像: picks an image from the album, uploads it and makes it the agent's avatar; its address
 * goes to the "upload" preferences (ImgPath), which the home page and MyActivity show.
 */
public class UploadImageActivity extends MyBaseActivity {

	private ImageView upload_image;
	private Dialog dia;
	/**
	 * Set from the upload reply and written to preferences only after the profile update succeeds.
	 */
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload_image);
		upload_image = findViewById(R.id.upload_image);
		String ImgPath = getSharedPreferences("upload", MODE_PRIVATE).getString("ImgPath", "");
		// An empty saved path means no avatar yet, so the layout's own image stays; a path that
		// fails to load shows z12.
		if (!ImgPath.equals("")) {
			Picasso.with(getApplicationContext()).load(ImgPath).error(R.drawable.z12)
					.transform(new CircleTransform()).into(upload_image);
		}
		View title_layout = findViewById(R.id.title_layout);
		((TextView) title_layout.findViewById(R.id.title_name)).setText("上传头像");
		title_layout.findViewById(R.id.title_name2).setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_pick:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			// Request code 1 is the only one onActivityResult accepts.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes, and results without a content URI are ignored.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap bit = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			bit = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// bit stays null both when the stream cannot be opened and when the data is not a
		// decodable image.
		if (bit == null) {
			CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
			return;
		}
		upload_image.setImageBitmap(bit);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; the whole bitmap is sent at full
		// size.
		bit.compress(Bitmap.CompressFormat.PNG, 100, out);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", 1);
			// Base64.DEFAULT adds line breaks to the encoded text; the server receives it as it
			// is.
			jsonObject.put("img", new String(Base64.encode(out.toByteArray(), Base64.DEFAULT)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new dialog is built for each upload and stays open through both requests; the handler
		// dismisses it on failure or after the second reply.
		setDialog();
		netutils.getInstance().postToDialog(HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 1, dia,
				getApplicationContext());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			case 1:// 图片已上传，设为代理商头像
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					if (json.getInt("result") == 1) {
						imgPath = json.getJSONObject("data").getString("imgPath");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flag", 0);
						// AgentsId from the login preferences, 0 if it was never stored.
						jsonObject.put("id", getSharedPreferences("login", MODE_PRIVATE).getInt("AgentsId", 0));
						jsonObject.put("headImg", imgPath);
						// Reuses the same dialog, so the spinner does not flicker between the two
						// requests.
						netutils.getInstance().postToDialog(HttpUrlConstant.UPDATEINFO_DATA, jsonObject, handler, 2, dia,
								getApplicationContext());
					} else {
						dia.dismiss();
						CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					}
				} catch (JSONException e) {
					// A reply that is not the expected JSON closes the dialog and shows the
					// generic failure text.
					dia.dismiss();
					CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
				}
				break;
			case 2:
				dia.dismiss();
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					if (json.getInt("result") == 1) {
						// commit writes synchronously, so the new path is stored before finish
						// returns to screens that read it.
						getSharedPreferences("upload", MODE_PRIVATE).edit().putString("ImgPath", imgPath).commit();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	// 加载AVloadingview
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}
}
