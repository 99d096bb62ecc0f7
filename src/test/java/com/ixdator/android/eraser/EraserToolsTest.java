/*
 * Drives the eraser activity with simulated touches and clicks, then checks the result in
 * editedBitmap, in the rendered view, in the undo label and in the slider labels. The tools
 * covered are manual erase, repair, zoom, auto fill and the sliders. Each test calls start()
 * first. Image pixels pass through onView before they are handed to stroke or touch, so each
 * assert can name an image pixel directly. Two-finger gestures are sent as the whole DOWN,
 * POINTER_DOWN, MOVE, POINTER_UP, UP sequence in the order a real gesture produces it.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;

public class EraserToolsTest extends EraserTestBase {

	@Test
	public void manualStrokeErasesUnderTheBrushAsOneUndoStep() throws Exception {
		start();
		// An offset of 20 lifts the cursor 20 dp above the finger, as the slider test checks
		// below.
		activity.offsetSeekBar.setProgress(20);
		float[] from = onView(20, 40);
		float[] to = onView(80, 40);
		// The touches are moved down by that same 20 dp in view pixels, so the cursor lands back
		// on image row 40.
		float lift = 20 * activity.getResources().getDisplayMetrics().density;
		stroke(new float[] { from[0], from[1] + lift }, new float[] { to[0], to[1] + lift }, 6);

		double radius = activity.imageView.getCursorRadiusOnImage();
		assertEquals(0, activity.editedBitmap.getPixel(20, 40));
		// One pixel inside the brush radius below the line is cleared, and one pixel outside it
		// keeps SHAPE, so the stroke sweeps a disc of that radius.
		assertEquals(0, activity.editedBitmap.getPixel(50, (int) (40 + radius - 1)));
		assertEquals(SHAPE, activity.editedBitmap.getPixel(50, (int) (40 + radius + 1)));
		// (10, 40) lies 10 image pixels left of the stroke's start, so this only holds while the
		// brush radius stays under 10.
		assertEquals(BACKGROUND, activity.editedBitmap.getPixel(10, 40));
		// All six move steps make a single undo entry.
		assertEquals("1", activity.undoButton.getText().toString());
	}

	@Test
	public void repairBringsBackTheOriginalOnlyUnderTheBrush() throws Exception {
		start();
		stroke(onView(10, 40), onView(90, 40), 8);
		click(activity.repairButton);
		// In repair mode the erased pixel renders with alpha 0x40 instead of 0; the shift by 24
		// reads the alpha byte.
		assertEquals(0x40, render().getPixel((int) onView(50, 40)[0], (int) onView(50, 40)[1]) >>> 24);

		activity.seekBar.setProgress(3);
		// A stroke from a point to itself in one step is a tap.
		stroke(onView(50, 40), onView(50, 40), 1);
		double radius = activity.imageView.getCursorRadiusOnImage();
		assertEquals(SHAPE, activity.editedBitmap.getPixel(50, 40));
		assertEquals(SHAPE, activity.editedBitmap.getPixel((int) (50 + radius - 1), 40));
		assertEquals(0, activity.editedBitmap.getPixel((int) (50 + radius + 1), 40));
		// The erase stroke and the repair tap give two undo entries.
		assertEquals("2", activity.undoButton.getText().toString());
	}

	@Test
	public void zoomPansAndPinchesWithoutEditingAndStrokesFollow() throws Exception {
		start();
		click(activity.zoomButton);
		float[] c = onView(50, 40);
		// fingers 40 apart spread to 80 apart: twice the zoom about the centre of the photo
		touch(MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
		// Shifting 1 into the pointer-index bits makes the new finger pointer 1.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c[0] - 20, c[1], c[0] + 20, c[1]);
		touch(MotionEvent.ACTION_MOVE, c[0] - 40, c[1], c[0] + 40, c[1]);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c[0] - 40, c[1], c[0] + 40, c[1]);
		touch(MotionEvent.ACTION_UP, c[0] - 40, c[1]);
		Rect zoomed = activity.imageView.getVisibleRectOnImage();
		// At twice the fit scale, the view width divided by 2 * fitScale() gives the visible width
		// in image pixels; 1.5 allows for the integer Rect.
		assertEquals(activity.imageView.getWidth() / (2 * fitScale()), zoomed.width(), 1.5);
		assertEquals(50, zoomed.centerX(), 1);
		assertEquals(40, zoomed.centerY(), 1);
		// one finger pans the photo 10 view pixels right, so the visible part moves left
		stroke(c, new float[] { c[0] + 10, c[1] }, 2);
		// A pan of 10 view pixels moves the visible left edge 10 / (2 * fitScale()) image pixels.
		assertEquals(zoomed.left - 10 / (2 * fitScale()), activity.imageView.getVisibleRectOnImage().left, 1);
		assertTrue(activity.editedBitmap.sameAs(photo()));

		click(activity.manualButton);
		stroke(c, c, 1);
		Bitmap shown = render();
		assertEquals(0, shown.getPixel((int) c[0], (int) c[1]));
		int x = (int) activity.imageView.getCursorPointXOnImage();
		int y = (int) activity.imageView.getCursorPointYOnImage();
		assertEquals(0, activity.editedBitmap.getPixel(x, y));
		int edge = (int) activity.imageView.getCursorRadiusOnImage() + 3;
		assertEquals(SHAPE, activity.editedBitmap.getPixel(x + edge, y));
		// edge image pixels times the zoomed scale 2 * fitScale() gives the same spot in view
		// pixels, so the view and the bitmap agree on the brush edge.
		assertEquals(SHAPE, shown.getPixel((int) (c[0] + edge * 2 * fitScale()), (int) c[1]));
	}

	@Test
	public void aSecondFingerRevertsAShortStrokeAndKeepsALongOne() throws Exception {
		start();
		for (int moves : new int[] { 4, 5 }) {
			// Rows 40 and 50 take the 4-move and 5-move strokes, each 10 view pixels per move.
			float[] a = onView(10, 10 * moves);
			touch(MotionEvent.ACTION_DOWN, a);
			for (int i = 1; i <= moves; i++) {
				touch(MotionEvent.ACTION_MOVE, a[0] + 10 * i, a[1]);
			}
			// The second finger lands 60 view pixels below the start while the first is still
			// down.
			touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a[0] + 10 * moves, a[1], a[0], a[1] + 60);
			touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a[0] + 10 * moves, a[1], a[0], a[1] + 60);
			touch(MotionEvent.ACTION_UP, a[0] + 10 * moves, a[1]);
		}
		assertEquals(2, activity.undoList.size());
		// The 4-move stroke is undone, so its row keeps BACKGROUND, while the 5-move stroke stays
		// and clears its row.
		assertEquals(BACKGROUND, activity.editedBitmap.getPixel(10, 40));
		assertEquals(0, activity.editedBitmap.getPixel(10, 50));
	}

	@Test
	public void autoTapClearsTheSimilarAreaAroundTheCursor() throws Exception {
		start();
		click(activity.autoButton);
		// A zero-step stroke is a single tap at image (5, 5).
		stroke(onView(5, 5), onView(5, 5), 0);
		// The far corner is cleared but the shape's middle is not, so the fill spreads over the
		// connected background and stops at the shape's colour.
		assertEquals(0, activity.editedBitmap.getPixel(95, 75));
		assertEquals(SHAPE, activity.editedBitmap.getPixel(50, 50));
		assertEquals("1", activity.undoButton.getText().toString());
		// a tap on the cleared area does nothing
		stroke(onView(5, 5), onView(5, 5), 0);
		assertEquals(2, activity.undoList.size());
	}

	@Test
	public void sizeSliderServesTheSelectedToolAndOffsetLiftsTheCursor() throws Exception {
		start();
		click(activity.autoButton);
		assertEquals("Auto threshold", activity.seekBarTitle.getText().toString());
		activity.seekBar.setProgress(7);
		// The auto value shows as " 7", while the sizes below show as "15" and "30".
		assertEquals(" 7", activity.seekBarValue.getText().toString());
		assertEquals(7, activity.autoThreshold, 0);
		click(activity.repairButton);
		assertEquals("Repair size", activity.seekBarTitle.getText().toString());
		assertEquals("15", activity.seekBarValue.getText().toString());
		// Repair and the extractor marker share manualSize: 30 set here shows again under the
		// marker, while auto keeps its own 7.
		activity.seekBar.setProgress(30);
		assertEquals(30, activity.manualSize, 0);
		click(activity.extractorButton);
		assertEquals("Marker size", activity.seekBarTitle.getText().toString());
		assertEquals("30", activity.seekBarValue.getText().toString());
		click(activity.autoButton);
		assertEquals(" 7", activity.seekBarValue.getText().toString());

		activity.imageView.moveCursor(100, 200);
		double y = activity.imageView.getCursorPointYOnImage();
		activity.offsetSeekBar.setProgress(40);
		// The offset converted to image pixels: with, say, density 2 and fitScale 4, that is 40 *
		// 2 / 4 = 20 image pixels up.
		double lift = 40 * activity.getResources().getDisplayMetrics().density / fitScale();
		assertEquals(y - lift, activity.imageView.getCursorPointYOnImage(), 1e-6);
	}

	@Test
	public void floodFillRules() throws Exception {
		start();
		activity.autoThreshold = 10;
		int a = 0xFF646464;
		int near = 0xFF6E5A6E; // each channel 10 away
		int far = 0xFF6F6464; // red 11 away
		// threshold, 4-connected only, transparent pixels stop it
		int[] pixels = {
				a, near, far, a,
				0, a, 0, a,
				a, 0, a, a };
		activity.nativeFloodFill(pixels, 4, 3, 0, a);
		// (0,0) and near at (1,0) clear, and so does (1,1) below near; far at (2,0) blocks the
		// fill. (2,2) touches (1,1) only diagonally and (0,2) only through the transparent (0,1),
		// so both keep a.
		assertArrayEquals(new int[] {
				0, 0, far, a,
				0, 0, 0, a,
				a, 0, a, a }, pixels);

		// only the visible rect, here 2 x 2 pixels at (1, 1), is filled
		activity.editedBitmap.eraseColor(BACKGROUND);
		new FloodFillTask(activity, 2, 1, 1, 1, 1, 2).execute();
		// idle() lets the task finish before the asserts read the bitmap.
		idle();
		assertEquals(0, activity.editedBitmap.getPixel(2, 2));
		// (3, 2) and (0, 1) lie just outside the rect, so they keep BACKGROUND even though they
		// match the fill colour.
		assertEquals(BACKGROUND, activity.editedBitmap.getPixel(3, 2));
		assertEquals(BACKGROUND, activity.editedBitmap.getPixel(0, 1));
	}
}
