/*
 * Plain stand-in for the ad library's banner, written for this project: an empty view of a banner's
 * height that shows no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "ad requested");
	}

	/** The stand-in loads nothing, so there is nothing to release. */
	public void destroy() {
	}

	/** Measures as a banner of AdSize.BANNER, 50 dp high, as wide as the parent gives. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
