/*
 * Renders the window's decor view into an ARGB bitmap after start has loaded the photo, then saves
 * it as a PNG.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the eraser screen on a photo (-Dphoto=FILE, stubs/sample.png by default), lets the
 * startup load finish and writes a PNG of the screen (-Dscreen=FILE, target/screen.png by
 * default). Run it with: mvn -q test -Dtest=ScreenLauncher
 */
public class ScreenLauncher extends EraserTestBase {

	@Test
	public void showScreen() throws Exception {
		// A relative path resolves against the working directory of the test run.
		start(Uri.fromFile(new File(System.getProperty("photo", "stubs/sample.png"))));
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screen", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so Android ignores the quality argument of 100 here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// When the activity is finishing, the startup found no readable photo; the PNG is still
		// written.
		System.out.println((activity.isFinishing() ? "The screen ended: no readable photo. " : "")
				+ "Screen written to " + file.getAbsolutePath());
	}
}
