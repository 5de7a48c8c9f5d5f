package com.cytavio.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 软加密算法运算调用点. The <code>ApiWrapperForAlgorithmSSE</code>
 * encapsulates the api for local operation of cryptographic
 * algorithms on Android device.
 *
 * 各接口的返回值是一个 key:value 列表.
 *
 * 基本都有的返回键有:
 * - status
 *
 */
public class ApiWrapperForAlgorithmSSE {
    /**
     * 用于 initEnv() 及 getSdkDevInfo() 中的标志位.
     */
    public static final int FLAG_NANO = 65536;
    /**
     * Algorithm names passed as the first argument to the shared sseAsymm* helpers, or as the
     * trailing argument of the collaborative sm2 commands. They must match exactly what the native
     * command expects.
     */
    private static String SSE_ASYMM_ALGO_ecc = "ecc";
    private static String SSE_ASYMM_ALGO_rsa = "rsa";
    private static String SSE_ASYMM_ALGO_sm2 = "sm2";
    private static String SSE_ASYMM_ALGO_collabo_sm2 = "collabo_sm2";

    /**
     * Set to true only by the background thread in initEnv, after the init command returns. A call
     * that arrives while that thread is still running sees false and starts a second
     * initialization. The field is not volatile, so other threads may not see the update promptly.
     */
    private static boolean init;

