/*
 * Starts the launcher activity from the manifest's launch intent, as Android does, waits for its
 * background work, gathers the visible texts and saves a screenshot of the home screen. The test
 * passes only when all six channel and header titles are shown as exact texts.
 */
package com.vallanor.impay;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the launcher activity that the manifest names, as Android would, lets its
 * background work settle, prints the texts on screen and saves a screenshot to target/home.png.
 * Run it alone with: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void homeShowsTheChannelsAndBothHeaders() throws Exception {
		TestSupport.server();
		TestSupport.settings();
		// The class to start is read from the package's launch intent, so the test follows
		// whatever activity the manifest marks as launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Waits until the stored settings contain "intro", the sign that start-up work has
		// finished.
		TestSupport.waitFor(() -> TestSupport.settings().contains("intro"));
		final android.widget.Gallery gallery = (android.widget.Gallery) home.findViewById(com.vallanor.impay.ui.lfb.R.id.gallery);
		// Waits until the banner gallery has a first child with its picture loaded, so the
		// screenshot shows it.
		TestSupport.waitFor(() -> gallery.getChildCount() > 0 && ((android.widget.ImageView) gallery.getChildAt(0)).getDrawable() != null);

		View screen = home.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(screen, texts);
		System.out.println("On screen: " + texts);
		// The bitmap is sized to the decor view. NATIVE graphics mode makes draw produce real
		// pixels rather than an empty image.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/home.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// Each title must match a whole TextView text exactly, and the assertion message names the
		// title that is missing.
		for (String title : new String[] { "便民金融", "便民生活", "便民商旅", "积分管理", "快刷宝便民通道", "快乐宝惠民通道" }) {
			assertTrue(title, texts.contains(title));
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		// Views that are not VISIBLE are skipped with all their children, so hidden text never
		// counts as on screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out, so only shown text is listed, in layout tree order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
