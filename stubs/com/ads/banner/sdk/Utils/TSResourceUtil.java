// Stand-in for the ad SDK's resource helper, which this project cannot have: only the member the
// eraser screen calls, looking a view id up by its name in the app's own resources.
package com.ads.banner.sdk.Utils;

import android.content.Context;

public class TSResourceUtil {

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
