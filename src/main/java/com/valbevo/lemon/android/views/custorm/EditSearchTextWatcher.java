/*
 * Drives a clear icon and a button from the text of a search field. After each edit, the clear
 * icon shows when StringUtils reports the text non-empty. The button is enabled only when the
 * length equals minLength exactly. The constructor disables the button up front. Every button
 * change goes through setButtonView, so background, text colour and clickability always move
 * together.
 */
package com.valbevo.lemon.android.views.custorm;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;

public class EditSearchTextWatcher implements TextWatcher {
	ImageView closeIv;
	Button clickableView;
	/**
	 * An exact length, not a minimum: with minLength 6, "12345" and "1234567" leave the button
	 * disabled and only "123456" enables it.
	 */
	int minLength;

	public EditSearchTextWatcher(ImageView clearView, Button view, int minLength) {
		this.closeIv = clearView;
		this.clickableView = view;
		this.minLength = minLength;
		if (clickableView != null) {
			setButtonView(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String searchStr = s.toString();
		if (!StringUtils.isEmptyString(searchStr)) {
			// closeIv is used without a null check, so a non-null clear view must be passed to the
			// constructor.
			closeIv.setVisibility(View.VISIBLE);
		} else {
			closeIv.setVisibility(View.GONE);
		}
		if ((clickableView != null) && !StringUtils.isEmptyString(searchStr)
				&& searchStr.length() == minLength) {
			setButtonView(true);
		} else  if (clickableView != null){
			setButtonView(false);
		}
	}

	/**
	 * clickableView must be non-null here; both callers in this class check it first.
	 */
	public void setButtonView(boolean enabled) {
		clickableView.setBackgroundResource(enabled ? R.drawable.finance_yellow
				: R.drawable.button_gray);
		clickableView
				.setTextColor(enabled ? GlobalUtils
						.getColorById(R.color.font_black) : GlobalUtils
						.getColorById(R.color.white));
		clickableView.setClickable(enabled);
	}
}
