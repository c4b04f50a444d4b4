/*
 * Plays a step-by-step intro as a series of full-view bitmaps named splash1 to splash14, showing
 * one at a time over a run of 1.5 seconds. startAnimation creates a MyAnimation that takes this
 * view as its listener. onApplyTransformation maps the interpolated time to a frame index in
 * position and invalidates only when that index changes. onDraw then decodes that frame, keeps it
 * in frame and draws it at the top-left corner.
 */
package com.valbevo.lemon.android.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.valbevo.lemon.android.utils.animation.MyAnimation;

/**
 * app功能介绍（分步动画）
 * 
 * 
 */
public class SplashAnimationView extends View implements MyAnimation.OnApplyTransformationListener {

	private LinearInterpolator mInterpolator;
	/**
	 * position holds the frame the animation currently wants; drawPosition holds the frame that
	 * onDraw last decoded.
	 */
	private int animTime = 1500, applyPosition, position, drawPosition;
	private float mInterpolatedTime;
	private Paint mPaint;
	private ApplicationInfo appInfo;
	private Resources resources;
	private Bitmap frame;

	public SplashAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mInterpolator = new LinearInterpolator();
		mPaint = new Paint();

		appInfo = getContext().getApplicationInfo();
		resources = getContext().getResources();

	}

	public SplashAnimationView(Context context) {
		this(context, null);
	}

	public SplashAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void startAnimation() {
		Animation anim = new MyAnimation(this);
		anim.setDuration(animTime);
		anim.setInterpolator(mInterpolator);
		startAnimation(anim);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Decodes only when the frame index has changed since the last draw, recycling the frame
		// before it to keep memory low; every draw shows the current frame.
		if (position > 0 && position < 15 && drawPosition != position) {
			int resID = resources.getIdentifier("splash" + position, "drawable", appInfo.packageName);
			Bitmap bmp = null;
			try {
				bmp = BitmapFactory.decodeResource(getResources(), resID);
			} catch (OutOfMemoryError e) {
				// If memory runs out, this draw is skipped and drawPosition stays unchanged, so
				// the next draw of the same frame tries the decode again.
				return;
			}
			drawPosition = position;
			if (bmp != null) {
				if (frame != null) {
					frame.recycle();
				}
				frame = bmp;
			}
		}
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, mPaint);
		}
	}

	@Override
	public void onApplyTransformation(float interpolatedTime, Transformation t) {
		mInterpolatedTime = interpolatedTime;
		// With 1500 ms the index moves up every 100 ms: a time of 0.42 gives 0.42*1500/100 = 6.3,
		// which truncates to 6. The switch maps 0 to 1, and maps 15 (reached at time 1.0) to 14,
		// which keeps the index in the 1 to 14 range that onDraw loads.
		applyPosition = (int) (mInterpolatedTime * animTime / 100f);
		switch (applyPosition) {
		case 0:
			applyPosition = 1;
			break;
		case 15:
			applyPosition = 14;
			break;
		default:
			break;
		}
		if (position != applyPosition) {
			position = applyPosition;
			invalidate();
		}
	}
}
