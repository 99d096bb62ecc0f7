/*
 * Drives the eraser screen end to end on the 100 x 80 test photo: opening, strokes with undo and
 * redo, background switching, help, Done, Back and recreation. Each test starts through
 * EraserTestBase, so AsyncTasks run inline and idle() lets their results land before the asserts.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;

import com.ads.banner.sdk.Views.TSBannerAdViewEx;
import com.cut.paste.imagecdstudio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class EraserActivityTest extends EraserTestBase {

	@Test
	public void opensOnThePhotoWithManualSelected() throws Exception {
		start();
		assertTrue(activity.editedBitmap.sameAs(photo()));
		// The whole photo is visible once it is fitted into the view.
		assertEquals(new Rect(0, 0, 100, 80), activity.imageView.getVisibleRectOnImage());
		// The fitted view shows the square under photo pixel (50, 50).
		assertEquals(SHAPE, render().getPixel((int) onView(50, 50)[0], (int) onView(50, 50)[1]));
		assertTrue(activity.manualButton.isSelected());
		assertEquals("Manual size", activity.seekBarTitle.getText().toString());
		// 15 is the starting manual brush size.
		assertEquals("15", activity.seekBarValue.getText().toString());
		// With only the first history entry there is nothing to undo yet.
		assertFalse(activity.undoButton.isEnabled());
		assertEquals("Undo", activity.undoButton.getText().toString());
		assertFalse(activity.redoButton.isEnabled());
		assertEquals("Redo", activity.redoButton.getText().toString());
		assertTrue(activity.backButton.isClickable());
		assertTrue(activity.doneButton.isClickable());
		// The layout carries the banner view under this id.
		assertTrue(activity.findViewById(R.id.ad_banner_id) instanceof TSBannerAdViewEx);
	}

	@Test
	public void endsOnAPhotoThatCannotBeRead() throws Exception {
		// An empty temp file with a .png name, which decodeStream can't decode.
		File notAnImage = File.createTempFile("text", ".png");
		start(Uri.fromFile(notAnImage));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void undoAndRedoStepThroughStrokesAlsoFromFiles() throws Exception {
		start();
		Bitmap afterTwo = null;
		for (int i = 0; i < 3; i++) {
			// Strokes along photo rows 10, 35 and 60; only the last two cross the square, which
			// spans 30 to 70.
			stroke(onView(10, 10 + 25 * i), onView(90, 10 + 25 * i), 6);
			// Keeps a copy after the second stroke, to compare against after one undo.
			afterTwo = i == 1 ? activity.editedBitmap.copy(Bitmap.Config.ARGB_8888, false) : afterTwo;
		}
		// The undo button's label shows how many steps can be undone.
		assertEquals("3", activity.undoButton.getText().toString());
		click(activity.undoButton);
		assertTrue(activity.editedBitmap.sameAs(afterTwo));
		// Emptying the cache makes the next undos load their snapshots back from files.
		activity.bitmapCache.evictAll();
		click(activity.undoButton);
		click(activity.undoButton);
		assertTrue(activity.editedBitmap.sameAs(photo()));
		assertFalse(activity.undoButton.isEnabled());
		// A further undo with nothing left changes nothing.
		click(activity.undoButton);
		assertTrue(activity.editedBitmap.sameAs(photo()));
		activity.bitmapCache.evictAll();
		click(activity.redoButton);
		// Two redos bring back the strokes on rows 10 and 35 but not the one on row 60.
		click(activity.redoButton);
		// edges that a PNG holds half-transparent are left out of the comparison
		assertEquals(0, activity.editedBitmap.getPixel(50, 35));
		assertEquals(SHAPE, activity.editedBitmap.getPixel(50, 60));
		// One stroke is still left to redo.
		assertEquals("1", activity.redoButton.getText().toString());
	}

	@Test
	public void backgroundButtonSwitchesFrameAndIcon() throws Exception {
		start();
		click(activity.backgroundColorButton);
		// The screen starts bright, so one click makes it dark.
		assertFalse(activity.isBright);
		assertEquals(0xFF303038, colourOf(activity.imageFrame.getBackground()));
		assertEquals(0xFF202860, colourOf(activity.backgroundColorButton.getCompoundDrawables()[1]));
		click(activity.backgroundColorButton);
		assertEquals(0xFFF0F0F0, colourOf(activity.imageFrame.getBackground()));
		assertEquals(0xFFFFD020, colourOf(activity.backgroundColorButton.getCompoundDrawables()[1]));
	}

	private static int colourOf(Drawable drawable) {
		// Takes the colour of the drawable's top-left pixel.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	@Test
	public void helpExplainsTheTools() throws Exception {
		start();
		click(activity.findViewById(R.id.eraserHelpButton));
		String help = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		for (String tool : new String[] { "Auto", "Manual", "Repair", "Zoom", "Extractor" }) {
			assertTrue(help.contains(tool + ":"));
		}
	}

	@Test
	public void doneReturnsThePictureAsAPng() throws Exception {
		start();
		// Erases photo row 40 across the square, which the saved file must show.
		stroke(onView(10, 40), onView(90, 40), 6);
		click(activity.doneButton);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Uri uri = shadowOf(activity).getResultIntent().getData();
		assertEquals(activity.getFilesDir(), new File(uri.getPath()).getParentFile());
		Bitmap saved = BitmapFactory.decodeFile(uri.getPath());
		// The saved width is the photo's, not the view's.
		assertEquals(100, saved.getWidth());
		assertEquals(0, saved.getPixel(50, 40));
		assertEquals(SHAPE, saved.getPixel(50, 60));
	}

	@Test
	public void backAsksBeforeTheEditIsGivenUp() throws Exception {
		start();
		stroke(onView(10, 40), onView(90, 40), 6);
		Bitmap edited = activity.editedBitmap.copy(Bitmap.Config.ARGB_8888, false);
		click(activity.backButton);
		// The negative button keeps editing, and the picture must be unchanged.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		assertTrue(activity.editedBitmap.sameAs(edited));
		// The hardware back key opens the same dialog, and its positive button gives up the edit.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void recreationKeepsHistoryToolsAndPicture() throws Exception {
		start();
		stroke(onView(10, 40), onView(90, 40), 6);
		// Sets a manual size of 20, then a threshold of 7 under Auto, then the dark background;
		// all of these must survive recreation.
		activity.seekBar.setProgress(20);
		click(activity.autoButton);
		activity.seekBar.setProgress(7);
		click(activity.backgroundColorButton);

		controller.recreate();
		idle();
		// Recreation builds a new activity, so the field must be fetched again.
		activity = controller.get();
		assertEquals(0, activity.editedBitmap.getPixel(50, 40));
		assertEquals(SHAPE, activity.editedBitmap.getPixel(50, 60));
		assertTrue(activity.autoButton.isSelected());
		// Under Auto the label shows the threshold, not the brush size.
		assertEquals(" 7", activity.seekBarValue.getText().toString());
		assertEquals(20, activity.manualSize, 0);
		assertFalse(activity.isBright);
		// One stroke means one undo step, and undoing it returns the original photo.
		assertEquals("1", activity.undoButton.getText().toString());
		click(activity.undoButton);
		assertTrue(activity.editedBitmap.sameAs(photo()));
	}
}
