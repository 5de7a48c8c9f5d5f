/*
 * Returns the screen size in pixels as {width, height}, read from the default display of the
 * application context's WindowManager, with the method chosen by API level.
 */
package com.cytavio.sdk.ias.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenSizeUtil {

    private static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            return display;
        }
        return null;

    }


    public static int[] getScreenWidthHeight(Context context) {
        Display display = getDisplay(context);

        int widthPixels = 0, heightPixels = 0;
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 17, getRealMetrics reports the full panel, including areas such as a navigation
        // bar.
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 可能有虚拟按键的情况
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;
        } else if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // API 14 to 16 read the raw size through reflection; if that fails, the resource
            // display metrics are used instead, which can be smaller.
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                heightPixels = context.getResources().getDisplayMetrics().heightPixels;
            }
        }
        // Below API 14 neither branch runs, so both entries stay 0.
        return new int[]{widthPixels, heightPixels};
    }

}
