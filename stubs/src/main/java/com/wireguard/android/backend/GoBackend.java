package com.wireguard.android.backend;

import android.content.Context;
import android.util.Log;

import com.wireguard.config.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library, with
 * its Go/native tunnel and VPN service, cannot be had, and a JVM test host has no VPN device).
 * Written from its callers (CydevioSDPManager, App): one tunnel at a time. Bringing a tunnel up with
 * a configuration reports state 1 (connecting), tells the tunnel it is UP, then reports state 2
 * (connected); bringing the running tunnel down tells it DOWN and reports state 0 with no message.
 * The SDK itself reports its own codes (3, -1, 10) through {@link #callBackState}.
 */
public final class GoBackend {

    /** Listener of the tunnel state: 1 connecting, 2 connected, 0 down, others the SDK's errors. */
    public interface StateCallBack {
        void onState(int state, String message);
    }

    private final List<StateCallBack> callBacks = new CopyOnWriteArrayList<>();
    private Tunnel currentTunnel;

    /**
     * The context is ignored, whereas WireGuard's GoBackend uses it to start its VPN service.
     */
    public GoBackend(Context context) {
    }

    public void addStateCallBack(StateCallBack callBack) {
        callBacks.add(callBack);
    }

    public void callBackState(int state, String message) {
        for (StateCallBack callBack : callBacks) {
            callBack.onState(state, message);
        }
    }

    /**
     * This is empty for any tunnel, whereas WireGuard's backend reads the running tunnel's traffic
     * counters.
     */
    public Statistics getStatistics(Tunnel tunnel) {
        return new Statistics();
    }

    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        if (state == Tunnel.State.UP) {
            if (tunnel == null || config == null) {
                throw new IllegalArgumentException("A tunnel and its configuration are required");
            }
            if (currentTunnel != null && currentTunnel != tunnel) {
                setState(currentTunnel, Tunnel.State.DOWN, null);
            }
            callBackState(1, "connecting");
            Log.i("GoBackend", "up " + tunnel.getName() + ": " + config);
            currentTunnel = tunnel;
            tunnel.onStateChange(Tunnel.State.UP);
            callBackState(2, "connected " + tunnel.getName());
            return Tunnel.State.UP;
        }
        if (tunnel != null && tunnel == currentTunnel) {
            currentTunnel = null;
            tunnel.onStateChange(Tunnel.State.DOWN);
            callBackState(0, "");
        }
        return Tunnel.State.DOWN;
    }
}
