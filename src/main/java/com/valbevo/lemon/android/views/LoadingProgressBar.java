/*
 * A progress bar whose three constructors each replace the indeterminate drawable with the looping
 * two-frame style-5 LoadingAnimation. The widget shows that animation whether it is built in code
 * or inflated from layout XML.
 */
package com.valbevo.lemon.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 自定义带动画的ProgressBar
 * 
 */
public class LoadingProgressBar extends ProgressBar {

	public LoadingProgressBar(Context context) {
		super(context);
		// By this point getContext() returns the context that super stored, so the animation looks
		// up its drawables against it.
		setIndeterminateDrawable(new LoadingAnimation(getContext(),
                LoadingAnimation.ANIMA_STYLE_CIRCLE_5));
	}

	public LoadingProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setIndeterminateDrawable(new LoadingAnimation(getContext(),
                LoadingAnimation.ANIMA_STYLE_CIRCLE_5));
	}

	public LoadingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminateDrawable(new LoadingAnimation(getContext(),
                LoadingAnimation.ANIMA_STYLE_CIRCLE_5));
	}

}
