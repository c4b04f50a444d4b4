/*
 * Draws a password entry box of six cells: a white background, grid lines around and between the
 * cells, and one filled circle for each entered character. The owner reports how many characters
 * are entered through setCount, which stores the number and asks for a redraw. onDraw then splits
 * the width into max cells and draws the lines and dots from that cell width.
 */
package com.valbevo.lemon.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valbevo.lemon.android.R;

/**
 * 密码输入框
 * 
 */
public class PasswordView extends View {
	private Paint mPaint;
	private int max = 6;
	private int count = 0;
	private float r = 15f;// 圆圈半径

	public PasswordView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is a sixth of the width, so each of the six cells is square; for example, a
		// width of 600 px gives 100x100 cells.
		int height = width / 6;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float padding = w / max;

		drawBackground(canvas);
		drawLine(canvas, w, h, padding);
		drawPoint(canvas, padding, h / 2);
	}

	/**
	 * 画背景
	 * 
	 * @param canvas
	 */
	private void drawBackground(Canvas canvas) {
		canvas.drawColor(Color.parseColor("#ffffff"));
	}

	/**
	 * 画边线
	 * 
	 * @param canvas
	 */
	private void drawLine(Canvas canvas, float w, float h, float padding) {
		mPaint.setStrokeWidth(1f);
		// 边线
		mPaint.setColor(getResources().getColor(R.color.finance_line));
		canvas.drawLine(0, 0, w, 0, mPaint);
		// The bottom and right edges sit one pixel inside h and w so that the 1 px stroke stays
		// inside the view.
		canvas.drawLine(0, h - 1, w, h - 1, mPaint);
		canvas.drawLine(0, 0, 0, h, mPaint);
		canvas.drawLine(padding, 0, padding, h, mPaint);
		canvas.drawLine(padding * 2, 0, padding * 2, h, mPaint);
		canvas.drawLine(padding * 3, 0, padding * 3, h, mPaint);
		canvas.drawLine(padding * 4, 0, padding * 4, h, mPaint);
		canvas.drawLine(padding * 5, 0, padding * 5, h, mPaint);
		canvas.drawLine(padding * 6 - 1, 0, padding * 6 - 1, h, mPaint);
	}

	/**
	 * 画点
	 * 
	 * @param canvas
	 */
	private void drawPoint(Canvas canvas, float padding, float cy) {
		if (count == 0) {
			return;
		}

		float cx;
		mPaint.setColor(getResources().getColor(R.color.text_gray_dark));
		for (int i = 0; i < count; i++) {
			// Each dot is centered in its cell: with padding 100, dot i sits at x = 50 + 100*i, so
			// the third dot is at 250.
			cx = padding / 2 + i * padding;
			canvas.drawCircle(cx, cy, r, mPaint);
		}
	}

	/**
	 * Each call redraws the whole view from the count passed in; passing 0 clears every dot.
	 */
	public void setCount(int count) {
		this.count = count;
		invalidate();
	}
}
