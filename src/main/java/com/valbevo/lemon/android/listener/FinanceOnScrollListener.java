/*
 * Callback fired when a scrolled view reaches its bottom or its top.
 */
package com.valbevo.lemon.android.listener;

/**
 * 滚动状态监听器
 * FinanceOnScrollListener
 */
public interface FinanceOnScrollListener {
	public void onBottom();
	public void onTop();
}
