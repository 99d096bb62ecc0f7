// Stand-in for the ad SDK's lifecycle hooks, which this project cannot have: no ads are served
// here, so each hook does nothing.
package com.ads.banner.sdk.Utils;

import android.app.Activity;

public class LifecycleUtils {

	public static void onActivityCreated(Activity activity) {
	}

	public static void onActivityResumed(Activity activity) {
	}

	public static void onActivityPaused(Activity activity) {
	}
}
