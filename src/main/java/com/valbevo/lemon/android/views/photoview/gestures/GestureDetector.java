/*
 * Contract for consuming motion events, reporting whether scaling is underway, and forwarding
 * gestures to a listener.
 */
package com.valbevo.lemon.android.views.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent event);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
