/*
 * Draws the photo, the edited picture and, in extractor mode, the markers under one transform of
 * scale and translation, with a cursor on top in view pixels. setOriginalBitmap fits the view
 * once; after that, handleTouchEvent changes scale and translation as fingers pan and pinch, while
 * moveCursor and the cursor offset place the cursor. The getters map the cursor and the view's
 * bounds back into photo pixels through the inverse of that transform, which is how the activity
 * learns where a tool acts.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the activity's editedBitmap, fitted and centred, then zoomed and panned by the user. A
 * point on the photo maps to the view as viewX = imageX * scale + translateX. Modes: 1 auto (a
 * cross cursor), 2 manual, 3 repair, 5 keep, 6 remove, 7 unselect (a circle of the brush size),
 * 4 and 8 zoom (no cursor).
 */
public class EraserImageView extends View {

	/**
	 * The constructor casts its context to this type, so the view only works inside an
	 * EraserActivity; onDraw reads the bitmaps and the brush size straight from it.
	 */
	private final EraserActivity activity;
	private final float density;
	private Bitmap originalBitmap;
	private int mode;
	private boolean originalShown;
	private final Paint originalPaint = new Paint();
	private final Paint markerPaint = new Paint();
	private final Paint cursorPaint = new Paint();

	private float scale = 1;
	private float translateX;
	private float translateY;

	// the finger; the cursor sits cursorOffset pixels above it
	private double fingerX;
	private double fingerY;
	/**
	 * In view pixels, converted from dip by setCursorOffsetDip.
	 */
	private double cursorOffset;

	// the last touch point, or with two fingers their midpoint and distance
	private float lastX;
	private float lastY;
	/**
	 * Zero means no pinch is under way, so the next move applies no zoom.
	 */
	private float lastDistance;

