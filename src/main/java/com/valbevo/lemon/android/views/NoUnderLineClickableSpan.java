/*
 * A clickable text span that draws its text in the app's font_blue color with no underline.
 * onClick is empty, so tapping the span does nothing unless a subclass overrides it.
 */
package com.valbevo.lemon.android.views;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;

/**
 * 无下划线ClickableSpan
 * 
 */
public class NoUnderLineClickableSpan extends ClickableSpan {

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(GlobalUtils.getColorById(R.color.font_blue));
		ds.setUnderlineText(false);// 不显示下划线
	}

}
