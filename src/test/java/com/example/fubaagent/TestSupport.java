/*
 * Shared helpers for the Robolectric tests: a polling wait that drains the main looper, screen
 * helpers for choosing a role, logging in, pulling lists and tapping popups, device state for
 * location and network, and a small HTTP client for the server at HttpUrlConstant.BASE. The server
 * calls reset the store, read or add rows of its tables and call its api endpoints, so tests can
 * seed data and check what the app stored. The login helpers write the shared preferences a
 * completed login leaves, so a test can open a screen without passing through the login screen.
 * waitFor is what each asynchronous step rests on: work posted to the main thread runs only when
 * its looper is idled.
 */
package com.example.fubaagent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.fubaagent.login.LoginActivity2;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting for replies, the stand-in server's store and outbox, the logins. */
public class TestSupport {

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// A wall-clock deadline, because the looper under test does not advance while this loop
		// spins unless it is idled.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs every task posted to the main thread so far, such as a reply handler, before
			// the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 10 s");
			try {
				// A short sleep between passes gives other threads, such as network calls, time to
				// post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** The launcher, the role tapped; the next screen it opens. */
	public static Intent choose(int button) {
		// Builds a fresh launcher each call, so static state it sets, such as its identity field,
		// follows the latest tap.
		return next(Robolectric.buildActivity(SelectidentityActivity.class).setup().get(), button);
	}

	/** The screen the activity opens next, after a tap on the view (0: none). */
	public static Intent next(Activity activity, int view) {
		// 0 taps nothing, for a screen that starts the next one on its own, for instance after a
		// reply.
		if (view != 0)
			activity.findViewById(view).performClick();
		// A one-element array lets the lambda keep the intent it took: getNextStartedActivity
		// removes it from the queue, so asking a second time would return null.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The login screen of the role, with the account and password typed and sent. */
	public static LoginActivity2 login(int button, String phone, String password) {
		// The intent the role button started builds the login screen, so it opens for that role.
		LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class, choose(button)).setup().get();
		((TextView) login.findViewById(R.id.edt_account)).setText(phone);
		((TextView) login.findViewById(R.id.edt_password)).setText(password);
		// The reply is not awaited here; callers use waitFor or next to see the outcome.
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Grants the location permission and makes (lat, lng) the device's last known GPS position. */
	public static void setLocation(double lat, double lng) {
		// Only fine location is granted, and the position is set on the GPS provider alone, which
		// is also enabled.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Taps the row of the drop-down menu (a TitlePopup) shown last. */
	public static void clickPopupItem(int position) {
		// getLatestPopupWindow returns the last popup shown anywhere in the application, so the
		// menu must be open when this runs.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.title_list);
		// getChildAt holds only rows laid out on screen, so a position past them passes a null
		// view with the click.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Pulls the list down at its start (down) or up at its end, past the threshold, and lets go. */
	public static void pull(PullToRefreshBase<? extends AbsListView> ptr, boolean down) {
		AbsListView list = ptr.getRefreshableView();
		// Selecting the first or last row scrolls the list so the drag starts at that edge.
		list.setSelection(down ? 0 : list.getCount() - 1);
		// The selection is applied by the looper and the list is laid out again before the gesture
		// reads its position.
		shadowOf(Looper.getMainLooper()).idle();
		layout(list);
		if (down) // the selection stops below the header row; this shows it
			list.scrollListBy(-list.getHeight());
		// The drag starts mid-height and travels 1000 px, far past the threshold: for an 800 px
		// view a pull down goes 400, then 900, then 1400.
		float from = ptr.getHeight() / 2f, to = from + (down ? 1000 : -1000);
		// Every event shares one timestamp as both down time and event time.
		long time = SystemClock.uptimeMillis();
		// Down, two moves and up, with x fixed at 10 and y taken from each step, replay one drag
		// and release.
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, from }, { MotionEvent.ACTION_MOVE, (from + to) / 2 },
				{ MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } })
			ptr.dispatchTouchEvent(MotionEvent.obtain(time, time, (int) step[0], 10, step[1], 0));
	}

	/** Lays the view out again where it stands, measured anew, as the next frame would. */
	private static void layout(View view) {
		// requestLayout marks the view dirty so the layout call below lays out its children again
		// rather than skipping them.
		view.requestLayout();
		// Measuring with EXACTLY at the current size keeps the bounds unchanged; only the contents
		// follow the new scroll position.
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	/** Lays out the list's rows as a scroll does, without measuring: a list whose adapter changed unannounced throws. */
	public static void layoutRows(AbsListView list) throws Exception {
		// layoutChildren is protected in AbsListView, so it is reached by reflection.
		Method layoutChildren = AbsListView.class.getDeclaredMethod("layoutChildren");
		layoutChildren.setAccessible(true);
		try {
			// The list's own exception is unwrapped so the test sees it directly, such as the one
			// a list throws when its adapter changed without notice.
			layoutChildren.invoke(list);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	/** The host holds that many fragments, one of them shown (a recreated screen adds none of its own). */
	public static void assertOneTabShown(FragmentActivity host, int count) {
		List<Fragment> tabs = host.getSupportFragmentManager().getFragments();
		assertEquals(count, tabs.size());
		int shown = 0;
		for (Fragment tab : tabs)
			shown += tab.isHidden() ? 0 : 1;
		assertEquals(1, shown);
	}

	/** Takes the device off the network (false) or back on it. */
	public static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the connectivity manager reports no connection; online sets
		// a connected Wi-Fi network.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** A table of the stand-in server's store. */
	public static JSONArray table(String name) throws Exception {
		// A table is read as a JSON array from __store/NAME.
		return new JSONArray(http("GET", "__store/" + name, null));
	}

	/** Adds a row to a table of the store. */
	public static void insert(String table, JSONObject row) throws Exception {
		// The row goes as the POST body; the reply is read but ignored.
		http("POST", "__store/" + table, row.toString());
	}

	/** Calls the server's endpoint /api/NAME with the JSON body (e.g. the test-only "__pay"). */
	public static JSONObject api(String name, JSONObject body) throws Exception {
		// Endpoints answer with a JSON object, which callers read, as WaitDoTest reads its data
		// field.
		return new JSONObject(http("POST", "api/" + name, body.toString()));
	}

	/** The store as seeded. */
	public static void resetServer() throws Exception {
		// An empty body still writes an output stream, unlike the null body a GET passes.
		http("POST", "__reset", "");
	}

	/** The last SMS code the server sent to the phone. */
	public static String lastSms(String phone) throws Exception {
		String code = null;
		// The outbox file is named by the fuba.outbox system property and holds one message per
		// line: the phone, a space and the code.
		List<String> lines = Files.readAllLines(new File(System.getProperty("fuba.outbox")).toPath(), StandardCharsets.UTF_8);
		for (String line : lines)
			if (line.startsWith(phone + " "))
				code = line.substring(phone.length() + 1).trim();
		// null when no message went to that phone.
		return code;
	}

	/** The preferences an agent's login writes (agent 1, 张伟, region 1). */
	public static void loginAgent(Context context) {
		// commit, not apply, so the values are written before the test opens any screen.
		context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putInt("AgentsId", 1).putString("AgentsPhone", "13800000001").putString("AgentsName", "张伟")
				.putString("AgentsNickname", "张伟").putString("passWord", "e14fcd72fc01736928c70c08a0328de5")
				.putString("payPwd", "c33367701511b4f6020ec61ded352059").putString("Codes", "")
				.putString("Rcode", "FB0001").putString("checkname", "1")
				.putInt("logincheck", 1).commit();
		context.getSharedPreferences("address", Context.MODE_PRIVATE).edit()
				.putInt("regionId", 1).putString("regionCode", "330106").putString("address", "浙江省杭州市西湖区")
				.putString("city", "杭州市").putString("area", "西湖区").commit();
		// The same region is also written into the loginSaleman file, under the keys regionPrefs
		// uses.
		regionPrefs(context, 1, "330106");
		// CheckCodes is 1 here and 2 after loginSalesman; LoginTest sets it back to 1 before
		// choosing the agent again.
		context.getSharedPreferences("CheckCode", Context.MODE_PRIVATE).edit().putInt("CheckCodes", 1).commit();
	}

	/** The preferences a salesman's login writes (salesman 1, 王强, region 1 of agent 1). */
	public static void loginSalesman(Context context) {
		context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).edit()
				.putString("SalamanName", "王强").putString("SalamanNickname", "王强").putString("SalamanImg", "")
				.putString("SalamanPhone", "13900000001").putInt("SalamanId", 1)
				.putString("SalamanPwd", "e14fcd72fc01736928c70c08a0328de5").putInt("AgentsId", 1)
				.putInt("Salemanlogincheck", 1).putInt("whetherAgentSale", 0).commit();
		regionPrefs(context, 1, "330106");
		// The salesman shares region 1 with the agent's login.
		context.getSharedPreferences("address", Context.MODE_PRIVATE).edit().putInt("regionId", 1).commit();
		context.getSharedPreferences("saleAddress", Context.MODE_PRIVATE).edit().putString("address", "杭州市西湖区").commit();
		context.getSharedPreferences("roleFlag", Context.MODE_PRIVATE).edit().putInt("roleFlag", 1).commit();
		context.getSharedPreferences("CheckCode", Context.MODE_PRIVATE).edit().putInt("CheckCodes", 2)
				.putInt("Salemanlogincheck", 1).commit();
	}

	/**
	 * Writes the region into loginSaleman for either role; agRegionId is stored as an int,
	 * regionId as a string.
	 */
	private static void regionPrefs(Context context, int agRegionId, String regionId) {
		context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).edit()
				.putString("provinceId", "330000").putString("province", "浙江省").putString("city", "杭州市")
				.putInt("agRegionId", agRegionId).putString("area", "西湖区").putString("cityId", "330100")
				.putString("regionId", regionId).commit();
	}

	private static String http(String method, String path, String body) throws Exception {
		// Paths carry no leading slash and are appended to BASE as they stand.
		HttpURLConnection connection = (HttpURLConnection) new URL(HttpUrlConstant.BASE + path).openConnection();
		connection.setRequestMethod(method);
		// A null body sends nothing, as a GET needs; any other body, even an empty one, is written
		// as UTF-8.
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// HttpURLConnection.getInputStream throws for an error status, so a failing server call
		// fails the test.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the reply, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
