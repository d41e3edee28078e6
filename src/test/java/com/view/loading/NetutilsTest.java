/*
 * Checks netutils' request methods against HttpUrlConstant addresses. Every method answers with a
 * Message to the given Handler. On success it carries the caller's what and the reply body; on an
 * error status it carries what -1 and a timeout text ending in a code. The handler copies each
 * message into a list on the main looper, and next waits for the first one added after it is
 * called. The session tests read and restore the static sessionid that netutils takes from
 * Set-Cookie, since it is shared by all tests in the run.
 */
package com.view.loading;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.util.HttpUrlConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import static com.example.fubaagent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NetutilsTest {

	private final List<Message> messages = new ArrayList<>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copied because the looper recycles the message once handleMessage returns, which
			// would clear what and obj.
			messages.add(Message.obtain(msg));
		}
	};

	/**
	 * Takes the list size at the call, then waits for one more message, so each expected reply
	 * needs its own call.
	 */
	private Message next() {
		int count = messages.size();
		waitFor(() -> messages.size() > count);
		return messages.get(count);
	}

	@Test
	public void getSendsTheMapAndDeliversTheReplyUnderItsWhat() throws Exception {
		Map<String, Object> map = new HashMap<>();
		map.put("agId", "2");
		// The what passed in, 3, comes back unchanged on the reply, and data holds two entries for
		// agId 2.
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
		// Static, so it keeps the session taken from the login's Set-Cookie across calls.
		String session = netutils.sessionid;
		assertNotNull(session);
		// a known cookie is sent back, so the server keeps the session instead of starting another
		netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGIN_DATA, login, handler, 1, null);
		next();
		assertEquals(session, netutils.sessionid);
	}

	@Test
	public void errorStatusesReachTheHandlerAsFailures() {
		// A missing api path ends with code 101 and a 500 with code 102, both as what -1.
		netutils.getInstance().postToServer(HttpUrlConstant.BASE + "api/NO_SUCH", new JSONObject(), handler, 5);
		Message notFound = next();
		assertEquals(-1, notFound.what);
		assertEquals("连接超时，请稍后重试101", notFound.obj);
		netutils.getInstance().getFromServer(HttpUrlConstant.BASE + "__status/500", null, handler, 5);
		Message serverError = next();
		assertEquals(-1, serverError.what);
		assertEquals("连接超时，请稍后重试102", serverError.obj);
	}

	/** Any other status fails too, and the dialog methods close their dialog. */
	@Test
	public void otherStatusesFailAndCloseTheDialog() {
		// The dialog is shown before each dialog call so that its dismissal on failure can be
		// seen; a 503 gives code 103.
		Dialog dialog = new Dialog(RuntimeEnvironment.getApplication());
		dialog.show();
		netutils.getInstance().getFromDialog(HttpUrlConstant.BASE + "__status/503", null, handler, 5, dialog, RuntimeEnvironment.getApplication());
		assertEquals("连接超时，请稍后重试103", next().obj);
		assertFalse(dialog.isShowing());
		dialog.show();
		netutils.getInstance().postToDialog(HttpUrlConstant.BASE + "__status/403", new JSONObject(), handler, 5, dialog, RuntimeEnvironment.getApplication());
		assertEquals(-1, next().what);
		assertFalse(dialog.isShowing());
		// The session and plain variants also fail with what -1, on 401 and on 400.
		netutils.getInstance().getFromServerSession(HttpUrlConstant.BASE + "__status/401", null, handler, 5);
		assertEquals(-1, next().what);
		netutils.getInstance().postToServer(HttpUrlConstant.BASE + "__status/400", new JSONObject(), handler, 5);
		assertEquals(-1, next().what);
	}

	@Test
	public void cookieWithoutPathGivesItsId() {
		// A hand-built response whose only cookie has no Path attribute; initCookie still takes
		// the id from it.
		Response response = new Response.Builder().request(new Request.Builder().url(HttpUrlConstant.BASE).build())
				.protocol(Protocol.HTTP_1_1).code(200).message("OK").header("Set-Cookie", "JSESSIONID=abc123").build();
		String kept = netutils.sessionid; // the session of the other tests
		try {
			netutils.initCookie(response);
			assertEquals("abc123", netutils.sessionid);
		} finally {
			// Restores the other tests' session, since sessionid is static.
			netutils.sessionid = kept;
		}
	}
}
