package com.valbevo.lemon.android.listener;

/**
 * 格式化产品口气的滚动监听器
 *
 */
public interface FinanceSelectProductScrollListener {
	/**
	 * 选中一个监听器然后通知更换界面元素
	 * @param subscribe
	 * @param position
	 */
	public void selectType(int subscribe, int position);
}
