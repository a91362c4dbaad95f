/*
 * Reads the display's pixel size and converts dp to pixels from the current DisplayMetrics.
 */
package com.dalrafen.sdk.util;

import android.content.Context;

/**
 * 屏幕尺寸工具类，单位像素
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to nearest: 13 dp at density 1.5 is 19.5, plus 0.5 is
        // 20.0, cast to 20.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
