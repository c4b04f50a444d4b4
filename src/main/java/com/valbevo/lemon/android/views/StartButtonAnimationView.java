/*
 * Makes a start button blink by swapping its background between two drawables on a one-second
 * animation that repeats without end. The first half of each cycle shows btn_liji_sel and the
 * second half shows btn_liji. startAnimation and stopAnimation begin and end the loop, and
 * detaching from the window also stops it.
 */
package com.valbevo.lemon.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.animation.MyAnimation;

/**
 * 立即开启button
 * 
 */
public class StartButtonAnimationView extends View implements MyAnimation.OnApplyTransformationListener {

	private LinearInterpolator mInterpolator = new LinearInterpolator();
	private int animTime = 1000;

	/**
	 * state records which background is set (0 for the first half, 1 for the second), so
	 * setBackgroundResource runs only when the half changes, not on every animation frame.
	 */
	private int state = 0;
	private Animation anim;

	public StartButtonAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StartButtonAnimationView(Context context) {
		super(context);
	}

	public StartButtonAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始动画
	 */
	public void startAnimation() {
		anim = new MyAnimation(this);
		anim.setDuration(animTime);
		anim.setInterpolator(mInterpolator);
		anim.setRepeatCount(Animation.INFINITE);
		startAnimation(anim);
	}

	/**
	 * 结束动画
	 */
	public void stopAnimation() {
		if (anim != null) {
			anim.cancel();
			anim = null;
		}
		clearAnimation();
	}

	@Override
	public void onApplyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime < 0.5f && state != 0) {
			state = 0;
			setBackgroundResource(R.drawable.btn_liji_sel);
		} else if (interpolatedTime >= 0.5f && state != 1) {
			state = 1;
			setBackgroundResource(R.drawable.btn_liji);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}
}
