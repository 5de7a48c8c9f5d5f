/*
 * Checks that ApiV1.generateTOTP gives the RFC 6238 SHA-1 reference codes from a key it reads out
 * of the app's files. Before each test the SDK environment is initialised for one package. The
 * test then writes a Base64 key under "totp.u1" into cytavio_sse/keys.properties and calls
 * generateTOTP with a time step (seconds / 30) and a digit count. It reads the "status" and
 * "authcode" entries of the returned map.
 */
package com.cydevio.cytavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/** The SDK's one-time password: its HOTP truncation over the key activation stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiV1Test {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Runs before each test, ahead of every generateTOTP call below.
        ApiV1.initEnv(ctx, "com.example.demo");
    }

    /** RFC 6238 appendix B (SHA-1, 8 digits) with the key where activation keeps a user's TOTP key. */
    @Test
    public void totpGivesTheRfc6238Values() throws Exception {
        Properties keys = new Properties();
        // The value is the 20 ASCII bytes of the RFC seed; NO_WRAP keeps a line break out of the
        // stored property.
        keys.setProperty("totp.u1", Base64.encodeToString(
                "12345678901234567890".getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));
        // mkdirs is needed because FileOutputStream fails when the parent directory is missing.
        File dir = new File(ctx.getFilesDir(), "cytavio_sse");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "keys.properties"))) {
            keys.store(out, null);
        }
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        // Codes pair with the times by index and are compared as strings, since a code such as
        // 07081804 keeps its leading zero.
        String[] codes = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        for (int i = 0; i < times.length; i++) {
            // Integer division gives the counter: 59 / 30 = 1 and 1111111109 / 30 = 37037036.
            Map<String, String> totp = ApiV1.generateTOTP(ctx, "u1", times[i] / 30, 8);
            assertEquals("0", totp.get("status"));
            assertEquals(codes[i], totp.get("authcode"));
        }
        // Six digits from the same counter keep the last six of 94287082, because the truncated
        // value is reduced mod 10^digits.
        assertEquals("287082", ApiV1.generateTOTP(ctx, "u1", 59L / 30, 6).get("authcode"));
        // An id with no stored key yields a non-zero status.
        assertNotEquals("0", ApiV1.generateTOTP(ctx, "u2", 1, 6).get("status"));
    }
}
