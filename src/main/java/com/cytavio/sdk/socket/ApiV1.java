/*
 * Exposes static Java entry points that pass fixed command codes and string arguments through the
 * private processCmd helper to ApiNative.processCmd, then shape the raw result. Many wrappers
 * parse native replies of the form status@assist@token into maps with status, assist and token
 * keys. They fall back to status "-1" when the context is missing, the input is blank or the reply
 * is null. generateTOTP builds a time-based code on top of getUserParamsHmac, and objToMap with
 * checkFormatJson turns device-info replies into maps. getDeviceId, getEncryptedParamsDevInfo and
 * getSdkVersion first poll the shared static init flag for about 1.7 seconds at most.
 */
package com.cytavio.sdk.socket;

import android.content.Context;
import android.util.Base64;

import com.cytavio.sdk.ApiNative;
import com.cytavio.sdk.CydevioSDPManager;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * This class define all Java API.
 *
 */
public class ApiV1 {

    private static final String TAG = "xdkj_api";

    /*
     * Return value definition.
     */

    // return "SUCCESS"
    public static final int RET_SUCCESS = 0;
    // return "INITIALIZED"
    public static final int RET_INIT_OK = 1000;
    // return "SUCCESS_RESPONSE"
    public static final int RET_SUCCESS_RESPONSE = 1000;
    // return "FAILURE"
    public static final int RET_FAILURE = -1;
    // return "BAD_PARAM"
    public static final int RET_BAD_PARAM = -5001;
    // return "NO_MEMORY"
    public static final int RET_NOMEM = -5002;
    // return "NOT INITIALIZED"
    public static final int RET_NOT_INITIALIZED = -5003;
    // return "BAD_RESPONSE"
    public static final int RET_BAD_RESPONSE = -5004;
    // return "HAD_INITIALIZED"
    public static final int RET_HAD_INITIALIZED = -5008;
    // return "DATA_FORMAT_ERROR"
    public static final int RET_DATA_FORMAT_ERROR = -5009;
    // return Expired KSID"
    public static final int RET_EXPIRED_KEY = 9008;

    // return javaFormatError
    public static final int RET_JAVA_FORMAT_ERROR = -5119;

    /**
     * Status that objToMap stores when the native reply is null, empty, or cannot be parsed.
     */
    public static final int CANNOT_FIND_STATUS_ERROR = -5200;

    /**
     * Powers of ten from 10^0 to 10^8, indexed by digit count. generateTOTP takes otp modulo
     * DIGITS_POWER[digits], so the longest code it can produce has 8 digits, the array length
     * minus one.
     */
    private static final int[] DIGITS_POWER = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

    /**
     * Definition Flag & Filter
     */
    public static final int FLAG_NANO = 0x0001_0000;
    /**
     * devinfo_small_filter leaves this bit out, so the default filter never requests it.
     */
    public static final int REFRESH_APPLIST = 0x10;

    public static final int FILTER_APPLIST = 0x01;
    public static final int FILTER_WEBINFO = 0x02;
    public static final int FILTER_LINKED_FILES = 0x04;
    public static final int FILTER_SENSORS = 0x08;
    public static final int FILTER_SYSPROPS = 0x20;
    public static final int FILTER_SYSFILES = 0x40;
    public static final int FILTER_SYSFILELENS = 0x80;
    public static final int FILTER_WEBVIEWINFO = 0x1000;
    public static final int FILTER_WEBFPINFO = 0x2000;

    /**
     * Union of all nine FILTER_ flags, 0x30EF. It is the filters value used by the two-argument
     * getEncryptedParamsDevInfo.
     */
    public static final int devinfo_small_filter = ApiV1.FILTER_APPLIST | ApiV1.FILTER_WEBINFO | ApiV1.FILTER_LINKED_FILES
            | ApiV1.FILTER_SENSORS | ApiV1.FILTER_SYSPROPS | ApiV1.FILTER_SYSFILES | ApiV1.FILTER_SYSFILELENS
            | ApiV1.FILTER_WEBVIEWINFO | ApiV1.FILTER_WEBFPINFO;
    public static final int devinfo_nano_flag = ApiV1.FLAG_NANO;


