// Stand-in for the ad service's banner view: the real ad SDK can't be had here. Loading an ad
// fetches nothing; it only fills the banner's space with a plain grey placeholder.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Only the layout-inflation constructor exists here; the ad SDK's AdView can also be built in
	 * code from an activity, ad size and unit id.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.GRAY);
	}
}