	public EraserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (EraserActivity) context;
		density = getResources().getDisplayMetrics().density;
		originalPaint.setAlpha(64);
		markerPaint.setAlpha(128);
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setStrokeWidth(2 * density);
		cursorPaint.setColor(0xFFFF00FF);
		cursorPaint.setAntiAlias(true);
	}

	void setOriginalBitmap(Bitmap bitmap) {
		// Only the first bitmap fits the view; later calls keep the user's zoom and pan.
		boolean first = originalBitmap == null;
		originalBitmap = bitmap;
		if (first) {
			fitImage();
		}
		invalidate();
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	void setOriginalShown(boolean enabled) {
		originalShown = enabled;
	}

	void setCursorOffsetDip(double dip) {
		// Example: 40 dip at density 2 puts the cursor 80 view pixels above the finger.
		cursorOffset = dip * density;
	}

	void moveCursor(double x, double y) {
		fingerX = x;
		fingerY = y;
	}

	double getCursorPointXOnImage() {
		// Inverse of viewX = imageX * scale + translateX; with fingerX 200, translateX 0 and scale
		// 4 this gives photo x 50.
		return (fingerX - translateX) / scale;
	}

	double getCursorPointYOnImage() {
		// The cursor sits cursorOffset above the finger, so the offset is taken off before the
		// mapping.
		return (fingerY - cursorOffset - translateY) / scale;
	}

	double getCursorRadiusOnImage() {
		// The brush size is in dip on screen, so its radius on the photo shrinks as the user zooms
		// in.
		return activity.manualSize * density / scale;
	}

	Rect getVisibleRectOnImage() {
		if (originalBitmap == null) {
			return null;
		}
		// Maps the view's corners to photo pixels, rounding outward so a partly shown pixel is
		// included. Example: a 400 x 400 view fitting a 100 x 80 photo has scale 4 and translateY
		// 40, which gives (0, -10, 100, 90) before clipping.
		Rect rect = new Rect(
				(int) Math.floor(-translateX / scale),
				(int) Math.floor(-translateY / scale),
				(int) Math.ceil((getWidth() - translateX) / scale),
				(int) Math.ceil((getHeight() - translateY) / scale));
		// Clipping gives (0, 0, 100, 80) here; when the view shows none of the photo, an empty
		// rect is returned.
		if (!rect.intersect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight())) {
			rect.setEmpty();
		}
		return rect;
	}

	/**
	 * One finger pans; two fingers zoom about their midpoint, which also pans with them.
	 */
	boolean handleTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
				|| action == MotionEvent.ACTION_POINTER_UP) {
			// the pointer that lifts on ACTION_POINTER_UP is still counted here, so leave it out
			int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			startGesture(event, skip);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float x = event.getX(0);
			float y = event.getY(0);
			float factor = 1;
			// With two or more fingers only the first two count, and their midpoint stands in for
			// the single finger.
			if (1 < event.getPointerCount()) {
				x = (x + event.getX(1)) / 2;
				y = (y + event.getY(1)) / 2;
				float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
				// The first move after startGesture has lastDistance 0, so it only records the
				// distance; a zero distance is skipped, so factor is never zero or infinite.
				if (0 < lastDistance && 0 < distance) {
					factor = distance / lastDistance;
				}
				lastDistance = distance;
			}
			// the photo point under the last position follows the finger, or the midpoint
			translateX = x - (lastX - translateX) * factor;
			translateY = y - (lastY - translateY) * factor;
			// Example: lastX 100, translateX 0, factor 2 and x 100 give translateX -100, so photo
			// x 100 still lands at 100 * 2 - 100 = 100.
			scale *= factor;
			lastX = x;
			lastY = y;
			invalidate();
		}
		// Always true, so every event counts as consumed.
		return true;
	}

	private void startGesture(MotionEvent event, int skip) {
		// Collects up to two pointer indices and skips the one that is lifting; with three fingers
		// and index 1 lifting, pointers becomes [0, 2].
		int[] pointers = new int[2];
		int count = 0;
		for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
			if (i != skip) {
				pointers[count++] = i;
			}
		}
		lastX = event.getX(pointers[0]);
		lastY = event.getY(pointers[0]);
		// Reset so a new gesture starts without a stale distance; a lone finger then only pans.
		lastDistance = 0;
		if (count == 2) {
			float x = event.getX(pointers[1]);
			float y = event.getY(pointers[1]);
			lastDistance = (float) Math.hypot(x - lastX, y - lastY);
			lastX = (lastX + x) / 2;
			lastY = (lastY + y) / 2;
		}
	}

	private void fitImage() {
		// Without a bitmap or a laid-out size there is nothing to fit; onSizeChanged calls this
		// again once the view has a size.
		if (originalBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The smaller ratio makes the whole photo fit: a 400 x 400 view and a 100 x 80 photo give
		// min(4, 5) = 4.
		scale = Math.min((float) getWidth() / originalBitmap.getWidth(),
				(float) getHeight() / originalBitmap.getHeight());
		// Splits the leftover space evenly on both sides; here translateX is 0 and translateY is
		// (400 - 320) / 2 = 40.
		translateX = (getWidth() - originalBitmap.getWidth() * scale) / 2;
		translateY = (getHeight() - originalBitmap.getHeight() * scale) / 2;
		// the cursor starts in the middle of the view
		fingerX = getWidth() / 2.0;
		fingerY = getHeight() / 2.0 + cursorOffset;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits on every size change, which also recentres the cursor and drops any zoom.
		fitImage();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// There is nothing to draw until StartupLoadTask has set both bitmaps.
		if (originalBitmap == null || activity.editedBitmap == null) {
			return;
		}
		// The save and restore keep the photo transform off the cursor, which is drawn in view
		// pixels with a steady stroke width.
		canvas.save();
		canvas.translate(translateX, translateY);
		canvas.scale(scale, scale);
		if (originalShown) {
			canvas.drawBitmap(originalBitmap, 0, 0, originalPaint);
		}
		canvas.drawBitmap(activity.editedBitmap, 0, 0, null);
		if (activity.extractorMode) {
			canvas.drawBitmap(activity.extractorBitmap, 0, 0, markerPaint);
		}
		canvas.restore();

		float x = (float) fingerX;
		float y = (float) (fingerY - cursorOffset);
		// Mode 1 gets a cross with arms of 12 dip, zoom modes 4 and 8 get no cursor, and every
		// other mode gets a circle of manualSize dip.
		if (mode == 1) {
			float arm = 12 * density;
			canvas.drawLine(x - arm, y, x + arm, y, cursorPaint);
			canvas.drawLine(x, y - arm, x, y + arm, cursorPaint);
		} else if (mode != 4 && mode != 8) {
			canvas.drawCircle(x, y, (float) (activity.manualSize * density), cursorPaint);
		}
	}
}
