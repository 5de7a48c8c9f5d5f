/*
 * Minimal WireGuard Tunnel whose name is fixed at construction. This class itself ignores state
 * changes.
 */
package com.cytavio.sdk;

import com.wireguard.android.backend.Tunnel;

/**
 * SDP隧道，名称为网卡名。
 */
public class XDTunnel implements Tunnel {
    private final String name;

    public XDTunnel(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onStateChange(State newState) {
        // 状态由 GoBackend 的状态回调通知使用方。
    }
}
