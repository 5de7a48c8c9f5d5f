package com.cytavio.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the SDKs' native core (the native library behind ApiNative is not in the tree and
 * cannot be had). A small working replacement written from its callers: the commands the reached jobs
 * use, with real JDK crypto (see {@link StandInCrypto} for the envelopes and the key agreement the
 * stand-in server shares), a key-value sandbox and key store in the app's private files
 * ({@code files/cytavio_sse/}), and device data from Android APIs. Command 0 makes no key or licence
 * check (its callers ignore its result). Before {@link #nativeInit()} every command answers -5003;
 * commands no reached job needs answer -1. Results take the form each caller parses: "status@assist@token"
 * for the ua / MTD / scan commands, "status|field" for the SSE commands (0xC0xx), a bare string otherwise.
 */
public class ApiNative {

    private static final String DIR = "cytavio_sse";
    private static final String SANDBOX = "sandbox.properties";
    private static final String KEYS = "keys.properties";

    private static volatile boolean initialized = false;

    public static void nativeInit() {
        initialized = true;
    }

    public static Object processCmd(int cmd, Context ctx, Object[] args) {
        boolean sse = cmd >= 0xC000 && cmd < 0xD000;
        boolean bare = cmd == 0 || cmd == 31368 || cmd == 31369 || cmd == 32784 || cmd == 32800
                || cmd == 32816 || cmd == 32832;
        String failForm = sse || bare ? "" : "@";
        if (!initialized) {
            return "-5003" + failForm;
        }
        if (cmd != 0 && ctx == null) {
            return "-5001" + failForm;
        }
        try {
            synchronized (ApiNative.class) {
                return run(cmd, ctx, args, failForm);
            }
        } catch (Exception e) {
            return "-5009" + failForm;
        }
    }

    private static Object run(int cmd, Context ctx, Object[] args, String failForm) throws Exception {
        switch (cmd) {
            case 0:
                return "0";
            case 31368: {
                String plain = arg(args, 0);
                return plain == null ? null : StandInCrypto.sealLocal(localKey(ctx), utf8(plain));
            }
            case 31369: {
                String envelope = arg(args, 0);
                try {
                    return envelope == null ? null : text(StandInCrypto.openLocal(localKey(ctx), envelope));
                } catch (Exception e) {
                    return null;
                }
            }
            case 31379: {
                String userId = arg(args, 0);
                byte[] ukey = userKey(ctx, "ukey.", userId);
                if (ukey == null || arg(args, 1) == null) {
                    return "-5001@";
                }
                return ok(StandInCrypto.sealUser(ukey, userId, deviceId(ctx), true, utf8(arg(args, 1))));
            }
            case 31380: {
                String userId = arg(args, 0);
                byte[] ukey = userKey(ctx, "ukey.", userId);
                if (ukey == null || arg(args, 1) == null) {
                    return "-5001@";
                }
                String envelope = arg(args, 1);
                if (!userId.equals(StandInCrypto.header(envelope)[0])) {
                    return "-5009@";
                }
                return ok(text(StandInCrypto.openUser(ukey, envelope, false)));
            }
            case 31381: {
                // The init (skey) envelope carries the device's data beside the caller's fields, as "devinfo".
                Object fields = json(last(args));
                if (fields instanceof JSONObject) {
                    ((JSONObject) fields).put("devinfo", deviceInfo(ctx));
                }
                return last(args) == null ? "-5001@" : ok(sealFromDevice(ctx, fields.toString()));
            }
            case 32853:
                return last(args) == null ? "-5001@" : ok(sealFromDevice(ctx, last(args)));
            case 32789:
                return ok(sealFromDevice(ctx, mtdDeviceInfo(ctx, args).toString()));
            case 31382: {
                // The activation answer (ActiveInfo) names the user: its keys follow from this answer.
                StandInCrypto.Opened opened = openToDevice(ctx, last(args));
                Object value = json(opened.text());
                if (value instanceof JSONObject && !((JSONObject) value).optString("userid").isEmpty()) {
                    storeUserKeys(ctx, ((JSONObject) value).optString("userid"), opened.shared);
                }
                return ok(opened.text());
            }
            case 32790:
            case 32854:
                return ok(openToDevice(ctx, last(args)).text());
            case 31383:
                return userHmac(ctx, arg(args, 0), arg(args, 1), arg(args, 2));
            case 32784: {
                String userId = arg(args, 0);
                if (userId == null || userId.isEmpty()) {
                    return "-5001";
                }
                return userKey(ctx, "ukey.", userId) != null ? "1000" : "-1";
            }
            case 32800:
                removeUsers(ctx, arg(args, 0));
                return "0";
            case 32816:
                removeUsers(ctx, null);
                return "0";
            case 32832:
                return deviceId(ctx);
            case 49409: {
                if (arg(args, 0) == null || args.length < 2 || !(args[1] instanceof byte[])) {
                    return "-5001";
                }
                Properties sandbox = load(ctx, SANDBOX);
                sandbox.setProperty(arg(args, 0), b64((byte[]) args[1]));
                store(ctx, SANDBOX, sandbox);
                return "0";
            }
            case 49410: {
                String value = arg(args, 0) == null ? null : load(ctx, SANDBOX).getProperty(arg(args, 0));
                return value == null ? "-1" : "0|" + value;
            }
            case 49411: {
                Properties sandbox = load(ctx, SANDBOX);
                if (arg(args, 0) != null && sandbox.remove(arg(args, 0)) != null) {
                    store(ctx, SANDBOX, sandbox);
                }
                return "0";
            }
            case 49654:
                store(ctx, SANDBOX, new Properties());
                return "0";
            case 49488: {
                JSONObject token = new JSONObject();
                token.put("handle", arg(args, 0));
                token.put("location", arg(args, 1));
                token.put("extrainfo", arg(args, 2));
                token.put("req_id", json(arg(args, 3)));
                return "0|" + sealFromDevice(ctx, token.toString());
            }
            case 49489: {
                String handle = arg(args, 0);
                if (handle == null || handle.isEmpty() || arg(args, 1) == null) {
                    return "-5001";
                }
                StandInCrypto.Opened opened = openToDevice(ctx, arg(args, 1));
                Properties keys = load(ctx, KEYS);
                keys.setProperty("spa." + handle, b64(StandInCrypto.derive(opened.shared, "spa", handle, 32)));
                store(ctx, KEYS, keys);
                return "0";
            }
            case 49490: {
                String handle = arg(args, 0);
                byte[] spaKey = userKey(ctx, "spa.", handle);
                if (spaKey == null) {
                    return "-1";
                }
                JSONObject token = new JSONObject();
                token.put("handle", handle);
                token.put("data", arg(args, 1));
                token.put("req_id", json(arg(args, 2)));
                token.put("type", arg(args, 3));
                token.put("time", System.currentTimeMillis());
                return "0|" + StandInCrypto.sealSpa(spaKey, handle, deviceId(ctx), utf8(token.toString()));
            }
            case 49491:
                return userKey(ctx, "spa.", arg(args, 0)) != null ? "0" : "-1";
            case 49492: {
                Properties keys = load(ctx, KEYS);
                if (arg(args, 0) != null && keys.remove("spa." + arg(args, 0)) != null) {
                    store(ctx, KEYS, keys);
                }
                return "0";
            }
            default:
                return "-1" + failForm;
        }
    }

    /**
     * HMAC with the user's keys: alg "1" (TOTP) is HMAC-SHA1 under the totp key over the
     * Base64-decoded input; otherwise HMAC-SHA256 under the mac key over the input text.
     */
    private static String userHmac(Context ctx, String userId, String input, String alg) throws Exception {
        if (input == null) {
            return "-5001@";
        }
        boolean totp = "1".equals(alg);
        byte[] key = userKey(ctx, totp ? "totp." : "mac.", userId);
        if (key == null) {
            return "-5001@";
        }
        byte[] data = totp ? Base64.decode(input, Base64.DEFAULT) : utf8(input);
        return ok(b64(StandInCrypto.hmac(totp ? "HmacSHA1" : "HmacSHA256", key, data)));
    }

    private static void storeUserKeys(Context ctx, String userId, byte[] shared) throws Exception {
        Properties keys = load(ctx, KEYS);
        keys.setProperty("ukey." + userId, b64(StandInCrypto.derive(shared, "ukey", userId, 32)));
        keys.setProperty("mac." + userId, b64(StandInCrypto.derive(shared, "mac", userId, 32)));
        keys.setProperty("totp." + userId, b64(StandInCrypto.derive(shared, "totp", userId, 20)));
        store(ctx, KEYS, keys);
    }

    /** Removes one user's keys, or every user's keys when userId is null. */
    private static void removeUsers(Context ctx, String userId) throws IOException {
        Properties keys = load(ctx, KEYS);
        for (String name : new ArrayList<>(keys.stringPropertyNames())) {
            for (String prefix : new String[]{"ukey.", "mac.", "totp."}) {
                if (userId == null ? name.startsWith(prefix) : name.equals(prefix + userId)) {
                    keys.remove(name);
                }
            }
        }
        store(ctx, KEYS, keys);
    }

    /** Device data from Build.*, ANDROID_ID and the device name (the system's default name is the model). */
    private static JSONObject deviceInfo(Context ctx) throws Exception {
        JSONObject devInfo = new JSONObject();
        devInfo.put("android_id", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        devInfo.put("dev_fp", deviceId(ctx));
        devInfo.put("brand", Build.BRAND);
        devInfo.put("manufacturer", Build.MANUFACTURER);
        devInfo.put("model", Build.MODEL);
        devInfo.put("os_name", Build.DISPLAY);
        devInfo.put("os_version", Build.VERSION.RELEASE);
        devInfo.put("sdk_version", Build.VERSION.SDK_INT);
        devInfo.put("cpu_abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        String name = Settings.Global.getString(ctx.getContentResolver(), Settings.Global.DEVICE_NAME);
        devInfo.put("device_name", name != null ? name : Build.MODEL);
        return devInfo;
    }

    /** Device data for the MTD report: {@link #deviceInfo} and the package info, with the caller's ext info. */
    private static JSONObject mtdDeviceInfo(Context ctx, Object[] args) throws Exception {
        JSONObject devInfo = deviceInfo(ctx);
        devInfo.put("package", ctx.getPackageName());
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            devInfo.put("app_version", info.versionName);
            devInfo.put("first_install_time", info.firstInstallTime);
        } catch (Exception e) {
            devInfo.put("app_version", "");
        }
        JSONObject report = new JSONObject();
        report.put("appId", arg(args, 0));
        report.put("extInfo", json(arg(args, 1)));
        report.put("filter", arg(args, 3));
        report.put("devinfo", devInfo);
        return report;
    }

    private static String sealFromDevice(Context ctx, String plain) throws Exception {
        return StandInCrypto.sealFromDevice(deviceKeyPair(ctx).getPublic().getEncoded(), utf8(plain));
    }

    private static StandInCrypto.Opened openToDevice(Context ctx, String envelope) throws Exception {
        return StandInCrypto.openToDevice(deviceKeyPair(ctx).getPrivate(), envelope);
    }

    /** The per-install EC key pair, made on first use and kept in the key store. */
    private static KeyPair deviceKeyPair(Context ctx) throws Exception {
        Properties keys = load(ctx, KEYS);
        if (keys.getProperty("device.public") == null) {
            KeyPair pair = StandInCrypto.newKeyPair();
            keys.setProperty("device.public", b64(pair.getPublic().getEncoded()));
            keys.setProperty("device.private", b64(pair.getPrivate().getEncoded()));
            store(ctx, KEYS, keys);
            return pair;
        }
        return new KeyPair(StandInCrypto.publicKey(unb64(keys.getProperty("device.public"))),
                StandInCrypto.privateKey(unb64(keys.getProperty("device.private"))));
    }

    private static String deviceId(Context ctx) throws Exception {
        return StandInCrypto.deviceId(deviceKeyPair(ctx).getPublic().getEncoded());
    }

    /** The per-install key of commonEncryptData, made on first use. */
    private static byte[] localKey(Context ctx) throws IOException {
        Properties keys = load(ctx, KEYS);
        if (keys.getProperty("local") == null) {
            keys.setProperty("local", b64(StandInCrypto.random(32)));
            store(ctx, KEYS, keys);
        }
        return unb64(keys.getProperty("local"));
    }

    private static byte[] userKey(Context ctx, String prefix, String id) throws IOException {
        if (id == null || id.isEmpty()) {
            return null;
        }
        String value = load(ctx, KEYS).getProperty(prefix + id);
        return value == null ? null : unb64(value);
    }

    private static Properties load(Context ctx, String name) throws IOException {
        Properties properties = new Properties();
        File file = new File(new File(ctx.getFilesDir(), DIR), name);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    /** Writes a temporary file and renames it over the old one, so other processes never read half a file. */
    private static void store(Context ctx, String name, Properties properties) throws IOException {
        File dir = new File(ctx.getFilesDir(), DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = File.createTempFile(name, ".tmp", dir);
        try (OutputStream out = new FileOutputStream(tmp)) {
            properties.store(out, null);
        }
        if (!tmp.renameTo(new File(dir, name))) {
            tmp.delete();
            throw new IOException("cannot write " + name);
        }
    }

    private static String ok(String token) {
        return "0@0@" + token;
    }

    private static String arg(Object[] args, int index) {
        return args == null || index >= args.length || args[index] == null ? null : args[index].toString();
    }

    private static String last(Object[] args) {
        return args == null || args.length == 0 ? null : arg(args, args.length - 1);
    }

    /** A JSON object or array when the text is one, else the text itself (or JSON null). */
    private static Object json(String text) {
        if (text == null) {
            return JSONObject.NULL;
        }
        String trimmed = text.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                return new JSONTokener(trimmed).nextValue();
            } catch (Exception e) {
                return text;
            }
        }
        return text;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] unb64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
