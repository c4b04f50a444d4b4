package com.valbevo.lemon.android.utils.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevo.lemon.android.R;

/**
 * 底部选择菜单
 * A full-width sheet at the bottom of the screen: the added items, then a cancel row. Tapping an
 * item calls its listener and dismisses the sheet; cancel only dismisses.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayoutContent;
	private int itemCount = 0;

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue, Red
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		lLayoutContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Adds a row; its listener gets the row's index (0 for the first).
	 */
	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		final int which = itemCount++;
		TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.view_actionsheet_item,
				lLayoutContent, false);
		item.setText(text);
		item.setTextColor(context.getResources().getColor(color == SheetItemColor.Red ? R.color.actionsheet_red
				: R.color.actionsheet_blue));
		if (which > 0) {
			// the list's line colour shows through as a divider
			((LinearLayout.LayoutParams) item.getLayoutParams()).topMargin = 1;
		}
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		lLayoutContent.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
