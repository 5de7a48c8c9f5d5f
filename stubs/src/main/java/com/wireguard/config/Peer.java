package com.wireguard.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): the [Peer] part of a tunnel configuration, built by util/SDPUtil. The modified
 * library names its peers (setName). The stand-in tunnel makes no handshake, so the pre-shared key
 * is carried as given, not checked.
 */
public final class Peer {
    private final String name;
    private final String endpoint;
    private final List<InetNetwork> allowedIps;
    private final String preSharedKey;
    private final int persistentKeepalive;

    private Peer(Builder builder) {
        name = builder.name;
        endpoint = builder.endpoint;
        allowedIps = new ArrayList<>(builder.allowedIps);
        preSharedKey = builder.preSharedKey;
        persistentKeepalive = builder.persistentKeepalive;
    }

    @Override
    public String toString() {
        return "Peer " + name + " " + endpoint + " " + allowedIps + " keepalive=" + persistentKeepalive;
    }

    public static final class Builder {
        private String name;
        private String endpoint;
        private final List<InetNetwork> allowedIps = new ArrayList<>();
        private String preSharedKey;
        private int persistentKeepalive;

        /** A comma-separated list of networks routed to this peer. */
        public Builder parseAllowedIPs(CharSequence networks) throws BadConfigException {
            List<InetNetwork> parsed = new ArrayList<>();
            try {
                for (String network : networks.toString().split(",")) {
                    parsed.add(InetNetwork.parse(network));
                }
            } catch (ParseException e) {
                throw new BadConfigException("AllowedIPs: " + e.getMessage(), e);
            }
            allowedIps.addAll(parsed);
            return this;
        }

        /** "host:port" or "[v6]:port"; the port is required. */
        public Builder parseEndpoint(String endpoint) throws BadConfigException {
            String text = endpoint == null ? "" : endpoint.trim();
            int colon = text.lastIndexOf(':');
            int port = -1;
            try {
                port = colon > 0 ? Integer.parseInt(text.substring(colon + 1)) : -1;
            } catch (NumberFormatException ignored) {
                // reported below
            }
            String host = colon > 0 ? text.substring(0, colon) : "";
            if (port < 1 || port > 65535 || host.contains(":") && !host.startsWith("[")) {
                throw new BadConfigException("Endpoint needs host:port: " + endpoint, null);
            }
            this.endpoint = text;
            return this;
        }

        public Builder parsePreSharedKey(String preSharedKey) {
            this.preSharedKey = preSharedKey;
            return this;
        }

        /**
         * WireGuard also reads "off" as 0 and refuses values outside 0 to 65535; this stub does
         * neither.
         */
        public Builder parsePersistentKeepalive(String seconds) throws BadConfigException {
            try {
                persistentKeepalive = Integer.parseInt(seconds.trim());
            } catch (NumberFormatException e) {
                throw new BadConfigException("PersistentKeepalive: " + seconds, e);
            }
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * WireGuard requires a peer's public key and leaves its endpoint optional; this stub
         * requires the endpoint.
         */
        public Peer build() throws BadConfigException {
            if (endpoint == null) {
                throw new BadConfigException("Peer has no Endpoint", null);
            }
            return new Peer(this);
        }
    }
}
