package com.valbevo.lemon.android.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页适配器
 * The first-run guide pages.
 */
public class GuideAdapter extends MyPageAdapter {

	public GuideAdapter(List<View> pages) {
		super(pages);
	}
}
