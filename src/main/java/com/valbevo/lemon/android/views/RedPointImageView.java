/*
 * Image view that can draw a filled red dot over its image after the normal drawing. Show and hide
 * set a flag and request a redraw.
 */
package com.valbevo.lemon.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带红点的图标
 * An icon that can show a small red dot at its top-right corner (a new notice or version).
 */
public class RedPointImageView extends ImageView {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mShowRedPoint;

	public RedPointImageView(Context context) {
		super(context);
		// Both constructors set the colour, because a new Paint starts black.
		mPaint.setColor(Color.RED);
	}

	public RedPointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.RED);
	}

	public void showRedPoint() {
		mShowRedPoint = true;
		invalidate();
	}

	public void hideRedPoint() {
		mShowRedPoint = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowRedPoint) {
			// The radius is an eighth of the shorter side, and the centre sits r in from the top
			// and right edges, so the dot touches both. A 64×64 view gives r = 8, centred at (56,
			// 8).
			float r = Math.min(getWidth(), getHeight()) / 8f;
			canvas.drawCircle(getWidth() - r, r, r, mPaint);
		}
	}
}
