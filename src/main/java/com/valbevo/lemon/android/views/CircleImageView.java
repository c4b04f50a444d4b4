/*
 * Image view that clips its drawing to a circle. Each draw rebuilds a path holding the largest
 * circle centred in the view, clips the canvas to it, lets ImageView draw, then restores the
 * canvas. Centre-crop scaling fills the box the circle sits in.
 */
package com.valbevo.lemon.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 * Draws whatever drawable it holds cropped to the largest centred circle.
 */
public class CircleImageView extends ImageView {
	private Path mClipPath = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClipPath.reset();
		// For a 200×120 view, the circle is centred at (100, 60) with a radius of 60.
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
				Path.Direction.CW);
		// Save and restore limit the clip to this draw, so later drawing on the same canvas is not
		// cut off.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
