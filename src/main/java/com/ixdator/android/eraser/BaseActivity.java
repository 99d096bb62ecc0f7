package com.ixdator.android.eraser;

import android.app.Activity;

/**
 * The app's common base for its screens.
 */
public class BaseActivity extends Activity {
}
