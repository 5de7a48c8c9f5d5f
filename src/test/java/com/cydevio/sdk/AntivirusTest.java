/*
 * Exercises VirusManager's scan and caches, and RetryReportTask, against a loopback HTTP server
 * that each test starts fresh and tearDown stops. The server records every request as "path body"
 * in received. For a path ending in /virusScan it opens the request's params with StandInCrypto
 * and seals a verdict naming com.bad.app to the device's public key inside a status-1000 reply.
 * Every other path gets "{}". The tests then check what the SDK cached or sent, waiting on a latch
 * where the result arrives on another thread.
 */
package com.cydevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cydevio.cytavio.sdk.ApiV1;
import com.cydevio.sdk.antivirus.AntiScanCallback;
import com.cydevio.sdk.antivirus.AppScanCache;
import com.cydevio.sdk.task.RetryReportTask;
import com.cytavio.sdk.StandInCrypto;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The background virus scan, its local caches, and the retry of failed reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AntivirusTest {

    private Context ctx;
    private HttpServer server;
    /**
     * Handlers run on the server's threads while the test thread reads the list, hence a
     * thread-safe list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ApiV1.initEnv(ctx, "com.example.demo");
        // Loopback MTD server: /virusScan answers every scan request with one infected package.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single context on "/" catches every path, so both the scan and the retry requests land
        // here.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestURI().getPath() + " " + body);
            String answer = "{}";
            // Matching by suffix lets any prefix, such as /mtd, reach the scan answer.
            if (exchange.getRequestURI().getPath().endsWith("/virusScan")) {
                try {
                    // The answer is sealed to the public key carried in the request, so only that
                    // request's sender can open it.
                    StandInCrypto.Opened request = StandInCrypto.openFromDevice(new JSONObject(body).getString("params"));
                    JSONObject verdict = new JSONObject().put("dbVersion", "7").put("virusList",
                            new JSONArray().put(new JSONObject().put("pkg", "com.bad.app").put("des", "Trojan")));
                    answer = new JSONObject().put("status", 1000).put("response_body", StandInCrypto.sealToDevice(
                            request.devicePublicKey(), verdict.toString().getBytes(StandardCharsets.UTF_8)).envelope).toString();
                } catch (Exception e) {
                    // handle may throw only IOException, so JSON and crypto failures are wrapped
                    // in one.
                    throw new java.io.IOException(e);
                }
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // Headers go out first with the exact body length, so the reply is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The scan-cache reader decodes what the cache writer wrote: the operate log grows per scan. */
    @Test
    public void operateLogKeepsEveryRecordedScan() {
        AppScanCache cache = new AppScanCache();
        cache.recordOperation(ctx);
        cache.recordOperation(ctx);
        // Two recordOperation calls give two entries, so the reader sees each write rather than
        // only the last.
        assertEquals(2, VirusManager.getOperateLog(ctx).size());
    }

    /** A scan's verdict is stored (under the virus-result cache name) and read back. */
    @Test
    public void scanResultIsCachedForLaterReads() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback hand back the status; the latch makes the
        // test wait for scanEnd.
        String[] end = new String[1];
        VirusManager.startScan(ctx, "com.example.demo", url("/mtd/virusScan"), new AntiScanCallback() {
            public void scanProgress(int progress) { }
            public void scanBegin() { }
            public void onScanError(int errorCode) { }
            public void scanEnd(String status, String retInfo) {
                end[0] = status;
                done.countDown();
            }
        });
        // The wait is bounded, so a scan that never ends fails the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("0", end[0]);
        // The cached result is JSON array text; its first entry is the package the server
        // reported.
        JSONArray cached = new JSONArray(VirusManager.getVirusResult(ctx));
        assertEquals("com.bad.app", cached.getJSONObject(0).getString("pkg"));
    }

    /** A cached "url&&||body" line is sent again to its url. */
    @Test
    public void retryTaskResendsCachedReports() throws Exception {
        // The file holds one newline-ended line: url, REPORT_SEPARATOR, then the body to send.
        try (OutputStream out = new FileOutputStream(new File(ctx.getCacheDir(), "reportFile"))) {
            out.write((url("/retry/mapi") + ConfigConstants.REPORT_SEPARATOR + "{\"params\":\"p\"}\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // doInBackground is called directly, so the resend finishes on the test thread before the
        // assertion.
        new RetryReportTask(ctx).doInBackground();
        // Exactly one request arrived, with the path and body split at the separator.
        assertEquals(List.of("/retry/mapi {\"params\":\"p\"}"), received);
    }
}
