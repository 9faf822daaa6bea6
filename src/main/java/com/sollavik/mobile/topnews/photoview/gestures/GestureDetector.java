/*
 * Turns raw touch events into gestures for one registered listener, and reports whether scaling is
 * active.
 */
package com.sollavik.mobile.topnews.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
