/*
 * Static helpers around the native command call: NO_WRAP Base64 encoding and decoding, processCmd
 * forwarding to ApiNative, and string2Map, which turns a "|"-separated result into a map with the
 * first field under "status" and later fields under the caller's key names.
 */
package com.cytavio.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * 算法util。
 */
public class UtilWrapperForAlgorithm {
    // 结果字段以|分割。
    public static final String SPLIT_CHAR = "\\|";
    // 返回值类型 字符串。
    public static final int CLASS_TYPE_STRING = 0x01;
    // 返回值类型 字节数组。
    public static final int CLASS_TYPE_BYTE_ARR = 0x02;
    public static final int ERROR_BAD_PARAM = -5001;
    /**
     * The value string2Map stores as "status" when the result is empty or has no fields.
     */
    public static final int ERROR_CMD_NULL = -5200;

    /**
     * Base64解码
     *
     * @param value
     * @return
     */
    public static byte[] base64Decode(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    /**
     * Base64编码
     *
     * @param value
     * @return
     */
    public static String base64Encode(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /**
     * 接口命令处理.
     *
     * @param cmd    命令
     * @param ctx    上下文
     * @param params 参数
     * @return 结果
     */
    public static Object processCmd(int cmd, Context ctx, Object[] params) {
        return ApiNative.processCmd(cmd, ctx, params);
    }

    /**
     * 转Map
     *
     * @param result 安全SDK返回的结果
     * @param type   CLASS_TYPE_STRING 或者CLASS_TYPE_BYTE_ARR
     * @param keys   自定义键名
     * @param <K>
     * @param <V>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> string2Map(String result, int type, String... keys) {
        Map<K, V> map = new HashMap<>();

        if (!TextUtils.isEmpty(result)) {
            // split takes a regex, which is why the pipe is escaped. Trailing empty strings are
            // dropped, so an input of only pipes such as "|" yields zero elements and takes the
            // error branch.
            String[] stringArr = result.split(SPLIT_CHAR);
            if (stringArr == null || stringArr.length <= 0) {
                map.put((K) "status", (V) String.valueOf(UtilWrapperForAlgorithm.ERROR_CMD_NULL));
                return map;
            }

            // Example: "0|abc|def" with type CLASS_TYPE_STRING and keys ("a","b") gives
            // {status="0", a="abc", b="def"}. Field i goes under keys[i-1], so keys needs a name
            // for every field after the status. With any other type, those fields are skipped.
            for (int i = 0; i < stringArr.length; i++) {
                if (i == 0) {
                    map.put((K) "status", (V) stringArr[i]);
                    continue;
                }
                if (keys == null || keys.length <= 0) {
                    continue;
                }
                if (type == CLASS_TYPE_STRING) {
                    map.put((K) keys[i - 1], (V) stringArr[i]);
                } else if (type == CLASS_TYPE_BYTE_ARR) {
                    // Under CLASS_TYPE_BYTE_ARR each value becomes a decoded byte[], while
                    // "status" stays a String.
                    V value = (V) Base64.decode(stringArr[i], Base64.NO_WRAP);
                    map.put((K) keys[i - 1], value);
                }
            }
        } else {
            map.put((K) "status", (V) String.valueOf(UtilWrapperForAlgorithm.ERROR_CMD_NULL));
        }
        return map;
    }
}