    /**
     * delete One Block Data from Sandbox . 删除沙盒数据(单块)
     *
     * @param context 主控 Activity 上下文.
     * @param userName 用户名.
     * @returns 参见本类的一般说明.
     */
    public static Map<String, String> deleteDataFromSandbox(Context context, String userName) {
        // The shape of each result follows one pattern throughout this class. Mode 1 results
        // return Map<String, String>, and mode 2 results return Map<String, Object>. The trailing
        // names are the extra keys pulled from the reply besides status.
        Object result = UtilWrapperForAlgorithm.processCmd(49411, context, new Object[] { userName });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * getDeviceId . 获取设备标识
     *
     * @param context 主控 Activity 上下文.
     * @returns 获取失败的情况下返回空字符串.
     */
    public static String getDeviceId(Context context) {
        Object result = UtilWrapperForAlgorithm.processCmd(32832, context, null);
        if (result == null)
            return "";
        else
            return result.toString();
    }

    /**
     * Get device info .
     * 获得 SDK 设备状态信息.
     *
     * @param context 主控 Activity 上下文.
     * @returns 获取失败的情况下返回空字符串.
     */
    public static String getSdkDevInfo(Context context) {
        // Passes the application context instead of the activity context when one is given. The
        // second argument is FLAG_NANO as text, 65536 -> "65536", matching the flag that initEnv
        // sends.
        Object result = UtilWrapperForAlgorithm.processCmd(4, context != null ? context.getApplicationContext() : context, new String[] { "1", Integer.toString(FLAG_NANO) });
        if (result == null)
            return "";
        else
            return result.toString();
    }

    /**
     * SDK initialization.
     * SDK 初始化.
     *
     * 后台线程运行; 已初始化时直接返回.
     *
     * @param context 主控 Activity 上下文, 不能为 null.
     * @param appId 应用ID.
     */
    public synchronized static void initEnv(final Context context, final String appId) {
        // The context is captured by the background thread, so it is rejected here on the caller's
        // thread rather than failing later inside the thread.
        if (context == null){
            throw new IllegalArgumentException("context can not be null");
        }
        if (init){
            return;
        }
        // Runs synchronously on the caller's thread before the command-0 call is queued, so it has
        // finished before that background thread starts.
        ApiNative.nativeInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Command 0 takes appId, a null second slot and FLAG_NANO as a decimal string.
                // With FLAG_NANO = 65536, the third element is "65536".
                ApiNative.processCmd(0, context, new String[]{appId, null, String.valueOf(FLAG_NANO)});
                // Only set after the command returns. If processCmd throws, init stays false and a
                // later initEnv call tries again.
                init = true;
            }
        }).start();
    }

    /**
     * SDK initialization.
     * SDK 初始化.
     *
     * 后台线程运行; 已初始化时直接返回.
     *
     * @param context 主控 Activity 上下文, 不能为 null.
     * @param appId 应用ID.
     * @param feedback 当前未使用.
     */
    public synchronized static void initEnv(final Context context, final String appId, final String feedback) {
        if (context == null){
            throw new IllegalArgumentException("context can not be null");
        }
        if (init){
            return;
        }
        // The feedback argument is not used. This overload behaves exactly like initEnv(context,
        // appId).
        ApiNative.nativeInit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiNative.processCmd(0, context, new String[]{appId, null, String.valueOf(FLAG_NANO)});
                init = true;
            }
        }).start();

    }
    /**
     * read One Block Data from Sandbox . 读取沙盒数据(单块)
     *
     * @param context 主控 Activity 上下文.
     * @param userName 用户名.
     * @returns 参见本类的一般说明. 数据在 key data 中返回.
     */
    public static Map<String, Object> readDataFromSandbox(Context context, String userName) {
        Object result = UtilWrapperForAlgorithm.processCmd(49410, context, new Object[] { userName });
        // Mode 2 with key "data". Every call that yields decrypted or stored payloads uses this
        // pattern, which is why those methods return Object values.
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR, "data");
    }

    /**
     * 非对称解密(公共, 内部调用).
     *
     * @param context 主控 Activity 上下文.
     * @param asymmAlgo 非对称算法, 即 sm2, rsa 或 ecc.
     * @param user_name 用户名.
     * @param cipher 加密的内容.
     * @returns 参见本类的一般说明.
     */
    static private Map<String, Object> sseAsymmDecrypt(Context context, String asymmAlgo, String user_name, String cipher) {
        Object result = UtilWrapperForAlgorithm.processCmd(49619, context, new Object[] { asymmAlgo, user_name, cipher });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR, "data");
    }

    /**
     * 非对称解密(公共, 内部调用).
     *
     * @param context 主控 Activity 上下文.
     * @param asymmAlgo 非对称算法, 即 sm2, rsa 或 ecc.
     * @param user_name 用户名.
     * @param cipher 加密的内容.
     * @returns 参见本类的一般说明.
     */
    static private Map<String, Object> sseAsymmDecrypt(Context context, String asymmAlgo, String user_name, byte[] cipher) {
        // Uses the same command as the String overload and differs only in passing cipher as a
        // byte array, so the native side receives a different argument type.
        Object result = UtilWrapperForAlgorithm.processCmd(49619, context, new Object[] { asymmAlgo, user_name, cipher });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR, "data");
    }

    /**
     * 非对称删除密钥(内部公共调用).
     *
     * @param context 主控 Activity 上下文.
     * @param asymmAlgo 非对称算法, 即 sm2, rsa 或 ecc.
     * @param user_name 用户名.
     * @returns 参见本类的一般说明.
     */
    static private Map<String, String> sseAsymmDeleteKeypairs(Context context, String asymmAlgo, String user_name) {
        Object result = UtilWrapperForAlgorithm.processCmd(49617, context, new Object[] { asymmAlgo, user_name });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);

    }

    /**
     * 非对称签名(内部公共调用).
     *
     * @param context 主控 Activity 上下文.
     * @param asymmAlgo 非对称算法, 即 sm2, rsa 或 ecc.
     * @param user_name 用户名.
     * @param data 输入的数据本身.
     * @param challenge 可为 null.
     * @returns <code>map</code>, 例如:
     * - 当 <code>key = sign</code> 时, 表示为获取的签名值.
     * - 当 <code>key = status</code> 时, 表示签名的处理结果.
     */
    static private Map<String, String> sseAsymmDoSign(Context context, String asymmAlgo, String user_name, byte[] data, String challenge) {
        Object result = UtilWrapperForAlgorithm.processCmd(49618, context, new Object[] { asymmAlgo, user_name, data, challenge });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "sign");
    }

    /**
     * 非对称产生密钥(内部公共调用).
     *
     * @param context 主控 Activity 上下文.
     * @param asymmAlgo 非对称算法, 即 sm2, rsa 或 ecc.
     * @param user_name 用户名.
     * @returns <code>map</code>, 例如:
     * - 当 <code>key = pubkey</code> 时, 表示生成的公钥.
     * - 当 <code>key = status</code> 时, 表示处理结果.
     */
    static private Map<String, String> sseAsymmGenKeypairs(Context context, String asymmAlgo, String user_name) {
        Object result = UtilWrapperForAlgorithm.processCmd(49616, context, new Object[] { asymmAlgo, user_name });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "pubkey");
    }

    /**
     * (协同 sm2)删除密钥.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     */
    public static Map<String, String> sseCertCollaboDeleteKeypairsWithPin(Context context, String user_name, String pin) {
        Object result = UtilWrapperForAlgorithm.processCmd(49448, context, new Object[] { user_name, pin, ApiWrapperForAlgorithmSSE.SSE_ASYMM_ALGO_collabo_sm2 });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (协同 sm2)私钥签名, 签名封装为 p7.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     * @param data 待签名的数据.
     */
    public static Map<String, String> sseCertCollaboDoP7SignByPriKeyWithPin(Context context, String user_name, String pin, byte[] data) {
        // Command 49442 is shared by the signing methods. Its fourth slot chooses the output form
        // ("p7sign", "asn1sign" or "sign"), and its fifth slot holds the challenge or p7 id. The
        // collaborative variants append the algorithm as a sixth slot.
        Object result = UtilWrapperForAlgorithm.processCmd(49442, context, new Object[] { user_name, pin, data, "p7sign", null, ApiWrapperForAlgorithmSSE.SSE_ASYMM_ALGO_collabo_sm2 });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "p7sign");
    }


    /**
     * (协同 sm2)数字签名, 结果为asn1格式.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     * @param data 待签名的数据.
     * @param challenge 可为 null.
     */
    public static Map<String, String> sseCertCollaboDoSignByPriKeyWithPin(Context context, String user_name, String pin, byte[] data, String challenge) {
        Object result = UtilWrapperForAlgorithm.processCmd(49442, context, new Object[] { user_name, pin, data, "asn1sign", challenge, ApiWrapperForAlgorithmSSE.SSE_ASYMM_ALGO_collabo_sm2 });

        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "sign");
    }

    /**
     * (协同 sm2)生成密钥并获取 csr 请求.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     * @param subject 证书主题:
     * - <code>subject.get("country_name")</code> country_name.
     * - <code>subject.get("st_name")</code> st_name.
     * - <code>subject.get("local_name")</code> local_name.
     * - <code>subject.get("org_name")</code> org_name.
     * - <code>subject.get("org_unit")</code> org_unit.
     * - <code>subject.get("common_name")</code> common_name.
     * - <code>subject.get("emailaddress")</code> emailaddress.
     */
    public static Map<String, String> sseCertCollaboGetCsrByGenKeypairsWithPin(Context context, String user_name, String pin, Map<String, String> subject) {
        // subject must not be null, since get() is called on it directly. Missing keys are passed
        // as null. The argument order is fixed and must stay in step with the native command.
        Object result = UtilWrapperForAlgorithm.processCmd(49440, context, new Object[] {
                user_name, pin,
                subject.get("country_name"),
                subject.get("st_name"),
                subject.get("local_name"),
                subject.get("org_name"),
                subject.get("org_unit"),
                subject.get("common_name"),
                subject.get("emailaddress"),
                ApiWrapperForAlgorithmSSE.SSE_ASYMM_ALGO_collabo_sm2, "csr" });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "csr");
    }

    /**
     * (协同 sm2)查询密钥对状态.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     */
    public static Map<String, String> sseCertCollaboGetKeypairsStatus(Context context,
            String user_name) {
        Object result = UtilWrapperForAlgorithm.processCmd(49426, context, new Object[] { user_name, ApiWrapperForAlgorithmSSE.SSE_ASYMM_ALGO_collabo_sm2 });

        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (协同 sm2)修改私钥访问密码.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param oldpin 原私钥密码.
     * @param newpin 新私钥密码.
     */
    public static Map<String, String> sseCertCollaboKeypairsModifyPin(Context context, String user_name, String oldpin, String newpin) {
        Object result = UtilWrapperForAlgorithm.processCmd(49449, context, new Object[] { user_name, oldpin, newpin, ApiWrapperForAlgorithmSSE.SSE_ASYMM_ALGO_collabo_sm2 });

        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (sse私钥专用)私钥签名, 签名封装为 p7.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     * @param data 待签名的数据.
     * @param id p7签名id.
     */
    public static Map<String, String> sseCertDoP7SignByPriKeyWithPin(Context context, String user_name, String pin, byte[] data, String id) {
        Object result = UtilWrapperForAlgorithm.processCmd(49442, context, new Object[] { user_name, pin, data, "p7sign", id });

        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "p7sign");
    }

    /**
     * (sse私钥专用)通过私钥解密.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param cipher 待解密的内容.
     */
    public static Map<String, Object> sseCertDecryptByPriKey(Context context, String user_name, byte[] cipher) {
        Object result = UtilWrapperForAlgorithm.processCmd(49422, context, new Object[] { user_name, cipher });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR, "data");
    }

    /**
     * (sse私钥专用)通过私钥解密.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     * @param cipher 待解密的内容.
     */
    public static Map<String, Object> sseCertDecryptByPriKeyWithPin(Context context, String user_name, String pin, byte[] cipher) {
        Object result = UtilWrapperForAlgorithm.processCmd(49443, context, new Object[] { user_name, pin, cipher });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR, "data");
    }

    /**
     * (sse私钥专用)删除密钥.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     */
    public static Map<String, String> sseCertDeleteKeypairs(Context context, String user_name) {
        Object result = UtilWrapperForAlgorithm.processCmd(49427, context, new Object[] { user_name });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (sse私钥专用)删除密钥.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     */
    public static Map<String, String> sseCertDeleteKeypairsWithPin(Context context, String user_name, String pin) {
        Object result = UtilWrapperForAlgorithm.processCmd(49448, context, new Object[] { user_name, pin });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (sse私钥专用)删除 user_name 对应的用户证书.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     */
    public static Map<String, String> sseCertDeleteUserCert(Context context, String user_name) {
        Object result = UtilWrapperForAlgorithm.processCmd(49425, context, new Object[] { user_name });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (sse私钥专用)删除 user_name 对应的用户证书.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     */
    public static Map<String, String> sseCertDeleteUserCertWithPin(Context context, String user_name, String pin) {
        Object result = UtilWrapperForAlgorithm.processCmd(49446, context, new Object[] { user_name, pin });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (sse私钥专用)私钥签名.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param data 待签名的数据.
     * @param challenge 可为 null.
     */
    public static Map<String, String> sseCertDoSignByPriKey(Context context, String user_name, byte[] data, String challenge) {
        Object result = UtilWrapperForAlgorithm.processCmd(49421, context, new Object[] { user_name, data, "sign", challenge });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "sign");
    }

    /**
     * (sse私钥专用)导出 user_name 对应的用户证书(origin 格式).
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     */
    public static Map<String, String> sseCertExportUserCert(Context context, String user_name) {
        // Commands 49424 and 49445 take the export format as their last argument, either "origin"
        // or "text". The *WithPin variants insert the pin after user_name.
        Object result = UtilWrapperForAlgorithm.processCmd(49424, context, new Object[] { user_name, "origin" });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "cert");
    }

    /**
     * (sse私钥专用)导出 user_name 对应的用户证书(text 格式).
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     */
    public static Map<String, String> sseCertExportUserCertText(Context context, String user_name) {
        Object result = UtilWrapperForAlgorithm.processCmd(49424, context, new Object[] { user_name, "text" });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "cert");
    }

    /**
     * (sse私钥专用)导出 user_name 对应的用户证书(origin 格式).
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     */
    public static Map<String, String> sseCertExportUserCertWithPin(Context context, String user_name, String pin) {
        Object result = UtilWrapperForAlgorithm.processCmd(49445, context, new Object[] { user_name, pin, "origin" });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "cert");
    }

    /**
     * (sse私钥专用)导出 user_name 对应的用户证书(text 格式).
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     */
    public static Map<String, String> sseCertExportUserCertTextWithPin(Context context, String user_name, String pin) {
        Object result = UtilWrapperForAlgorithm.processCmd(49445, context, new Object[] { user_name, pin, "text" });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "cert");
    }

    /**
     * (sse私钥专用)数字签名.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     * @param data 待签名的数据.
     * @param challenge 可为 null.
     */
    public static Map<String, String> sseCertDoSignByPriKeyWithPin(Context context, String user_name, String pin, byte[] data, String challenge) {
        Object result = UtilWrapperForAlgorithm.processCmd(49442, context, new Object[] { user_name, pin, data, "sign", challenge });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "sign");
    }

    /**
     * (sse私钥专用)生成密钥并获取 csr 请求.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param subject 证书主题, 至少 7 项, 键同 sseCertCollaboGetCsrByGenKeypairsWithPin().
     * @param isSm2 true 使用 sm2, 否则使用 rsa.
     */
    public static Map<String, String> sseCertGetCsrByGenKeypairs(Context context, String user_name, Map<String, String> subject, boolean isSm2) {
        String asymmAlgo = SSE_ASYMM_ALGO_sm2;
        if (!isSm2) {
            asymmAlgo = SSE_ASYMM_ALGO_rsa;
        }
        // Requires at least 7 entries but does not check their names. A map with 7 unrelated keys
        // passes, and its expected fields are sent as null. If the check fails, the method returns
        // status -5001 without calling the native layer.
        if (subject != null && subject.size() >= 7) {
            Object result = UtilWrapperForAlgorithm.processCmd(49419, context, new Object[] {
                    user_name,
                    subject.get("country_name"),
                    subject.get("st_name"),
                    subject.get("local_name"),
                    subject.get("org_name"),
                    subject.get("org_unit"),
                    subject.get("common_name"),
                    subject.get("emailaddress"),
                    asymmAlgo, "csr" });
            return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "csr");
        }
        Map<String, String> result = new HashMap<String, String>();
        // 参数错误
        result.put("status", String.valueOf(UtilWrapperForAlgorithm.ERROR_BAD_PARAM));
        return result;
    }

    /**
     * (sse私钥专用)生成密钥并获取 csr 请求.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     * @param subject 证书主题, 键同 sseCertCollaboGetCsrByGenKeypairsWithPin().
     * @param isSm2 true 使用 sm2, 否则使用 rsa.
     */
    public static Map<String, String> sseCertGetCsrByGenKeypairsWithPin(Context context, String user_name, String pin, Map<String, String> subject, boolean isSm2) {
        // Unlike sseCertGetCsrByGenKeypairs, there is no null or size check on subject here. A
        // null subject throws NullPointerException.
        String asymmAlgo = !isSm2 ? SSE_ASYMM_ALGO_rsa : SSE_ASYMM_ALGO_sm2;
        Object result = UtilWrapperForAlgorithm.processCmd(49440, context, new Object[] {
                user_name, pin,
                subject.get("country_name"),
                subject.get("st_name"),
                subject.get("local_name"),
                subject.get("org_name"),
                subject.get("org_unit"),
                subject.get("common_name"),
                subject.get("emailaddress"),
                asymmAlgo, "csr" });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "csr");
    }

    /**
     * (sse私钥专用)生成密钥并获取 csr 令牌.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param subject 证书主题, 至少 7 项, 键同 sseCertCollaboGetCsrByGenKeypairsWithPin().
     * @param isSm2 true 使用 sm2, 否则使用 rsa.
     */
    public static Map<String, String> sseCertGetCsrTokenByGenKeypairs(Context context, String user_name, Map<String, String> subject, boolean isSm2) {
        String asymmAlgo = SSE_ASYMM_ALGO_sm2;
        if (!isSm2) {
            asymmAlgo = SSE_ASYMM_ALGO_rsa;
        }
        if (subject != null && subject.size() >= 7) {
            Object result = UtilWrapperForAlgorithm.processCmd(49419, context, new Object[] {
                    user_name,
                    subject.get("country_name"),
                    subject.get("st_name"),
                    subject.get("local_name"),
                    subject.get("org_name"),
                    subject.get("org_unit"),
                    subject.get("common_name"),
                    subject.get("emailaddress"),
                    asymmAlgo, "token" });
            // Sends the same command 49419 with the same arguments as sseCertGetCsrByGenKeypairs.
            // Only the final slot changes, to "token", and the reply key to match.
            return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
        }
        Map<String, String> result = new HashMap<String, String>();
        // 参数错误
        result.put("status", String.valueOf(UtilWrapperForAlgorithm.ERROR_BAD_PARAM));
        return result;
    }

    /**
     * (sse私钥专用)查询密钥对状态.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     */
    public static Map<String, String> sseCertGetKeypairsStatus(Context context, String user_name) {
        Object result = UtilWrapperForAlgorithm.processCmd(49426, context, new Object[] { user_name });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (sse私钥专用)获取私钥签名令牌.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param data 待签名的数据.
     * @param challenge 可为 null.
     */
    public static Map<String, String> sseCertGetSignTokenByPriKey(Context context, String user_name, byte[] data, String challenge) {
        Object result = UtilWrapperForAlgorithm.processCmd(49421, context, new Object[] { user_name, data, "token", challenge });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }

    /**
     * (sse私钥专用)导入用户证书.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param cert 证书.
     */
    public static Map<String, String> sseCertImportUserCert(Context context, String user_name, String cert) {
        Object result = UtilWrapperForAlgorithm.processCmd(49423, context, new Object[] { user_name, cert });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (sse私钥专用)导入用户证书.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pin 私钥密码.
     * @param cert 证书.
     */
    public static Map<String, String> sseCertImportUserCertWithPin(Context context, String user_name, String pin, String cert) {
        Object result = UtilWrapperForAlgorithm.processCmd(49444, context, new Object[] { user_name, pin, cert });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * (sse私钥专用)修改私钥访问密码.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param oldpin 原私钥密码.
     * @param newpin 新私钥密码.
     */
    public static Map<String, String> sseCertKeypairsModifyPin(Context context, String user_name, String oldpin, String newpin) {
        Object result = UtilWrapperForAlgorithm.processCmd(49449, context, new Object[] { user_name, oldpin, newpin });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * 国密协同算法(第一次签名).
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param data 待签名的数据.
     * @param challenge 可为 null.
     */
    public static Map<String, String> sseCollaboSM2ClientFirstDoSign(Context context, String user_name, byte[] data, String challenge) {
        Object result = UtilWrapperForAlgorithm.processCmd(49417, context, new Object[] { user_name, data, challenge });
        // Extracts two keys, token and param. The param value is what
        // sseCollaboSM2ClientSecondDoSign expects as its param argument.
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token", "param");
    }

    /**
     * 国密协同算法(生成客户端密钥对).
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     */
    public static Map<String, String> sseCollaboSM2ClientGenKeypairs(Context context, String user_name) {
        Object result = UtilWrapperForAlgorithm.processCmd(49415, context, new Object[] { user_name });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }

    /**
     * 国密协同算法(客户端导入服务器端公钥).
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param pubkey 公钥内容.
     */
    public static Map<String, String> sseCollaboSM2ClientImportPubKey(Context context, String user_name, String pubkey) {
        Object result = UtilWrapperForAlgorithm.processCmd(49416, context, new Object[] { user_name, pubkey });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * 国密协同算法(第二次签名).
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param param 第二次签名参数.
     * @param challenge 可为 null.
     */
    public static Map<String, String> sseCollaboSM2ClientSecondDoSign(Context context, String user_name, String param, String challenge) {
        Object result = UtilWrapperForAlgorithm.processCmd(49418, context, new Object[] { user_name, param, challenge });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "sign");
    }

    /**
     * 国密协同算法(查询协同密钥状态).
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     */
    public static Map<String, String> sseCollaboSM2GetStatus(Context context, String user_name) {
        Object result = UtilWrapperForAlgorithm.processCmd(49414, context, new Object[] { user_name });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * ECC 私钥解密.
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param enc_base64 base64编码的密文.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, Object> sseECCDecrypt(Context context, String user_name, String enc_base64) {
        return ApiWrapperForAlgorithmSSE.sseAsymmDecrypt(context, SSE_ASYMM_ALGO_ecc, user_name, enc_base64);
    }

    /**
     * ECC 私钥解密, 密文先编码为 base64.
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param enc 密文.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, Object> sseECCDecrypt(Context context, String user_name, byte[] enc) {
        // A null or empty cipher returns status -5001 without calling the native layer. Otherwise
        // the bytes are base64-encoded and sent through the String overload.
        if ((enc != null) && (enc.length > 0)) {
            return ApiWrapperForAlgorithmSSE.sseECCDecrypt(context, user_name, UtilWrapperForAlgorithm.base64Encode(enc));
        } else {
            Map<String, Object> result = new HashMap<String, Object>();
            // 参数错误
            result.put("status", String.valueOf(UtilWrapperForAlgorithm.ERROR_BAD_PARAM));

            return result;
        }
    }

    /**
     * 删除 ECC 密钥.
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseECCDeleteKeypairs(Context context, String user_name) {
        return ApiWrapperForAlgorithmSSE.sseAsymmDeleteKeypairs(context, SSE_ASYMM_ALGO_ecc, user_name);
    }

    /**
     * ECC 私钥签名.
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param content 待签名的数据.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseECCDoSign(Context context, String user_name, byte[] content) {
        return ApiWrapperForAlgorithmSSE.sseAsymmDoSign(context, SSE_ASYMM_ALGO_ecc, user_name, content, null);
    }

    /**
     * ECC 生成密钥.
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseECCGenKeypairs(Context context, String user_name) {
        return ApiWrapperForAlgorithmSSE.sseAsymmGenKeypairs(context, SSE_ASYMM_ALGO_ecc, user_name);
    }


    /***
     * r-key 检查; 结果在 key rkeyid 中返回.
     */
    static public Map<String, String> sseRKeyCheck(Context context) {
        Object result = UtilWrapperForAlgorithm.processCmd(49648, context, new Object[] { });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "rkeyid");
    }

    /**
     * RSA 私钥解密. 内部调用 sseAsymmXXXX() 系列函数.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param enc_base64 需要解码为原始的二进制数据的 base64 数据.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, Object> sseRSADecrypt(Context context, String user_name, String enc_base64) {
        // This runs in the reverse direction from ECC. The base64 text is decoded to bytes and
        // sent through the byte[] overload. A null or empty input gives status -5001.
        if ((enc_base64 != null) && (enc_base64.length() != 0)) {
            return ApiWrapperForAlgorithmSSE.sseRSADecrypt(context, user_name, UtilWrapperForAlgorithm.base64Decode(enc_base64));
        } else {
            Map<String, Object> result = new HashMap<String, Object>();
            // 参数错误
            result.put("status", String.valueOf(UtilWrapperForAlgorithm.ERROR_BAD_PARAM));

            return result;
        }
    }

    /**
     * RSA 私钥解密. 内部调用 sseAsymmXXXX() 系列函数.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param enc 原始的二进制密文.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, Object> sseRSADecrypt(Context context, String user_name, byte[] enc) {
        return ApiWrapperForAlgorithmSSE.sseAsymmDecrypt(context, SSE_ASYMM_ALGO_rsa, user_name, enc);
    }


    /**
     * 删除 RSA 密钥.
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseRSADeleteKeypairs(Context context, String user_name) {
        return ApiWrapperForAlgorithmSSE.sseAsymmDeleteKeypairs(context, SSE_ASYMM_ALGO_rsa, user_name);
    }

    /**
     * RSA 私钥签名. 内部调用 sseAsymmXXXX() 系列函数.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param content 需要签名的原始数据.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseRSADoSign(Context context, String user_name, byte[] content) {
        return ApiWrapperForAlgorithmSSE.sseAsymmDoSign(context, SSE_ASYMM_ALGO_rsa, user_name, content, null);
    }

    /**
     * RSA 生成密钥, 内部调用 sseAsymmXXXX() 系列函数.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseRSAGenKeypairs(Context context, String user_name) {
        return ApiWrapperForAlgorithmSSE.sseAsymmGenKeypairs(context, SSE_ASYMM_ALGO_rsa, user_name);
    }

    /***
     * 清除所有 r-key 记录.
     */
    static public Map<String, Object> sseRkeyCleanupAll(Context context) {
        Object result = UtilWrapperForAlgorithm.processCmd(49654, context, new Object[] { });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR);
    }

    /**
     * 设置 r-key 启用标志.
     *
     * @param enable true 设置启用; 否则不启用.
     */
    static public Map<String, String> sseRkeyEnableForSBox(Context context, boolean enable) {

        // The boolean is sent as the text "1" or "0".
        Object result = UtilWrapperForAlgorithm.processCmd(49649, context, new Object[] { String.valueOf(enable ? 1 : 0) });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /***
     * 获取 r-key 的请求令牌, 在 key token 中返回.
     *
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseRkeyGetRequestToken(Context context) {
        Object result = UtilWrapperForAlgorithm.processCmd(49650, context, new Object[] { });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }

    /***
     * 设置 r-key 的应答令牌; 结果在 key rkeyid 中返回.
     */
    static public Map<String, String> sseRkeySetResponseToken(Context context, String token) {
        Object result = UtilWrapperForAlgorithm.processCmd(49651, context, new Object[] { token });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "rkeyid");
    }

    /**
     * SM2 私钥解密. 内部调用 sseAsymmXXXX() 系列函数.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param enc_base64 需要解码为原始的二进制数据的 base64 数据.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, Object> sseSM2Decrypt(Context context, String user_name, String enc_base64) {
        if ((enc_base64 != null) && (enc_base64.length() != 0)) {
            return ApiWrapperForAlgorithmSSE.sseSM2Decrypt(context, user_name, UtilWrapperForAlgorithm.base64Decode(enc_base64));
        } else {
            Map<String, Object> result = new HashMap<String, Object>();
            // 参数错误
            result.put("status", String.valueOf(UtilWrapperForAlgorithm.ERROR_BAD_PARAM));

            return result;
        }
    }

    /**
     * SM2 私钥解密. 内部调用 sseAsymmXXXX() 系列函数.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param enc 原始的二进制密文.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, Object> sseSM2Decrypt(Context context, String user_name, byte[] enc) {
        return ApiWrapperForAlgorithmSSE.sseAsymmDecrypt(context, SSE_ASYMM_ALGO_sm2, user_name, enc);
    }

    /**
     * 删除 SM2 密钥.
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseSM2DeleteKeypairs(Context context, String user_name) {
        return ApiWrapperForAlgorithmSSE.sseAsymmDeleteKeypairs(context, SSE_ASYMM_ALGO_sm2, user_name);
    }

    /**
     * SM2 私钥签名. 内部调用 sseAsymmXXXX() 系列函数.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @param content 需要签名的原始数据.
     * @param challenge 可为 null.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseSM2DoSign(Context context, String user_name, byte[] content, String challenge) {
        return ApiWrapperForAlgorithmSSE.sseAsymmDoSign(context, SSE_ASYMM_ALGO_sm2, user_name, content, challenge);
    }

    /**
     * SM2 生成密钥, 内部调用 sseAsymmXXXX() 系列函数.
     *
     * @param context 主控 Activity 上下文.
     * @param user_name 用户名.
     * @returns 参见本类的一般说明.
     */
    static public Map<String, String> sseSM2GenKeypairs(Context context, String user_name) {
        return ApiWrapperForAlgorithmSSE.sseAsymmGenKeypairs(context, SSE_ASYMM_ALGO_sm2, user_name);
    }

    /***
     * 解密由 wkey 加密的数据, 明文在 key data 中返回.
     *
     * @param cipher 加密后的数据.
     */
    static public Map<String, Object> sseWkeyDoDecrypt(Context context, String cipher) {
        Object result = UtilWrapperForAlgorithm.processCmd(49653, context, new Object[] { cipher });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR, "data");
    }

    /***
     * 使用 wkey 加密数据, 密文在 key token 中返回.
     *
     * @param data 待加密的数据.
     */
    static public Map<String, String> sseWkeyDoEncrypt(Context context, byte[] data) {
        Object result = UtilWrapperForAlgorithm.processCmd(49652, context, new Object[] { data });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }

    /**
     * spa 客户端初始化;
     *
     * @param context 主控 Activity 上下文.
     * @param spa_handle 请求的SPAhandle.
     * @param spa_profile SSE-SPA 配置.
     */
    public static Map<String, String> sseZtsSpaClientAchieveInit(Context context, String spa_handle, String spa_profile) {
        Object result = UtilWrapperForAlgorithm.processCmd(49489, context, new Object[] { spa_handle, spa_profile });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * spa 对象, 删除/销毁.
     *
     * @param context 主控 Activity 上下文.
     * @param spa_handle spa_handle.
     */
    public static Map<String, String> sseZtsSpaClientDestroy(Context context, String spa_handle) {
        Object result = UtilWrapperForAlgorithm.processCmd(49492, context, new Object[] { spa_handle });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * spa 客户端计算AuthToken.
     *
     * @param context 主控 Activity 上下文.
     * @param spa_handle 请求的SPAhandle.
     * @param data spa 响应数据.
     * @param req_id 请求ID.
     */
    public static Map<String, String> sseZtsSpaClientGetAuthToken(Context context, String spa_handle, String data, String req_id) {
        // The fourth slot chooses the token type. It is null here and "common" in
        // sseZtsSpaClientGetAuthTokenCommon, and both use command 49490.
        Object result = UtilWrapperForAlgorithm.processCmd(49490, context, new Object[] {spa_handle, data, req_id, null});
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }

    /**
     * spa 客户端计算AuthToken, 使用 common 类型.
     *
     * @param context 主控 Activity 上下文.
     * @param spa_handle 请求的SPAhandle.
     * @param data spa 响应数据.
     * @param req_id 请求ID.
     */
    public static Map<String, String> sseZtsSpaClientGetAuthTokenCommon(Context context, String spa_handle, String data, String req_id) {
        Object result = UtilWrapperForAlgorithm.processCmd(49490, context, new Object[] {spa_handle, data, req_id, "common"});
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }

    /**
     * spa 客户端初始化获得 token 串.
     *
     * @param context 主控 Activity 上下文.
     * @param spa_handle 请求的SPAhandle.
     * @param extrainfo 外部透传信息.
     * @param location 地理位置等信息.
     * @param req_id 请求ID.
     */
    public static Map<String, String> sseZtsSpaClientGetInitToken(Context context, String spa_handle, String extrainfo, String location, String req_id) {
        // 底层命令要求 location 位于 extrainfo 之前
        Object result = UtilWrapperForAlgorithm.processCmd(49488, context, new Object[] { spa_handle, location, extrainfo, req_id });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }

    /**
     * spa 客户端是否初始化.
     *
     * @param context 主控 Activity 上下文.
     * @param spa_handle spa_handle.
     */
    public static Map<String, String> sseZtsSpaClientIsInitialized(Context context, String spa_handle) {
        Object result = UtilWrapperForAlgorithm.processCmd(49491, context, new Object[] { spa_handle} );
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * write Data to Sandbox . 写入沙盒数据
     *
     * @param context 主控 Activity 上下文.
     * @param userName 用户名.
     * @param data 数据.
     * @returns 参见本类的一般说明.
     */
    public static Map<String, String> writeDataToSandbox(Context context, String userName, byte[] data ) {
        Object result = UtilWrapperForAlgorithm.processCmd(49409, context, new Object[] { userName, data });
        return UtilWrapperForAlgorithm.string2Map((String)result, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }
}
