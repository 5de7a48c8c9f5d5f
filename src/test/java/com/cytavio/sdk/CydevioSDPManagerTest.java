/*
 * Drives CydevioSDPManager through activation and tunnel start on a plain Application, with a
 * local UDP socket as the controller. The order matters: initSDP, register the state callback, set
 * the endpoint, activate, start with consent, then stop. The test shortens the static
 * HttpServiceUdp.UPD_TIMEOUT so the unanswered activation fails quickly, then restores it. States
 * are collected in a CopyOnWriteArrayList because they arrive while the test thread is sleeping.
 */
package com.cytavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cytavio.sdk.data.SDPResponseData;
import com.cytavio.sdk.net.HttpServiceUdp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SDP binding as SdpBindUserActivity drives the SDK: activate the user over SPA (type 103 to the endpoint
 * typed on SdpInit), then start the tunnel with the addresses a query-address reply carries, the user
 * granting VPN consent; the state callback App registers sees 1 then 2, and 0 when stopped. The
 * controller here takes the datagram and does not answer, so activation ends in the SDK's network
 * error (404), keeping the key pair it made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CydevioSDPManagerTest {

    @Test
    public void activationThenStartSdpReachesConnected() throws Exception {
        // Points the IP lookup at a port that was bound and is closed when this block ends, so the
        // lookup is refused at once instead of reaching the network.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("sdp.ip_lookup_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        // 300 ms keeps the unanswered wait short. The field is static, so it is set back to 10,000
        // once the socket closes.
        HttpServiceUdp.UPD_TIMEOUT = 300;
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> states = new CopyOnWriteArrayList<>();
        CydevioSDPManager manager = CydevioSDPManager.INSTANCE.initSDP(app);
        manager.getBackend().addStateCallBack((state, message) -> states.add(state));

        AtomicReference<SDPResponseData> activation = new AtomicReference<>();
        try (DatagramSocket controller = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Bounds the receive, so a missing datagram fails the test after ten seconds instead
            // of hanging.
            controller.setSoTimeout(10_000);
            manager.setEndpoint("127.0.0.1:" + controller.getLocalPort());
            manager.activeUser("alice", "secret", "", "code-token", "3", "iam-1", activation::set);

            DatagramPacket frame = new DatagramPacket(new byte[8192], 8192);
            controller.receive(frame);
            // The first four bytes of the frame, read little-endian, hold the message type, which
            // must be the activation type.
            assertEquals(HttpServiceUdp.MessageActiveType,
                    ByteBuffer.wrap(frame.getData(), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
            // Polls up to 250 rounds. Each round sleeps 20 ms of real time (about five seconds in
            // all) and idles the main looper by 100 ms of fake time, so a result posted there can
            // reach activation.
            for (int i = 0; i < 250 && activation.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        HttpServiceUdp.UPD_TIMEOUT = 10_000;
        assertEquals(404, activation.get().getCode());

        // The host has no VPN consent yet: the SDK asks for it and the user grants it.
        manager.startSDP("127.0.0.1:51820", "10.8.0.2/32", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The consent request is started from the application context, so it is read from the
        // application's shadow.
        Intent consent = shadowOf(app).getNextStartedActivity();
        VPNPermissionAct dialog = Robolectric.buildActivity(VPNPermissionAct.class, consent).setup().get();
        // Answers the system consent intent that the dialog started with RESULT_OK, as if the user
        // accepted.
        shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        // Waits up to about five seconds of real time for the first two states.
        for (int i = 0; i < 250 && states.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(1, 2), states);

        manager.stopSDP();
        // No wait comes before this check, so stopSDP must have reported 0 before it returned.
        assertEquals(Arrays.asList(1, 2, 0), states);
    }
}
