package com.cydevio.cytavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.cytavio.sdk.ApiNative;
import com.cytavio.sdk.StandInCrypto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Properties;

/** The SDK calls the app makes for OTP, the request envelopes and the activation state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiV1Test {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ApiV1.initEnv(ctx, "com.example.demo");
    }

    /** RFC 6238 appendix B (SHA-1, 8 digits) with the key where activation keeps a user's TOTP key. */
    @Test
    public void totpGivesTheRfc6238Values() throws Exception {
        Properties keys = new Properties();
        keys.setProperty("totp.u1", Base64.encodeToString(
                "12345678901234567890".getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));
        File dir = new File(ctx.getFilesDir(), "cytavio_sse");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "keys.properties"))) {
            keys.store(out, null);
        }
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] codes = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        for (int i = 0; i < times.length; i++) {
            Map<String, String> totp = ApiV1.generateTOTP(ctx, "u1", times[i] / 30, 8);
            assertEquals("0", totp.get("status"));
            assertEquals(codes[i], totp.get("authcode"));
        }
        assertEquals("287082", ApiV1.generateTOTP(ctx, "u1", 59L / 30, 6).get("authcode"));
        assertNotEquals("0", ApiV1.generateTOTP(ctx, "u2", 1, 6).get("status"));
    }

    @Test
    public void envelopesOpenWithTheMatchingKeyOnly() throws Exception {
        // skey: the request opens on the server side; the activation answer opens on this device only.
        Map<String, String> request = ApiV1.encryptBySkey(ctx, null, new JSONObject().put("userno", "alice"));
        assertEquals("0", request.get("status"));
        StandInCrypto.Opened opened = StandInCrypto.openFromDevice(request.get("token"));
        assertEquals("alice", new JSONObject(opened.text()).getString("userno"));
        byte[] devicePublic = opened.devicePublicKey();

        assertFalse(ApiV1.isUserInitialized(ctx, "u1"));
        byte[] otherDevice = StandInCrypto.newKeyPair().getPublic().getEncoded();
        String foreign = StandInCrypto.sealToDevice(otherDevice, bytes("{\"userid\":\"u1\"}")).envelope;
        assertNotEquals("0", ApiV1.decryptBySkey(ctx, foreign).get("status"));
        assertFalse(ApiV1.isUserInitialized(ctx, "u1"));

        StandInCrypto.Sealed answer = StandInCrypto.sealToDevice(devicePublic, bytes("{\"userid\":\"u1\"}"));
        Map<String, String> active = ApiV1.decryptBySkey(ctx, answer.envelope);
        assertEquals("0", active.get("status"));
        assertEquals("u1", new JSONObject(active.get("token")).getString("userid"));
        assertTrue(ApiV1.isUserInitialized(ctx, "u1"));

        // ukey, from that activation: both directions, and a wrong key fails.
        byte[] ukey = StandInCrypto.derive(answer.shared, "ukey", "u1", 32);
        byte[] wrongKey = StandInCrypto.derive(answer.shared, "ukey", "u2", 32);
        Map<String, String> sent = ApiV1.encryptByUkey(ctx, "u1", new JSONObject().put("token", "t"), "t");
        assertEquals("0", sent.get("status"));
        assertEquals("t", new JSONObject(new String(StandInCrypto.openUser(ukey, sent.get("token"), true),
                StandardCharsets.UTF_8)).getString("token"));
        assertThrows(GeneralSecurityException.class, () -> StandInCrypto.openUser(wrongKey, sent.get("token"), true));

        String deviceId = StandInCrypto.header(sent.get("token"))[1];
        String reply = StandInCrypto.sealUser(ukey, "u1", deviceId, false, bytes("{\"ok\":1}"));
        Map<String, String> opened2 = ApiV1.decryptByUkey(ctx, "u1", reply);
        assertEquals("0", opened2.get("status"));
        assertEquals("{\"ok\":1}", opened2.get("token"));
        String forged = StandInCrypto.sealUser(wrongKey, "u1", deviceId, false, bytes("{\"ok\":1}"));
        assertNotEquals("0", ApiV1.decryptByUkey(ctx, "u1", forged).get("status"));
    }

    @Test
    public void callsBeforeInitGetNotInitialized() throws Exception {
        Field initialized = ApiNative.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        boolean before = initialized.getBoolean(null);
        initialized.setBoolean(null, false);
        try {
            assertEquals(String.valueOf(ApiV1.RET_NOT_INITIALIZED), ApiV1.getUserParamsHmac(ctx, "u1", "x1").get("status"));
            assertEquals(String.valueOf(ApiV1.RET_NOT_INITIALIZED),
                    ApiV1.encryptBySkey(ctx, null, new JSONObject().put("a", 1)).get("status"));
        } finally {
            initialized.setBoolean(null, before);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
