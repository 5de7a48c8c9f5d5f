package com.king.wechat.qrcode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for WeChatQRCode's detector (its work is OpenCV native code that a JVM host cannot
 * load). Written from its callers (startup/AppInitializer; the scan screen's frame analyzer):
 * the QR codes in a picture are found and decoded by ZXing instead.
 */
public final class WeChatQRCodeDetector {
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    private WeChatQRCodeDetector() {
    }

    /** The native detector loads its models here; ZXing has none to load. */
    public static void init(Context context) {
    }

    /** The texts of the QR codes found in the picture; empty when there is none. */
    public static List<String> detectAndDecode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        List<String> texts = new ArrayList<>();
        try {
            Result[] results = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
            for (Result result : results) {
                texts.add(result.getText());
            }
        } catch (ReaderException e) {
            // no QR code in this picture
        }
        return texts;
    }
}
