/*
 * Maps a window and touch event to touched-view info; the shown body returns null.
 */
package com.cytavio.sdk.ias.utils;

import android.view.MotionEvent;
import android.view.Window;

import com.cytavio.sdk.ias.model.TouchedViewInfo;

public class FindTouchedViewUtil {

    public static TouchedViewInfo getTouchedViewInfo(Window window, MotionEvent e) {
        return null;
    }
}
