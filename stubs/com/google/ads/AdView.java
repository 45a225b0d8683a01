/*
 * Plain stand-in for the ad library's banner, written for this project: an empty view that shows
 * no ads.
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
}
