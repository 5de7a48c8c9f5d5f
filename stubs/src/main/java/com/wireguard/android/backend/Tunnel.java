package com.wireguard.android.backend;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): a named tunnel told when GoBackend brings it up or down.
 */
public interface Tunnel {
    String getName();

    void onStateChange(State newState);

    enum State {
        DOWN,
        UP
    }
}
