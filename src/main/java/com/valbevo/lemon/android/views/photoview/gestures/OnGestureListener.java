/*
 * Callbacks for drag, fling and scale gestures, each passed as float coordinates, velocities or
 * factors.
 */
package com.valbevo.lemon.android.views.photoview.gestures;

public interface OnGestureListener {

    public void onDrag(float x, float y);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

}
