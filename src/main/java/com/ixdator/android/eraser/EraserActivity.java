/*
 * Runs an image cut-out editor. Touches on the image view can erase pixels from editedBitmap with
 * a clear brush, restore them from originalBitmap, start a native flood fill on release, or pan
 * and zoom. An extractor mode instead paints keep and remove marks into extractorBitmap for a
 * native watershed to turn into a new edited image. The active tool lives only in the selected
 * flags of the tool buttons, which onTouch and onSaveInstanceState read. Each finished stroke
 * copies the changed bitmap into bitmapCache under a new key at the head of an undo list; undo and
 * redo move keys between lists.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ads.banner.sdk.Utils.TSResourceUtil;
import com.ads.banner.sdk.Utils.LifecycleUtils;
import com.ads.banner.sdk.Views.TSBannerAdViewEx;
import com.cut.paste.imagecdstudio.R;

import java.io.File;
import java.util.ArrayList;

public class EraserActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	static {
		// Runs once when the class is initialised, so nativeFloodFill and nativeWaterShed are
		// bound before any instance can call them; if the library cannot be loaded, class
		// initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("eraser");
	}

	/**
	 * Banner view looked up by resource name; onPause, onResume and onDestroy forward the
	 * lifecycle to it, so it must be found in onCreate before any of those run.
	 */
	private TSBannerAdViewEx mAdBannerView;

	/**
	 * Working image the eraser tools draw into through editedCanvas; snapshots copy from it and
	 * undo and redo redraw into it through that canvas, so it has to be a mutable bitmap.
	 */
	Bitmap editedBitmap;
	Canvas editedCanvas;
	/**
	 * Scratch layer for the repair brush: each repair event clears it and builds the repaired
	 * pixels of dirtyRect here before they are copied into editedBitmap.
	 */
	Bitmap overlayBitmap;
	Canvas overlayCanvas;

	Button backButton;
	Button doneButton;
	FrameLayout imageFrame;
	Button backgroundColorButton;
	EraserImageView imageView;

	/**
	 * Snapshot keys with the newest at index 0; index 0 is the state now on screen, so undo needs
	 * at least two entries and goes back to index 1.
	 */
	ArrayList undoList;
	/**
	 * Keys that were undone, most recent at index 0; redo moves index 0 back to the head of
	 * undoList.
	 */
	ArrayList redoList;

	/**
	 * Same scheme as undoList and redoList, but for marker snapshots of extractorBitmap.
	 */
	ArrayList extractorUndoList;
	ArrayList extractorRedoList;

	/**
	 * Previous cursor point in image coordinates, set on every down and move so the next move can
	 * draw a segment from it.
	 */
	double lastX;
	double lastY;
	/**
	 * Stroke diameter in image pixels, twice the image view's cursor radius, fixed at ACTION_DOWN
	 * for the rest of the stroke.
	 */
	double brushSize;
	int selectedEraserButtonId;
	/**
	 * Last extractor tool chosen; set only when selectExtractorTool gets a known id and passed
	 * back into selectTool, so re-entering the extractor resumes that tool.
	 */
	int selectedExtractorButtonId;

	/**
	 * Unedited image: repair copies its pixels back, and leaving the extractor hands it to the
	 * image view as the original to show.
	 */
	Bitmap originalBitmap;
	Paint markerPaint;
	Paint clearPaint;
	Paint alphaMaskPaint;
	Paint repairPaint;
	Paint srcInPaint;
	Paint srcPaint;
	/**
	 * Reused bounding box of the current repair segment, reset on each down and move event so no
	 * Rect is made per event.
	 */
	Rect dirtyRect;
	/**
	 * Value loaded into the seek bar for the marker, manual and repair tools, while autoThreshold
	 * is loaded for the auto tool; both get defaults in onCreate and are saved in the bundle.
	 */
	double manualSize;
	double autoThreshold;

	LinearLayout extractorPanel;
	Button keepButton;
	Button removeButton;
	Button unselectButton;
	Button extractorZoomButton;
	Button extractorUndoButton;
	Button extractorRedoButton;

	TextView seekBarTitle;
	SeekBar seekBar;
	TextView seekBarValue;
	Button undoButton;
	Button redoButton;
	Button extractorButton;
	Button autoButton;
	Button manualButton;
	Button repairButton;
	Button zoomButton;

	/**
	 * Image bounds that clamp dirtyRect on the right and bottom edges.
	 */
	double imageWidth;
	double imageHeight;

	TextView offsetTitle;
	SeekBar offsetSeekBar;

	/**
	 * Applies a main tool by its button id: each branch leaves exactly one main button selected,
	 * loads that tool's seek bar title and value, and sets the image view mode (1 auto, 2 manual,
	 * 3 repair, 4 zoom). The extractor branch instead enters extractor mode once, makes
	 * sourceBitmap from editedBitmap if there is none, and hands the sub-tool choice to
	 * selectExtractorTool. An unknown id changes nothing but still redraws the view.
	 */
	final void selectTool(int selectedToolButtonId, int selectedExtractorButtonId) {
		if (selectedToolButtonId == extractorButton.getId()) {
			extractorButton.setSelected(true);
			autoButton.setSelected(false);
			manualButton.setSelected(false);
			repairButton.setSelected(false);
			zoomButton.setSelected(false);
			// Only on entry, so a second extractor click does not reset the seek bar; undo and
			// redo are disabled here, and updateUndoRedoButtons keeps them so while extractorMode
			// is true.
			if (!extractorMode) {
				extractorMode = true;
				seekBarTitle.setText(getResources().getString(
						R.string.marker_size));
				seekBar.setProgress((int) manualSize);
				updateSizeLabel();
				updateUndoRedoButtons(false);
				// Made only when null, so an existing copy is reused as it is.
				if (sourceBitmap == null) {
					sourceBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888,
							true);
				}
				imageView.setOriginalBitmap(sourceBitmap);
			}
			setExtractorPanelVisible(true);
			selectExtractorTool(selectedExtractorButtonId);
		} else if (selectedToolButtonId == autoButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(true);
			manualButton.setSelected(false);
			repairButton.setSelected(false);
			zoomButton.setSelected(false);
			seekBarTitle.setText(getResources()
					.getString(R.string.auto_threshold));
			seekBar.setProgress((int) autoThreshold);
			updateSizeLabel();
			imageView.setMode(1);
			imageView.setOriginalShown(false);
			setSeekBarsEnabled(true);
			setExtractorPanelVisible(false);
		} else if (selectedToolButtonId == manualButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(false);
			manualButton.setSelected(true);
			repairButton.setSelected(false);
			zoomButton.setSelected(false);
			seekBarTitle.setText(getResources().getString(R.string.manual_size));
			seekBar.setProgress((int) manualSize);
			updateSizeLabel();
			imageView.setMode(2);
			imageView.setOriginalShown(false);
			setSeekBarsEnabled(true);
			setExtractorPanelVisible(false);
		} else if (selectedToolButtonId == repairButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(false);
			manualButton.setSelected(false);
			repairButton.setSelected(true);
			zoomButton.setSelected(false);
			seekBarTitle.setText(getResources().getString(R.string.repair_size));
			seekBar.setProgress((int) manualSize);
			updateSizeLabel();
			imageView.setMode(3);
			// Repair is the only main tool that shows the original image in the view.
			imageView.setOriginalShown(true);
			setSeekBarsEnabled(true);
			setExtractorPanelVisible(false);
		} else if (selectedToolButtonId == zoomButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(false);
			manualButton.setSelected(false);
			repairButton.setSelected(false);
			zoomButton.setSelected(true);
			imageView.setMode(4);
			// Zoom leaves the seek bar title and value as they were and only disables the seek
			// bars.
			setSeekBarsEnabled(false);
			setExtractorPanelVisible(false);
		}
		imageView.invalidate();
	}

	/**
	 * Pads one-digit values with a leading space so the label keeps two characters: 7 shows as "
	 * 7", 15 as "15".
	 */
	final void updateSizeLabel() {
		int size = seekBar.getProgress();
		if (size < 10) {
			seekBarValue.setText(" " + size);
		} else {
			seekBarValue.setText("" + size);
		}
	}

	/**
	 * Leaves extractor mode and gives the view originalBitmap back; extractorMode is cleared first
	 * because updateUndoRedoButtons keeps both buttons disabled while it is true.
	 */
	final void exitExtractorMode() {
		extractorMode = false;
		// a finished watershed result becomes a new eraser snapshot
		if (waterShedPending) {
			// Cleared before the push so a later exit records the same result only once.
			waterShedPending = false;
			pushEraserHistory();
		}
		updateUndoRedoButtons(true);
		imageView.setOriginalBitmap(originalBitmap);
		new ExtractorExitTask(this).execute();
	}

    /**
     * Enables or disables the size and cursor-offset controls together; only the zoom tools turn
     * them off.
     */
    private void setSeekBarsEnabled(Boolean enabled) {
        seekBarTitle.setEnabled(enabled);
        seekBarValue.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        offsetTitle.setEnabled(enabled);
        offsetSeekBar.setEnabled(enabled);
    }

    /**
     * With false both buttons are just disabled and keep their labels. With true the labels show
     * step counts, e.g. an undoList of 3 keys and a redoList of 1 key show 2 and 1; a button with
     * nothing to do is disabled and falls back to its word label. In extractor mode both stay
     * disabled even with true.
     */
    void updateUndoRedoButtons(boolean enabled) {
        if (!enabled) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
        } else {
            if (undoList.size() > 1 && !extractorMode) {
                undoButton.setEnabled(true);
                undoButton.setText(""+(undoList.size()-1));
            } else {
                undoButton.setEnabled(false);
                undoButton.setText(getText(R.string.undo));
            }
            if (redoList.size() > 0 && !extractorMode) {
                redoButton.setEnabled(true);
                redoButton.setText(""+(redoList.size()));
            } else {
                redoButton.setEnabled(false);
                redoButton.setText(getText(R.string.redo));
            }
        }
    }

    private void setExtractorPanelVisible(Boolean visible) {
        if (visible) {
            // INVISIBLE rather than GONE, so the hidden panel still holds its place in the layout.
            extractorPanel.setVisibility(View.VISIBLE);
        } else {
            extractorPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies an extractor sub-tool: image view modes 5 to 8, marker colour and transfer mode, and
     * whether the original is shown. Marks go into extractorBitmap, whose pixels runWaterShed
     * passes to the native call as basins, so keep and remove differ only in the opaque colour
     * they paint. An unknown id is ignored and the stored choice stays as it was.
     */
    private void selectExtractorTool(int selectedButtonId) {
        if (selectedButtonId == keepButton.getId()) {
            selectedExtractorButtonId = selectedButtonId;
            keepButton.setSelected(true);
            removeButton.setSelected(false);
            unselectButton.setSelected(false);
            extractorZoomButton.setSelected(false);
            imageView.setMode(5);
            markerPaint.setColor(0xFF0000FF);
            // SRC replaces the pixel outright, so a stroke over an earlier mark overwrites its
            // colour rather than blending with it.
            markerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            imageView.setOriginalShown(true);
            setSeekBarsEnabled(true);
        } else if (selectedButtonId == removeButton.getId()) {
            selectedExtractorButtonId = selectedButtonId;
            keepButton.setSelected(false);
            removeButton.setSelected(true);
            unselectButton.setSelected(false);
            extractorZoomButton.setSelected(false);
            imageView.setMode(6);
            markerPaint.setColor(0xFFFF0000);
            markerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            imageView.setOriginalShown(false);
            setSeekBarsEnabled(true);
        } else if (selectedButtonId == unselectButton.getId()) {
            selectedExtractorButtonId = selectedButtonId;
            keepButton.setSelected(false);
            removeButton.setSelected(false);
            unselectButton.setSelected(true);
            extractorZoomButton.setSelected(false);
            imageView.setMode(7);
            // CLEAR wipes marks back to transparent whatever the paint colour, so the last keep or
            // remove colour stays set but has no effect.
            markerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setSeekBarsEnabled(true);
        } else if (selectedButtonId == extractorZoomButton.getId()) {
            selectedExtractorButtonId = selectedButtonId;
            keepButton.setSelected(false);
            removeButton.setSelected(false);
            unselectButton.setSelected(false);
            extractorZoomButton.setSelected(true);
            imageView.setMode(8);
            setSeekBarsEnabled(false);
        }
    }

	// Drops the newest eraser snapshot and redraws the one before it.
	static void revertLatestEraserSnapshot(EraserActivity activity) {
		// Needs at least two keys: the one at index 1 is drawn, then the newest key is dropped
		// from undoList and handed to DiscardSnapshotTask. The dropped key is not added to
		// redoList, so this step cannot be redone.
		if (1 < activity.undoList.size()) {
			final String key = (String) activity.undoList.get(1);
			Bitmap bitmap = (Bitmap) activity.bitmapCache.get(key);
			// On a cache miss the snapshot is read from its file on the calling thread and put
			// back in the cache for later steps.
			if (bitmap == null) {
				final File file = HistoryStore.getSnapshotFile(activity, key);
				bitmap = HistoryStore.decodeSnapshot(file);
				activity.bitmapCache.put(key, bitmap);
			}
			// Clearing first matters because drawBitmap with no paint blends over existing pixels:
			// without it, pixels transparent in the snapshot would keep their current values.
			activity.editedCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			activity.editedCanvas.drawBitmap(bitmap, 0, 0, null);
			final String latestKey = (String) activity.undoList.remove(0);
			new DiscardSnapshotTask(activity, latestKey).execute();
		}
	}

	/**
	 * Records the current editedBitmap as the newest undo entry. A copy is taken because later
	 * strokes keep drawing into editedBitmap; it is cached under a fresh key at index 0 and saved
	 * by SnapshotSaveTask. The buttons are disabled first and this method does not enable them
	 * again.
	 */
	final void pushEraserHistory() {
		updateUndoRedoButtons(false);
		Bitmap bitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
		final String key = HistoryStore.newKey();
		undoList.add(0, key);
		bitmapCache.put(key, bitmap);
		new SnapshotSaveTask(this, bitmap, key).execute();
	}

	/**
	 * Throws away strokes drawn since the last snapshot by redrawing the entry at index 0, without
	 * changing either list; an empty undoList does nothing.
	 */
	private void restoreEraserSnapshot() {
		if (0 < undoList.size()) {
			final String key = (String) undoList.get(0);
			Bitmap bitmap = (Bitmap) bitmapCache.get(key);
			if (bitmap == null) {
				final File file = HistoryStore.getSnapshotFile(this, key);
				bitmap = HistoryStore.decodeSnapshot(file);
				bitmapCache.put(key, bitmap);
			}
			editedCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			editedCanvas.drawBitmap(bitmap, 0, 0, null);
			imageView.invalidate();
		}
	}

	/**
	 * Marker counterpart of pushEraserHistory: copies extractorBitmap, caches it and puts its key
	 * at the head of extractorUndoList before ExtractorSnapshotSaveTask runs.
	 */
	private void pushExtractorHistory() {
		updateExtractorUndoRedoButtons(false);
		Bitmap bitmap = extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
		final String key = HistoryStore.newKey();
		bitmapCache.put(key, bitmap);
		extractorUndoList.add(0, key);
		new ExtractorSnapshotSaveTask(this, bitmap, key).execute();
	}

	/**
	 * Marker counterpart of restoreEraserSnapshot, used to drop a short marker stroke when a
	 * second finger lands.
	 */
	private void restoreExtractorSnapshot() {
		if (0 < extractorUndoList.size()) {
			final String key = (String) extractorUndoList.get(0);
			Bitmap bitmap = (Bitmap) bitmapCache.get(key);
			if (bitmap == null) {
				final File file = HistoryStore.getSnapshotFile(this, key);
				bitmap = HistoryStore.decodeSnapshot(file);
				bitmapCache.put(key, bitmap);
			}
			extractorCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			extractorCanvas.drawBitmap(bitmap, 0, 0, null);
			imageView.invalidate();
		}
	}

	private void refreshExtractorHistory() {
		new ExtractorHistoryRefreshTask(this).execute();
	}

	/**
	 * Picks the frame background and toggle icon from isBright; onCreate calls it after isBright
	 * is restored, so a recreated screen keeps its background.
	 */
	final void applyBackgroundColor() {
		Resources res = this.getResources();
		if (isBright) {
			imageFrame.setBackgroundDrawable(res.getDrawable(R.drawable.eraser_frame_bright));
			backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eraser_icon_bright, 0, 0);
		} else {
			imageFrame.setBackgroundDrawable(res.getDrawable(R.drawable.eraser_frame_dark));
			backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eraser_icon_dark, 0, 0);
		}
	}

	final native void nativeFloodFill(int[] pixels, int width, int height, int scanStart, int seed);
	private native boolean nativeWaterShed(int[] pixels, int[] basins, int width, int height);

	/**
	 * Builds the screen: finds views, wires listeners, creates the paints, sizes the snapshot
	 * cache and restores saved lists and ids. It does not select a tool or load images; the saved
	 * tool ids are only stored, and the seek bars end disabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        setContentView(R.layout.eraser);

		LifecycleUtils.onActivityCreated(this);

		mAdBannerView = (TSBannerAdViewEx)findViewById(TSResourceUtil.getId(this, "ad_banner_id"));

        backButton = (Button) findViewById(R.id.eraserTitleAndBackButton);
		offsetSeekBar = (SeekBar) findViewById(R.id.eraserOffsetSeekBar);
		offsetTitle = (TextView) findViewById(R.id.eraserOffsetSeekBarTitleTextView);
		Button helpButton = (Button) findViewById(R.id.eraserHelpButton);
		doneButton = (Button) findViewById(R.id.eraserDoneButton);

		// Back button
		backButton.setOnClickListener(new BackClickListener(this));
		// Back and done are made unclickable at creation, so taps on them do nothing until
		// something sets them clickable again.
		backButton.setClickable(false);

		// Help button
		helpButton.setOnClickListener(new HelpClickListener(this));

		// Done button
		doneButton.setOnClickListener(new DoneClickListener(this));
		doneButton.setClickable(false);

		// Frame layout
		imageFrame = (FrameLayout) findViewById(R.id.eraserFrameLayout);
		backgroundColorButton = (Button) findViewById(R.id.eraserBackgroundColorButton);
		backgroundColorButton.setOnClickListener(new BackgroundToggleListener(this));
		// Bright is the default; the saved flag wins only when the activity is being recreated.
		isBright = true;
		if (savedInstanceState != null) {
			isBright = savedInstanceState.getBoolean(KEY_OF_IS_BRIGHT);
		}
		applyBackgroundColor();

		// Image view
		imageView = (EraserImageView) findViewById(R.id.eraserImageView);
		// The activity handles image touches itself; onTouch passes them to the view only for zoom
		// and multi-touch.
		imageView.setOnTouchListener(this);

		// Extractor sub panel
		extractorPanel = (LinearLayout) findViewById(R.id.eraserExtractorPanel);
		keepButton = (Button) findViewById(R.id.eraserExtractorKeepButton);
		removeButton = (Button) findViewById(R.id.eraserExtractorRemoveButton);
		unselectButton = (Button) findViewById(R.id.eraserExtractorUnselectButton);
		extractorZoomButton = (Button) findViewById(R.id.eraserExtractorZoomButton);
        extractorUndoButton = (Button) findViewById(R.id.eraserExtractorUndoButton);
        extractorRedoButton = (Button) findViewById(R.id.eraserExtractorRedoButton);
		keepButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		unselectButton.setOnClickListener(this);
		extractorZoomButton.setOnClickListener(this);
        extractorUndoButton.setOnClickListener(this);
        extractorRedoButton.setOnClickListener(this);
		keepButton.setSelected(false);
		removeButton.setSelected(false);
		unselectButton.setSelected(false);
		extractorZoomButton.setSelected(false);

		// Seek bar
		seekBarTitle = (TextView) findViewById(R.id.eraserSeekBarTitleTextView);
		seekBar = (SeekBar) findViewById(R.id.eraserSeekBar);
		seekBarValue = (TextView) findViewById(R.id.eraserSeekBarValueTextView);
		undoButton = (Button) findViewById(R.id.eraserUndoButton);
		redoButton = (Button) findViewById(R.id.eraserRedoButton);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);

		// Main panel
		extractorButton = (Button) findViewById(R.id.eraserExtractorButton);
		autoButton = (Button) findViewById(R.id.eraserAutoButton);
		manualButton = (Button) findViewById(R.id.eraserManualButton);
		repairButton = (Button) findViewById(R.id.eraserRepairButton);
		zoomButton = (Button) findViewById(R.id.eraserZoomButton);
		extractorButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		manualButton.setOnClickListener(this);
		repairButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		extractorButton.setSelected(false);
		autoButton.setSelected(false);
		manualButton.setSelected(false);
		repairButton.setSelected(false);
		zoomButton.setSelected(false);

		markerPaint = new Paint();
		// With anti-aliasing off, every marked pixel gets exactly the marker colour, with no
		// blended edge values in the basins read by the watershed.
		markerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		markerPaint.setStrokeCap(Paint.Cap.ROUND);
		markerPaint.setStrokeJoin(Paint.Join.ROUND);
		markerPaint.setAntiAlias(false);
		markerPaint.setColor(0xFF0000FF);

		clearPaint = new Paint();
		// CLEAR sets covered pixels fully transparent; anti-aliasing softens the edge of the
		// erased area.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setStrokeCap(Paint.Cap.ROUND);
		clearPaint.setStrokeJoin(Paint.Join.ROUND);
		clearPaint.setAntiAlias(true);

		// Turns editedBitmap into a visibility mask: every output channel is 255 times the input
		// alpha, clamped to 255, so a pixel with alpha 1 gives 255 in all four channels and
		// becomes opaque white, and only alpha 0 stays transparent.
		alphaMaskPaint = new Paint();
		alphaMaskPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				0.0f, 0.0f, 0.0f, 255.0f, 0.0f,
				0.0f, 0.0f, 0.0f, 255.0f, 0.0f,
				0.0f, 0.0f, 0.0f, 255.0f, 0.0f,
				0.0f, 0.0f, 0.0f, 255.0f, 0.0f
		})));

		repairPaint = new Paint();
		// Opaque white, since only the alpha it leaves in the overlay matters: srcInPaint then
		// keeps original pixels wherever the overlay is opaque.
		repairPaint.setColor(0xFFFFFFFF);
		repairPaint.setStrokeCap(Paint.Cap.ROUND);
		repairPaint.setStrokeJoin(Paint.Join.ROUND);
		repairPaint.setAntiAlias(true);

		srcInPaint = new Paint();
		// SRC_IN keeps the original's pixels only where the overlay already has alpha, scaled by
		// that alpha.
		srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		srcPaint = new Paint();
		// SRC copies overlay pixels into editedBitmap as they are, transparent ones included, over
		// the whole dirty rectangle.
		srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		dirtyRect = new Rect();

		// The cursor offset ranges from 0 to 90 dip and starts at the maximum.
		offsetSeekBar.setMax(90);
        offsetSeekBar.setProgress(90);
		imageView.setCursorOffsetDip(offsetSeekBar.getProgress());
		offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener(this));

		// Brush size and threshold values range from 0 to 50; updateSizeLabel pads those below 10.
		seekBar.setMax(50);
		seekBar.setOnSeekBarChangeListener(new SizeSeekBarListener(this));

		{
			// the snapshot cache may use a quarter of the memory still available
			long totalMemory = Runtime.getRuntime().totalMemory();
			long maxMemory = Runtime.getRuntime().maxMemory();
			long freeMemory = Runtime.getRuntime().freeMemory();
			long usedMemory = totalMemory - freeMemory;
			long availableMemory = maxMemory - usedMemory;
			// Example: maxMemory 256 MB, totalMemory 64 MB and freeMemory 16 MB give 48 MB used,
			// 208 MB available and a limit of 52 MB, passed in bytes.
			int maxCacheSize = (int) (availableMemory / 4);
			bitmapCache = new BitmapLruCache(this, maxCacheSize);
		}

		if (savedInstanceState != null) {
			undoList = savedInstanceState.getStringArrayList(KEY_OF_UNDO_ARRAY_LIST_ERASER);
			redoList = savedInstanceState.getStringArrayList(KEY_OF_REDO_ARRAY_LIST_ERASER);
		} else {
			undoList = new ArrayList();
			redoList = new ArrayList();
		}
		// Undo and redo start disabled, even when restored lists hold entries.
		updateUndoRedoButtons(false);

		if (savedInstanceState != null) {
			extractorUndoList = savedInstanceState.getStringArrayList(KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR);
			extractorRedoList = savedInstanceState.getStringArrayList(KEY_OF_REDO_ARRAY_LIST_EXTRACTOR);
		} else {
			extractorUndoList = new ArrayList();
			extractorRedoList = new ArrayList();
		}
		updateExtractorUndoRedoButtons(false);

		// Defaults; onRestoreInstanceState, which Android calls after onCreate, overwrites them
		// from the bundle.
		manualSize = 15;
		autoThreshold = 25;
		if (savedInstanceState != null) {
			selectedEraserButtonId = savedInstanceState.getInt(KEY_OF_SELECTED_ERASER_BUTTON_ID);
			selectedExtractorButtonId = savedInstanceState.getInt(KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID);
		} else {
			// On a fresh start, manual erasing and the keep marker are the stored choices.
			selectedEraserButtonId = manualButton.getId();
			selectedExtractorButtonId = keepButton.getId();
		}

		setSeekBarsEnabled(false);
	}

	@Override
	protected void onDestroy() {
		LifecycleUtils.onActivityPaused(this);
		mAdBannerView.onDestroy();
		super.onDestroy();
	}

    /**
     * Same as updateUndoRedoButtons for the marker history, without the extractorMode check.
     */
    void updateExtractorUndoRedoButtons(boolean enabled) {
        if (!enabled) {
            extractorUndoButton.setEnabled(false);
            extractorRedoButton.setEnabled(false);
        } else {
            if (extractorUndoList.size() > 1) {
                extractorUndoButton.setEnabled(true);
                extractorUndoButton.setText(""+(extractorUndoList.size()-1));
            } else {
                extractorUndoButton.setEnabled(false);
                extractorUndoButton.setText(getText(R.string.undo));
            }
            if (extractorRedoList.size() > 0) {
                extractorRedoButton.setEnabled(true);
                extractorRedoButton.setText(""+(extractorRedoList.size()));
            } else {
                extractorRedoButton.setEnabled(false);
                extractorRedoButton.setText(getText(R.string.redo));
            }
        }
    }

	/**
	 * All three bitmaps are read and written with the width and height of sourceBitmap, so they
	 * must all share that size. The native call writes its result back into pixels, and that array
	 * then replaces editedBitmap. The return value decides whether leaving the extractor records a
	 * snapshot.
	 */
	final boolean runWaterShed() {
		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();
		// Each array holds one int per pixel; a 1000 by 800 image needs 800,000 ints, about 3.2
		// MB, per array.
		int[] pixels = new int[width*height];
		int[] basins = new int[width*height];
		sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		extractorBitmap.getPixels(basins, 0, width, 0, 0, width, height);
		boolean ret = nativeWaterShed(pixels, basins, width, height);
		// editedBitmap is overwritten in full whatever the native call returned.
		editedBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        waterShedPending = ret;
		return ret;
	}

	/**
	 * Starts an auto fill only when the cursor lies inside the part of the image on screen and
	 * sits on a pixel that is not fully transparent. Example: a visible rect of left 0, top 0,
	 * right 100, bottom 80 accepts x from 1 to 99 and y from 1 to 79; x 0 or y 80 returns with no
	 * fill.
	 */
	final void floodFillAtCursor() {
		final int SCAN_START_MIN = 1;
		int x = (int) imageView.getCursorPointXOnImage();
		int y = (int) imageView.getCursorPointYOnImage();
		Rect validRect = imageView.getVisibleRectOnImage();
		if (validRect == null) return;
		int left = validRect.left;
		int top = validRect.top;
		int right = validRect.right;
		int bottom = validRect.bottom;
		int w = right - left;
		int h = bottom - top;
		// An empty visible area leaves nothing to fill.
		if (w == 0 || h == 0) {
			return;
		}
		if (x < SCAN_START_MIN + left || y < SCAN_START_MIN + top) {
			return;
		}
		if (right - 1 < x || bottom - 1 < y) {
			return;
		}
		int seed = editedBitmap.getPixel(x, y);
		// Only the alpha is checked: a fully transparent pixel ends the call, so tapping an erased
		// area does nothing.
		if (Color.alpha(seed) == 0) {
			return;
		}
        // Passes the visible size and the cursor and rectangle origins in the order the task's
        // constructor takes them: w, y, top, x, left, h.
        new FloodFillTask(this, w, y, top, x, left, h).execute();
	}

	/**
	 * Asks before leaving; the confirm and cancel listeners decide what stopping does.
	 */
	public final void showStopEditingDialog() {
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog))
		.setTitle(getResources().getText(R.string.dialog_title_stop_editing))
		.setMessage(getResources().getText(R.string.dialog_message_stop_editing))
		.setPositiveButton(getResources().getText(R.string.stop_editing), new StopEditingConfirmListener(this))
		.setNegativeButton(getResources().getText(R.string.cancel), new StopEditingCancelListener(this))
		.show();
	}

	/**
	 * Dispatches every button wired to this activity; any click but the auto button clears
	 * autoTapPending. Undo and redo disable their buttons first. On a cache hit the change is
	 * drawn and the lists updated at once; on a miss a load task gets the target key and the
	 * buttons stay disabled here.
	 */
	@Override
    public void onClick(View v) {
		if (v.getId() != R.id.eraserAutoButton) {
			autoTapPending = false;
		}
		switch (v.getId()) {
			case R.id.eraserExtractorKeepButton:
			case R.id.eraserExtractorRemoveButton:
			case R.id.eraserExtractorUnselectButton:
			case R.id.eraserExtractorZoomButton:
            {
                selectExtractorTool(v.getId());
                imageView.invalidate();
            }
			break;
            case R.id.eraserExtractorUndoButton:
            {
				// Undo draws the entry below the current one, at index 1, then moves the current
				// key from the head of extractorUndoList to the head of extractorRedoList.
				// Example: undo [c, b, a] and redo [] become undo [b, a] and redo [c].
				if (1 < extractorUndoList.size()) {
					updateExtractorUndoRedoButtons(false);
					final String key = (String) extractorUndoList.get(1);
					Bitmap bitmap = (Bitmap) bitmapCache.get(key);
					if (bitmap != null) {
						extractorCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						extractorCanvas.drawBitmap(bitmap, 0, 0, null);
						imageView.invalidate();
						final String k = (String) extractorUndoList.get(0);
						extractorRedoList.add(0, k);
						// remove(Object) drops the first entry equal to k, which is the one at
						// index 0 here.
						extractorUndoList.remove(k);
						updateExtractorUndoRedoButtons(true);
						refreshExtractorHistory();
					} else {
						new ExtractorUndoLoadTask(this, key).execute();
					}
				}
            }
			break;
            case R.id.eraserExtractorRedoButton:
            {
				// Redo draws the head of extractorRedoList and moves that key back to the head of
				// the undo list, reversing the undo example above.
				if (0 < extractorRedoList.size()) {
					updateExtractorUndoRedoButtons(false);
					final String key = (String) extractorRedoList.get(0);
					Bitmap bitmap = (Bitmap) bitmapCache.get(key);
					if (bitmap != null) {
						extractorCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						extractorCanvas.drawBitmap(bitmap, 0, 0, null);
						imageView.invalidate();
						extractorUndoList.add(0, key);
						extractorRedoList.remove(key);
						updateExtractorUndoRedoButtons(true);
						refreshExtractorHistory();
					} else {
						new ExtractorRedoLoadTask(this, key).execute();
					}
				}
            }
			break;
			case R.id.eraserUndoButton:
			{
				// Same list moves as the extractor undo, applied to editedBitmap; with a single
				// key nothing happens, since index 0 is what is on screen and there is nothing
				// older to draw.
				if (1 < undoList.size()) {
					updateUndoRedoButtons(false);
					final String key = (String) undoList.get(1);
					Bitmap bitmap = (Bitmap) bitmapCache.get(key);
					if (bitmap != null) {
						editedCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						editedCanvas.drawBitmap(bitmap, 0, 0, null);
						imageView.invalidate();
                        final String k = (String) undoList.get(0);
                        redoList.add(0, k);
						undoList.remove(k);
						updateUndoRedoButtons(true);
					} else {
						new EraserUndoLoadTask(this, key).execute();
					}
				}
			}
			break;
			case R.id.eraserRedoButton:
			{
				if (0 < redoList.size()) {
					updateUndoRedoButtons(false);
					final String key = (String) redoList.get(0);
					Bitmap bitmap = (Bitmap) bitmapCache.get(key);
					if (bitmap != null) {
						editedCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						editedCanvas.drawBitmap(bitmap, 0, 0, null);
						imageView.invalidate();
						undoList.add(0, key);
						redoList.remove(key);
						updateUndoRedoButtons(true);
					} else {
						new EraserRedoLoadTask(this, key).execute();
					}
				}
			}
			break;

			case R.id.eraserExtractorButton:
				// Entering the extractor needs no confirmation and resumes the last chosen
				// sub-tool.
				selectTool(v.getId(), selectedExtractorButtonId);
				break;

			case R.id.eraserAutoButton:
			case R.id.eraserManualButton:
			case R.id.eraserRepairButton:
			case R.id.eraserZoomButton:
				// Leaving the extractor asks only when there is marker history to lose: with at
				// most one undo key and no redo keys it exits at once; otherwise the confirm
				// listener gets the clicked view to act on.
				if (extractorMode) {
					if (extractorUndoList.size() < 2 && 0 == extractorRedoList.size()) {
						exitExtractorMode();
						selectTool(v.getId(), selectedExtractorButtonId);
					} else {
						new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog))
                                .setTitle(getResources().getText(R.string.dialog_title_exit_extractor))
                                .setMessage(getResources().getText(R.string.dialog_message_exit_extractor))
                                .setPositiveButton(getResources().getText(R.string.exit_extractor), new ExitExtractorConfirmListener(this, v))
								.setNegativeButton(getResources().getText(R.string.cancel), new ExitExtractorCancelListener(this))
                                .show();
					}
				} else {
					selectTool(v.getId(), selectedExtractorButtonId);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and goes through the stop editing dialog rather than finishing
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showStopEditingDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bundle keys for the state written in onSaveInstanceState.
	 */
	private final static String KEY_OF_UNDO_ARRAY_LIST_ERASER = "KEY_OF_UNDO_ARRAY_LIST_ERASER";
	private final static String KEY_OF_REDO_ARRAY_LIST_ERASER = "KEY_OF_REDO_ARRAY_LIST_ERASER";
	private final static String KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR = "KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR";
	private final static String KEY_OF_REDO_ARRAY_LIST_EXTRACTOR = "KEY_OF_REDO_ARRAY_LIST_EXTRACTOR";
	private final static String KEY_OF_ERASER_WIDTH_DIP = "KEY_OF_ERASER_WIDTH_DIP";
	private final static String KEY_OF_AUTO_THRESHOLD = "KEY_OF_AUTO_THRESHOLD";
	private final static String KEY_OF_SELECTED_ERASER_BUTTON_ID = "KEY_OF_SELECTED_ERASER_BUTTON_ID";
	private final static String KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID = "KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID";

	@Override
	protected void onPause() {
		LifecycleUtils.onActivityPaused(this);
		mAdBannerView.onPause();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// An exception while reading is swallowed, and any value assigned before it stays.
		try {
			manualSize = savedInstanceState.getDouble(KEY_OF_ERASER_WIDTH_DIP);
			autoThreshold = savedInstanceState.getDouble(KEY_OF_AUTO_THRESHOLD);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		LifecycleUtils.onActivityResumed(this);
		mAdBannerView.onResume();
		super.onResume();
		// Runs once per activity instance: the flag is an instance field not put in the bundle, so
		// a recreated activity starts the task again on its first resume.
		if (!startupTaskStarted) {
			startupTaskStarted = true;
			new StartupLoadTask(this).execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList(KEY_OF_UNDO_ARRAY_LIST_ERASER, undoList);
		outState.putStringArrayList(KEY_OF_REDO_ARRAY_LIST_ERASER, redoList);
		outState.putStringArrayList(KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR, extractorUndoList);
		outState.putStringArrayList(KEY_OF_REDO_ARRAY_LIST_EXTRACTOR, extractorRedoList);
		outState.putDouble(KEY_OF_ERASER_WIDTH_DIP, manualSize);
		outState.putDouble(KEY_OF_AUTO_THRESHOLD, autoThreshold);
		outState.putBoolean(KEY_OF_IS_BRIGHT, isBright);
		int id = manualButton.getId();
		if (extractorButton.isSelected()) {
			id = extractorButton.getId();
		} else if (autoButton.isSelected()) {
			id = autoButton.getId();
		} else if (repairButton.isSelected()) {
			id = repairButton.getId();
		} else if (zoomButton.isSelected()) {
			id = zoomButton.getId();
		}
		outState.putInt(KEY_OF_SELECTED_ERASER_BUTTON_ID, id);
		id = keepButton.getId();
		if (removeButton.isSelected()) {
			id = removeButton.getId();
		} else if (unselectButton.isSelected()) {
			id = unselectButton.getId();
		} else if (extractorZoomButton.isSelected()) {
			id = extractorZoomButton.getId();
		}
		outState.putInt(KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID, id);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// use multiTouch
	Boolean multiTouchActive = false;
	/**
	 * Move events since the last ACTION_DOWN; decides whether a stroke cut short by a second
	 * finger is kept.
	 */
	int touchMoveCount = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ( v.getId() != R.id.eraserImageView ) {
			return false;
		}
		autoTapPending = false;
		if ( !zoomButton.isSelected() && !extractorZoomButton.isSelected() ) {
			// Count of consecutive moves
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchMoveCount = 0;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				++touchMoveCount;
			}
			// A second pointer turns the rest of the touch into a gesture for the view.
			if ( 1 < event.getPointerCount() ) {
				if ( !multiTouchActive ) {
					multiTouchActive = true;
					// a short stroke before the second finger is reverted, a longer one is kept
					if ( touchMoveCount < 5 ) {
						// Example: three moves then a second finger restore the newest snapshot,
						// wiping those moves; six moves push a snapshot, so the stroke stays as an
						// undo step. Auto is absent because it draws nothing before ACTION_UP.
						if (extractorButton.isSelected()) {
							restoreExtractorSnapshot();
						} else if (manualButton.isSelected()) {
							restoreEraserSnapshot();
						} else if (repairButton.isSelected()) {
							restoreEraserSnapshot();
						}
					} else {
						if (extractorButton.isSelected()) {
							pushExtractorHistory();
						} else if (manualButton.isSelected()) {
							pushEraserHistory();
						} else if (repairButton.isSelected()) {
							pushEraserHistory();
						}
					}
                }
				return imageView.handleTouchEvent(event);
			} else {
				// After a gesture, single-pointer events are swallowed until the last finger
				// lifts, so the remaining finger does not start drawing; the up event still goes
				// to the view and resets the flag.
				if ( multiTouchActive ) {
					if ( event.getAction() == MotionEvent.ACTION_UP ) {
						multiTouchActive = false;
						return imageView.handleTouchEvent(event);
					}
					return true;
				}
			}
		}
		// Extractor zoom fails this test and falls through to the zoom branch at the end.
		if ( extractorButton.isSelected() && !extractorZoomButton.isSelected() ) {
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				// Set once per stroke at ACTION_DOWN; moves keep the same diameter.
				brushSize = imageView.getCursorRadiusOnImage() * 2;
				markerPaint.setStrokeWidth((float) brushSize);
				double x = event.getX();
				double y = event.getY();
				// moveCursor gets screen coordinates; the drawn point is the cursor's image
				// position read back from the view afterwards.
				imageView.moveCursor(x, y);
				double cx = imageView.getCursorPointXOnImage();
				double cy = imageView.getCursorPointYOnImage();
				lastX = cx;
				lastY = cy;
				extractorCanvas.drawCircle((float) cx, (float) cy, (float) brushSize / 2, markerPaint);
				imageView.invalidate();
				return true;
			} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
				double x = event.getX();
				double y = event.getY();
				imageView.moveCursor(x, y);
				double cx = imageView.getCursorPointXOnImage();
				double cy = imageView.getCursorPointYOnImage();
				// Round caps and joins make consecutive segments meet without gaps.
				extractorCanvas.drawLine((float) lastX, (float) lastY, (float) cx, (float) cy, markerPaint);
				imageView.invalidate();
				lastX = cx;
				lastY = cy;
				return true;
			} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
				// Each finished marker stroke becomes one undo step.
				pushExtractorHistory();
				refreshExtractorHistory();
				return true;
			}
		} else if ( autoButton.isSelected() ) {
			// Auto only moves the cursor while the finger is down; the fill runs once, on release,
			// at the final cursor position.
			if ( event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE ) {
				double x = event.getX();
				double y = event.getY();
				imageView.moveCursor(x, y);
				imageView.invalidate();
				return true;
			} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
				double x = event.getX();
				double y = event.getY();
				imageView.moveCursor(x, y);
				imageView.invalidate();
				floodFillAtCursor();
				return true;
			}
		} else if ( manualButton.isSelected() ) {
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				brushSize = imageView.getCursorRadiusOnImage() * 2;
				clearPaint.setStrokeWidth((float) brushSize);
				double x = event.getX();
				double y = event.getY();
				imageView.moveCursor(x, y);
				double cx = imageView.getCursorPointXOnImage();
				double cy = imageView.getCursorPointYOnImage();
				lastX = cx;
				lastY = cy;
				// A dot on ACTION_DOWN means a tap with no moves still erases.
				editedCanvas.drawCircle((float) cx, (float) cy, (float) brushSize / 2, clearPaint);
				imageView.invalidate();
				return true;
			} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
				double x = event.getX();
				double y = event.getY();
				imageView.moveCursor(x, y);
				double cx = imageView.getCursorPointXOnImage();
				double cy = imageView.getCursorPointYOnImage();
				editedCanvas.drawLine((float) lastX, (float) lastY, (float) cx, (float) cy, clearPaint);
				imageView.invalidate();
				lastX = cx;
				lastY = cy;
				return true;
			} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
				pushEraserHistory();
				return true;
			}
		} else if ( repairButton.isSelected() ) {
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				// Repair rebuilds dirtyRect in overlayBitmap and copies it into editedBitmap: the
				// mask of visible pixels plus the brush shape, filled with originalBitmap through
				// SRC_IN. Pixels covered by neither become transparent, and a pixel with any alpha
				// comes back as the original.
				brushSize = imageView.getCursorRadiusOnImage() * 2;
				repairPaint.setStrokeWidth((float) brushSize);
				double x = event.getX();
				double y = event.getY();
				imageView.moveCursor(x, y);
				double cx = imageView.getCursorPointXOnImage();
				double cy = imageView.getCursorPointYOnImage();
				lastX = cx;
				lastY = cy;
				// On ACTION_DOWN lastX and lastY equal the cursor, so the rectangle is the brush
				// circle's box, clamped to the image.
				dirtyRect.set(
						(int) Math.max(0, Math.min(cx, lastX) - brushSize / 2),
						(int) Math.max(0, Math.min(cy, lastY) - brushSize / 2),
						(int) Math.min(imageWidth, Math.max(cx, lastX) + brushSize / 2),
						(int) Math.min(imageHeight, Math.max(cy, lastY) + brushSize / 2)
                );
				// Clearing first keeps the previous event's overlay out of this rectangle.
				overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				overlayCanvas.drawBitmap(editedBitmap, dirtyRect, dirtyRect, alphaMaskPaint);
				overlayCanvas.drawCircle((float) cx, (float) cy, (float) brushSize / 2, repairPaint);
				overlayCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, srcInPaint);
				editedCanvas.drawBitmap(overlayBitmap, dirtyRect, dirtyRect, srcPaint);
				imageView.invalidate();
				return true;
			} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
				double x = event.getX();
				double y = event.getY();
				imageView.moveCursor(x, y);
				double cx = imageView.getCursorPointXOnImage();
				double cy = imageView.getCursorPointYOnImage();
				// Covers the segment from the last point plus half the brush on each side.
				// Example: lastX 10, cx 30 and brushSize 8 give left max(0, 6) = 6 and right
				// min(imageWidth, 34) = 34.
				dirtyRect.set(
						(int) Math.max(0, Math.min(cx, lastX) - brushSize / 2),
						(int) Math.max(0, Math.min(cy, lastY) - brushSize / 2),
						(int) Math.min(imageWidth, Math.max(cx, lastX) + brushSize / 2),
						(int) Math.min(imageHeight, Math.max(cy, lastY) + brushSize / 2)
                );
				overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				overlayCanvas.drawBitmap(editedBitmap, dirtyRect, dirtyRect, alphaMaskPaint);
				overlayCanvas.drawLine((float) lastX, (float) lastY, (float) cx, (float) cy, repairPaint);
				overlayCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, srcInPaint);
				editedCanvas.drawBitmap(overlayBitmap, dirtyRect, dirtyRect, srcPaint);
				imageView.invalidate();
				lastX = cx;
				lastY = cy;
				return true;
			} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
				pushEraserHistory();
				return true;
			}
		} else if ( zoomButton.isSelected() || extractorZoomButton.isSelected() ) {
			return imageView.handleTouchEvent(event);
		}
		// Actions a tool does not handle, such as a cancel, are reported as not consumed.
		return false;
	}

	boolean isBright = true;

	private final static String KEY_OF_IS_BRIGHT = "KEY_OF_IS_BRIGHT";

	/**
	 * Copy of editedBitmap made when the extractor is entered with none present; runWaterShed
	 * reads its pixels and size.
	 */
	Bitmap sourceBitmap = null;
	long delayMillis = 10;
	/**
	 * Marker layer for the extractor, drawn through extractorCanvas; runWaterShed reads it with
	 * sourceBitmap's size.
	 */
	Bitmap extractorBitmap;
	Canvas extractorCanvas;
	/**
	 * Snapshot bitmaps keyed by history key, shared by both histories; a miss means reading the
	 * snapshot file.
	 */
	LruCache bitmapCache;
	/**
	 * Cleared by every touch on the image and by every click except the auto button.
	 */
	boolean autoTapPending = false;
	boolean extractorMode = false;
    /**
     * Set by runWaterShed from the native result and consumed by exitExtractorMode, which turns a
     * true value into one eraser snapshot.
     */
    boolean waterShedPending = false;
	private boolean startupTaskStarted = false;

}
