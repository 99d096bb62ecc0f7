/*
 * Test helpers that open EraserActivity on a PNG written from a drawn photo and then send it
 * synthetic touches. AsyncTasks run on an inline executor, and every helper ends with idle(), so
 * posted results such as onPostExecute have run before a test asserts. onView maps photo pixels to
 * view points the way the fitted view does, and stroke and touch turn those points into
 * MotionEvents.
 */
package com.ixdator.android.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the eraser screen on a photo as the app is started, with its AsyncTasks run inline, and
 * touches it as a finger would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EraserTestBase {

	static final int BACKGROUND = 0xFF90C8F0;
	static final int SHAPE = 0xFFD02020;

	ActivityController<EraserActivity> controller;
	EraserActivity activity;
	private long downTime;

	@Before
	public void runTasksInline() {
		// Runs every AsyncTask's background work inline on the caller, so idle() leaves none
		// pending.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	/** A photo of a SHAPE square (x and y from 30 to 70) on a BACKGROUND of 100 x 80 pixels. */
	static Bitmap photo() {
		Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(BACKGROUND);
		Paint paint = new Paint();
		paint.setColor(SHAPE);
		new Canvas(bitmap).drawRect(30, 30, 70, 70, paint);
		return bitmap;
	}

	static File write(Bitmap bitmap) throws Exception {
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	EraserActivity start(Uri photo) {
		// setup() runs the activity through create, start and resume, with the photo as the EDIT
		// Intent's data Uri.
		controller = Robolectric.buildActivity(EraserActivity.class, new Intent(Intent.ACTION_EDIT, photo)).setup();
		// StartupLoadTask posts its result, so the looper is idled before the activity is read.
		idle();
		return activity = controller.get();
	}

	EraserActivity start() throws Exception {
		start(Uri.fromFile(write(photo())));
		// the cursor sits on the finger, so a touch lands where the test points
		activity.offsetSeekBar.setProgress(0);
		return activity;
	}

	static void idle() {
		// Runs every message posted to the main looper, including AsyncTask results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(View button) {
		button.performClick();
		idle();
	}

	/** View pixels per photo pixel when the photo is fitted into the view. */
	double fitScale() {
		View view = activity.imageView;
		return Math.min(view.getWidth() / activity.imageWidth, view.getHeight() / activity.imageHeight);
	}

	/** View coordinates of a photo pixel at the fitted zoom. */
	float[] onView(double x, double y) {
		View view = activity.imageView;
		double scale = fitScale();
		// Maps the centre of pixel (x, y), hence the + 0.5, through the fitted transform. Example:
		// in a 400 x 400 view with scale 4, x 50 gives 0 + 50.5 * 4 = 202.
		return new float[] {
				(float) ((view.getWidth() - activity.imageWidth * scale) / 2 + (x + 0.5) * scale),
				(float) ((view.getHeight() - activity.imageHeight * scale) / 2 + (y + 0.5) * scale) };
	}

	void touch(int action, float... xy) {
		// Coordinates come as x, y pairs, one pair per pointer, and pointer ids run 0, 1, and so
		// on.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Later events of a gesture reuse the ACTION_DOWN time, as real events of one gesture
		// share one downTime.
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
		}
		// Pressure and size are 1, with no meta state or flags; the event is recycled once it has
		// been dispatched.
		MotionEvent event = MotionEvent.obtain(downTime, downTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.imageView.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** A one-finger stroke from a to b on the view, in the given number of moves. */
	void stroke(float[] a, float[] b, int moves) {
		touch(MotionEvent.ACTION_DOWN, a);
		for (int i = 1; i <= moves; i++) {
			// Evenly spaced moves; the last, at i == moves, lands exactly on b.
			touch(MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / moves, a[1] + (b[1] - a[1]) * i / moves);
		}
		touch(MotionEvent.ACTION_UP, b);
	}

	/** The image view as it shows now. */
	Bitmap render() {
		View view = activity.imageView;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view as the screen would, so pixels can be read at view coordinates.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
