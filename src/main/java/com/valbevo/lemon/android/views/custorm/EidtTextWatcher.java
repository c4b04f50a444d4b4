/*
 * Enables a button only when the field that fired and every field in args hold text.
 * afterTextChanged checks the edited text first and then walks args. setButtonView(1) then paints
 * the button yellow and makes it clickable. Any other outcome paints it gray and unclickable.
 */
package com.valbevo.lemon.android.views.custorm;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;

/*联动解决*/
public class EidtTextWatcher implements TextWatcher {
	private Button clickAbleBtn;
	/**
	 * The fields checked on every change; the field that fired can also appear here and is then
	 * checked twice.
	 */
	private EditText[] args;

	public EidtTextWatcher(Button view, EditText... args) {
		this.clickAbleBtn = view;
		this.args = args;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty edited field disables the button at once without looking at args.
		if (!StringUtils.isEmptyString(s.toString())) {
			boolean allFilled = false;
			// Stops at the first empty field. With no args, allFilled stays false and the button
			// stays disabled.
			for (EditText edit : args) {
				if (StringUtils.isEmptyString(edit.getText().toString())) {
					allFilled = false;
					break;
				} else {
					allFilled = true;
				}
			}
			// allFilled is true only if the loop reached its end with every field non-empty.
			if (allFilled) {
				setButtonView(1);
			} else {
				setButtonView(0);
			}
		} else {
			setButtonView(0);
		}
	}

	/**
	 * Only 1 enables; any other value, including 0, disables.
	 */
	public void setButtonView(int type) {
		if (type == 1) {
			clickAbleBtn.setBackgroundResource(R.drawable.finance_yellow);
			clickAbleBtn.setTextColor(GlobalUtils
					.getColorById(R.color.font_black));
			clickAbleBtn.setClickable(true);
		} else {
			clickAbleBtn.setBackgroundResource(R.drawable.finance_gray);
			clickAbleBtn
					.setTextColor(GlobalUtils.getColorById(R.color.white));
			clickAbleBtn.setClickable(false);
		}
	}
}
