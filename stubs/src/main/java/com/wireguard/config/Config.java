package com.wireguard.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): a tunnel configuration, one interface and its peers, plus the SDP account the
 * modified library adds (setUser / setPassword).
 */
public final class Config {
    private final Interface anInterface;
    private final List<Peer> peers;
    private String user;
    private String password;

    private Config(Builder builder) {
        anInterface = builder.anInterface;
        peers = new ArrayList<>(builder.peers);
    }

    public Config setUser(String user) {
        this.user = user;
        return this;
    }

    public Config setPassword(String password) {
        this.password = password;
        return this;
    }

    @Override
    public String toString() {
        return "Config user=" + user + " " + anInterface + " " + peers;
    }

    public static final class Builder {
        private Interface anInterface;
        private final List<Peer> peers = new ArrayList<>();

        public Builder addPeer(Peer peer) {
            peers.add(peer);
            return this;
        }

        public Builder setInterface(Interface anInterface) {
            this.anInterface = anInterface;
            return this;
        }

        public Config build() {
            if (anInterface == null) {
                throw new IllegalArgumentException("An [Interface] section is required");
            }
            return new Config(this);
        }
    }
}
