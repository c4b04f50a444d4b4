/*
 * Builds a looping frame animation from numbered drawables that it looks up by name in the app's
 * package. The style passed to the constructor picks the name prefix, the frame count and the time
 * each frame shows. Styles 1 and 3 add 12 frames at 80 ms each, style 4 adds 7 frames and style 5
 * adds 2 frames, both at 100 ms each.
 */
package com.valbevo.lemon.android.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * 动画工具类
 * 
 */
public class LoadingAnimation extends AnimationDrawable {

	public static final int ANIMA_STYLE_CIRCLE = 1;

	public static final int ANIMA_STYLE_HORI = 2;

	public static final int ANIMA_STYLE_CIRCLE_2 = 3;

	private static final int ANI_NUMBER_STYLE_CIRCLE = 12;

	private static final int ANI_NUMBER_STYLE_HORI = 7;

	public static final int ANIMA_STYLE_CIRCLE_4 = 4;

	public static final int ANIMA_STYLE_CIRCLE_5 = 5;

	public LoadingAnimation(Context context, int style) {
		int id;
		Drawable d;
		if (style == ANIMA_STYLE_CIRCLE || style == ANIMA_STYLE_CIRCLE_2) {
			for (int i = 0; i < ANI_NUMBER_STYLE_CIRCLE; i++) {
				// Drawable names count from 1, so i from 0 to 11 gives loading_1 to loading_12 for
				// style 3, or loading_circle_1 to loading_circle_12 for style 1.
				if (style == ANIMA_STYLE_CIRCLE_2)
					id = context.getResources().getIdentifier(
							"loading_" + (i + 1), "drawable",
							context.getPackageName());
				else
					id = context.getResources().getIdentifier(
							"loading_circle_" + (i + 1), "drawable",
							context.getPackageName());
				d = context.getResources().getDrawable(id);
				addFrame(d, 80);
			}
		} else if (style == ANIMA_STYLE_CIRCLE_4) {
			for (int i = 0; i < 7; i++) {
				id = context.getResources().getIdentifier(
						"botton_load_" + (i + 1), "drawable",
						context.getPackageName());
				d = context.getResources().getDrawable(id);
				addFrame(d, 100);
			}
		} else if (style == ANIMA_STYLE_CIRCLE_5) {
			for (int i = 0; i < 2; i++) {
				id = context.getResources().getIdentifier(
						"trade_loading" + (i + 1), "drawable",
						context.getPackageName());
				d = context.getResources().getDrawable(id);
				addFrame(d, 100);
			}
		}

		// The frames repeat from the first one instead of stopping on the last.
		setOneShot(false);
	}

}
