/*
 * Lets a caller drive an Android animation frame by frame without subclassing: each
 * applyTransformation call is forwarded to a listener, and a null listener makes the animation
 * change nothing.
 */
package com.valbevo.lemon.android.utils.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MyAnimation extends Animation {

    private OnApplyTransformationListener listener;

    public MyAnimation(OnApplyTransformationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (listener != null) {
            listener.onApplyTransformation(interpolatedTime, t);
        }
    }

    public interface OnApplyTransformationListener {
        void onApplyTransformation(float interpolatedTime, Transformation t);
    }
}
