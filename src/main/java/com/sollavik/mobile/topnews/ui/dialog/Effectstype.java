/*
 * A dialog show effect; Fadein animates the view's alpha from fully transparent to opaque over the
 * given number of milliseconds.
 */
package com.sollavik.mobile.topnews.ui.dialog;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * How a MyAndroidDialogBuilder dialog appears when it is shown.
 */
public enum Effectstype {
	/** The dialog fades in. */
	Fadein;

	/** Plays this effect on the given view over durationMs milliseconds. */
	public void start(View view, long durationMs) {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(durationMs);
		view.startAnimation(animation);
	}
}
