/*
 * Static factories for four dialogs. Both loading dialogs use an animated progress bar and a text
 * line and are returned unshown. The common dialog shows a title, a content text and a row of
 * buttons built from selectTypes and selectStr. The edit dialog asks for a password. Both
 * AlertDialog factories call show() before setting their content view and return a dialog already
 * on screen.
 */
package com.valbevo.lemon.android.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbevo.lemon.android.R;
import com.valbevo.lemon.android.listener.FinanceSelectScrollListener;
import com.valbevo.lemon.android.utils.CustormToast;
import com.valbevo.lemon.android.utils.GlobalUtils;
import com.valbevo.lemon.android.utils.StringUtils;
import com.valbevo.lemon.android.views.LoadingAnimation;

/**
 * Holds only static factory methods.
 */
public final class LoadingDialog {

    //创建自定义的加载Dialog
    public static Dialog createLoadingDialog(Context context) {

        // 0 selects the default loading text, and true makes the dialog cancellable with a visible
        // cancel button.
        return createLoadingDialog(context, 0, true);

    }

    /**
     * message is a string resource id; 0 means R.string.loading.
     */
    public static Dialog createLoadingDialog(Context context, int message, boolean doCancel) {

        // 首先得到整个View
        final Dialog loadingDialog = new Dialog(context, R.style.theme_dialog_alert);
        loadingDialog.setContentView(R.layout.loading_progress_style);
        ProgressBar p = (ProgressBar) loadingDialog.findViewById(R.id.loading);
        LoadingAnimation animation = new LoadingAnimation(context, LoadingAnimation.ANIMA_STYLE_CIRCLE_4);
        p.setIndeterminateDrawable(animation);

        TextView tv = (TextView) loadingDialog.findViewById(R.id.text);
        // 加载文字
        if (message == 0) {
            tv.setText(context.getString(R.string.loading));
        } else {
            tv.setText(context.getString(message));
        }
        ImageButton cancelBtn = (ImageButton) loadingDialog.findViewById(R.id.cancelBtnId);
        // When cancellable, the cancel button dismisses the dialog; otherwise it is hidden so no
        // way out is shown.
        if (doCancel) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog.dismiss();
                }
            });
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        loadingDialog.setCancelable(doCancel);
        // Back and outside touches cancel the dialog only when doCancel is true.
        loadingDialog.setCanceledOnTouchOutside(doCancel);

        return loadingDialog;

    }

    /**
     * 创建一个通用dialog
     */
    public static Dialog createCommoneDialog(final Context context, String title, String content, final FinanceSelectScrollListener selectScrollListener, final int[] selectTypes, final String[] selectStr) {

        // An AlertDialog installs its own layout when first shown, so show() must come before
        // window.setContentView or that layout would replace the custom one.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        final Window window = dialog.getWindow();
        // With a single option, the first back press is consumed, because returning true blocks
        // the default dismiss, and a toast is shown instead.
        if (selectTypes.length == 1) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean flag = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        CustormToast.showToast("请更新最新版本");
                        flag = true;
                    }
                    return flag;

                }
            });
        }
        // 设置窗口的内容页面
        window.setContentView(R.layout.dialog_normal_layout);
        final TextView titleTv = (TextView) window.findViewById(R.id.titleTvId);
        titleTv.setText(title);
        ((TextView) window.findViewById(R.id.contentTvId)).setText(content);

        LinearLayout selectTypeLLId = (LinearLayout) window.findViewById(R.id.selectTypeLLId);

        selectTypeLLId.removeAllViews();

        // selectStr needs at least as many entries as selectTypes, or selectStr[i] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < selectTypes.length; i++) {
            final TextView textView = new TextView(context);
            textView.setTextAppearance(context, R.style.textview_white_small_middle);
            // Sizes are in dp scaled by screen density: at density 2 each button is 220 by 80 px
            // with 40 px margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (GlobalUtils.getDensity(context) * 110), (int) (GlobalUtils.getDensity(context) * 40));
            int margin = (int) (GlobalUtils.getDensity(context) * 20);
            // With two or more options the first is gray and the rest yellow; a lone option is
            // yellow.
            if (i == 0 && selectTypes.length > 1) {
                textView.setBackgroundResource(R.drawable.finance_gray);
            } else {
                textView.setBackgroundResource(R.drawable.finance_yellow);
            }
            layoutParams.setMargins(margin, margin, margin, margin);
            textView.setLayoutParams(layoutParams);
            textView.setText(selectStr[i]);
            textView.setGravity(Gravity.CENTER);
            // The type is kept as the view's tag (autoboxed to Integer) and read back on click.
            // Clicking does not dismiss the dialog here; that is left to the listener or caller.
            textView.setTag(selectTypes[i]);
            textView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                selectScrollListener.selectType((Integer) textView.getTag());
                                            }
                                        }
            );
            selectTypeLLId.addView(textView);
        }
        return dialog;
    }

    /**
     * 创建一个有edit的dialog
     */
    public static Dialog createEditCommoneDialog(Context context, String title, final FinanceSelectScrollListener selectScrollListener) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.dialog_edit_layout);

        TextView titleTv = (TextView) window.findViewById(R.id.titleTvId);
        titleTv.setText(title);
        // Final so the confirm listener can read the field when it is clicked.
        final EditText pwdEt = ((EditText)window.findViewById(R.id.pwdEtId));
        window.findViewById(R.id.cancelBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        window.findViewById(R.id.confirmBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // read the password when confirming, not when the dialog is built
                String pwdStr = pwdEt.getText().toString();
                // An empty password keeps the dialog open and shows a toast; any text dismisses
                // it.
                if (StringUtils.isEmptyString(pwdStr)) {
                    CustormToast.showToast("请输入密码");
                } else {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    //创建自定义的加载Dialog
    public static Dialog createTradeLoadingDialog(Context context, int message, boolean doCancel) {

        // 首先得到整个View
        final Dialog loadingDialog = new Dialog(context, R.style.theme_dialog_alert);
        // Differs from createLoadingDialog in layout and animation style, and no cancel button
        // listener is set.
        loadingDialog.setContentView(R.layout.trade_loading_dialog);
        ProgressBar p = (ProgressBar) loadingDialog.findViewById(R.id.loading);
        LoadingAnimation animation = new LoadingAnimation(context, LoadingAnimation.ANIMA_STYLE_CIRCLE_5);
        p.setIndeterminateDrawable(animation);

        TextView tv = (TextView) loadingDialog.findViewById(R.id.text);
        // 加载文字
        if (message == 0) {
            tv.setText(context.getString(R.string.loading));
        } else {
            tv.setText(context.getString(message));
        }

        // As in createLoadingDialog, back and outside touches cancel the dialog only when doCancel
        // is true.
        loadingDialog.setCancelable(doCancel);
        loadingDialog.setCanceledOnTouchOutside(doCancel);

        return loadingDialog;

    }
}
