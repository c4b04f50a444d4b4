package com.valbevo.lemon.android.views.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Lets callers restyle the loading view's labels, image and typeface; labels take any
 * CharSequence, so styled text is allowed.
 */
public interface ILoadingLayout {
	/**
	 * 设置拉动的文字
	 * 
	 * @param pullLabel
	 */
	void setPullLabel(CharSequence pullLabel);
	/**
	 * 设置松动的文字
	 * @param releaseLabel
	 */
	void setReleaseLabel(CharSequence releaseLabel);
	/**
	 * 设置刷新中的文字
	 * @param refreshingLabel
	 */
	void setRefreshingLabel(CharSequence refreshingLabel);
	/**
	 * 设置最后更新时间的文字
	 * @param label
	 */
	void setLastUpdatedLabel(CharSequence label);
	/**
	 * 设置动图
	 * @param imageDrawable
	 */
	void setLoadingDrawable(Drawable imageDrawable);
	/**
	 * 设置字体
	 * @param typeface
	 */
	void setTextTypeface(Typeface typeface);
	
}
