/*
 * Checks extractor mode. Keep and remove markers drawn into extractorBitmap drive a watershed cut
 * of the photo into editedBitmap. The mode has its own undo and redo list, a zoom that draws no
 * marker, and a confirm dialog when leaving to another tool. The second test calls runWaterShed
 * directly on tiny hand-built bitmaps to pin down where the cut falls and that the cut needs both
 * kinds of marker.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExtractorTest extends EraserTestBase {

	@Test
	public void markersCutTheBackgroundAwayAndLeavingKeepsTheResult() throws Exception {
		start();
		click(activity.extractorButton);
		assertEquals(View.VISIBLE, activity.extractorPanel.getVisibility());
		assertTrue(activity.keepButton.isSelected());
		// The main undo is off while in extractor mode, since the extractor keeps its own undo
		// list.
		assertFalse(activity.undoButton.isEnabled());
		stroke(onView(40, 50), onView(60, 50), 6);
		click(activity.removeButton);
		stroke(onView(5, 5), onView(5, 20), 6);
		assertEquals(0, activity.editedBitmap.getPixel(95, 75));
		// The cut reaches (29, 50), well left of the keep stroke starting at x 40, yet leaves (30,
		// 30) as SHAPE.
		assertEquals(0, activity.editedBitmap.getPixel(29, 50));
		assertEquals(SHAPE, activity.editedBitmap.getPixel(30, 30));
		// the keep marker shows half-transparent: blue half over the red shape
		assertEquals((0x20 + 0xFF) / 2, render().getPixel((int) onView(50, 50)[0], (int) onView(50, 50)[1]) & 0xFF, 2);
		// The keep and the remove strokes give two extractor undo entries.
		assertEquals("2", activity.extractorUndoButton.getText().toString());

		// undo and redo of the remove stroke, with the marker snapshots read back from their files
		activity.bitmapCache.evictAll();
		click(activity.extractorUndoButton);
		assertTrue(activity.editedBitmap.sameAs(photo()));
		click(activity.extractorRedoButton);
		assertEquals(0, activity.editedBitmap.getPixel(95, 75));
		// zoom marks nothing
		Bitmap markers = activity.extractorBitmap.copy(Bitmap.Config.ARGB_8888, false);
		click(activity.extractorZoomButton);
		stroke(onView(50, 10), onView(60, 10), 6);
		assertTrue(activity.extractorBitmap.sameAs(markers));

		click(activity.manualButton);
		// The negative button cancels the switch, so the mode and the markers stay as they were.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.extractorMode);
		assertTrue(activity.extractorBitmap.sameAs(markers));
		click(activity.manualButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.manualButton.isSelected());
		assertEquals(1, activity.extractorUndoList.size());
		assertEquals(0, activity.editedBitmap.getPixel(95, 75));
		click(activity.undoButton);
		// One main undo takes back the whole extractor result at once.
		assertTrue(activity.editedBitmap.sameAs(photo()));
	}

	@Test
	public void waterShedRules() throws Exception {
		start();
		// a photo whose two colours meet at x = 14, with a keep marker at x = 1 and a remove
		// marker at x = 18, so that the edge lies far from the middle of the markers
		Bitmap source = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 4; y++) {
				// The dark ramp ends at 0xFF272727 for x 13 and the light one starts at 0xFFE3E3E3
				// for x 14, so the only sharp colour step lies between x 13 and x 14.
				source.setPixel(x, y, x < 14 ? 0xFF000000 + x * 0x030303 : 0xFFFFFFFF - x * 0x020202);
			}
		}
		activity.sourceBitmap = source;
		activity.editedBitmap = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
		activity.extractorBitmap = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
		activity.extractorBitmap.setPixel(1, 2, 0xFF0000FF);
		// With a keep marker alone it reports false and leaves editedBitmap equal to the source.
		assertFalse(activity.runWaterShed());
		assertTrue(activity.editedBitmap.sameAs(source));

		activity.extractorBitmap.setPixel(18, 1, 0xFFFF0000);
		assertTrue(activity.runWaterShed());
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 4; y++) {
				// With both markers, every column from 14 on is cleared, so the cut follows the
				// colour step and not the midpoint between the markers.
				assertEquals(x < 14 ? source.getPixel(x, y) : 0, activity.editedBitmap.getPixel(x, y));
			}
		}
	}
}
