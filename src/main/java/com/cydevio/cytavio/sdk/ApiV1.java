/*
 * Wraps a native command dispatcher behind static methods. Nearly every public method packs its
 * arguments into a positional array and sends them, with an integer command code, to
 * ApiNative.processCmd, then casts the returned Object to a String or HashMap. initEnv loads the
 * native side once and runs command 0 on a background thread, and only then sets the shared init
 * flag; getDeviceId, getSdkVersion and initByAuthcodeGetRequestToken poll that flag for a short
 * while first. The encrypt, decrypt and HMAC helpers split a native reply shaped like
 * "status@assist@token" into a three-entry map. generateTOTP builds a counter from a timestamp,
 * obtains a MAC through getUserParamsHmac and truncates it into a decimal code.
 */
package com.cydevio.cytavio.sdk;

import android.content.Context;
import android.util.Base64;

import com.cydevio.security.mobile.ext.AppLog;
import com.cytavio.sdk.ApiNative;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the only mutable field is the init flag.
 */
public class ApiV1 {

    private static final String TAG = "xdkj_api";

    /**
     * RET_SUCCESS_RESPONSE and RET_INIT_OK share the value 1000. The shown code compares only
     * RET_INIT_OK, in isUserInitialized.
     */
    public static final int RET_FAILURE = -1;
    public static final int RET_SUCCESS = 0;
    public static final int RET_SUCCESS_RESPONSE = 1000;

    /**
     * Used as a string: isUserInitialized turns it into "1000" and compares that with the native
     * reply.
     */
    public static final int RET_INIT_OK = 1000;
    public static final int RET_EXPIRED_KEY = 9008;

    public static final int RET_BAD_PARAM = -5001;
    public static final int RET_NOMEM = -5002;
    public static final int RET_NOT_INITIALIZED = -5003;   // 没有 initEnv();
    public static final int RET_BAD_RESPONSE = -5004;
    public static final int RET_DATA_FORMAT_ERROR = -5009;   // 数据格式异常
    // java返回结果字段格式有异常
    public static final int RET_JAVA_FORMAT_ERROR = -5119;   // Java返回字段格式错误

    public static final int RET_HAD_INITIALIZED = -5008;

    /**
     * Set to true only by the thread that initEnv starts, after command 0 returns, whatever that
     * command's result. The shown code never resets it to false, and initEnvBlock runs the same
     * command without touching it.
     */
    private static boolean init = false;

    /**
     * The int goes to the native side as its decimal string, and any reply is discarded.
     */
    public static void appendGestureBuf(final Context ctx, int param) {
        processCmd(31234, ctx, new String[]{String.valueOf(param)});
    }

