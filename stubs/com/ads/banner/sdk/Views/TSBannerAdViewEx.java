// Stand-in for the ad SDK's banner view, which this project cannot have: a plain View that holds
// the banner's place in the layout and shows no ad; its lifecycle calls do nothing.
package com.ads.banner.sdk.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TSBannerAdViewEx extends View {

	public TSBannerAdViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
