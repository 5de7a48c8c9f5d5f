/*
 * Typed key-value storage over the ApiWrapperForAlgorithmSSE sandbox, where every value is kept as
 * the bytes of its String.valueOf text. Getters decode those bytes with the platform default
 * charset and parse them. They return the default when the read status is not 0, the data is
 * missing or empty, or parsing fails. Putters report whether the write status was 0, and removers
 * ignore the result.
 */
package com.cytavio.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.cytavio.sdk.ApiWrapperForAlgorithmSSE;

import java.util.Map;

public class XDShareUtils {
    private static boolean checkReadResult(Map<String, Object> result) {
        // String.valueOf lets a status stored either as a number or as text match 0; a null or
        // empty map fails.
        return result != null && result.size() > 0
                && TextUtils.equals("0", String.valueOf(result.get("status")));
    }

    private static boolean checkWriteResult(Map<String, String> result) {
        return result != null && result.size() > 0
                && TextUtils.equals("0", result.get("status"));
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Map<String, Object> result = ApiWrapperForAlgorithmSSE.readDataFromSandbox(context, key);
        if (checkReadResult(result)) {
            byte[] resData = (byte[]) result.get("data");
            try {
                if (null != resData && resData.length > 0) {
                    String res = new String(resData);
                    // parseBoolean never throws and returns true only for true in any letter case,
                    // so a stored yes gives false rather than defValue.
                    return Boolean.parseBoolean(res);
                }
            } catch (Exception e) {
            }
        }
        return defValue;
    }

    public static int getInt(Context context, String key) {
        // An absent or unparsable value reads as 0.
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        Map<String, Object> result = ApiWrapperForAlgorithmSSE.readDataFromSandbox(context, key);
        if (checkReadResult(result)) {
            byte[] resData = (byte[]) result.get("data");
            try {
                if (null != resData && resData.length > 0) {
                    String res = new String(resData);
                    // Non-numeric or out-of-range text, such as 12a, throws here and falls through
                    // to defValue.
                    return Integer.parseInt(res);
                }
            } catch (Exception e) {
            }
        }
        return defValue;
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        Map<String, Object> result = ApiWrapperForAlgorithmSSE.readDataFromSandbox(context, key);
        if (checkReadResult(result)) {
            byte[] resData = (byte[]) result.get("data");
            try {
                if (null != resData && resData.length > 0) {
                    String res = new String(resData);
                    return Long.parseLong(res);
                }
            } catch (Exception e) {
            }
        }
        return defValue;
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        Map<String, Object> result = ApiWrapperForAlgorithmSSE.readDataFromSandbox(context, key);
        if (checkReadResult(result)) {
            byte[] resData = (byte[]) result.get("data");
            try {
                if (null != resData && resData.length > 0) {
                    // Empty data gives defValue rather than an empty string.
                    return new String(resData);
                }
            } catch (Exception e) {
            }
        }
        return defValue;
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return checkWriteResult(ApiWrapperForAlgorithmSSE.writeDataToSandbox(context, key, String.valueOf(value).getBytes()));
    }

    public static boolean putInt(Context context, String key, int value) {
        // An int is stored as decimal text, so putInt of 42 stores the bytes of 42, which getInt
        // and getLong can both read back.
        return checkWriteResult(ApiWrapperForAlgorithmSSE.writeDataToSandbox(context, key, String.valueOf(value).getBytes()));
    }

    public static boolean putLong(Context context, String key, long value) {
        return checkWriteResult(ApiWrapperForAlgorithmSSE.writeDataToSandbox(context, key, String.valueOf(value).getBytes()));
    }

    public static boolean putString(Context context, String key, String value) {
        // Null or empty deletes the key instead of storing it, so a later getString returns its
        // default; the result reflects the delete's status.
        if (TextUtils.isEmpty(value)) {
            return checkWriteResult(ApiWrapperForAlgorithmSSE.deleteDataFromSandbox(context, key));
        } else {
            return checkWriteResult(ApiWrapperForAlgorithmSSE.writeDataToSandbox(context, key, String.valueOf(value).getBytes()));
        }
    }

    public static void removeAll(Context ct) {
        ApiWrapperForAlgorithmSSE.sseRkeyCleanupAll(ct);
    }

    public static void removeBoolean(Context context, String key) {
        // Same delete as the other typed remove methods; the key alone decides what is removed.
        ApiWrapperForAlgorithmSSE.deleteDataFromSandbox(context, key);
    }

    public static void removeInt(Context context, String key) {
        ApiWrapperForAlgorithmSSE.deleteDataFromSandbox(context, key);
    }

    public static void removeLong(Context context, String key) {
        ApiWrapperForAlgorithmSSE.deleteDataFromSandbox(context, key);
    }

    public static void removeString(Context context, String key) {
        ApiWrapperForAlgorithmSSE.deleteDataFromSandbox(context, key);
    }

    public static void removeStrings(Context context, String... keys) {
        // A null or empty key list does nothing; otherwise each key is deleted in turn and the
        // results are ignored.
        if (null == keys || keys.length == 0) {
            return;
        }

        for (String key : keys) {
            ApiWrapperForAlgorithmSSE.deleteDataFromSandbox(context, key);
        }
    }
}
