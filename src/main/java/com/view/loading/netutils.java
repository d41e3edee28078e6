/*
 * Wraps one OkHttp client behind a lazily created shared instance and offers asynchronous GET and
 * JSON POST helpers that report back through an Android Handler. Each helper builds a Request,
 * enqueues it, and reads the response body as a string in the callback. Success arrives as a
 * Message whose what is the caller's msgwhat and whose obj is that string, while failures go
 * through failed with what set to FAILED_CODE and a Chinese error text. The session helpers share
 * the static sessionid: their responses pass through initCookie, which stores the JSESSIONID
 * value, and later session requests send it back in a Cookie header.
 */
package com.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.util.CommonUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class netutils {

	public int isAddheader = 0;		// 是否需要请求头

	public static netutils instance = null;

	/**
	 * 300000 milliseconds is five minutes for the connect timeout.
	 */
	private OkHttpClient mokhttp =  new OkHttpClient().newBuilder()
			.connectTimeout(300000, TimeUnit.MILLISECONDS)
			.build();

	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Placed in Message.what by failed for error reports, so callers should choose msgwhat values
	 * other than -1 to let the handler tell results from errors.
	 */
	public int FAILED_CODE = -1;

	public static String TAG = "httprequest";
	/**
	 * Static, so it is shared by all instances; in this class only initCookie writes it, and until
	 * a response sets it the session requests send the text JSESSIONID=null.
	 */
	public static String sessionid = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so callers
	 * share one OkHttpClient.
	 */
	public static netutils getInstance(){
		if (instance == null){
			instance = new netutils();
		}
		return instance;
	}

	public void getFromServer(String url, final Map<String, Object> map, final Handler mhandler, final int msgwhat){

		// parseMap returns an empty string for a null or empty map, leaving the url unchanged;
		// otherwise it appends a query starting with ?, so the url should not already carry one.
		url += parseMap(map);	// 格式化参数

		Request request = new Request.Builder().url(url).get().build();

		// enqueue returns at once; the callbacks run on an OkHttp worker thread, and the Handler
		// delivers the Message on its own Looper thread.
		mokhttp.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				failed(mhandler, "连接服务器超时，请重试");
			}

			@Override
			public void onResponse(Call call, Response httpResponse) throws IOException {
				String response = httpResponse.body().string();
				int code = httpResponse.code();
				// Every non-200 code reports a failure, here and in the other methods.
				if(code == 200){
					// Message.obtain takes a pooled message; obj carries the raw body text for the
					// handler to parse.
					Message msg = Message.obtain();
					msg.what = msgwhat;
					msg.obj = response;
					mhandler.sendMessage(msg);
				}else if(code == 404){
					failed(mhandler, "连接超时，请稍后重试101");
				}else if(code == 500){
					failed(mhandler, "连接超时，请稍后重试102");
				}else{
					failed(mhandler, "连接超时，请稍后重试103");
				}
			}
		});
	}

	public void getFromDialog(String url, final Map<String, Object> map, final Handler mhandler, final int msgwhat, final Dialog dialog, Context context){

		// When the check fails, no request is made and the failure message is queued to the
		// handler straight away.
		if(!CommonUtils.checkNetworkInfo(context)){
			// 判断网络

			if (dialog != null)
				dialog.dismiss();

			failed(mhandler, "您的网络已断开，请检查网络后再试!");

		}else{
			url += parseMap(map);	// 格式化参数

			Request request = new Request.Builder().url(url).get().build();

			mokhttp.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call arg0, IOException arg1) {
					if (dialog != null)
						dialog.dismiss();
					failed(mhandler, "连接服务器超时，请重试");
				}

				@Override
				public void onResponse(Call call, Response httpResponse) throws IOException {
					String response = httpResponse.body().string();
					int code = httpResponse.code();
					// On 200 the dialog is left open, so closing it after success is up to the
					// handler code.
					if(code == 200){
						Message msg = Message.obtain();
						msg.what = msgwhat;
						msg.obj = response;
						mhandler.sendMessage(msg);
					}else if(code == 404){
						if (dialog != null)
							dialog.dismiss();
						failed(mhandler, "连接超时，请稍后重试101");
					}else if(code == 500){
						if (dialog != null)
							dialog.dismiss();
						failed(mhandler, "连接超时，请稍后重试102");
					}else{
						if (dialog != null)
							dialog.dismiss();
						failed(mhandler, "连接超时，请稍后重试103");
					}
				}
			});

		}
	}

	public void getFromServerSession(String url, final Map<String, Object> map, final Handler mhandler, final int msgwhat){

		url += parseMap(map);	// 格式化参数

		Request request = new Request.Builder()
				.url(url)
				.get().addHeader("Cookie", "JSESSIONID="+sessionid).build();

		mokhttp.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				failed(mhandler, "连接服务器超时，请重试");
			}

			@Override
			public void onResponse(Call call, Response httpResponse) throws IOException {
				// Runs before the body is read and before the status check, so a Set-Cookie on a
				// 404 or 500 response still updates sessionid.
				initCookie(httpResponse);

				String response = httpResponse.body().string();
				int code = httpResponse.code();
				if(code == 200){
					Message msg = Message.obtain();
					msg.what = msgwhat;
					msg.obj = response;
					mhandler.sendMessage(msg);
				}else if(code == 404){
					failed(mhandler, "连接超时，请稍后重试101");
				}else if(code == 500){
					failed(mhandler, "连接超时，请稍后重试102");
				}else{
					failed(mhandler, "连接超时，请稍后重试103");
				}
			}
		});
	}

	public void postToServer(String url, JSONObject obj, final Handler mhandler, final int msgwhat){

		// obj must not be null; its toString form becomes the UTF-8 JSON body.
		RequestBody body = RequestBody.create(JSON, obj.toString());

		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();

		mokhttp.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				failed(mhandler, "连接服务器超时，请重试");
			}

			@Override
			public void onResponse(Call call, Response httpResponse) throws IOException {
				String response = httpResponse.body().string();
				int code = httpResponse.code();
				if(code == 200){
					Message msg = Message.obtain();
					msg.what = msgwhat;
					msg.obj = response;
					mhandler.sendMessage(msg);
				}else if(code == 404){
					failed(mhandler, "连接超时，请稍后重试101");
				}else if(code == 500){
					failed(mhandler, "连接超时，请稍后重试102");
				}else{
					failed(mhandler, "连接超时，请稍后重试103");
				}
			}
		});
	}

	public void postToDialog(String url, JSONObject obj, final Handler mhandler, final int msgwhat, final Dialog dialog, Context context){

		if(!CommonUtils.checkNetworkInfo(context)){
			// 判断网络

			if (dialog != null)
				dialog.dismiss();

			failed(mhandler, "您的网络已断开，请检查网络后再试!");

		}else{
			RequestBody body = RequestBody.create(JSON, obj.toString());

			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.build();

			mokhttp.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call arg0, IOException arg1) {
					if (dialog != null)
						dialog.dismiss();
					failed(mhandler, "连接服务器超时，请重试");
				}

				@Override
				public void onResponse(Call call, Response httpResponse) throws IOException {
					String response = httpResponse.body().string();
					int code = httpResponse.code();
					if(code == 200){
						Message msg = Message.obtain();
						msg.what = msgwhat;
						msg.obj = response;
						mhandler.sendMessage(msg);
					}else if(code == 404){
						if (dialog != null)
							dialog.dismiss();
						failed(mhandler, "连接超时，请稍后重试101");
					}else if(code == 500){
						if (dialog != null)
							dialog.dismiss();
						failed(mhandler, "连接超时，请稍后重试102");
					}else{
						if (dialog != null)
							dialog.dismiss();
						failed(mhandler, "连接超时，请稍后重试103");
					}
				}
			});
		}
	}

	public void postToServerWithSession(String url, JSONObject obj, final Handler mhandler, final int msgwhat, final Dialog dialog){

		// Unlike the other helpers, this one ignores the status code: any response, including 404
		// or 500, is sent under msgwhat, and the dialog is dismissed only after the message is
		// queued.
		RequestBody body = RequestBody.create(JSON, obj.toString());

		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.addHeader("Cookie", "JSESSIONID="+sessionid)
				.build();

		mokhttp.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				if (dialog != null)
					dialog.dismiss();
				failed(mhandler, "连接服务器超时，请重试");
			}

			@Override
			public void onResponse(Call call, Response httpResponse) throws IOException {
				initCookie(httpResponse);

				String response = httpResponse.body().string();
				Message msg = Message.obtain();
				msg.what = msgwhat;
				msg.obj = response;
				mhandler.sendMessage(msg);
				if (dialog != null)
					dialog.dismiss();

			}
		});
	}

	/**
	 * Appends key=value& for each entry and then drops the last character, so {page=1, size=20}
	 * gives ?page=1&size=20, in the map's iteration order. An empty map yields only ?, which the
	 * trim reduces to an empty string. Values appear in their String form.
	 */
	public String parseMap(Map<String, Object> map){
		StringBuffer mBuffer = new StringBuffer("");
		String content = "";
		if (map != null) {
			mBuffer.append("?");
			Set<String> keys = map.keySet();
			for (String key : keys) {
				Object value = map.get(key);
				mBuffer.append(key + "=" + value + "&");
			}
			content = mBuffer.substring(0, mBuffer.length() - 1);
		}

		return content;
	}

	/**
	 * Posts an already serialized string as JSON and, with no status check, forwards whatever body
	 * comes back under msgwhat.
	 */
	public void postStringToServer(String url, String obj, final Handler mhandler, final int msgwhat){
		RequestBody body = RequestBody.create(JSON, obj);

		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();

		mokhttp.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				failed(mhandler, "连接服务器超时，请重试");
			}

			@Override
			public void onResponse(Call call, Response httpResponse) throws IOException {
				String response = httpResponse.body().string();
				Message msg = Message.obtain();
				msg.what = msgwhat;
				msg.obj = response;
				mhandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Only the first Set-Cookie header is read; the loop stops there even when its value is
	 * "deleteMe". For "JSESSIONID=abc123; Path=/" the id is "abc123", the text between the first
	 * "=" and "; P"; without "; P", up to the first ";" or the end.
	 */
	public static void initCookie(Response httpResponse){
		Headers headers = httpResponse.headers();

		for(int j=0; j<headers.size(); j++){
			if("Set-Cookie".equals(headers.name(j))){
				String cookie = headers.value(j);
				int end = cookie.indexOf("; P") >= 0 ? cookie.indexOf("; P") : cookie.indexOf(";");
				String id = cookie.substring(cookie.indexOf("=")+1, end >= 0 ? end : cookie.length());
				// A deleteMe value leaves the previously stored id in place.
				if(!id.equals("deleteMe"))
					sessionid = id;
				break;
			}
		}
	}

	/**
	 * Packs type and the image string into a JSON object with keys type and img, then sends it
	 * through postStringToServer. If building the object throws, only the stack trace is printed
	 * and the handler receives no message.
	 */
	public void upLoadingImg(String url, int type, String basimg, final Handler mhandler, final int msgwhat){
		try{
			JSONObject params = new JSONObject();
			params.put("type", type);
			params.put("img", basimg);
			postStringToServer(url, params.toString(), mhandler, msgwhat);
		}catch (JSONException e){

			e.printStackTrace();
		}
	}

	/**
	 * All failure paths end here, with what set to FAILED_CODE and obj holding the message text,
	 * so one handler branch can show the error.
	 */
	private void failed(Handler handler, String msgStr){
		Message msg = Message.obtain();
		msg.what = FAILED_CODE;
		msg.obj = msgStr;
		handler.sendMessage(msg);
	}

}
