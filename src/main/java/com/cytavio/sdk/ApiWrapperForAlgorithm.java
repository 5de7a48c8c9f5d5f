/*
 * Provides static calls for symmetric and asymmetric encryption, digests and HMACs, white-box key
 * generation, collaborative SM2 signing, certificate handling, tokens and one-time passwords, and
 * forwards every one of them to UtilWrapperForAlgorithm. Each call takes the same path: the
 * arguments go into an Object array in a fixed order, that array goes to processCmd with a numeric
 * command and a null second argument, and the return value is cast to String and turned into a Map
 * by string2Map. string2Map is told the value class and which result keys to read. Most public
 * methods only choose a private name constant and delegate to a private action method that owns
 * the command number. There is no instance state. Some methods take inputs named subPriKey,
 * subSign, param and token, which match result keys of other methods here, so callers pass those
 * results back in.
 */
package com.cytavio.sdk;

import java.util.Map;

/**
 * 算法类的API封装
 */
public class ApiWrapperForAlgorithm {

    /**
     * 对称算法Action类型 - 加密/解密数据
     */
    private static String SYMM_ACTION_TYPE_enc_sm4ecb = "enc_sm4ecb";
    /**
     * These action names go to symmAlgoDataAction as the first array element, and only this string
     * chooses the cipher and the direction. Each enc/dec pair, including enc_sm4ecb just above,
     * must match what processCmd accepts.
     */
    private static String SYMM_ACTION_TYPE_dec_sm4ecb = "dec_sm4ecb";
    private static String SYMM_ACTION_TYPE_enc_aes128gcm = "enc_aes128gcm";
    private static String SYMM_ACTION_TYPE_dec_aes128gcm = "dec_aes128gcm";
    private static String SYMM_ACTION_TYPE_enc_aes256cbc = "enc_aes256cbc";
    private static String SYMM_ACTION_TYPE_dec_aes256cbc = "dec_aes256cbc";


    /**
     * 构造函数
     */
    public ApiWrapperForAlgorithm() {
    }



    /**
     * 非对称算法类型
     */
    private static String ASYMM_ALGO_rsa = "asymm_algo_rsa";
    /**
     * These asymmetric algorithm names are shared by key-pair generation, encryption, decryption,
     * signing and verification. The public rsa, sm2 and ecc methods differ only in which of these
     * constants they pass.
     */
    private static String ASYMM_ALGO_sm2 = "asymm_algo_sm2";
    private static String ASYMM_ALGO_ecc = "asymm_algo_ecc";


    /**
     * 摘要算法类型
     */
    private static String DIGEST_ALGO_TYPE_md5 = "digest_md5";
    /**
     * These digest names serve two purposes: they select the hash for plain digests in
     * digestDataAction and for keyed digests in hmacDataAction. The sha224 name is reached only
     * through sha224Data, because no HMAC method passes it.
     */
    private static String DIGEST_ALGO_TYPE_sha1 = "digest_sha1";
    private static String DIGEST_ALGO_TYPE_sha224 = "digest_sha224";
    private static String DIGEST_ALGO_TYPE_sha256 = "digest_sha256";
    private static String DIGEST_ALGO_TYPE_sha512 = "digest_sha512";
    private static String DIGEST_ALGO_TYPE_sm3 = "digest_sm3";

    /**
     * 白盒密钥生成的算法名称
     */
    private static String WB_GENERATE_TYPE_sm4 = "wbgen_sm4";        // sm4
    /**
     * These white-box generation names are passed as the first array element of
     * whiteboxGenerateAction.
     */
    private static String WB_GENERATE_TYPE_aes128 = "wbgen_aes128";      // AES128


