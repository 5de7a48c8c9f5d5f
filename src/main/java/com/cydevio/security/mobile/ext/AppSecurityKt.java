/*
 * Computes the MD5 of the first signing certificate of the package named in getSign. It renders
 * the digest as lowercase hex and compares it with a stored constant. isSecurity is the only
 * public entry and delegates to isSign. A failed package lookup escapes as an undeclared exception
 * through sneakyThrow.
 */
package com.cydevio.security.mobile.ext;

import android.content.Context;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class AppSecurityKt {
    /**
     * The constant is stored in uppercase; isSign lowercases it before comparing, because
     * toHexString emits lowercase digits.
     */
    private static final String APK_SIGN = "C97B41170E0005E79BACCAB032088D6D";

    // 134217728 = GET_SIGNING_CERTIFICATES (API 28+), 64 = GET_SIGNATURES
    private static final String getSign(Context context) {
        try {
            // On API 28 and later the signer comes from signingInfo, and older releases read the
            // signatures array. Only element 0 is hashed in either case.
            return getSignValidString((Build.VERSION.SDK_INT >= 28 ? context.getPackageManager().getPackageInfo("com.cydevio.security.moblie", 134217728).signingInfo.getApkContentsSigners()[0] : context.getPackageManager().getPackageInfo("com.cydevio.security.moblie", 64).signatures[0]).toByteArray());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * An MD5 digest is 16 bytes, so the result is always 32 hex characters.
     */
    private static final String getSignValidString(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("MD5");
        instance.reset();
        instance.update(bytes);
        return toHexString(instance.digest());
    }

    public static final boolean isSecurity(Context context) {
        return isSign(context);
    }

    private static final boolean isSign(Context context) {
        // getSign runs once here and again for the comparison. The concatenated string is built
        // even though AppLog prints nothing.
        AppLog.INSTANCE.e("getSign is " + getSign(context));
        Locale locale = Locale.getDefault();
        String lowerCase = APK_SIGN.toLowerCase(locale);
        return lowerCase.equals(getSign(context));
    }

    private static final String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bytes) {
            // b & 255 maps the signed byte to 0–255. Values below 16 yield one hex digit, so a
            // zero is prepended: 0x0A becomes "0a", not "a".
            if (Integer.toHexString(b & 255).length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toHexString(b & 255));
        }
        String result = stringBuffer.toString();
        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
