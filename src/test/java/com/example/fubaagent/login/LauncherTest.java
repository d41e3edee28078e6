/*
 * Starts whichever activity the manifest marks as launcher, renders its window into a PNG and
 * collects the texts of its visible views. The picture and the texts are written before the
 * asserts, so they are available even when the check fails. The check is that the launcher is
 * SelectidentityActivity and shows both role buttons.
 */
package com.example.fubaagent.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.fubaagent.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app as its host starts it: the manifest's launcher activity, with the stand-in server up. It
 * saves a picture of the screen as target/launcher.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	@Test
	public void launcherShowsTheRoles() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the test follows the manifest
		// instead of naming an activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass fails at once if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// An always-true condition idles the main looper once, so work posted during setup is done
		// before drawing.
		TestSupport.waitFor(() -> true);
		View root = screen.getWindow().getDecorView();
		// NATIVE graphics mode makes the draw produce real pixels; the bitmap takes the decor
		// view's laid-out size.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/launcher.png");
		// Creates target when it is absent; each run overwrites the PNG.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println(launcher.getSimpleName() + " (" + file.getAbsolutePath() + "): " + texts);
		assertEquals(SelectidentityActivity.class, launcher);
		assertTrue(texts.contains("我是代理商") && texts.contains("我是业务员"));
	}

	private static void collect(View view, List<String> texts) {
		// An invisible or gone view ends the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
