// Stand-in for the iinmobi ad service: the real ad SDK can't be had here. It shows no ads and
// takes no touches.
package com.iinmobi.adsdk;

import android.app.Activity;
import android.view.MotionEvent;

public class AdSdk {

	private static AdSdk instance;

	public static AdSdk getInstance() {
		if (instance == null) {
			instance = new AdSdk();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
