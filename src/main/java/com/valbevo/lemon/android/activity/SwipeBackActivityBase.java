/*
 * Contract for swipe-back activities: expose the layout, toggle swiping, scroll away to finish.
 */
package com.valbevo.lemon.android.activity;

import com.valbevo.lemon.android.views.custorm.SwipeBackLayout;

public interface SwipeBackActivityBase {
	SwipeBackLayout getSwipeBackLayout();

	void setSwipeBackEnable(boolean enable);

	void scrollToFinishActivity();
}