    public static boolean checkGesture(final Context ctx, String gestureEn, String gestureRe, String tipsRe) {
        // Only the exact reply "true" counts as success. A null, empty or any other string returns
        // false.
        String rel = (String) processCmd(31236, ctx, new String[]{gestureEn, gestureRe, tipsRe});
        if (null == rel || rel.isEmpty()) {
            return false;
        } else if (rel.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * 通用的数据加密接口
     *
     * @param ctx
     * @param buf 数据 byte array base64 编码后的 String
     * @return 加密后的密文数据字符串
     */
    public static String commonEncryptData(Context ctx, String buf) {
        Object object = processCmd(31368, ctx, new String[]{buf});
        return (String) object;
    }

    /**
     * 通用的密文数据解密接口
     *
     * @param ctx
     * @param buf 密文数据
     * @return 解密后的字符串
     */
    public static String commonDecryptData(Context ctx, String buf) {
        Object object = processCmd(31369, ctx, new String[]{buf});
        return (String) object;
    }

    @Deprecated
    public static void deactivateAllUsers(Context context) {
        // Passes a null argument array rather than an empty one, so command 32816 takes no
        // arguments at all.
        processCmd(32816, context, null);
    }

    /**
     * 停用本地指定id的用户
     *
     * @param context
     * @param userId
     */
    public static void deactivateUser(Context context, String userId) {
        processCmd(32800, context, new String[]{userId});
    }

    /**
     * 使用主密钥对需要解密的数据进行解密
     *
     * @param context
     * @param encryptData 数据
     * @return 解密后的数据 Map 类型
     */
    public static Map<String, String> decryptBySkey(Context context, String encryptData) {
        // Delegates with a null key, which then becomes the first argument of command 31382
        // through uaInitDecParamsToken.
        return decryptBySkey(context, null, encryptData);
    }

    /**
     * Splits the native reply on '@'. A first '@' at index 0–16 ends the status. A second '@'
     * found in the remainder before index 16 ends the assist, and whatever is left is the token.
     * For example, "0@5@abc" gives status "0", assist "5", token "abc". "3@tok" gives status "3",
     * assist "-1", token "tok". A reply with no '@' near the start gives status "0", assist "0"
     * and the whole reply as the token.
     */
    public static Map<String, String> decryptBySkey(Context context,
                                                    String key, String encryptData) {
        // These defaults are what the caller sees when the context is null, the input is blank or
        // the native call returns null.
        Map<String, String> data = new HashMap<>();
        String sta = "-1";
        String ass = "-1";
        data.put("status", sta);
        data.put("assist", ass);
        data.put("token", "");
        // A blank string such as "   " is rejected here, so the native command is never called
        // with it.
        if (context == null || encryptData == null || encryptData.trim().length() <= 0) {
            return data;
        }
        // Goes through uaInitDecParamsToken, command 31382, with the key first and the cipher text
        // second.
        Object obj = uaInitDecParamsToken(context, key, encryptData);
        if (obj == null) {
            return data;
        }
        String rets = obj.toString();
        // The bounds differ: the status may end at index 16 inclusive, while the second '@' must
        // come before index 16 of the remainder.
        int index = rets.indexOf('@');
        if (index >= 0 && index <= 16) {
            sta = rets.substring(0, index);
            rets = rets.substring(index + 1);
            int index1 = rets.indexOf('@');
            if (index1 >= 0 && index1 < 16) {
                ass = rets.substring(0, index1);
                rets = rets.substring(index1 + 1);
            }
            data.put("status", sta);
            data.put("assist", ass);
        } else {
            data.put("status", "0");
            data.put("assist", "0");
        }
        data.put("token", rets);
        return data;
    }

    /**
     * Parses the reply exactly like decryptBySkey, but calls command 31380 through
     * uaDecParamsToken, and the key is passed through even when null.
     */
    public static Map<String, String> decryptByUkey(Context context, String key, String encryptData) {
        Map<String, String> data = new HashMap<>();
        String sta = "-1";
        String ass = "-1";
        data.put("status", sta);
        data.put("assist", ass);
        data.put("token", "");
        if (context == null || encryptData == null || encryptData.trim().length() <= 0) {
            return data;
        }
        Object obj = uaDecParamsToken(context, key, encryptData);
        if (obj == null) {
            return data;
        }
        String rets = obj.toString();
        int index = rets.indexOf('@');
        // For example, the reply "-2@x" stores status "-2" and assist "-1". "x" then becomes the
        // token, because no second '@' follows.
        if (index >= 0 && index <= 16) {
            sta = rets.substring(0, index);
            rets = rets.substring(index + 1);
            int index1 = rets.indexOf('@');
            if (index1 >= 0 && index1 < 16) {
                ass = rets.substring(0, index1);
                rets = rets.substring(index1 + 1);
            }
            data.put("status", sta);
            data.put("assist", ass);
        } else {
            data.put("status", "0");
            data.put("assist", "0");
        }
        data.put("token", rets);
        return data;
    }

    /**
     * 验证码数据解密。
     *
     * @param ctx
     * @param captchaId 验证码 ID
     * @param data      原始验证码信息
     * @return String
     */
    public static String decryptCaptcha(Context ctx, String captchaId, String data) {
        Object object = processCmd(36898, ctx, new String[]{captchaId, data});
        return (String) object;
    }

    /**
     * 使用当前用户信息对需要解密的数据进行解密
     *
     * @param context
     * @param userId
     * @param encryptData
     * @return
     * @deprecated
     */
    @Deprecated
    public static String decryptData(Context context, String userId, String encryptData) {
        Object object = processCmd(28945, context, new String[]{userId, encryptData});
        return (String) object;
    }

    /**
     * Sends devFields in its JSON text form through uaInitEncParamsToken, command 31381, and
     * parses the reply in the same status@assist@token way as decryptBySkey.
     */
    public static Map<String, String> encryptBySkey(Context context, String userId, JSONObject devFields) {
        Map<String, String> data = new HashMap<>();
        String sta = "-1";
        String ass = "-1";
        data.put("status", sta);
        data.put("assist", ass);
        data.put("token", "");
        // An empty JSONObject prints as "{}", which has length 2, so it passes this check and
        // still reaches the native command. Only a null object or a null context stops here.
        if (context == null || devFields == null || devFields.toString().trim().length() <= 0) {
            return data;
        }
        Object obj = uaInitEncParamsToken(context, userId, devFields.toString());
        if (obj == null) {
            return data;
        }
        String rets = obj.toString();
        int index = rets.indexOf('@');
        if (index >= 0 && index <= 16) {
            sta = rets.substring(0, index);
            rets = rets.substring(index + 1);
            int index1 = rets.indexOf('@');
            if (index1 >= 0 && index1 < 16) {
                ass = rets.substring(0, index1);
                rets = rets.substring(index1 + 1);
            }
            data.put("status", sta);
            data.put("assist", ass);
        } else {
            data.put("status", "0");
            data.put("assist", "0");
        }
        data.put("token", rets);
        return data;
    }

    /**
     * Delegates with a null userId, which becomes the first slot of command 31381.
     */
    public static Map<String, String> encryptBySkey(Context context, JSONObject devFields) {
        return encryptBySkey(context, null, devFields);
    }

    /**
     * Uses command 31379 through uaEncParamsToken, with userId, the JSON text and timeStamp in
     * that order. The reply parsing matches decryptBySkey.
     */
    public static Map<String, String> encryptByUkey(Context context, String userId, JSONObject devFields, String timeStamp) {
        // Logs the current init flag at error level on every call, before any argument check.
        AppLog.INSTANCE.e("App初始化:" + init);
        Map<String, String> data = new HashMap<>();
        String sta = "-1";
        String ass = "-1";
        data.put("status", sta);
        data.put("assist", ass);
        data.put("token", "");
        if (context == null || devFields == null || devFields.toString().trim().length() <= 0) {
            return data;
        }
        Object obj = uaEncParamsToken(context, userId, devFields.toString(), timeStamp);
        if (obj == null) {
            return data;
        }
        String rets = obj.toString();
        int index = rets.indexOf('@');
        if (index >= 0 && index <= 16) {
            sta = rets.substring(0, index);
            rets = rets.substring(index + 1);
            int index1 = rets.indexOf('@');
            if (index1 >= 0 && index1 < 16) {
                ass = rets.substring(0, index1);
                rets = rets.substring(index1 + 1);
            }
            data.put("status", sta);
            data.put("assist", ass);
        } else {
            data.put("status", "0");
            data.put("assist", "0");
        }
        data.put("token", rets);
        return data;
    }

    /**
     * 使用当前用户信息对数据进行加密
     *
     * @param context
     * @param userId
     * @param encryptData 数据
     * @return 加密结果
     * @deprecated
     */
    @Deprecated
    public static String encryptData(Context context, String userId, String encryptData) {
        Object object = processCmd(28944, context, new String[]{userId, encryptData});
        return (String) object;
    }

    /**
     * 结束手势识别数据收集
     *
     * @param ctx
     * @param appId
     * @return 手势数据
     */
    public static String endGestureBuf(final Context ctx, String appId) {
        Object oGesture = processCmd(31235, ctx, new String[]{appId});
        return (String) oGesture;
    }

    /**
     * 完成新增设备二次鉴权注册流程, 完成设备注册
     *
     * @param ctx
     * @param authcode
     * @param token
     * @return
     */
    public static String finishInitByStoken(Context ctx, String authcode, String token) {
        // Sends the same command code, 33103, as getInitVerifyokennetworkVerifyVoiceCaptcha, with
        // the same two positional arguments.
        Object object = processCmd(33103, ctx, new String[]{authcode, token});
        return (String) object;
    }

    /**
     * 完成新增设备二次鉴权注册流程, 完成设备注册
     *
     * @param ctx
     * @param authcode
     * @param token
     * @return
     */
    public static String finishSecInit(Context ctx, String authcode, String token) {
        // Command 33093 takes authcode first and token second.
        Object object = processCmd(33093, ctx, new String[]{authcode, token});
        return (String) object;
    }

    /**
     * Holds powers of ten from 10^0 to 10^8 and is indexed by the digit count. The length of 9
     * caps codes at 8 digits.
     */
    private static final int[] DIGITS_POWER = {1,10,100,1000,10000,100000,1000000,10000000,100000000};

    /**
     * 通过 secret 和 timestamp 生成 TOTP 码
     *
     * @param context
     * @param secret
     * @param timestamp
     * @param codedigits
     * @return 返回数据为 Map, 其中 key 为 authcode, value 即为 TOTP code
     */
    public static Map<String, String> generateTOTP(Context context, String secret, long timestamp, int codedigits) {
        // Starts with status "-5001" and authcode "0". The early returns for a bad secret or
        // timestamp hand back this "0", not the zero-padded form built below.
        Map<String, String> ret = new HashMap<>(4);
        ret.put("status", "-5001");   // 参数错误
        ret.put("authcode", "0");
        // Clamps the digit count: 0 or a negative value becomes 6, and anything above 8 becomes
        // DIGITS_POWER.length - 1 = 8.
        if (codedigits <= 0) {
            codedigits = 6;
        } else if (codedigits > DIGITS_POWER.length - 1) {
            codedigits = DIGITS_POWER.length - 1;
        }
        // Pre-builds the zero-padded fallback, for example "000000" for 6 digits. It is returned
        // as the authcode if an exception interrupts the computation below.
        String code = "0";
        while (code.length() < codedigits) {
            code = "0" + code;
        }
        if (secret == null || secret.isEmpty()) {
            return ret;
        }
        if (timestamp <= 0) {
            return ret;
        }
        try {
            // The timestamp is used directly as the counter. It is left-padded to 16 hex digits,
            // that is 8 big-endian bytes: a timestamp of 1 becomes "0000000000000001".
            String hexTime = Long.toHexString(timestamp).toUpperCase();
            while (hexTime.length() < 16) {
                hexTime = "0" + hexTime;
            }
            // Those 8 bytes are Base64-encoded without line wrapping, so the argument carries no
            // trailing newline. For the counter 1 the string is "AAAAAAAAAAE=".
            String arg1 = Base64.encodeToString(hexStr2Bytes(hexTime), Base64.NO_WRAP);
            // The fourth argument "1" is passed as the time slot of command 31383. The reply is
            // split into status, assist and token by getUserParamsHmac.
            Map<String, String> rdata = getUserParamsHmac(context, secret, arg1, "1");
            if (null == rdata || null == rdata.get("status")) {
                ret.put("status", "-1");   // 流程错误
                return ret;
            }
            String status = rdata.get("status");
            ret.put("status", status);
            String tk = "";
            // The token is used only when the status is "0". Any other status leaves tk empty,
            // which decodes to an empty array and ends in status "-1" below.
            if ("0".equals(status) && null != rdata.get("token")) {
                tk = rdata.get("token");
            }
            // Base64.DEFAULT decoding tolerates line breaks in the token.
            byte[] mac = Base64.decode(tk, Base64.DEFAULT);
            if (null != mac && mac.length > 0) {
                // Truncation: the low 4 bits of the last MAC byte pick an offset from 0 to 15, and
                // four bytes from there form a 31-bit number. For example, a last byte 0x5A gives
                // offset 10. Bytes 50 EF 7F 19 at that offset give 0x50EF7F19 = 1357872921, the
                // top bit already clear after the 0x7f mask.
                int offset = mac[mac.length - 1] & 0xf;
                int codeInt = (mac[offset] & 0x7f) << 24;
                codeInt |= (mac[offset + 1] & 0xff) << 16;
                codeInt |= (mac[offset + 2] & 0xff) << 8;
                codeInt |= (mac[offset + 3] & 0xff);
                // Keeps only the low decimal digits. 1357872921 % 10^6 = 872921 for a 6-digit
                // code.
                codeInt = codeInt % DIGITS_POWER[codedigits];
                code = Integer.toString(codeInt);
                // Restores leading zeros: 1234 with 6 digits becomes "001234".
                while (code.length() < codedigits) {
                    code = "0" + code;
                }
            } else {
                ret.put("status", "-1");   // 流程错误
                return ret;
            }
        } catch (Exception e) {
            // Do nothing, return default
        }
        // This point is reached on success or after a swallowed exception. In the exception case
        // the zero-padded fallback is stored, with whatever status was last written.
        ret.put("authcode", code);
        return ret;
    }

    /**
     * 在本地生成设备id
     *
     * @param ctx
     * @return
     * @deprecated
     */
    @Deprecated
    public static String getDeviceId(Context ctx) {
        // Polls the init flag at 100 ms steps. waitCount runs from 16 down to 0, so there are at
        // most 17 sleeps, about 1.7 s. The native command is then sent whether or not
        // initialization has finished.
        int waitCount = 16;
        // Interruptions are swallowed, so an interrupt only ends one sleep early and the loop
        // keeps counting.
        while (!init && waitCount >= 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            waitCount--;
        }

        // A null native reply becomes an empty string. Any other object is returned through
        // toString().
        Object obj = processCmd(32832, ctx, null);
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }

    /**
     * 在线生成设备id
     *
     * @param ctx
     * @param userId
     * @param url
     * @return
     */
    public static String getDeviceIdOnline(Context ctx, String userId, String url) {
        // Sends an explicit null in the third slot, where the overload below sends the device
        // fields as JSON text.
        Object object = processCmd(32786, ctx, new String[]{userId, url, null});
        return (String) object;
    }

    /**
     * 在线生成设备id, 附带设备字段
     *
     * @param ctx
     * @param userId
     * @param url
     * @param devfields
     * @return
     */
    public static String getDeviceIdOnline(Context ctx, String userId, String url, Map<String, String> devfields) {
        // Builds a flat JSON object from the map and skips null or empty keys and null or empty
        // values. A null or empty map yields "{}". An exception while building leaves traceinfo as
        // "".
        String traceinfo = "";
        try {
            JSONObject json = new JSONObject();
            if (devfields != null && devfields.size() > 0) {
                for (String key : devfields.keySet()) {
                    if (key != null && key.length() > 0) {
                        if (devfields.get(key) != null && devfields.get(key).toString().length() > 0) {
                            json.putOpt(key, devfields.get(key).toString());
                        }
                    }
                }
            }
            traceinfo = json.toString();
        } catch (Exception e) {
        }
        // Uses the same command, 32786, as the three-argument overload, with the JSON text in the
        // third slot.
        Object object = processCmd(32786, ctx, new String[]{userId, url, traceinfo});
        return (String) object;
    }

    public static HashMap<String, String> getDeviceInfo(Context ctx) {
        Object object = processCmd(32848, ctx, null);
        // The native result is cast directly, so this method relies on command 32848 returning a
        // HashMap or null.
        return (HashMap<String, String>) object;
    }

    /**
     * 获取模拟器信息
     *
     * @param context
     * @return
     */
    public static HashMap<String, String> getEmuInfo(Context context) {
        // A null native result gives an empty map. The static_info entries are flattened first,
        // and top-level keys are written afterwards, so a top-level key overwrites a static_info
        // key of the same name.
        Object object = processCmd(11, context, new String[]{null});
        String js = object == null ? null : object.toString();

        HashMap<String, String> results = new HashMap<String, String>();
        if (js == null || js.isEmpty()) {
            return results;
        }
        try {
            JSONObject rjson = new JSONObject(js);
            // getJSONObject throws when "static_info" is absent. The catch then returns an empty
            // map, and the top-level keys are not copied either.
            JSONObject staJson = rjson.getJSONObject("static_info");
            Iterator<String> its = staJson.keys();
            while (its.hasNext()) {
                String key = its.next();
                results.put(key, staJson.getString(key));
            }
            // Second pass: copies the top-level keys after the static_info entries. static_info
            // itself is skipped so the nested object is not stored as one string.
            its = rjson.keys();
            while (its.hasNext()) {
                String key = its.next();
                if (key.equals("static_info")) {
                    continue;
                }
                results.put(key, rjson.getString(key));
            }
        } catch (Exception e) {
            // Do nothing
        }
        return results;
    }

    public static Map<String, String> getEncryptCommonParamsDevinfo(Context context, Map<String, String> devfields, String key) {
        // The fallback status is "-5119", the value of RET_JAVA_FORMAT_ERROR. It is used when the
        // native reply is null or not a String.
        String state = "-5119";
        Map<String, String> retData = new HashMap<>();
        retData.put("status", "-1");
        String traceinfo = "";
        try {
            JSONObject json = new JSONObject();
            if (devfields != null && devfields.size() > 0) {
                for (String k : devfields.keySet()) {
                    if (k != null && k.length() > 0) {
                        if (devfields.get(k) != null && devfields.get(k).toString().length() > 0) {
                            json.putOpt(k, devfields.get(k).toString());
                        }
                    }
                }
            }
            traceinfo = json.toString();
        } catch (Exception e) {}
        // The map is flattened to JSON text exactly as in the four-argument getDeviceIdOnline,
        // then sent with the key to command 32788.
        Object obj = processCmd(32788, context, new String[]{traceinfo, key});
        if (obj != null && obj instanceof String) {
            String tmp = obj.toString();
            // The reply is told apart by length alone. A string of 32 or more characters is a
            // token with status "0". A shorter one is taken to be an error code, so "-5003"
            // becomes the status and no token entry is added.
            if (tmp.length() >= 32) {
                retData.put("status", "0");
                retData.put("token", tmp);
                return retData;
            } else {
                state = tmp;
            }
        }
        // Overwrites the initial "-1", so the caller never sees "-1" from this method unless the
        // native reply itself is "-1".
        retData.put("status", state);
        return retData;
    }

    /**
     * 验证码数据加密。
     *
     * @param ctx
     * @param captchaId 验证码 ID
     * @param data      验证码数据
     * @param type      类型
     * @return String
     */
    public static String getEncryptedCaptcha(Context ctx, String captchaId, String data, String type) {
        Object object = processCmd(36897, ctx, new String[]{captchaId, data, type});
        return (String) object;
    }

    public static String getEncryptedTransactionInfo(Context ctx, String data, String res) {
        // Shares command code 28704 and its argument order with signTransactionInfo.
        Object object = processCmd(28704, ctx, new String[]{data, res});
        return (String) object;
    }

    public static String getInitRequestSid(Context ctx, String data) {
        // Shares command code 33102 with getInitRequestTokennetworkRequestVoiceCaptcha.
        Object object = processCmd(33102, ctx, new String[]{data});
        return (String) object;
    }

    @Deprecated
    public static String getInitRequestTokennetworkRequestVoiceCaptcha(Context ctx, String data) {
        Object object = processCmd(33102, ctx, new String[]{data});
        return (String) object;
    }

    @Deprecated
    public static String getInitVerifyokennetworkVerifyVoiceCaptcha(Context ctx, String authcode, String data) {
        // Shares command code 33103 with finishInitByStoken.
        Object object = processCmd(33103, ctx, new String[]{authcode, data});
        return (String) object;
    }

    public static String getRequestCodeForSmsInit(Context ctx, String data) {
        Object object = processCmd(33072, ctx, new String[]{data});
        return (String) object;
    }

    public static String getRequestToken(Context ctx, String reqType) {
        // Command 36881 takes the request type as its only argument. getRequestTokenByTransaction
        // adds a token in a second slot under 36882.
        Object object = processCmd(36881, ctx, new String[]{reqType});
        return (String) object;
    }

    public static String getRequestTokenByTransaction(Context ctx, String reqType, String token) {
        Object object = processCmd(36882, ctx, new String[]{reqType, token});
        return (String) object;
    }

    /**
     * 获取风险信息
     * @param context
     * @param data     数据
     * @param userId
     * @param reqUrl   请求base url地址
     * @param riskType 风险检测类型
     * @deprecated
     */
    @Deprecated
    public static String getRiskInfo(Context context, String data, String userId, String reqUrl, String riskType) {
        Object object = processCmd(24594, context, new String[]{data, userId, reqUrl, riskType});
        return (String) object;
    }

    public static HashMap<String, String> getSDKInfo(Context context, String key) {
        // As in getEmuInfo, a null native result gives an empty map. Every top-level JSON value is
        // stored as a string.
        Object object = processCmd(1, context, new String[]{key});
        String js = object == null ? null : object.toString();

        HashMap<String, String> results = new HashMap<String, String>();
        if (js == null || js.isEmpty()) {
            return results;
        }
        try {
            JSONObject rjson = new JSONObject(js);
            Iterator<String> its = rjson.keys();
            while (its.hasNext()) {
                String k = its.next();
                results.put(k, rjson.getString(k));
            }
        } catch (Exception e) {
            // Do nothing
        }
        return results;
    }

    /**
     * 获取 SDKVersion
     *
     * @return
     */
    public static String getSdkVersion() {
        // Waits up to about 1.7 s for the init flag in the same way as getDeviceId, then queries
        // regardless.
        int waitCount = 16;
        while (!init && waitCount >= 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            waitCount--;
        }
        // Command 1 is sent with a null context and a null argument array. getSDKInfo uses the
        // same code but with a context and a one-element key array.
        Object obj = processCmd(1, null, null);
        return (String) obj;
    }

    public static String getSecInitRequestToken(Context ctx, String authcode) {
        // Command 33091 receives the authcode alone. Its follow-up, getSecInitVerifyToken, adds
        // the data under 33092.
        Object object = processCmd(33091, ctx, new String[]{authcode});
        return (String) object;
    }

    public static String getSecInitVerifyToken(Context ctx, String authcode, String data) {
        Object object = processCmd(33092, ctx, new String[]{authcode, data});
        return (String) object;
    }

    /**
     * 获取统一的帐号ID
     *
     * @param ctx
     * @param fpUrl
     * @return
     */
    public static String getUnifiedUserId(Context ctx, String fpUrl) {
        // Command 18736 receives only the URL string.
        Object object = processCmd(18736, ctx, new String[]{fpUrl});
        return (String) object;
    }

    @Deprecated
    public static String getUserAuthInfo(Context ctx, String reqtype, String fpUrl) {
        Object object = processCmd(28720, ctx, new String[]{reqtype, fpUrl});
        return (String) object;
    }

    public static String getUserAuthInfoDualSec(Context context, String reqType, String token) {
        // Command 28768 takes reqType first and token second.
        Object object = processCmd(28768, context, new String[]{reqType, token});
        return (String) object;
    }

    public static String getUserAuthToken(Context context, String reqType, String data) {
        // Command 28736 takes reqType first and data second.
        Object object = processCmd(28736, context, new String[]{reqType, data});
        return (String) object;
    }

    /**
     * 根据传入的参数计算 HMAC
     *
     * @param context
     * @param secKey
     * @param input
     * @return
     */
    public static Map<String, String> getUserParamsHmac(Context context, String secKey, String input) {
        // Delegates with a null time, which fills the third slot of command 31383.
        return getUserParamsHmac(context, secKey, input, null);
    }

    /**
     * Checks only the context. secKey, input and time are passed through even when null. The reply
     * is split with the same '@' rules as decryptBySkey: "0@0@TOKEN" gives status "0" and token
     * "TOKEN".
     */
    public static Map<String, String> getUserParamsHmac(Context context,
                                                        String secKey, String input, String time) {
        Map<String, String> data = new HashMap<String, String>();
        String sta = "-1";
        String ass = "-1";
        data.put("status", sta);
        data.put("assist", ass);
        data.put("token", "");
        if (context == null) {
            return data;
        }
        // Goes through uaGetUserParamsHmac, command 31383. generateTOTP relies on the status and
        // token keys produced here.
        Object obj = uaGetUserParamsHmac(context, secKey, input, time);
        if (obj == null) {
            return data;
        }
        String rets = obj.toString();
        int index = rets.indexOf('@');
        if (index >= 0 && index <= 16) {
            sta = rets.substring(0, index);
            rets = rets.substring(index + 1);
            int index1 = rets.indexOf('@');
            if (index1 >= 0 && index1 < 16) {
                ass = rets.substring(0, index1);
                rets = rets.substring(index1 + 1);
            }
            data.put("status", sta);
            data.put("assist", ass);
        } else {
            data.put("status", "0");
            data.put("assist", "0");
        }
        data.put("token", rets);
        return data;
    }

    private static byte[] hexStr2Bytes(String src) {
        // the "10" prefix keeps leading zero bytes; it is dropped again below
        byte[] raw = new BigInteger("10" + src, 16).toByteArray();
        // toByteArray always yields one leading byte for the 0x10 prefix. That byte's high bit is
        // clear, so no extra sign byte appears. The input must have an even number of hex digits
        // for the remaining bytes to line up.
        int l = raw.length - 1;
        byte[] ret = new byte[l];
        int next;
        for (int i = 0; i < l; i = next) {
            next = i + 1;
            // Copies raw[1..] into ret[0..]. For "0000000000000001", raw has 9 bytes (10 00 … 01)
            // and ret gets the last 8.
            ret[i] = raw[next];
        }
        return ret;
    }

    public static int initByAuthcodeFinish(Context ctx, String authcode, String fpUrl) {
        Object object = processCmd(33090, ctx, new String[]{authcode, fpUrl});
        // The reply must be a decimal string. A null or non-numeric reply throws
        // NumberFormatException to the caller.
        return Integer.parseInt((String) object);
    }

    public static String initByAuthcodeGetRequestToken(Context ctx, String authcode) {
        // Waits up to about 1.7 s for the init flag in the same way as getDeviceId before the
        // first step of the authcode flow.
        int waitCount = 16;
        while (!init && waitCount >= 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            waitCount--;
        }
        Object obj = processCmd(33088, ctx, new String[]{authcode});
        return (String) obj;
    }

    public static String initByAuthcodeGetVerificationToken(Context ctx, String authcode, String data) {
        Object object = processCmd(33089, ctx, new String[]{authcode, data});
        return (String) object;
    }

    @Deprecated
    public static String initByCallCheck(Context ctx, String authcode, String fpUrl, String mail) {
        Object object = processCmd(33097, ctx, new String[]{authcode, fpUrl, mail});
        return (String) object;
    }

    public static String initByCallCheckDualSec(Context context, String authcode, String token, String mail) {
        Object object = processCmd(33101, context, new String[]{authcode, token, mail});
        return (String) object;
    }

    @Deprecated
    public static String initByCallRequest(Context ctx, String mail, String fpUrl, String authcode) {
        // Fills the fourth slot with "1". initByCallSmsRequest calls the same private method with
        // "2".
        return initByCallRequest(ctx, mail, fpUrl, authcode, "1");
    }

    @Deprecated
    private static String initByCallRequest(Context ctx,
                                           String mail, String fpUrl, String authcode, String callOrSms) {
        // Command 33096 receives mail, fpUrl, authcode and the "1"/"2" selector, in that order.
        Object object = processCmd(33096, ctx, new String[]{mail, fpUrl, authcode, callOrSms});
        return (String) object;
    }

    public static String initByCallRequestDualSec(Context context, String userId, String token, String phone) {
        // Defaults the selector to "1". initByCallSmsRequestDualSec passes "2" to the same
        // five-argument overload.
        return initByCallRequestDualSec(context, userId, token, phone, "1");
    }

    public static String initByCallRequestDualSec(Context context,
                                                  String userId, String token, String phone, String callOrSms) {
        // Command 33100 receives userId, token, phone and the selector, in that order.
        Object object = processCmd(33100, context, new String[]{userId, token, phone, callOrSms});
        return (String) object;
    }

    @Deprecated
    public static String initByCallSmsRequest(Context ctx, String mail, String fpUrl, String authcode) {
        return initByCallRequest(ctx, mail, fpUrl, authcode, "2");
    }

    public static String initByCallSmsRequestDualSec(Context context, String userId, String token, String phone) {
        return initByCallRequestDualSec(context, userId, token, phone, "2");
    }

    @Deprecated
    public static String initByVoiceCheck(Context ctx, String authcode, String fpUrl, String mail) {
        Object object = processCmd(33095, ctx, new String[]{authcode, fpUrl, mail});
        return (String) object;
    }

    public static String initByVoiceCheckDualSec(Context context, String authcode, String fpUrl, String mail) {
        Object object = processCmd(33099, context, new String[]{authcode, fpUrl, mail});
        return (String) object;
    }

    @Deprecated
    public static String initByVoiceRequest(Context ctx, String mail, String fpUrl, String authcode) {
        Object object = processCmd(33094, ctx, new String[]{mail, fpUrl, authcode});
        return (String) object;
    }

    public static String initByVoiceRequestDualSec(Context context, String userId, String token) {
        // Defaults the last argument to "2".
        return initByVoiceRequestDualSec(context, userId, token, "2");
    }

    public static String initByVoiceRequestDualSec(Context context, String userId, String token, String b) {
        // Command 33098 receives userId, token and the last argument, in that order.
        Object object = processCmd(33098, context, new String[]{userId, token, b});
        return (String) object;
    }

    @Deprecated
    public static void initEnv(final Context ctx) {
        // Delegates with a null key, so command 0 receives a null first argument.
        initEnv(ctx, null);
    }

    /**
     * 使用 appId 初始化
     *
     * @param ctx
     * @param appId
     */
    public static void initEnv(final Context ctx, final String appId) {
        // Passes null URLs, so command 0 receives a null second slot and no online device-id
        // request follows.
        initEnv(ctx, appId, null, null);
    }

    /**
     * Returns at once after initialization has finished. Otherwise it calls nativeInit on the
     * calling thread and starts a background thread, so the method returns before command 0
     * completes. Callers that need the native side ready depend on the polling loops elsewhere or
     * on the init flag.
     */
    public static synchronized void initEnv(final Context ctx, final String key, final String initUrl, final String cloudUrl) {
        if (init) {
            return;
        }
        // Runs before the worker thread starts, so command 0 and every later processCmd call come
        // after native initialization.
        ApiNative.nativeInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Command 0 receives the key and initUrl. Its reply is ignored here, unlike in
                // initEnvBlock.
                processCmd(0, ctx, new String[]{key, initUrl});
                // The flag is set after command 0 returns, not inside the synchronized method, so
                // it becomes true only once the background work is done.
                init = true;
                // A blank cloudUrl skips the online request. Otherwise the key is passed as the
                // userId of getDeviceIdOnline and the resulting id is discarded.
                if (cloudUrl != null && cloudUrl.trim().length() > 0) {
                    getDeviceIdOnline(ctx, key, cloudUrl);
                }
            }
        }).start();
    }

    public static int initEnvBlock(final Context ctx, final String key, final String initUrl) {
        // Runs command 0 synchronously on the caller's thread. It neither calls nativeInit nor
        // sets the init flag.
        Object object = processCmd(0, ctx, new String[]{key, initUrl});
        // The reply is parsed as an int. A null or non-numeric reply throws NumberFormatException.
        return Integer.parseInt((String) object);
    }

    /**
     * 初始化采集手势
     *
     * @param ctx
     * @param gesturePath
     * @param gestureArray
     * @param param
     * @return
     */
    public static boolean initGestureBuf(final Context ctx, String gesturePath, int[] gestureArray, int param) {
        // Uses an Object[] because the int[] cannot travel in a String[]. The int parameter is
        // still sent as its decimal string in the third slot.
        String rel = (String) processCmd(31233, ctx, new Object[]{gesturePath, gestureArray, String.valueOf(param)});
        if (null == rel || rel.isEmpty()) {
            return false;
        } else if (rel.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * 用户是否已初始化
     *
     * @param ctx
     * @param userId
     * @return false 没有初始化, true 已经初始化
     */
    public static boolean isUserInitialized(Context ctx, String userId) {
        // A null reply means not initialized.
        Object object = processCmd(32784, ctx, new String[]{userId});
        if (object == null) {
            return false;
        }
        String ret = object.toString();
        // Only the exact string "1000" counts. Any other code, including other success values,
        // returns false.
        return String.valueOf(RET_INIT_OK).equals(ret);
    }

    @Deprecated
    public static String networkCheckSmsInitResult(Context ctx, String reqtype, String data) {
        Object object = processCmd(33075, ctx, new String[]{reqtype, data});
        return (String) object;
    }

    public static String networkCheckSmsInitResultDualSec(Context context, String reqType, String data) {
        Object object = processCmd(33076, context, new String[]{reqType, data});
        return (String) object;
    }

    @Deprecated
    public static String networkGetTemplates(Context ctx) {
        Object object = processCmd(24593, ctx, null);
        return (String) object;
    }

    /**
     * app输入用户ID后，向服务器请求SID(验证码)
     *
     * @param context
     * @param userId
     * @return
     */
    public static String networkRequestSidCaptcha(Context context, String userId) {
        Object object = processCmd(33040, context, new String[]{userId});
        return (String) object;
    }

    @Deprecated
    public static String networkRequestSmsInitCode(Context ctx, String mail, String fpUrl) {
        Object object = processCmd(33073, ctx, new String[]{mail, fpUrl});
        return (String) object;
    }

    public static String networkRequestSmsInitCodeDualSec(Context context, String userId, String token) {
        Object object = processCmd(33074, context, new String[]{userId, token});
        return (String) object;
    }

    /***
     * 网络发送用户验证码
     *
     * @param context
     * @param bizType
     * @param channel
     * @return
     * @deprecated
     */
    @Deprecated
    public static String networkRequestVoiceCaptcha(Context context, String bizType, String channel) {
        // Fills the authcode slot with the fixed string "2".
        return networkRequestVoiceCaptchaViaChannel(context, bizType, channel, "2");
    }

    /***
     * 网络发送用户验证码
     *
     * @param context
     * @param bizType
     * @param channel
     * @param authcode
     * @return
     * @deprecated
     */
    @Deprecated
    public static String networkRequestVoiceCaptchaViaChannel(Context context, String bizType, String channel, String authcode) {
        Object object = processCmd(33024, context, new String[]{bizType, channel, authcode});
        return (String) object;
    }

    /**
     * 应用风险检测接口
     *
     * @param context
     * @param input
     * @param api
     * @return
     * @deprecated
     */
    @Deprecated
    public static String networkRiskNotify(Context context, String input, String api) {
        Object object = processCmd(24592, context, new String[]{input, api});
        return (String) object;
    }

    @Deprecated
    public static String networkVerifyUkeyCaptcha(Context context, String userId, String data) {
        Object object = processCmd(33041, context, new String[]{userId, data});
        return (String) object;
    }

    public static String networkVerifyUkeyCaptchaDualSec(Context context, String userId, String data) {
        Object object = processCmd(33042, context, new String[]{userId, data});
        return (String) object;
    }

    @Deprecated
    public static String networkVerifyUserFace(Context ctx, String mail, String authcode) {
        // Passes null as the third slot of command 33056.
        return networkVerifyUserFace(ctx, mail, authcode, null);
    }

    @Deprecated
    public static String networkVerifyUserFace(Context ctx, String mail, String authcode, String arg3) {
        Object object = processCmd(33056, ctx, new String[]{mail, authcode, arg3});
        return (String) object;
    }

    public static String networkVerifyUserFaceDualSec(Context context, String userId, String token) {
        // Passes null as the third slot of command 33057.
        return networkVerifyUserFaceDualSec(context, userId, token, null);
    }

    public static String networkVerifyUserFaceDualSec(Context context, String userId, String token, String b) {
        Object object = processCmd(33057, context, new String[]{userId, token, b});
        return (String) object;
    }

    @Deprecated
    public static String networkVerifyVoiceCaptcha(Context context, String bizType, String data, String userId) {
        Object object = processCmd(33025, context, new String[]{bizType, data, userId});
        return (String) object;
    }

    /**
     * Every native call in this class funnels through here. The code selects the native operation,
     * and param may be null, as in getSdkVersion and getDeviceInfo.
     */
    private static Object processCmd(int i, Context ctx, Object[] param) {
        return ApiNative.processCmd(i, ctx, param);
    }

    @Deprecated
    public static String secGetUserAuthInfo(Context ctx, String reqtype, String fpUrl) {
        Object object = processCmd(28752, ctx, new String[]{reqtype, fpUrl});
        return (String) object;
    }

    @Deprecated
    public static String signQrcodeText(Context ctx, String reqtype, String path) {
        Object object = processCmd(28688, ctx, new String[]{reqtype, path});
        return (String) object;
    }

    /**
     * 交易数据签名
     *
     * @param ctx
     * @param data 交易数据
     * @param res
     * @return
     * @deprecated
     */
    @Deprecated
    public static String signTransactionInfo(Context ctx, String data, String res) {
        // Shares command 28704 and its argument order with getEncryptedTransactionInfo, so both
        // return the same native result for the same input.
        Object object = processCmd(28704, ctx, new String[]{data, res});
        return (String) object;
    }

    public static HashMap<String, String> tslGetLockChallengeResponse(Context ctx, String appId, String challenge, String pub, String priv) {
        Object object = processCmd(40962, ctx, new String[]{appId, challenge, pub, priv});
        // The native result is cast directly and is expected to be a HashMap or null.
        return (HashMap<String, String>) object;
    }

    /**
     * 本地解析门锁分享消息
     *
     * @param ctx
     * @param doorInfo
     * @param sharedPublicKey
     * @return
     */
    public static HashMap<String, String> tslParseDoorInfo(Context ctx, String doorInfo, String sharedPublicKey) {
        // Cast in the same way as tslGetLockChallengeResponse, from command 40961.
        Object object = processCmd(40961, ctx, new String[]{doorInfo, sharedPublicKey});
        return (HashMap<String, String>) object;
    }

    /**
     * 老用户换机操作,检查验证码是否正确
     *
     * @param ctx
     * @param appId
     * @param authResult
     * @return
     */
    public static String uaCheckAuthcodeOldPhone(Context ctx, String appId, String authResult) {
        Object object = processCmd(31300, ctx, new String[]{appId, authResult});
        return (String) object;
    }

    /**
     * Uses the same status@assist@token parsing as decryptBySkey. Only a null context is rejected,
     * and data is passed through even when null or empty.
     */
    public static Map<String, String> uaCommonDecData(Context ctx, String data) {
        Map<String, String> result = new HashMap<>();
        result.put("status", "-1");
        result.put("assist", "-1");
        result.put("token", "");
        if (ctx == null) {
            return result;
        }
        // Goes through uaCommonDecryptData, command 31385, which is paired with the encryption
        // side, command 31384.
        Object object = uaCommonDecryptData(ctx, data);
        if (object == null) {
            return result;
        }
        String rets = object.toString();
        int index = rets.indexOf('@');
        if (index >= 0 && index <= 16) {
            String key1 = rets.substring(0, index);
            rets = rets.substring(index + 1);
            // The assist stays "-1" when the remainder has no '@' before index 16.
            String key2 = "-1";
            int index1 = rets.indexOf('@');
            if (index1 >= 0 && index1 < 16) {
                key2 = rets.substring(0, index1);
                rets = rets.substring(index1 + 1);
            }
            result.put("status", key1);
            result.put("assist", key2);
        } else {
            result.put("status", "0");
            result.put("assist", "0");
        }
        result.put("token", rets);
        return result;
    }

    /**
     * 通用的密文数据解密接口, 与 uaCommonEncryptData 成对使用!
     *
     * @param ctx
     * @param buf 密文数据
     * @return 解密后的字符串
     */
    public static String uaCommonDecryptData(Context ctx, String buf) {
        Object object = processCmd(31385, ctx, new String[]{buf});
        return (String) object;
    }

    /**
     * Mirrors uaCommonDecData, but calls uaCommonEncryptData, command 31384.
     */
    public static Map<String, String> uaCommonEncData(Context ctx, String data) {
        Map<String, String> result = new HashMap<>();
        result.put("status", "-1");
        result.put("assist", "-1");
        result.put("token", "");
        if (ctx == null) {
            return result;
        }
        // A null reply returns the defaults, status "-1" and an empty token.
        Object object = uaCommonEncryptData(ctx, data);
        if (object == null) {
            return result;
        }
        String rets = object.toString();
        int index = rets.indexOf('@');
        if (index >= 0 && index <= 16) {
            String key1 = rets.substring(0, index);
            rets = rets.substring(index + 1);
            String key2 = "-1";
            int index1 = rets.indexOf('@');
            if (index1 >= 0 && index1 < 16) {
                key2 = rets.substring(0, index1);
                rets = rets.substring(index1 + 1);
            }
            result.put("status", key1);
            result.put("assist", key2);
        } else {
            result.put("status", "0");
            result.put("assist", "0");
        }
        result.put("token", rets);
        return result;
    }

    /**
     * 通用的数据加密接口
     *
     * @param ctx
     * @param buf 数据
     * @return 加密后的密文数据字符串
     */
    public static String uaCommonEncryptData(Context ctx, String buf) {
        Object object = processCmd(31384, ctx, new String[]{buf});
        return (String) object;
    }

    public static String uaDecParamsToken(Context context, String userId, String de) {
        Object obj = processCmd(31380, context, new String[]{userId, de});
        return (String) obj;
    }

    /**
     * 对需要跟后端交互的报文进行body解密
     *
     * @param ctx
     * @param params 参数数组
     * @return 解密后的 body
     */
    public static String uaDecResponseBody(Context ctx, String... params) {
        // The varargs array is forwarded unchanged, so the caller decides the slot count and order
        // for command 31378.
        Object object = processCmd(31378, ctx, params);
        return (String) object;
    }

    /**
     * 用户 Device 删除
     *
     * @param ctx
     * @param appId
     * @param deviceId
     * @return
     */
    public static String uaDeviceDelete(Context ctx, String appId, String deviceId) {
        Object object = processCmd(31297, ctx, new String[]{appId, deviceId});
        return (String) object;
    }

    /**
     * 获取用户 UserDevices 列表
     *
     * @param ctx
     * @param appId
     * @return
     */
    public static String uaDeviceGetActivatedList(Context ctx, String appId) {
        Object object = processCmd(31296, ctx, new String[]{appId});
        return (String) object;
    }

    /**
     * push 推送设备配置
     *
     * @param ctx
     * @param appId
     * @param deviceId
     * @param traceInfo
     * @return String
     */
    public static String uaDevicePushConfig(Context ctx, String appId, String deviceId, String traceInfo) {
        Object object = processCmd(31298, ctx, new String[]{appId, deviceId, traceInfo});
        return (String) object;
    }

    /**
     * Command 31379 receives the three strings in this order. encryptByUkey relies on this method
     * for its raw '@'-delimited reply.
     */
    public static String uaEncParamsToken(Context context, String s, String de, String b) {
        Object obj = processCmd(31379, context, new String[]{s, de, b});
        return (String) obj;
    }

    /**
     * totp 授权码生成
     * @param context
     * @param userId
     * @return
     */
    public static String uaGenTotpCode(Context context, String userId) {
        Object object = processCmd(31364, context, new String[]{userId});
        return (String) object;
    }

    /**
     * 老用户换机取验证码
     *
     * @param ctx
     * @param appId
     * @param traceInfo
     * @return String
     */
    public static String uaGetAuthcodeOldPhone(Context ctx, String appId, String traceInfo) {
        Object object = processCmd(31299, ctx, new String[]{appId, traceInfo});
        return (String) object;
    }

    /**
     * 获取参数 token
     *
     * @param ctx
     * @param params
     * @return String
     */
    public static String uaGetParamsToken(Context ctx, String[] params) {
        Object object = processCmd(31377, ctx, params);
        return (String) object;
    }

    /**
     * 获取session列表
     *
     * @param ctx
     * @param appId
     * @param traceInfo
     * @return String
     */
    public static String uaGetSessionList(Context ctx, String appId, String traceInfo) {
        Object object = processCmd(31303, ctx, new String[]{appId, traceInfo});
        return (String) object;
    }

    /**
     * 使用 userId 对 data 进行 HMAC 计算
     *
     * @param ctx
     * @param userId
     * @param base64Input 输入数据
     * @return String
     */
    public static String uaGetUserHmac(Context ctx, String userId, String base64Input) {
        // Packs userId and base64Input into the two-slot array used by the array overload.
        return uaGetUserHmac(ctx, new String[]{userId, base64Input});
    }

    /**
     * The array is forwarded unchanged to command 31376.
     */
    public static String uaGetUserHmac(Context ctx, String[] paramsBase64Input) {
        Object object = processCmd(31376, ctx, paramsBase64Input);
        return (String) object;
    }

    /**
     * getUserParamsHmac calls this method and parses its raw '@'-delimited reply.
     */
    public static String uaGetUserParamsHmac(Context ctx, String appId, String base64Data, String b) {
        Object obj = processCmd(31383, ctx, new String[]{appId, base64Data, b});
        return (String) obj;
    }

    /**
     * 用户激活(包含激活 appId)
     *
     * @param ctx
     * @param appId
     * @param traceInfo
     * @return String
     */
    public static String uaInitActiveBySdk(Context ctx, String appId, String traceInfo) {
        // Passes null in the middle yyAppId slot of command 31301.
        return uaInitActiveBySdk(ctx, appId, null, traceInfo);
    }

    /**
     * 用户激活(包含激活 appId)
     *
     * @param ctx
     * @param appId
     * @param yyAppId 用户应用标识
     * @param traceInfo
     * @return String
     */
    public static String uaInitActiveBySdk(Context ctx, String appId, String yyAppId, String traceInfo) {
        // Slot order for command 31301 is appId, yyAppId, traceInfo.
        Object object = processCmd(31301, ctx, new String[]{appId, yyAppId, traceInfo});
        return (String) object;
    }

    /**
     * 新用户新设备申请激活
     *
     * @param ctx
     * @param appId
     * @param traceInfo
     * @return String
     */
    public static String uaInitApplyActive(Context ctx, String appId, String traceInfo) {
        Object object = processCmd(31265, ctx, new String[]{appId, traceInfo});
        return (String) object;
    }

    /**
     * 用户应用和用户激活状态查询
     *
     * @param ctx
     * @param appId
     * @param phone
     * @param phone1
     * @param traceInfo
     * @return String
     */
    public static String uaInitCheckAppUser(Context ctx, String appId, String phone, String phone1, String traceInfo) {
        // Four slots in the order appId, phone, phone1, traceInfo. The array order is all that
        // ties each value to its slot in command 31270.
        Object object = processCmd(31270, ctx, new String[]{appId, phone, phone1, traceInfo});
        return (String) object;
    }

    /**
     * decryptBySkey calls this method and parses the raw reply.
     */
    public static String uaInitDecParamsToken(Context context, String s, String de) {
        Object obj = processCmd(31382, context, new String[]{s, de});
        return (String) obj;
    }

    /**
     * 设备激活
     *
     * @param ctx
     * @param appId
     * @param phone
     * @param authResult
     * @param traceInfo
     * @return String
     */
    public static String uaInitDeviceActive(Context ctx, String appId, String phone, String authResult, String traceInfo) {
        Object object = processCmd(31266, ctx, new String[]{appId, phone, authResult, traceInfo});
        return (String) object;
    }

    /**
     * encryptBySkey calls this method, with the device fields already turned into JSON text.
     */
    public static String uaInitEncParamsToken(Context context, String s, String de) {
        Object obj = processCmd(31381, context, new String[]{s, de});
        return (String) obj;
    }

    /**
     * 手机 AppId 信息查询
     *
     * @param ctx
     * @param appId
     * @return String
     */
    public static String uaInitGetAppInfo(Context ctx, String appId) {
        Object object = processCmd(31269, ctx, new String[]{appId});
        return (String) object;
    }

    /**
     * Command 31272 receives phone, phone1 and traceInfo, with no appId slot.
     */
    public static String uaInitGetDateCount(Context ctx, String phone, String phone1, String traceInfo) {
        Object object = processCmd(31272, ctx, new String[]{phone, phone1, traceInfo});
        return (String) object;
    }

    /**
     * 用户查询激活
     *
     * @param ctx
     * @param traceInfo
     * @return String
     */
    public static String uaInitGetUserInfo(Context ctx, String traceInfo) {
        Object object = processCmd(31267, ctx, new String[]{traceInfo});
        return (String) object;
    }

    /**
     * 用户信息同步
     *
     * @param ctx
     * @param appId
     * @param phone
     * @param phone1
     * @param traceInfo
     * @return String
     */
    public static String uaInitUserInfoSync(Context ctx, String appId, String phone, String phone1, String traceInfo) {
        Object object = processCmd(31305, ctx, new String[]{appId, phone, phone1, traceInfo});
        return (String) object;
    }

    /**
     * Command 31365 takes appId first and traceInfo second.
     */
    public static String uaPushFetch(Context context, String appId, String traceInfo) {
        Object object = processCmd(31365, context, new String[]{appId, traceInfo});
        return (String) object;
    }

    /**
     * Command 31366 takes a single traceInfo slot.
     */
    public static String uaPushGetList(Context context, String traceInfo) {
        Object object = processCmd(31366, context, new String[]{traceInfo});
        return (String) object;
    }

    /**
     * 会话登出
     *
     * @param ctx
     * @param appId
     * @param phone
     * @param authResult
     * @return String
     */
    public static String uaSessionLogout(Context ctx, String appId, String phone, String authResult) {
        // Slot order for command 31304 is appId, phone, authResult.
        Object object = processCmd(31304, ctx, new String[]{appId, phone, authResult});
        return (String) object;
    }

    /**
     * TOTP 同步
     *
     * @param context
     * @param traceInfo
     * @return
     */
    public static String uaTotpSync(Context context, String traceInfo) {
        Object object = processCmd(31363, context, new String[]{traceInfo});
        return (String) object;
    }

    /**
     * 用户应用删除
     *
     * @param ctx
     * @param phone
     * @param phone1
     * @return String
     */
    public static String uaUserAppDelete(Context ctx, String phone, String phone1) {
        // Command 31271 receives only the two phone values.
        Object object = processCmd(31271, ctx, new String[]{phone, phone1});
        return (String) object;
    }

    /**
     * 删除用户 UserInfo
     *
     * @param ctx
     * @param appId
     * @param traceInfo
     * @return String
     */
    public static String uaUserDelUserInfo(Context ctx, String appId, String traceInfo) {
        Object object = processCmd(31284, ctx, new String[]{appId, traceInfo});
        return (String) object;
    }

    /**
     * 采集用户面部数据注册
     *
     * @param ctx
     * @param appId
     * @param phone
     * @return String
     */
    public static String uaUserFaceRegister(Context ctx, String appId, String phone) {
        Object object = processCmd(31280, ctx, new String[]{appId, phone});
        return (String) object;
    }

    /**
     * 人脸认证
     *
     * @param ctx
     * @param appId
     * @param phone
     * @param arg3
     * @param yyAppId
     * @return String
     */
    public static String uaUserFaceVerify(Context ctx, String appId, String phone, String arg3, String yyAppId) {
        // Command 31281 receives four slots, with yyAppId last.
        Object object = processCmd(31281, ctx, new String[]{appId, phone, arg3, yyAppId});
        return (String) object;
    }

    /**
     * 声纹校验结果通知
     *
     * @param ctx
     * @param appId
     * @param phone
     * @param traceInfo
     * @return String
     */
    public static String uaUserVoiceCheckResultNotify(Context ctx, String appId, String phone, String traceInfo) {
        Object object = processCmd(31283, ctx, new String[]{appId, phone, traceInfo});
        return (String) object;
    }

    /**
     * 用户声纹注册
     *
     * @param ctx
     * @param appId
     * @param traceInfo
     * @return String
     */
    public static String uaUserVoiceRegister(Context ctx, String appId, String traceInfo) {
        Object object = processCmd(31282, ctx, new String[]{appId, traceInfo});
        return (String) object;
    }

    /**
     * 使用 userId 和 base64Input 校验 token
     *
     * @param ctx
     * @param userId
     * @param base64Input 输入数据
     * @return String
     */
    public static String uaVerifyCheckToken(Context ctx, String userId, String base64Input, String b) {
        // The extra argument b fills the third slot of command 31361, after userId and
        // base64Input.
        Object object = processCmd(31361, ctx, new String[]{userId, base64Input, b});
        return (String) object;
    }

    /**
     * 使用 userId 获取授权码
     * @param ctx
     * @param userId
     * @param input
     * @param time
     * @return String
     */
    public static String uaVerifyGetAuthCode(Context ctx, String userId, String input, String time) {
        // time fills the third slot of command 31362.
        Object object = processCmd(31362, ctx, new String[]{userId, input, time});
        return (String) object;
    }

    /**
     * The last argument fills the third slot of command 31312.
     */
    public static String uaVerifyGetMailCode(Context ctx, String userId, String input, String b) {
        Object object = processCmd(31312, ctx, new String[]{userId, input, b});
        return (String) object;
    }

    /**
     * 获取 OAuth 信息
     *
     * @param ctx
     * @param appId
     * @return String
     */
    public static String uaVerifyGetOauth(Context ctx, String appId) {
        Object object = processCmd(31302, ctx, new String[]{appId});
        return (String) object;
    }

    /**
     * 查询用户初始化
     *
     * @param ctx
     * @param fpUrl
     * @return
     */
    public static String userInitializedInfo(Context ctx, String fpUrl) {
        // Command 32785 receives only the URL string.
        Object object = processCmd(32785, ctx, new String[]{fpUrl});
        return (String) object;
    }

}
