/*
 * Starts the backend, launches the splash activity, and for a wall-clock period keeps following
 * whatever activity the app brings to the front. Each round advances the paused main looper by 100
 * ms and sleeps 50 ms of real time. At the end, the front window is drawn into a PNG under
 * target/screens and its visible texts are printed.
 */
package com.example.newjowinway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README: mvn -q test -Dtest=Launch): the host's part and no more. Starts the
 * backend stand-in, launches the manifest's launcher activity, runs the main looper, starts each
 * activity the app asks for, then saves a screenshot of the front screen and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
	@Test
	public void start() throws Exception {
		backend.Backend.start();
		Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The period comes from the launch.seconds system property: -Dlaunch.seconds=30 gives
		// 30000 ms, and without it the run lasts 12 s.
		long end = System.currentTimeMillis() + 1000 * Long.getLong("launch.seconds", 12);
		while (System.currentTimeMillis() < end) {
			// follow returns the activity now in front, which may be one the previous one started.
			front = AppDriver.follow(front);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives work outside the main looper, such as network answers, time to
			// arrive.
			Thread.sleep(50);
		}
		View decor = front.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels, sized to the decor view after
		// layout.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/screens/" + front.getClass().getSimpleName() + ".png");
		// Creates target/screens when it does not exist yet.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Front screen: " + front.getClass().getName() + ", screenshot " + out.getAbsolutePath());
		printTexts(decor);
	}

	private static void printTexts(View v) {
		// Skips invisible and gone views together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// Buttons and text fields are TextViews too, so their texts are printed; empty texts are
		// not.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
	}
}
