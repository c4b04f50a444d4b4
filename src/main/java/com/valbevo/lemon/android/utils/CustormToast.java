/*
 * Shows short messages as platform toasts. Text messages reuse one shared Toast, while the styled
 * variants inflate a layout into a new Toast on each call. init must run first, because it stores
 * the Context and builds the shared toast; until then both static fields are null and the show
 * methods fail on them. Reusing the single toast lets a new text call replace the message of one
 * already on screen. The layout-based toasts are separate objects, so they queue behind each
 * other.
 */
package com.valbevo.lemon.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevo.lemon.android.R;

public final class CustormToast {

    /**
     * Built once by init; the text overloads change only its text and duration and never replace
     * it.
     */
    private static Toast toast;
    /**
     * Default duration for showToast(String) and showToast(int). No code in this class reassigns
     * it, because showLongToast's parameter of the same name shadows it.
     */
    private static int mDuration = Toast.LENGTH_SHORT;
    private static Context context;

    /**
     * The lint warning is suppressed because makeText is called here without show; showing happens
     * later. An empty message is used so that later setText calls have a text view to update.
     * Calling init again replaces both fields.
     */
    @SuppressLint("ShowToast")
    public static void init(Context context) {
        CustormToast.context = context;
        CustormToast.toast = Toast.makeText(CustormToast.context, "", mDuration);
        CustormToast.toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Text that StringUtils.isEmptyString rejects is dropped, so no toast appears and a toast
     * already on screen keeps its old message.
     */
    public static void showToast(String text) {
        if (!StringUtils.isEmptyString(text)) {
            CustormToast.toast.setText(text);
            CustormToast.toast.setDuration(mDuration);
            CustormToast.toast.show();
        }
    }

    /**
     * The duration is whatever the caller passes, whatever the method name says. The parameter
     * shadows the static field, so the field stays unchanged and later default-duration calls are
     * unaffected.
     */
    public static void showLongToast(String text, int mDuration) {
        if (!StringUtils.isEmptyString(text)) {
            CustormToast.toast.setText(text);
            CustormToast.toast.setDuration(mDuration);
            CustormToast.toast.show();
        }
    }

    /**
     * Unlike the String overloads, this one has no empty check. setText resolves the resource id
     * through the toast's context, so an unknown id fails at that point.
     */
    public static void showToast(int resId) {
        CustormToast.toast.setText(resId);
        CustormToast.toast.setDuration(CustormToast.mDuration);
        CustormToast.toast.show();
    }

    /**
     * Each overload resets the duration on every call, so a long duration set here never carries
     * over into the next showToast(String).
     */
    public static void showToast(String text, int duration) {
        if (!StringUtils.isEmptyString(text)) {
            CustormToast.toast.setDuration(duration);
            CustormToast.toast.setText(text);
            CustormToast.toast.show();
        }
    }

    /**
     * Each call creates its own Toast, so this one never replaces the shared toast. Inflating with
     * a null parent means the root layout's layout_ attributes are not applied. The icon is always
     * the same drawable, whatever the title and content.
     */
    public static void showCustomToast(String title, String content) {
        Toast toast = new Toast(CustormToast.context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.customer_toast, null);
        ImageView toastIcon = (ImageView) layout.findViewById(R.id.iconIvId);
        toastIcon.setBackgroundResource(R.drawable.lemon_happy);
        TextView toastTitle = (TextView) layout.findViewById(R.id.titleTvId);
        toastTitle.setText(title);
        TextView toastContent = (TextView) layout.findViewById(R.id.contentTvId);
        toastContent.setText(content);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Follows the same steps as showCustomToast but uses the send_mobile_toast layout and sets no
     * icon. Title and content are set without an empty check.
     */
    public static void showHasSendCodeToast(String title, String content) {
        Toast toast = new Toast(CustormToast.context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.send_mobile_toast, null);
        TextView toastTitle = (TextView) layout.findViewById(R.id.titleTvId);
        toastTitle.setText(title);
        TextView toastContent = (TextView) layout.findViewById(R.id.contentTvId);
        toastContent.setText(content);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * A short, centred toast built from white_toast. Unlike showToast, it has no empty check, so
     * an empty msg still shows a toast.
     */
    public static void showWhiteToast(String msg) {
        Toast toast = new Toast(CustormToast.context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.white_toast, null);
        TextView wtMsg = (TextView) layout.findViewById(R.id.wtMsg);
        wtMsg.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Resolves resId through the Context saved by init, then follows the same steps as the String
     * version.
     */
    public static void showWhiteToast(int resId) {
        Toast toast = new Toast(CustormToast.context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.white_toast, null);
        TextView wtMsg = (TextView) layout.findViewById(R.id.wtMsg);
        wtMsg.setText(context.getString(resId));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


}
