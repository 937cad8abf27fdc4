/*
 * Every method only logs its call; MainUITest checks the recycle line after the back key.
 */
package com.kuguo.ad;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Kuguo ad service, which can't be had here: it shows no ads and only logs each
 * call under the tag "KuguoAdsManager", so the app's own code runs as it would with the service.
 */
public class KuguoAdsManager {
	private static final String TAG = "KuguoAdsManager";
	private static final KuguoAdsManager instance = new KuguoAdsManager();

	public static KuguoAdsManager getInstance() {
		return instance;
	}

	public void receivePushMessage(Context context, boolean enable) {
		Log.i(TAG, "receivePushMessage " + enable);
	}

	public void showKuguoSprite(Context context, int type) {
		Log.i(TAG, "showKuguoSprite " + type);
	}

	public void setKuzaiPosition(boolean left, int y) {
		Log.i(TAG, "setKuzaiPosition " + left + " " + y);
	}

	public void recycle(Context context) {
		Log.i(TAG, "recycle");
	}
}
