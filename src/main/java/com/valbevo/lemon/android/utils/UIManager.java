/*
 * Two small screen helpers: one gets the screen width in pixels from GlobalUtils, and the other
 * starts an activity by its class through an explicit intent.
 */
package com.valbevo.lemon.android.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 界面相关的小工具
 */
public class UIManager {

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return GlobalUtils.getWidthPixels(context);
    }

    /** 打开另一个界面 */
    public static void switcher(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

}
