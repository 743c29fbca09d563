/*
 * A single test starts EvisaServer and builds SlideShow, then idles the main looper so posted work
 * runs. It prints the text found on the screen and draws the decor view into a bitmap saved as a
 * PNG. It then checks the status label and the menu's starting state. The target directory must
 * already exist, or the FileOutputStream throws.
 */
package com.bralavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.EvisaServer;

/**
 * The start: the stand-in server, then the launcher. Prints the text on the screen and writes a
 * screenshot to target/screenshot.png. The README's start command runs this test alone.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void homeScreenOpensWithItsMenuAndDemoLabel() throws Exception {
		EvisaServer.start();
		SlideShow home = Robolectric.buildActivity(SlideShow.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = home.getWindow().getDecorView();
		String text = TestHelp.screenText(screen);
		System.out.println(text);

		// createBitmap refuses a width or height of 0, which a view that was never laid out can
		// report, so both are kept at least 1.
		Bitmap shot = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream(new File("target/screenshot.png"));
		// PNG is lossless, so the quality value 100 has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		assertEquals("Demo", ((TextView) home.findViewById(R.id.status_live)).getText().toString());
		TableLayout menu = (TableLayout) home.findViewById(R.id.tl);
		// At start only row 0 of the menu is visible; the rows after it stay hidden until the
		// show/hide button is pressed.
		assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());
		assertEquals(View.GONE, menu.getChildAt(1).getVisibility());
		assertTrue(text.contains("Demo"));
	}
}
