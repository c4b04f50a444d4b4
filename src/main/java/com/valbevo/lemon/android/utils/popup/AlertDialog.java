package com.valbevo.lemon.android.utils.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.SelectStringListener;

/**
 * 提示框
 * A centred message box built in a chain: new AlertDialog(ctx).builder().setMsg(..)...show().
 * Title, message, edit field and each button appear only when set. The positive and negative
 * buttons run their listener and then dismiss; the edit button hands the field's text and the
 * Dialog to its listener and leaves dismissing to it.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMsg;
	private EditText contentEt;
	private Button btnNeg;
	private Button btnPos;
	private View imgLine;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtMsg = (TextView) view.findViewById(R.id.txt_msg);
		contentEt = (EditText) view.findViewById(R.id.contentEtId);
		btnNeg = (Button) view.findViewById(R.id.btn_neg);
		btnPos = (Button) view.findViewById(R.id.btn_pos);
		imgLine = view.findViewById(R.id.img_line);

		dialog = new Dialog(context, R.style.alertDialogStyle);
		dialog.setContentView(view);
		// 85% of the screen width
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		view.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Shows the (password) edit field.
	 */
	public AlertDialog setShowEdit() {
		contentEt.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		setButton(btnPos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		setButton(btnNeg, text, listener);
		return this;
	}

	/**
	 * Takes the positive button's place: the caller sets its cancel button as the negative one.
	 */
	public AlertDialog setNegativeEditButton(String text, final SelectStringListener listener) {
		btnPos.setText(text);
		btnPos.setVisibility(View.VISIBLE);
		btnPos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.selectStr(contentEt.getText().toString(), dialog);
			}
		});
		return this;
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// the divider sits between two buttons only
		imgLine.setVisibility(btnNeg.getVisibility() == View.VISIBLE && btnPos.getVisibility() == View.VISIBLE
				? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
