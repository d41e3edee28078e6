/*
 * Tests the agent's messages, profile editing, avatar upload, feedback, about page and the two
 * levels of recommended agents against the stub server. Screens are built with Robolectric and
 * their list fields are read directly, while the server's JSON tables are searched by key to check
 * what was stored. Paging always works the same way: the first page holds 10 rows, one pull loads
 * the rest, and a further pull only shows a toast. Asynchronous work, including image loading, is
 * awaited with TestSupport.waitFor.
 */
package com.example.agent.homepage.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.util.HttpUrlConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's messages, profile, avatar, feedback, about page and recommended agents (agent 1, region 1). */
@RunWith(RobolectricTestRunner.class)
public class MyMessagesProfileTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginAgent(RuntimeEnvironment.getApplication());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass changes the intent it is given, so callers pass a new Intent or a copy, as the
		// message test does with new Intent(detail).
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/**
	 * Returns the first row whose integer key equals id, or null, so a missing row fails later on
	 * the caller's get.
	 */
	private static JSONObject row(String table, String key, int id) throws Exception {
		JSONArray rows = TestSupport.table(table);
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getInt(key) == id)
				return rows.getJSONObject(i);
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void messageOpensDetailAndIsMarkedRead() throws Exception {
		final InformationActivity list = open(InformationActivity.class, new Intent());
		// The first page holds 10 of the 12 messages.
		TestSupport.waitFor(() -> list.listitems.size() == 10);
		assertEquals("平台春节放假安排通知", list.listitems.get(0).get("MessageConect"));
		// The "dot" entry holds a drawable resource id, which switches from info_unread to
		// info_read.
		assertEquals(R.drawable.info_unread, list.listitems.get(0).get("dot"));
		// MyActivity's red dot: the unread count
		assertEquals(3, TestSupport.api("MESSAG_DATA", new JSONObject().put("agRegionId", 1)).getInt("data"));

		// Position 1 is the first message, msgid 12, because position 0 is the list header.
		list.listView.getRefreshableView().performItemClick(null, 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(SystemInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The server marks the message read as soon as it is tapped, before the detail screen is
		// built.
		TestSupport.waitFor(() -> {
			try {
				return row("messages", "msgid", 12).getInt("msgStatus") == 1;
			} catch (Exception e) {
				// row declares Exception, which the polled lambda cannot throw, so it is rethrown
				// as an AssertionError and fails the test.
				throw new AssertionError(e);
			}
		});

		// Reading that one message brings the unread count from 3 down to 2.
		assertEquals(2, TestSupport.api("MESSAG_DATA", new JSONObject().put("agRegionId", 1)).getInt("data"));

		SystemInfoActivity info = open(SystemInfoActivity.class, new Intent(detail));
		assertEquals("消息类型：系统消息", text(info, R.id.info_title));
		assertEquals("平台春节放假安排通知", text(info, R.id.info_message));
		assertEquals("2026-11-12 09:30:00", text(info, R.id.info_time));
		// Pressing back on the detail screen sets RESULT_OK, which makes the list reload.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

		shadowOf(list).receiveResult(detail, Activity.RESULT_OK, null);
		// The reload starts again at page one, 10 rows, with the first dot now showing as read.
		TestSupport.waitFor(() -> list.listitems.size() == 10 && list.listitems.get(0).get("dot").equals(R.drawable.info_read));
		TestSupport.pull(list.listView, false);
		// The second page adds the last 2 messages, giving 12.
		TestSupport.waitFor(() -> list.listitems.size() == 12);
		TestSupport.pull(list.listView, false);
		// With every message loaded, a further pull sends no request and shows the toast right
		// away, so no wait is needed.
		assertEquals("已加载所有数据了", ShadowToast.getTextOfLatestToast());
	}

	/** The avatar picked (a red disc) is uploaded, served back and shown on My. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileSavesNicknameAndAvatarUploads() throws Exception {
		// Flag 0 edits the agent's profile, filled from the stored login.
		EditorinformationActivity profile = open(EditorinformationActivity.class, new Intent().putExtra("flag", 0));
		EditText nick = (EditText) profile.findViewById(R.id.edit_nickname);
		assertEquals("张伟", nick.getText().toString());
		assertEquals("13800000001", text(profile, R.id.edit_phone));
		nick.setText("张老板");
		profile.findViewById(R.id.btn_save).performClick();
		TestSupport.waitFor(profile::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张老板", profile.getSharedPreferences("login", 0).getString("AgentsNickname", ""));
		// A save writes the nickname both to the local login preferences and to the agent's agName
		// on the server.
		assertEquals("张老板", row("agents", "agId", 1).getString("agName"));

		profile.findViewById(R.id.edit_head).performClick();
		assertEquals(UploadImageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		// The upload screen is built from a new intent; the check above only confirms that the
		// profile starts it.
		UploadImageActivity upload = open(UploadImageActivity.class, new Intent());
		upload.findViewById(R.id.btn_pick).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		InputStream png = new FileInputStream("stubs/server/static/img/redpacket.png");
		// The picked content URI is tied to a PNG file, so reading the picked image yields that
		// file's bytes.
		shadowOf(upload.getContentResolver()).registerInputStream(image, png);
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		TestSupport.waitFor(upload::isFinishing);
		// The uploaded image's address is kept in the "upload" preferences and sits under
		// HttpUrlConstant.BASE.
		String path = upload.getSharedPreferences("upload", 0).getString("ImgPath", "");
		assertTrue(path.startsWith(HttpUrlConstant.BASE));
		assertEquals(path, row("agents", "agId", 1).getString("headImg"));
		ImageView avatar = (ImageView) open(MyActivity.class, new Intent()).findViewById(R.id.image);
		TestSupport.waitFor(() -> {// Picasso hands its results on in batches, 200 ms apart
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return avatar.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(80, 80) == Color.rgb(211, 47, 47);
		});
	}

	/** flag 1 (SetActivity of a salesman) edits the salesman's profile; an empty nickname is not sent. */
	@Test
	public void profileFollowsFlagAndNeedsNickname() throws Exception {
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
		EditorinformationActivity profile = open(EditorinformationActivity.class, new Intent().putExtra("flag", 1));
		EditText nick = (EditText) profile.findViewById(R.id.edit_nickname);
		assertEquals("13900000001", text(profile, R.id.edit_phone));
		// A nickname of only a space counts as empty; it is refused locally with an immediate
		// toast and no request.
		nick.setText(" ");
		profile.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		nick.setText("小王");
		profile.findViewById(R.id.btn_save).performClick();
		TestSupport.waitFor(profile::isFinishing);
		assertEquals("小王", profile.getSharedPreferences("loginSaleman", 0).getString("SalamanNickname", ""));
		assertEquals("小王", row("salesmen", "salemanId", 1).getString("nickName"));
		// Flag 1 writes only the salesmen table, and agent 1's name is unchanged.
		assertEquals("张伟", row("agents", "agId", 1).getString("agName"));
	}

	@Test
	public void suggestionIsKept() throws Exception {
		Bundle tag = new Bundle();
		tag.putInt("tag", 0);
		AdviseActivity advise = open(AdviseActivity.class, new Intent().putExtra("tag", tag));
		advise.findViewById(R.id.btn_advise).performClick();
		// An empty suggestion is refused before any request, so the toast is there at once.
		assertEquals("请填写您的意见或建议", ShadowToast.getTextOfLatestToast());
		((EditText) advise.findViewById(R.id.edt_advise)).setText("希望增加按月统计");
		advise.findViewById(R.id.btn_advise).performClick();
		TestSupport.waitFor(advise::isFinishing);
		// The new suggestion is the first feedback row after the reset, adviseId 1.
		JSONObject kept = row("feedback", "adviseId", 1);
		assertEquals("希望增加按月统计", kept.getString("content"));
		assertEquals(1, kept.getInt("id"));
	}

	@Test
	public void aboutPageIsServed() throws Exception {
		AboutusActivity about = open(AboutusActivity.class, new Intent());
		// The WebView shadow only records the URL it was asked to load, so the page itself is
		// fetched below.
		String url = shadowOf((WebView) about.findViewById(R.id.about_web)).getLastLoadedUrl();
		assertEquals(HttpUrlConstant.URL_STRING + "/static/template/about.html", url);
		try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The delimiter \A makes the whole stream a single token, so the check searches the
			// full page.
			assertTrue(page.useDelimiter("\\A").next().contains("关于我们"));
		}
	}

	@Test
	public void recommendedAgentsInTwoLevels() {
		RecommendAgentsActivity agents = open(RecommendAgentsActivity.class, new Intent());
		final TextView first = (TextView) agents.findViewById(R.id.tv_firstagent);
		FirstAgentFragemnt level1 = null, level2 = null;
		// The casts show that SecondAgentFragemnt extends FirstAgentFragemnt, so the subclass is
		// tested first, and every other fragment counts as level one.
		for (Fragment fragment : agents.getSupportFragmentManager().getFragments())
			if (fragment instanceof SecondAgentFragemnt)
				level2 = (FirstAgentFragemnt) fragment;
			else
				level1 = (FirstAgentFragemnt) fragment;
		final FirstAgentFragemnt one = level1, two = level2;
		// The tab title carries the total of 12 first-level agents, while the first page lists 10
		// of them and level two has 2.
		TestSupport.waitFor(() -> first.getText().toString().equals("一级代理商(12)") && one.listitems.size() == 10
				&& two.listitems.size() == 2);
		assertEquals("陈刚", one.listitems.get(0).get("agName"));
		assertEquals("何平", two.listitems.get(0).get("agName"));
		TestSupport.pull(one.listView, false);
		// Loading the next page adds the last 2 first-level agents, giving 12.
		TestSupport.waitFor(() -> one.listitems.size() == 12);
	}
}