    @Deprecated
    public static void deactivateAllUsers(Context context){
        processCmd(0x8030, context, null);
    }

    /**
     * Deactivate the given user.
     *
     * @param userID id of the user
     */
    public static void deactivateUser(Context context, String userID){
        processCmd(0x8020, context, new String[]{userID});
    }

    public static HashMap<String, String> getDeviceInfo(Context context){
        // The cast is unchecked: a non-map result from native code throws ClassCastException here,
        // while null is returned as null.
        return (HashMap<String, String>) processCmd(0x8050, context, null);
    }

    /**
     * <p>get device unique id.</p>
     *
     * @param context
     * @return device id, or empty string if none was returned
     */
    @Deprecated
    public static String getDeviceId(Context context) {
        // 最多等待 1.7 秒
        for (int i = 16; !init && i >= 0; i--) {
            // Sleeps in 100 ms steps while init is false. With i counting 16 down to 0 that is at
            // most 17 steps, about 1.7 seconds, and an interrupt only cuts one step short.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // eat this exception.
            }
        }

        // Runs after the wait whether or not init became true. A null reply maps to an empty
        // string and anything else to its toString.
        Object o = processCmd(0x8040, context, null);
        if (o == null) {
            return "";
        }
        return o.toString();
    }

    /**
     * 产生 TOTP .
     * @param context
     * @param userID 每个用户专有的标识
     * @param ctime 时间戳
     * @param digits TOTP OTP验证码的位数，如 6, 默认为 6
     * @return  包含 status 与 authcode 的 map
     *
     * <table>
     *     <tr><td>0</td><td>success</td></tr>
     *     <tr><td>-1</td><td>failed</td></tr>
     *     <tr><td>-5001</td><td>bad param.</td></tr>
     * </table>
     */
    public static Map<String,String> generateTOTP(Context context,String userID,long ctime,int digits){
        // The map is filled before validation, so the early returns for a bad userID or ctime
        // carry status -5001 and authcode "0". The padded form is not used there, because the map
        // already holds "0".
        String status= String.valueOf(RET_BAD_PARAM);
        String authcode="0";
        Map<String,String> map=new HashMap<>(4);
        map.put("status",status);
        map.put("authcode",authcode);
        // Clamps digits to 1..8: zero or negative becomes 6, and anything above 8 becomes 8, so
        // digits 10 gives 8.
        if(digits<=0){
            digits = 6;
        }else if(digits>DIGITS_POWER.length-1){
            digits = DIGITS_POWER.length-1;
        }
        // Pads the fallback code to the requested length, so digits 6 turns "0" into "000000".
        // This value is only written to the map at the end, so it is what callers see if the try
        // block throws.
        while(authcode.length()<digits){
            authcode = "0"+authcode;
        }
        int codeDigits = digits;
        if(userID==null||userID.isEmpty())
            return map;
        if(ctime<=0)
            return map;
        try {
            // Encodes the timestamp as 16 upper-case hex digits, that is 8 big-endian bytes; ctime
            // 1 becomes "0000000000000001".
            String timeHex = Long.toHexString(ctime).toUpperCase();
            while (timeHex.length() < 16) {
                timeHex = "0" + timeHex;
            }
            String alg = "1";
            // The 8 timestamp bytes are Base64 encoded without line breaks and passed with alg "1"
            // as the HMAC input for this user.
            Map<String, String> mapt = getUserParamsHmac(context, userID, Base64.encodeToString(hexStr2Bytes(timeHex), Base64.NO_WRAP), alg);
            // A missing map or status means no usable reply, reported as -1 with authcode "0".
            if (mapt == null || mapt.get("status") == null) {
                map.put("status", "-1");
                return map;
            }
            status = mapt.get("status");
            map.put("status", status);
            // Only status "0" with a token is decoded. Any other status leaves realCode empty,
            // which decodes to zero bytes and takes the else branch, so the native status is
            // replaced by -1.
            String realCode = "0".equals(status) && mapt.get("token") != null ? mapt.get("token") : "";//如果成功,token就是code
            byte[] code = Base64.decode(realCode, Base64.DEFAULT);
            if (code != null && code.length > 0) {
                // The low four bits of the last byte choose an offset from 0 to 15. The four bytes
                // starting there form a 31-bit number, because the top bit is masked with 0x7f.
                int offset = code[code.length - 1] & 0xf;
                int otp = (code[offset] & 0x7f) << 24
                        | (code[offset + 1] & 0xff) << 16
                        | (code[offset + 2] & 0xff) << 8
                        | (code[offset + 3] & 0xff);
                // Reduces the number to the digit count and left-pads it: otp 1234567 with 6
                // digits gives 234567, and otp 42 gives 000042.
                authcode = Integer.toString(otp % DIGITS_POWER[codeDigits]);
                while (authcode.length() < codeDigits) {
                    authcode = "0" + authcode;
                }
            } else {
                status = "-1";
                map.put("status", status);
                return map;
            }
        }catch (Exception e){
        }
        // Reached on success or after any exception in the try block, for example a decoded token
        // shorter than offset plus four bytes. In the exception case authcode is still the
        // zero-padded default, and status keeps whatever was last stored.
        map.put("authcode",authcode);
        return map;
    }

    /**
     * src needs an even length. Byte 0x10 is below 0x80, so BigInteger adds no sign byte and
     * dropping one byte leaves exactly the bytes of src: "0001" parses to {0x10,0x00,0x01} and
     * returns {0x00,0x01}. With an odd length the prefix merges into the first nibble, so "abc"
     * yields {0x0a,0xbc}.
     */
    private static byte[] hexStr2Bytes(String src){
        /*对输入值进行规范化整理*/
        // the "10" prefix keeps leading zero bytes; its byte is dropped below
        byte[] ret = new BigInteger("10"+src,16).toByteArray();
        byte[] tmp = new byte[ret.length-1];
        for(int i = 0; i < tmp.length; i++){
            tmp[i] = ret[i + 1];
        }
        return tmp;

    }

    /**
     * Shared flag polled by getDeviceId, getEncryptedParamsDevInfo and getSdkVersion before they
     * call native code; those loops only read it.
     */
    private static boolean init = false;

    /**
     * Decrypt the response to clear text.
     *
     * @param context
     * @param cipherTextBody encrypted text
     */
    public static String uaDecResponseBody(Context context, String[] cipherTextBody) {
        // Passes the caller's array as is, so its length and order must match what the native
        // command expects. The result is cast to String.
        return (String) processCmd(0x7a92, context, cipherTextBody);
    }

    /**
     * Get token of the parameters.
     *
     * @param context
     * @param args
     */
    public static String uaGetParamsToken(Context context, String[] args) {
        return (String) processCmd(0x7a91, context, args);
    }

    /**
     * get HMAC of user parameter
     *
     * @param context
     * @param args
     */
    public static String uaGetUserHmac(Context context, String[] args) {
        return (String) processCmd(0x7a90, context, args);
    }

    /**
     * Convenience form that packs the name and value into the two-element array of the other
     * overload.
     */
    public static String uaGetUserHmac(Context context, String userName, String useValue) {
        return uaGetUserHmac(context, new String[]{userName, useValue});
    }

    public static String commonEncryptData(Context context, String data) {
        return (String) processCmd(0x7a88, context, new String[]{data});
    }

    public static String commonDecryptData(Context context, String data) {
        return (String) processCmd(0x7a89, context, new String[]{data});
    }

    /**
     * Three-argument command; encryptByUkey passes its userID as randKey here.
     */
    public static String uaEncParamsToken(Context context, String randKey, String paramdata, String useValue) {
        return (String) processCmd(0x7a93, context, new String[]{randKey, paramdata, useValue});
    }

    /**
     * decryptByUkey passes its userID in the randKey position.
     */
    public static String uaDecParamsToken(Context context,String randKey, String respData) {
        return (String) processCmd(0x7a94, context, new String[]{randKey, respData});
    }

    /**
     * The single- and two-argument overloads share one command code and differ only in the array
     * length sent to native code.
     */
    public static String uaInitEncParamsToken(Context context,String sk2) {
        return (String) processCmd(0x7a95, context, new String[]{sk2});
    }

    public static String uaInitEncParamsToken(Context context,String userID, String paramdata) {
        return (String) processCmd(0x7a95, context, new String[]{userID, paramdata});
    }

    /**
     * Same pattern as uaInitEncParamsToken: one command code, and an array of one or two elements.
     */
    public static String uaInitDecParamsToken(Context context,String sk2) {
        return (String) processCmd(0x7a96, context, new String[]{sk2});
    }

    public static String uaInitDecParamsToken(Context context,String userID, String respData) {
        return (String) processCmd(0x7a96, context, new String[]{userID, respData});
    }

    /**
     * alg may be null: the three-argument getUserParamsHmac passes null and generateTOTP passes
     * "1".
     */
    public static String uaGetUserParamsHmac(Context context,String randKey, String useParam, String useValue) {
        return (String) processCmd(0x7a97, context, new String[]{randKey, useParam, useValue});
    }

    /**
     * Decrypts param through uaDecParamsToken using the context held by CydevioSDPManager rather
     * than one supplied by the caller, then splits the reply into status, assist and token.
     */
    public static Map<String,String> decryptByUkey(String userID, String param) {
        Context context = CydevioSDPManager.INSTANCE.getContext();
        String status = "-1";
        String assist = "-1";
        String token = "";
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("assist", assist);
        map.put("token", token);
        // A null context, a null param or a param that is blank after trimming returns the
        // defaults: status -1, assist -1 and an empty token.
        if(context!=null&&param!=null&&param.trim().length()>0) {
            String str = uaDecParamsToken(context, userID, param);
            if (str == null) {
                return map;
            }
            token = str.toString();
            // A first '@' at index 0 to 16 marks a status prefix, and a second '@' at index 0 to
            // 15 of the rest marks an assist prefix. "0@3@abc" gives status 0, assist 3, token
            // abc; "0@abc" gives status 0, assist -1, token abc; "@abc" gives an empty status.
            int index = token.indexOf('@');
            if (index < 0 || index > 16) {//no status prefix, the whole response is the token
                status = "0";
                assist = "0";
            } else {
                status = token.substring(0, index);
                token = token.substring(index + 1);
                index = token.indexOf('@');
                if (index >= 0 && index < 16) {//assist prefix present
                    assist = token.substring(0, index);
                    token = token.substring(index + 1);
                }
            }
            map.put("status", status);
            map.put("assist", assist);
        }else{
            return map;
        }
        map.put("token", token);
        return map;
    }

    /**
     * Same parsing and defaults as decryptByUkey. The caller's assist is sent to native code as
     * the third argument, while assist2 holds the assist parsed from the reply.
     */
    public static Map<String,String> encryptByUkey(String userID, String param, String assist) {
        Context context = CydevioSDPManager.INSTANCE.getContext();
        String status = "-1";
        String assist2 = "-1";
        String token = "";
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("assist", assist2);
        map.put("token", token);
        if(context!=null&&param!=null&&param.trim().length()>0) {
            String str = uaEncParamsToken(context, userID, param, assist);
            if (str == null) {
                return map;
            }
            token = str.toString();
            int index = token.indexOf('@');
            if (index < 0 || index > 16) {//no status prefix, the whole response is the token
                status = "0";
                assist2 = "0";
            } else {
                status = token.substring(0, index);
                token = token.substring(index + 1);
                index = token.indexOf('@');
                if (index >= 0 && index < 16) {//assist prefix present
                    assist2 = token.substring(0, index);
                    token = token.substring(index + 1);
                }
            }
            map.put("status", status);
            map.put("assist", assist2);
        }else{
            return map;
        }
        map.put("token", token);
        return map;
    }

    /**
     * In this JSONObject form, param.toString() serves as both the blank check and the payload, so
     * an empty object "{}" still counts as non-blank.
     */
    public static Map<String,String> encryptByUkey(String userID, JSONObject param, String assist) {
        Context context = CydevioSDPManager.INSTANCE.getContext();
        String status = "-1";
        String assist2 = "-1";
        String token = "";
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("assist", assist2);
        map.put("token", token);
        if(context!=null&&param!=null&&param.toString().trim().length()>0) {
            String str = uaEncParamsToken(context, userID, param.toString(), assist);
            if (str == null) {
                return map;
            }
            token = str.toString();
            int index = token.indexOf('@');
            if (index < 0 || index > 16) {//no status prefix, the whole response is the token
                status = "0";
                assist2 = "0";
            } else {
                status = token.substring(0, index);
                token = token.substring(index + 1);
                index = token.indexOf('@');
                if (index >= 0 && index < 16) {//assist prefix present
                    assist2 = token.substring(0, index);
                    token = token.substring(index + 1);
                }
            }
            map.put("status", status);
            map.put("assist", assist2);
        }else{
            return map;
        }
        map.put("token", token);
        return map;
    }

    /**
     * Uses the two-argument uaInitEncParamsToken command. With a null userID, as from the
     * one-argument overload, the first array element is null.
     */
    public static Map<String,String> encryptBySkey(String userID, JSONObject param) {
        Context context = CydevioSDPManager.INSTANCE.getContext();
        String status = "-1";
        String assist = "-1";
        String token = "";
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("assist", assist);
        map.put("token", token);
        if(context!=null&&param!=null&&param.toString().trim().length()>0) {
            String str = uaInitEncParamsToken(context, userID, param.toString());
            if (str == null) {
                return map;
            }
            token = str.toString();
            int index = token.indexOf('@');
            if (index < 0 || index > 16) {//no status prefix, the whole response is the token
                status = "0";
                assist = "0";
            } else {
                status = token.substring(0, index);
                token = token.substring(index + 1);
                index = token.indexOf('@');
                if (index >= 0 && index < 16) {//assist prefix present
                    assist = token.substring(0, index);
                    token = token.substring(index + 1);
                }
            }
            map.put("status", status);
            map.put("assist", assist);
        }else{
            return map;
        }
        map.put("token", token);
        return map;
    }

    /**
     * Decrypt counterpart of encryptBySkey, with the same reply parsing and defaults.
     */
    public static Map<String,String> decryptBySkey(String userID,String param) {
        Context context = CydevioSDPManager.INSTANCE.getContext();
        String status = "-1";
        String assist = "-1";
        String token = "";
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("assist", assist);
        map.put("token", token);
        if(context!=null&&param!=null&&param.trim().length()>0) {
            String str = uaInitDecParamsToken(context, userID, param);
            if (str == null) {
                return map;
            }
            token = str.toString();
            int index = token.indexOf('@');
            if (index < 0 || index > 16) {//no status prefix, the whole response is the token
                status = "0";
                assist = "0";
            } else {
                status = token.substring(0, index);
                token = token.substring(index + 1);
                index = token.indexOf('@');
                if (index >= 0 && index < 16) {//assist prefix present
                    assist = token.substring(0, index);
                    token = token.substring(index + 1);
                }
            }
            map.put("status", status);
            map.put("assist", assist);
        }else{
            return map;
        }
        map.put("token", token);
        return map;
    }

    /**
     * Passes a null userID, which reaches native code as a null first array element.
     */
    public static Map<String,String> decryptBySkey(String param) {
        return decryptBySkey(null,param);
    }

    public static Map<String,String> encryptBySkey(JSONObject param) {
        return encryptBySkey(null,param);
    }

    /**
     * Builds a JSON object from the non-empty entries of params and sends it with useValue. The
     * returned map always has status, and has token only when the reply is a string of at least 32
     * characters.
     */
    public static Map<String, String> getEncryptCommonParamsDevinfo(Context context, Map<String, String> params, String useValue) {
        String status = "-1";
        String token = "";
        Map<String,String> map = new HashMap<>();
        map.put("status", status);
        try {
            JSONObject json = new JSONObject();
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    // Skips entries with a null or empty key, or with a null value or one whose
                    // string is empty. Values are stored as strings.
                    if (key != null && key.length() > 0 && params.get(key) != null && params.get(key).toString().length() > 0) {
                        json.putOpt(key, params.get(key).toString());
                    }
                }
            }
            // Null or empty params give "{}". If building throws, token stays empty and that empty
            // string is still sent.
            token = json.toString();
        }catch (Exception e){
        }
        Object o = processCmd(0x8014, context, new String[]{token, useValue});
        if (o != null && o instanceof String) {
            token = o.toString();
            // The length threshold tells a token from a status: "-5001" has 5 characters and
            // becomes the status, while a reply of 32 characters is returned as the token with
            // status 0.
            if (token.length() >= 32){
                status = "0";
                map.put("status", status);
                map.put("token", token);
                return map;
            }
            // a short response is the status code itself
            status = token;
        } else {
            // A null or non-string reply is reported as -5119.
            status = String.valueOf(RET_JAVA_FORMAT_ERROR);
        }
        map.put("status", status);
        return map;
    }

    public static Map<String, String> getEncryptedParamsDevInfo(Context context, String useCenterKey) {
        // The default filter is devinfo_small_filter, 0x30EF.
        return getEncryptedParamsDevInfo(context, useCenterKey, devinfo_small_filter);
    }

    public static Map<String, String> getEncryptedParamsDevInfo(Context context, String useCenterKey, int filters) {
        // 最多等待 1.7 秒
        for (int i = 16; !init && i >= 0; i--) {
            // The same bounded wait on init as getDeviceId, about 1.7 seconds at most.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // eat this exception.
            }
        }

        HashMap<String, String> maps = new HashMap<>();
        try {
            // Calls ApiNative directly instead of the private wrapper, with useCenterKey and the
            // filters as a decimal string; 0x30EF is sent as "12527".
            Object o = ApiNative.processCmd(0x8015, context, new String[]{useCenterKey, Integer.toString(filters)});
            // objToMap puts the payload of a plain reply under "devinfo". An exception leaves the
            // empty map, so callers can receive a map with no status key.
            maps = objToMap(o, "devinfo");
        } catch (Exception exception) {
        }
        return maps;
    }

    /**
     * Get device info of the sdk.
     *
     * @param context Context
     * @param filters filter flags
     * @return device info, or empty string if none was returned
     */
    public static String getSdkDevInfo(Context context, int filters) {
        // Sends the application context when a context is given, otherwise null, with a fixed
        // first argument "1" and the filters as a decimal string.
        Object o = processCmd(4, context == null ? null : context.getApplicationContext(),
                new String[]{"1", Integer.toString(filters)});
        if (o == null) {
            return "";
        }
        return o.toString();
    }

    /**
     * Single routing point for every command in this class except getEncryptedParamsDevInfo, which
     * calls ApiNative directly.
     */
    private static Object processCmd(int cmd, Context context, Object[] args) {
        return ApiNative.processCmd(cmd, context, args);
    }

    /**
     * Get sdk version number.
     * @return  version number
     */
    public static String getSdkVersion() {
        // 最多等待 1.7 秒
        for (int i = 16; !init && i >= 0; i--) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // eat this exception.
            }
        }

        // Sent with neither context nor arguments; the result is cast to String.
        return (String) processCmd(1, null, null);
    }

    /**
     * Get initialization info of the user.
     * @param context Context
     * @param uid user credential
     */
    public static String userInitializedInfo(Context context, String uid) {
        return (String) processCmd(0x8011, context, new String[]{uid});
    }

    public static boolean isUserInitialized(Context context, String uid) {
        Object o = processCmd(0x8010, context, new String[] {uid});
        if (o == null) {
            return false;
        }

        // Only a reply whose string equals "1000" counts as initialized. Null or any other value,
        // including RET_SUCCESS 0, gives false.
        return String.valueOf(RET_INIT_OK).equals(o.toString());
    }

    public static Map<String, String> getUserParamsHmac(Context context, String userName, String paramValue) {
        return getUserParamsHmac(context, userName, paramValue, null);
    }

    /**
     * Takes the context as a parameter and does not check userName or paramValue; only a null
     * context or a null reply yields the -1 defaults. The reply is split on '@' with the same
     * index limits as decryptByUkey.
     */
    public static Map<String, String> getUserParamsHmac(Context context, String userName, String paramValue, String alg) {
        String status = "-1";
        String assist = "-1";
        String token = "";
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("assist", assist);
        map.put("token", token);
        if(context==null)
            return map;
        String str = uaGetUserParamsHmac(context, userName, paramValue, alg);
        if (str == null) {
            return map;
        }
        token = str.toString();
        int index = token.indexOf('@');
        if (index < 0 || index > 16) {//no status prefix, the whole response is the token
            status = "0";
            assist = "0";
        } else {
            status = token.substring(0, index);
            token = token.substring(index + 1);
            index = token.indexOf('@');
            if (index >= 0 && index < 16) {//assist prefix present
                assist = token.substring(0, index);
                token = token.substring(index + 1);
            }
        }
        map.put("status", status);
        map.put("assist", assist);
        // Token is stored on every path past the null checks, including when a status prefix was
        // found.
        map.put("token", token);
        return map;
    }

    // 拼接返回值
    public static HashMap<String, String> objToMap(Object o, String supKey) {
        HashMap<String, String> maps = new HashMap<>();
        // 处理返回状态，有两种描述

        if (o != null) {
            // A HashMap reply is returned as that same object through an unchecked cast, so its
            // keys are whatever native code put there.
            if (o instanceof HashMap<?, ?>) {
                maps = (HashMap<String, String>) o;
            }
            else {
                String status = o.toString();
                // A trimmed string that starts with { and ends with } is parsed into a flat map of
                // string values. "[1]" also passes checkFormatJson, but new JSONObject throws on
                // it, so the map gets status -5200.
                if (checkFormatJson(status)) {
                    try {
                        if (status != null && !status.isEmpty()) {
                            JSONObject json = new JSONObject(status);
                            Iterator it = json.keys();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                maps.put(key, json.optString(key));
                            }
                        }
                    } catch (Exception exception) {
                        maps.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                    }
                } else {
                    try {
                        String supStr = "status";
                        if (status != null && !status.isEmpty()) {
                            // Otherwise the string is read as status@ext_msg@payload. With supKey
                            // "devinfo", "0@busy@abc" gives status 0, ext_msg busy and devinfo
                            // abc, while "0@abc" gives status 0 and devinfo abc.
                            int indexAt = status.indexOf('@');
                            int lastIndexAt = status.lastIndexOf('@');

                            // A leading '@' at index 0, or no '@' at all, fails this test. The
                            // whole string is then stored under supKey, or under "status" when
                            // supKey is blank.
                            if (indexAt > 0 && lastIndexAt > 0) {
                                String statusValue = status.substring(0, indexAt);
                                maps.put(supStr, statusValue);
                                if (supKey != null && !supKey.trim().isEmpty()) {
                                    supStr = supKey;
                                } else {
                                    supStr = "token";
                                }
                                // A trailing '@' means no payload key is written, so "0@" yields
                                // only status 0.
                                if (lastIndexAt < status.length() - 1) {
                                    statusValue = status.substring(lastIndexAt + 1);
                                    maps.put(supStr, statusValue);
                                }

                                // Two adjacent '@' leave nothing between them, so "0@@x" gets no
                                // ext_msg key.
                                if (lastIndexAt - 1 > indexAt) {// contain extMsg
                                    supStr = "ext_msg";
                                    statusValue = status.substring(indexAt + 1, lastIndexAt);
                                    maps.put(supStr, statusValue);
                                }
                            } else {
                                if (supKey != null && !supKey.trim().isEmpty()) {
                                    maps.put(supKey, status);
                                } else {
                                    maps.put(supStr, status);
                                }
                            }
                        } else {
                            maps.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                        }
                    } catch (Exception exception) {
                        maps.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
                    }
                }
            }

        } else {

            maps.put("status", String.valueOf(CANNOT_FIND_STATUS_ERROR));
        }
        return maps;
    }

    /**
     * Checks shape only: after trimming, only the first and last characters are compared. "{x}"
     * returns true, while null, blank or unbracketed text returns false.
     */
    public static boolean checkFormatJson(String sJson) {
        if (sJson != null) {
            sJson = sJson.trim();
            if (sJson.isEmpty()) {
                return false;
            }
        } else {
            return false;
        }

        int deep = sJson.length();
        // 只检查首尾字符
        char firstChar = sJson.charAt(0);
        if (firstChar == '{') {
            char tailChar = sJson.charAt(deep - 1);
            return (tailChar == '}');
        }

        if (firstChar == '[') {
            char tailChar = sJson.charAt(deep - 1);
            return (tailChar == ']');
        }

        return false;
    }
}
