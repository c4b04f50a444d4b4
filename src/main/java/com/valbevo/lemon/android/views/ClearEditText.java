package com.valbevo.lemon.android.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框
 * The clear button is visible while the field holds text and empties it when tapped. The
 * visibility follows a TextWatcher, so callers may replace the button's click listener.
 */
public class ClearEditText extends EditText {
	private View mClearBtn;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearBtn();
			}
		});
	}

	public void setClearBtn(View clearBtn) {
		mClearBtn = clearBtn;
		mClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setText("");
			}
		});
		updateClearBtn();
	}

	private void updateClearBtn() {
		if (mClearBtn != null) {
			mClearBtn.setVisibility(length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
