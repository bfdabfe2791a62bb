/*
 * Stand-in for the Google Mobile Ads interstitial, which no registry here serves. Nothing goes to a
 * network and no ad is drawn: it logs what it is handed under the tag InterstitialAd, and each
 * loadAd answers the listener at once with onAdLoaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private static final String TAG = "InterstitialAd";
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		Log.i(TAG, "setAdUnitId " + adUnitId);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + request);
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void show() {
		Log.i(TAG, "show");
	}
}
