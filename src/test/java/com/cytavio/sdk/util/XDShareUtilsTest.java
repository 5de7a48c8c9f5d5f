package com.cytavio.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cydevio.cytavio.sdk.ApiV1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XDShareUtilsTest {

    @Test
    public void sandboxKeepsValuesAcrossCalls() {
        Context ctx = RuntimeEnvironment.getApplication();
        ApiV1.initEnv(ctx, "com.example.demo");
        assertTrue(XDShareUtils.putString(ctx, "sdp_user", "alice"));
        assertTrue(XDShareUtils.putInt(ctx, "sdp_mtu", 1380));
        assertEquals("alice", XDShareUtils.getString(ctx, "sdp_user"));
        assertEquals(1380, XDShareUtils.getInt(ctx, "sdp_mtu", 0));
        // An empty value deletes the key.
        assertTrue(XDShareUtils.putString(ctx, "sdp_user", ""));
        assertEquals("none", XDShareUtils.getString(ctx, "sdp_user", "none"));
    }

    @Test
    public void uncompressUndoesCompress() throws Exception {
        String devinfo = "{\"os\":\"android\",\"model\":\"设备\"}";
        assertEquals(devinfo, IOUtil.uncompress(IOUtil.compress(devinfo)));
        assertEquals(devinfo, com.cytavio.sdk.ias.utils.IOUtil.uncompress(com.cytavio.sdk.ias.utils.IOUtil.compress(devinfo)));
    }
}
