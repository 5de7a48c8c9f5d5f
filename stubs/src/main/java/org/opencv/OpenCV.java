package org.opencv;

import android.content.Context;

/**
 * Stand-in for the OpenCV loader of the WeChatQRCode library (its work is an Android native library
 * that a JVM host cannot load). Written from its caller (startup/AppInitializer): QR decoding is
 * handed on to ZXing, which is plain Java, so there is no native library to load.
 */
public final class OpenCV {

    private OpenCV() {
    }

    public static void initAsync(Context context) {
    }
}
