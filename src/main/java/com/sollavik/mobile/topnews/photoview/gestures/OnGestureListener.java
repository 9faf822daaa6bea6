/*
 * Callbacks for gestures: drag offsets, fling start point with velocity, and scale factor around a
 * focus point.
 */
package com.sollavik.mobile.topnews.photoview.gestures;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

}