    /**
     * 根据对称key、iv、和类型, 进行数据加解密.
     *
     * @param actionType 操作类型,如“enc_sm4ecb、dec_sm4ecb、enc_aes256cbc、dec_aes256cbc”等
     * @param data       加密或待解密的原始数据
     * @param key        密钥key
     * @param iv         密钥iv
     * @return apimap格式的执行结果, 以及key为"data"的明文(解密)或密文数据(加密)
     */
    private static Map<String, Object> symmAlgoDataAction(String actionType, byte[] data, String key, String iv) {
        // params starts as null and is replaced at once. It is held as Object, and a processCmd
        // result that is not a String would throw ClassCastException at the cast below.
        Object params = null;
        // The array order is actionType, data, key, iv, and processCmd reads it by position. The
        // SM4 ECB and AES128 GCM methods pass null in the iv slot.
        params = UtilWrapperForAlgorithm.processCmd(49154, null, new Object[]{actionType, data, key, iv});
        // The byte-array class type makes the "data" entry a byte array, which is why this returns
        // Map<String,Object>. Callers must cast that value, while the string-typed calls return
        // Map<String,String>.
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR, "data");
    }

    /**
     * 非对称算法随机生成密钥对，key为"priKey", "pubKey"
     *
     * @param algoType 非对称算法类型，例如"asymm_algo_rsa"
     */
    private static Map<String, String> asymmRandomKeyPairsAction(String algoType) {
        Object params = null;
        // Only the algorithm name is sent. Both halves of the pair come back as strings under
        // priKey and pubKey, ready to pass as the pubKey or privateKey arguments below.
        params = UtilWrapperForAlgorithm.processCmd(49169, null, new Object[]{algoType});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "priKey", "pubKey");
    }

    /**
     * 公钥加密
     *
     * @param algoType 非对称算法类型，例如"asymm_algo_rsa"
     * @param data     明文原始数据
     * @param pubKey   公钥
     * @return apimap格式key为"data"的结果
     */
    private static Map<String, String> asymmEncryptAction(String algoType, byte[] data, String pubKey) {
        Object params = null;
        // The plaintext goes in as bytes, but the ciphertext is read back as a string under
        // "data". That string form is what asymmDecryptAction accepts as its data argument.
        params = UtilWrapperForAlgorithm.processCmd(49170, null, new Object[]{algoType, data, pubKey});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "data");
    }

    /**
     * 私钥解密
     *
     * @param algoType   非对称算法类型，例如"asymm_algo_rsa"
     * @param data       密文数据
     * @param privateKey 私钥
     * @return apimap格式key为"data"的结果
     */
    private static Map<String, Object> asymmDecryptAction(String algoType, String data, String privateKey) {
        Object params = null;
        // The decrypted "data" is read as a byte array, so the public decrypt methods return
        // Map<String,Object> and callers must cast the value to byte[].
        params = UtilWrapperForAlgorithm.processCmd(49171, null, new Object[]{algoType, data, privateKey});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR, "data");
    }

    /**
     * 私钥签名
     *
     * @param algoType      非对称算法类型，例如"asymm_algo_rsa"
     * @param digest_sha256 数据摘要digest_sha256
     * @param privateKey    私钥
     * @param userId        用户id(针对sm2的participator, 其他算法就传null)
     * @return apimap格式key为"sign"的结果
     */
    private static Map<String, String> asymmDoSignAction(String algoType, byte[] digest_sha256, String privateKey, String userId) {
        Object params = null;
        // userId is the last element. It is null for the RSA and ECC methods and is set only
        // through sm2DoSign.
        params = UtilWrapperForAlgorithm.processCmd(49172, null, new Object[]{algoType, digest_sha256, privateKey, userId});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "sign");
    }

    /**
     * 公钥验证签名
     *
     * @param algoType      非对称算法类型，例如"asymm_algo_rsa"
     * @param digest_sha256 数据摘要digest_sha256
     * @param publicKey     公钥
     * @param sign          待验证的签名值
     * @param userid        用户id(针对sm2的participator, 其他算法就传null)
     * @return apimap格式key为"verify"的结果
     */
    private static Map<String, String> asymmVerifySignAction(String algoType, byte[] digest_sha256, String publicKey, String sign, String userid) {
        Object params = null;
        // sign comes before userid in this array. The public sm2VerifySign takes userId before
        // signval, so the forwarding call swaps them into this order.
        params = UtilWrapperForAlgorithm.processCmd(49173, null, new Object[]{algoType, digest_sha256, publicKey, sign, userid});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "verify");
    }

    /**
     * 数据摘要
     *
     * @param algoType 摘要算法类型,例如"digest_md5"
     * @param data     原始数据
     * @return apimap格式key为"digest"的结果
     */
    private static Map<String, String> digestDataAction(String algoType, byte[] data) {
        Object params = null;
        // The digest is read as a string under "digest". This key is the same one that
        // sm3HashWithFilePath returns for files.
        params = UtilWrapperForAlgorithm.processCmd(49155, null, new Object[]{algoType, data});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "digest");
    }

    /**
     * 摘要消息认证码
     *
     * @param algoType 摘要算法类型，例如"digest_md5"
     * @param data     原始数据
     * @param key      密钥key
     * @return apimap格式key为"hmac"的结果
     */
    private static Map<String, String> hmacDataAction(String algoType, byte[] data, byte[] key) {
        Object params = null;
        // The HMAC key is a byte array here. The symmetric data actions take their key as a String
        // instead.
        params = UtilWrapperForAlgorithm.processCmd(49156, null, new Object[]{algoType, data, key});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "hmac");
    }

    /**
     * 基于对称算法，生成白盒密钥
     *
     * @param wbGenAlgoByDqzz 白盒算法，例如"wbgen_sm4"
     * @param key             密钥key
     * @param iv              密钥iv
     * @param appinfo         应用的辅助信息
     * @param cachedir        缓存目录
     * @return apimap格式key为"b64str", "devinfo"的结果
     */
    private static Map<String, String> whiteboxGenerateAction(String wbGenAlgoByDqzz, byte[] key, byte[] iv, String appinfo, String cachedir) {
        Object params = null;
        // key and iv travel as byte arrays, followed by appinfo and cachedir. Two string results
        // are read, b64str and devinfo.
        params = UtilWrapperForAlgorithm.processCmd(49153, null, new Object[]{wbGenAlgoByDqzz, key, iv, appinfo, cachedir});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "b64str", "devinfo");
    }

    /**
     * 根据长度随机生成密钥
     *
     * @param length 密钥长度
     * @return apimap格式key为"data"的结果
     */
    private static Map<String, String> randomKeyAction(int length) {
        Object params = null;
        // The length is sent as its decimal string, so 32 becomes "32". No range check happens
        // here, and zero or negative values are passed through unchanged.
        params = UtilWrapperForAlgorithm.processCmd(49157, null, new Object[]{String.valueOf(length)});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "data");
    }


    /**
     * SM4对称算法, 对文件进行加密
     *
     * @param srcPath 需要被加密的源文件路径
     * @param doPath  加密后文件的存放目录，需为全路径
     * @param keyB64Str  sm4密钥key
     * @return apimap格式的执行结果
     */
    public static Map<String, String> sm4EncryptFile(String srcPath, String doPath, String keyB64Str) {
        Object params = null;
        // The source path, the output location and the key string go in that order. No result key
        // names are requested, so the map gets no named data entry, unlike the data methods.
        params = UtilWrapperForAlgorithm.processCmd(49159, null, new Object[]{srcPath, doPath, keyB64Str});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * SM4对称解密, 对文件进行解密
     *
     * @param srcPath 需要被解密的源文件路径
     * @param doPath  解密后文件的存放目录，需为全路径
     * @param keyB64Str  sm4密钥key
     * @return apimap格式的执行结果
     */
    public static Map<String, String> sm4DecryptFile(String srcPath, String doPath, String keyB64Str) {
        Object params = null;
        // Decryption uses the same argument order and the same keyless result parsing as
        // sm4EncryptFile, under its own command number.
        params = UtilWrapperForAlgorithm.processCmd(49160, null, new Object[]{srcPath, doPath, keyB64Str});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
    }

    /**
     * 获取摘要值(sm3)
     *
     * @param filepath 需要被摘要的文件路径
     * @return apimap格式key为"digest"的结果
     */
    public static Map<String, String> sm3HashWithFilePath(String filepath) {
        Object params = null;
        // Only the file path is sent. The result is read under the same "digest" key as sm3Data,
        // so file and in-memory hashes can be handled alike.
        params = UtilWrapperForAlgorithm.processCmd(49158, null, new Object[]{filepath});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "digest");
    }

    /**
     * SM4对称加密数据
     *
     * @param data  待加密的原始数据
     * @param key  密钥key
     * @return apimap格式的执行结果, 以及key为"data"的密文数据
     */
    public static Map<String, Object> sm4EncryptData(byte[] data, String key) {
        // The action name selects SM4 in ECB mode, and null fills the iv slot because that mode is
        // given no iv here.
        return symmAlgoDataAction(SYMM_ACTION_TYPE_enc_sm4ecb, data, key, null);
    }

    /**
     * SM4对称解密数据
     *
     * @param data  待解密的原始数据
     * @param key  密钥key
     * @return apimap格式的执行结果, 以及key为"data"的明文数据
     */
    public static Map<String, Object> sm4DecryptData(byte[] data, String key) {
        // The decryption counterpart passes the dec_sm4ecb name with the same null iv, so only the
        // action string tells the two apart.
        return symmAlgoDataAction(SYMM_ACTION_TYPE_dec_sm4ecb, data, key, null);
    }

    /**
     * AES128GCM数据加密
     *
     * @param data  明文数据
     * @param key  密钥key
     * @return apimap格式的执行结果, 以及key为"data"的密文数据
     */
    public static Map<String, Object> aesGcm128EncryptData(byte[] data, String key) { //aes128gcm
        // The GCM action also gets a null iv, so this method supplies no nonce of its own.
        return symmAlgoDataAction(SYMM_ACTION_TYPE_enc_aes128gcm, data, key, null);
    }

    /**
     * AES128GCM解密数据
     *
     * @param data  密文数据
     * @param key  密钥key
     * @return apimap格式的执行结果, 以及key为"data"的明文数据
     */
    public static Map<String, Object> aesGcm128DecryptData(byte[] data, String key) { //aes128gcm
        return symmAlgoDataAction(SYMM_ACTION_TYPE_dec_aes128gcm, data, key, null);
    }

    /**
     * AES256CBC对称算法, 明文加密
     *
     * @param data  待加密的原始数据
     * @param key  密钥key
     * @param iv  密钥iv
     * @return apimap格式的执行结果, 以及key为"data"的密文数据
     */
    public static Map<String, Object> aes256EncryptData(byte[] data, String key, String iv) {
        // CBC is the only symmetric path that forwards an iv supplied by the caller.
        // aes256DecryptData must receive the same iv for the pair to match.
        return symmAlgoDataAction(SYMM_ACTION_TYPE_enc_aes256cbc, data, key, iv);
    }

    /**
     * AES256CBC对称算法, 密文解密
     *
     * @param data  待解密的数据
     * @param key  密钥key
     * @param iv  密钥iv
     * @return apimap格式的执行结果, 以及key为"data"的明文数据
     */
    public static Map<String, Object> aes256DecryptData(byte[] data, String key, String iv) {
        return symmAlgoDataAction(SYMM_ACTION_TYPE_dec_aes256cbc, data, key, iv);
    }

    /**
     * AES128白盒密钥生成
     *
     * @param b64key  密钥key
     * @param salt  随机生成的密钥或种子
     * @param appinfo  应用的辅助信息
     * @param cachedir  缓存目录
     * @return apimap格式key为"b64str", "devinfo"的结果
     */
    public static Map<String, String> rkeyAes128GenerateWhiteBox(byte[] b64key, byte[] salt, String appinfo, String cachedir) { // rkey aes128 whitebox生成
        // b64key and salt fill the key and iv slots of whiteboxGenerateAction, in that order. The
        // aes128 generation name is fixed here.
        return whiteboxGenerateAction(WB_GENERATE_TYPE_aes128, b64key, salt, appinfo, cachedir);
    }

    /**
     * 随机生成对称密钥key和iv
     *
     * @param length  密钥长度
     * @return apimap格式key为"data"的结果
     */
    public static Map<String, String> randomKeyIV(int length) {
        // This delegates with no further processing. The single "data" result is returned as is
        // and is not split into key and iv here.
        return randomKeyAction(length);
    }

    /**
     * 进行数据的摘要计算, 整体上分为两大类: 1.根据摘要算法对data直接摘要; 2.基于密钥的消息认证码(hmac).
     *
     * @param data  需要被摘要的数据
     * @return apimap格式key为"digest"的结果
     */
    public static Map<String, String> sm3Data(byte[] data) {
        // Each plain-digest method below differs only in the digest name constant it passes to
        // digestDataAction.
        return digestDataAction(DIGEST_ALGO_TYPE_sm3, data);
    }

    public static Map<String, String> md5Data(byte[] data) {
        return digestDataAction(DIGEST_ALGO_TYPE_md5, data);
    }

    public static Map<String, String> sha1Data(byte[] data) {
        return digestDataAction(DIGEST_ALGO_TYPE_sha1, data);
    }

    public static Map<String, String> sha224Data(byte[] data) {
        return digestDataAction(DIGEST_ALGO_TYPE_sha224, data);
    }

    public static Map<String, String> sha256Data(byte[] data) {
        return digestDataAction(DIGEST_ALGO_TYPE_sha256, data);
    }

    public static Map<String, String> sha512Data(byte[] data) {
        return digestDataAction(DIGEST_ALGO_TYPE_sha512, data);
    }

    /**
     * The HMAC methods reuse the digest name constants. Only the command number inside
     * hmacDataAction separates an HMAC from a plain digest of the same name.
     */
    public static Map<String, String> hmacSM3Data(byte[] data, byte[] key) {
        return hmacDataAction(DIGEST_ALGO_TYPE_sm3, data, key);
    }

    public static Map<String, String> hmacMD5Data(byte[] data, byte[] key) {
        return hmacDataAction(DIGEST_ALGO_TYPE_md5, data, key);
    }

    public static Map<String, String> hmacSHA1Data(byte[] data, byte[] key) {
        return hmacDataAction(DIGEST_ALGO_TYPE_sha1, data, key);
    }

    public static Map<String, String> hmacSHA256Data(byte[] data, byte[] key) {
        return hmacDataAction(DIGEST_ALGO_TYPE_sha256, data, key);
    }

    public static Map<String, String> hmacSHA512Data(byte[] data, byte[] key) {
        return hmacDataAction(DIGEST_ALGO_TYPE_sha512, data, key);
    }

    /**
     * 公钥加密
     *
     * @param data  明文数据
     * @param pubkey  公钥
     * @return apimap格式key为"data"的结果
     */
    public static Map<String, String> rsaEncrypt(byte[] data, String pubkey) {
        // The ciphertext comes back as a string under "data", and that string is the form
        // rsaDecrypt takes as input.
        return asymmEncryptAction(ASYMM_ALGO_rsa, data, pubkey);
    }

    /**
     * 私钥解密
     *
     * @param data  密文数据
     * @param privateKey  私钥
     * @return apimap格式key为"data"的结果
     */
    public static Map<String, Object> rsaDecrypt(String data, String privateKey) {
        // The ciphertext is taken as a String, and the plaintext comes back as bytes in an
        // Object-valued map.
        return asymmDecryptAction(ASYMM_ALGO_rsa, data, privateKey);
    }

    /**
     * This mirrors rsaEncrypt with the sm2 name. It takes no user id, because only signing and
     * verification carry one.
     */
    public static Map<String, String> sm2Encrypt(byte[] data, String pubkey) {
        return asymmEncryptAction(ASYMM_ALGO_sm2, data, pubkey);
    }

    public static Map<String, Object> sm2Decrypt(String data, String privateKey) {
        return asymmDecryptAction(ASYMM_ALGO_sm2, data, privateKey);
    }

    /**
     * The ECC methods follow the same string-ciphertext and byte-plaintext pattern as the RSA and
     * SM2 ones.
     */
    public static Map<String, String> eccEncrypt(byte[] data, String pubkey) {
        return asymmEncryptAction(ASYMM_ALGO_ecc, data, pubkey);
    }

    public static Map<String, Object> eccDecrypt(String data, String privateKey) {
        return asymmDecryptAction(ASYMM_ALGO_ecc, data, privateKey);
    }

    /**
     * 私钥签名
     *
     * @param digest_sha256  由sha256摘要算法得到的数据
     * @param privateKey    私钥
     * @param userId   用户id(仅sm2)
     * @return apimap格式key为"sign"的结果
     */
    public static Map<String, String> rsaDoSign(byte[] digest_sha256, String privateKey) {
        // RSA signing passes null as the user id, since only the SM2 methods supply one.
        return asymmDoSignAction(ASYMM_ALGO_rsa, digest_sha256, privateKey, null);
    }

    /**
     * The arguments are digest, userId, then privateKey. asymmDoSignAction expects privateKey
     * before userId, so the two are swapped when forwarded.
     */
    public static Map<String, String> sm2DoSign(byte[] digest_sha256, String userId, String privateKey) {
        return asymmDoSignAction(ASYMM_ALGO_sm2, digest_sha256, privateKey, userId);
    }

    public static Map<String, String> eccDoSign(byte[] digest_sha256, String privateKey) {
        // ECC signing also sends a null user id. Its signature comes back as a string under
        // "sign", which is the form eccVerifySign takes as signval.
        return asymmDoSignAction(ASYMM_ALGO_ecc, digest_sha256, privateKey, null);
    }

    /**
     * 公钥验证签名
     *
     * @param digest_sha256  由sha256摘要算法得到的数据
     * @param pubkey    公钥
     * @param userId   用户id(仅sm2)
     * @param signval 签名值
     * @return apimap格式key为"verify"的结果
     */
    public static Map<String, String> rsaVerifySign(byte[] digest_sha256, String pubkey, String signval) {
        // The public key and signature are forwarded with a null user id.
        return asymmVerifySignAction(ASYMM_ALGO_rsa, digest_sha256, pubkey, signval, null);
    }

    /**
     * userId precedes signval here but is placed last in the array by asymmVerifySignAction, after
     * the signature.
     */
    public static Map<String, String> sm2VerifySign(byte[] digest_sha256, String pubkey, String userId, String signval) {
        return asymmVerifySignAction(ASYMM_ALGO_sm2, digest_sha256, pubkey, signval, userId);
    }

    public static Map<String, String> eccVerifySign(byte[] digest_sha256, String pubkey, String signval) {
        return asymmVerifySignAction(ASYMM_ALGO_ecc, digest_sha256, pubkey, signval, null);
    }

    /**
     * 随机生成非对称密钥对
     *
     * @return apimap格式"priKey", "pubKey"的结果
     */
    public static Map<String, String> rsaGenerateKeyPairs() {
        // The three key-pair methods differ only in the algorithm constant. Their priKey and
        // pubKey results feed the matching encrypt, decrypt, sign and verify methods.
        return asymmRandomKeyPairsAction(ASYMM_ALGO_rsa);
    }

    public static Map<String, String> sm2GenerateKeyPairs() {
        return asymmRandomKeyPairsAction(ASYMM_ALGO_sm2);
    }

    public static Map<String, String> eccGenerateKeyPairs() {
        return asymmRandomKeyPairsAction(ASYMM_ALGO_ecc);
    }


    /**
     * 协同sm2 - 客户端生成客户端的私钥和公钥对
     * @return apimap格式key为"subPriKey", "subPubKey"的结果
     */
    public static Map<String, String> collaboSM2ClientGenKeypairs() {
        Object params = null;
        // An empty array is sent rather than null, so processCmd always receives an array object.
        params = UtilWrapperForAlgorithm.processCmd(49184, null, new Object[]{});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "subPriKey", "subPubKey");
    }

    /**
     * 协同sm2 - 客户端第一轮签名
     * @param digest 由sha256摘要算法得到的数据
     * @param subPriKey 客户端的私钥
     * @param user_id 用户id
     * @return apimap格式key为"subSign", "param"的结果
     */
    public static Map<String, String> collaboSM2ClientFirstDoSign(byte[] digest, String subPriKey, String user_id) {
        Object params = null;
        // The array order is digest, subPriKey, user_id. The subSign and param results have the
        // names that collaboSM2ClientSecondDoSign takes as inputs.
        params = UtilWrapperForAlgorithm.processCmd(49186, null, new Object[]{digest, subPriKey, user_id});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "subSign", "param");
    }

    /**
     * 协同sm2 - 客户端第二轮签名
     * @param param 代签名数据
     * @param subSign 签名值
     * @param user_id 用户id
     * @return apimap格式key为"sign"的结果
     */
    public static Map<String, String> collaboSM2ClientSecondDoSign(String param, String subSign, String user_id) {
        Object params = null;
        // The param and subSign inputs share names with result keys of other collaborative
        // methods. The final combined signature is read under "sign".
        params = UtilWrapperForAlgorithm.processCmd(49188, null, new Object[]{param, subSign, user_id});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "sign");
    }

    /**
     * 协同sm2 - 服务端生成服务端的密钥对
     * @param uuid token
     * @return apimap格式"subPriKey", "pubKey"的结果
     */
    public static Map<String, String> collaboSM2ServerGenKeypairs(String uuid) {
        Object params = null;
        // Only the uuid is sent. The server side gets subPriKey and pubKey back, a different pair
        // of keys from the client method's subPriKey and subPubKey.
        params = UtilWrapperForAlgorithm.processCmd(49185, null, new Object[]{uuid});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "subPriKey", "pubKey");
    }

    /**
     * 协同sm2 - 服务端签名
     * @param param 代签名数据
     * @param subPriKey 私钥
     * @return apimap格式key为"subSign"的结果
     */
    public static Map<String, String> collaboSM2ServerDoSign(String param, String subPriKey) {
        Object params = null;
        // The server's subPriKey, from collaboSM2ServerGenKeypairs, goes after param. The single
        // result is read under "subSign".
        params = UtilWrapperForAlgorithm.processCmd(49187, null, new Object[]{param, subPriKey});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "subSign");
    }

    /**
     * 协同sm2 - 服务端两阶段签名, 第一阶段处理
     * @param token token与sse云端服务上通信
     * @param user_id token所有者
     * @return apimap格式key为"token", "subPriKey", "pubKey"的结果
     */
    public static Map<String, String> collaboSM2ServerProcessSSEGenKeypairToken(String token, String user_id) {
        Object params = null;
        // The token and its owner are sent, and three string results are read together: token,
        // subPriKey and pubKey.
        params = UtilWrapperForAlgorithm.processCmd(49189, null, new Object[]{token, user_id});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token", "subPriKey", "pubKey");
    }

    /**
     * 协同sm2 - 服务端两阶段签名, 第二阶段处理
     * @param token token与sse云端服务上通信
     * @param subSign 客户端签名值
     * @param user_id token所有者
     * @return apimap格式key为"token"的结果
     */
    public static Map<String, String> collaboSM2ServerProcessSSEDoSignToken(String token, String subSign, String user_id) {
        Object params = null;
        // The array order is token, subSign, user_id. Only a new "token" is read back, so no
        // signature value appears in this map.
        params = UtilWrapperForAlgorithm.processCmd(49190, null, new Object[]{token, subSign, user_id});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }


    /**
     * 生成数字证书
     * @param cn 常用名称（个人名/域名/用户id等）
     * @param p10 p10请求文件，用base64格式表示
     * @param cakey CA私钥
     * @param days 数字证书的有效期
     * @param keysize 密钥长度
     * @return apimap格式key为"cert"的结果
     */
    public static Map<String, String> xdPkiCACertIssue(String cn, String p10, String cakey,
                                                       int days, int keysize) {
        Object params = null;
        // days and keysize are sent as decimal strings, so 365 and 2048 become "365" and "2048".
        // cn, p10 and cakey go first, in that order.
        params = UtilWrapperForAlgorithm.processCmd(49200, null, new Object[]{cn, p10, cakey, String.valueOf(days),
                String.valueOf(keysize)});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "cert");
    }

    /**
     * 验证数字证书 - 使用签发者证书验证证书
     * @param cert 待验证证书
     * @param issCert  签发者证书，用base64格式表示
     * @return apimap格式key为"verify"的结果
     */
    public static Map<String, String> xdPkiCACertCertify(String cert, String issCert) {
        Object params = null;
        // The certificate to check goes before the issuer certificate. Swapping them would make
        // processCmd check the wrong certificate against the wrong one.
        params = UtilWrapperForAlgorithm.processCmd(49201, null, new Object[]{cert, issCert});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "verify");
    }


    /**
     * 验证签名 - 使用数字证书验证签名
     * @param sign 待验证签名
     * @param digest  原始数据摘要
     * @param digestAlgo  摘要算法
     * @param subjectCert  数字证书
     * @return apimap格式key为"verify"的结果
     */
    public static Map<String, String> xdPkiCASignVerifyByCert(byte[] sign, String digest,
                                                              String digestAlgo, String subjectCert) {
        Object params = null;
        // Here the signature is bytes and the digest is a String, the reverse of
        // asymmVerifySignAction, where the digest is bytes and the signature a string.
        params = UtilWrapperForAlgorithm.processCmd(49202, null, new Object[]{sign, digest, digestAlgo, subjectCert});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "verify");
    }

    /**
     * 解析数字证书
     * @param cert  用base64格式表示的数字证书
     * @return apimap格式key为"data"的结果
     */
    public static Map<String, String> xdPkiCADecodeCert(String cert) {
        Object params = null;
        // The decoded certificate content is read as a string under "data".
        params = UtilWrapperForAlgorithm.processCmd(49203, null, new Object[]{cert});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "data");
    }


    /**
     * 加密数据并生成token
     * @param key    密钥
     * @param salt   随机盐值
     * @param data   待加密数据
     * @return apimap格式key为"token"的结果
     */
    public static Map<String, String> wkeyDoEncrypt(byte[] key, byte[] salt, byte[] data) {
        Object params = null;
        // key, salt and data are all byte arrays in that order. The result is a string token that
        // wkeyDoDecrypt accepts with the same key and salt.
        params = UtilWrapperForAlgorithm.processCmd(49404, null, new Object[]{key, salt, data});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }

    /**
     * 解密token
     * @param key    密钥
     * @param salt   随机盐值
     * @param token  待解密的token
     * @return apimap格式key为"data"的结果
     */
    public static Map<String, Object> wkeyDoDecrypt(byte[] key, byte[] salt, String token) {
        Object params = null;
        // The "data" entry is read as a byte array, so this returns Map<String,Object> and the
        // caller must cast to byte[].
        params = UtilWrapperForAlgorithm.processCmd(49405, null, new Object[]{key, salt, token});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_BYTE_ARR, "data");
    }


    /**
     * 生成访问安全服务(SSS)的Token
     * @param text    待编码的文本
     * @param keyStr   密钥, base64格式
     * @return apimap格式key为"token"的结果
     */
    public static Map<String, String> securityTokenEncode(String text, String keyStr) {
        Object params = null;
        // The text and the base64 key are sent as strings. The string "token" result is the input
        // that securityTokenDecode takes with the same key.
        params = UtilWrapperForAlgorithm.processCmd(49406, null, new Object[]{text, keyStr});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "token");
    }

    /**
     * 解析访问安全服务(SSS)的Token
     * @param token    待解析的token
     * @param keyStr   密钥, base64格式
     * @return apimap格式key为"text"的结果
     */
    public static Map<String, String> securityTokenDecode(String token, String keyStr) {
        Object params = null;
        // The token is decoded with keyStr, and the original text is read under "text".
        params = UtilWrapperForAlgorithm.processCmd(49407, null, new Object[]{token, keyStr});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "text");
    }


    /**
     * 根据密钥key得到带时间戳的一次性密码 oneTimePass(otp)
     * @param base32keyStr 密钥, base32格式
     * @param otpLength otp长度
     * @param timeStep 过期计时(时间步长)
     * @param errorWindow 错误窗口, otp验证时指定过期有效性
     * @param tokenInterval 服务器时间和本地时间的误差限制
     * @return apimap格式key为"otp"的结果
     */
    public static Map<String, String> ztsSpaServerGetOTP(String base32keyStr,
                                                         int otpLength,
                                                         int timeStep, int errorWindow, int tokenInterval) {
        Object params = null;
        // The four int settings become decimal strings in parameter order after the key. For
        // example, otpLength 6 and timeStep 30 become "6" and "30", and no range checks happen
        // here.
        params = UtilWrapperForAlgorithm.processCmd(49233, null, new Object[]{base32keyStr,
                String.valueOf(otpLength),
                String.valueOf(timeStep),
                String.valueOf(errorWindow),
                String.valueOf(tokenInterval)});

        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING, "otp");
    }

    /**
     * 一级token认证
     * @param oemid_random_keyiv 待认证的数据
     * @return apimap格式的执行结果
     */
    public static Map<String, String> ztsSpaServerLevel1TokenAuth(String oemid_random_keyiv) {
        Object params = null;
        // The single input string is sent alone. No result key names are requested, so only the
        // keyless execution result is parsed.
        params = UtilWrapperForAlgorithm.processCmd(49232, null, new Object[]{oemid_random_keyiv});
        return UtilWrapperForAlgorithm.string2Map((String) params, UtilWrapperForAlgorithm.CLASS_TYPE_STRING);
	}

}
