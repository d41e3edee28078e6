package com.view.loading;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.util.HttpUrlConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.example.fubaagent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NetutilsTest {

	private final List<Message> messages = new ArrayList<>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	private Message next() {
		int count = messages.size();
		waitFor(() -> messages.size() > count);
		return messages.get(count);
	}

	@Test
	public void getSendsTheMapAndDeliversTheReplyUnderItsWhat() throws Exception {
		Map<String, Object> map = new HashMap<>();
		map.put("agId", "2");
		netutils.getInstance().getFromServer(HttpUrlConstant.AREA, map, handler, 3);
		Message msg = next();
		assertEquals(3, msg.what);
		assertEquals(2, new JSONObject((String) msg.obj).getJSONArray("data").length());
	}

	@Test
	public void postWithSessionKeepsTheCookieTheServerSet() throws Exception {
		JSONObject login = new JSONObject().put("agAccount", "13800000001")
				.put("agPass", "e10adc3949ba59abbe56e057f20f883e").put("regCode", "");
		netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGIN_DATA, login, handler, 1, null);
		assertEquals(1, new JSONObject((String) next().obj).getInt("result"));
		String session = netutils.sessionid;
		assertNotNull(session);
		// a known cookie is sent back, so the server keeps the session instead of starting another
		netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGIN_DATA, login, handler, 1, null);
		next();
		assertEquals(session, netutils.sessionid);
	}

	@Test
	public void errorStatusesReachTheHandlerAsFailures() {
		netutils.getInstance().postToServer(HttpUrlConstant.BASE + "api/NO_SUCH", new JSONObject(), handler, 5);
		Message notFound = next();
		assertEquals(-1, notFound.what);
		assertEquals("连接超时，请稍后重试101", notFound.obj);
		netutils.getInstance().getFromServer(HttpUrlConstant.BASE + "__status/500", null, handler, 5);
		Message serverError = next();
		assertEquals(-1, serverError.what);
		assertEquals("连接超时，请稍后重试102", serverError.obj);
	}
}
