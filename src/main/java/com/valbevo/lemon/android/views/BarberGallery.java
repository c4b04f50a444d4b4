package com.valbevo.lemon.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页广告条
 * A plain Gallery; the adapter supplies the endless banner items.
 */
public class BarberGallery extends Gallery {

	public BarberGallery(Context context) {
		super(context);
	}

	public BarberGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
