/*
 * Builds the [Interface] part of a tunnel configuration through its Builder, which checks each
 * value as it is parsed; build refuses until a private key that decodes from Base64 to 32 bytes
 * has been set, then copies the builder's lists into the Interface.
 */
package com.wireguard.config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): the [Interface] part of a tunnel configuration, built by util/SDPUtil.
 */
public final class Interface {
    private final String privateKey;
    private final int mtu;
    private final List<InetNetwork> addresses;
    private final List<InetAddress> dnsServers;
    private final List<String> includedApplications;

    private Interface(Builder builder) {
        privateKey = builder.privateKey;
        mtu = builder.mtu;
        addresses = new ArrayList<>(builder.addresses);
        dnsServers = new ArrayList<>(builder.dnsServers);
        includedApplications = new ArrayList<>(builder.includedApplications);
    }

    @Override
    public String toString() {
        return "Interface" + addresses + " mtu=" + mtu + " dns=" + dnsServers + " apps=" + includedApplications;
    }

    public static final class Builder {
        private String privateKey;
        private int mtu;
        private final List<InetNetwork> addresses = new ArrayList<>();
        private final List<InetAddress> dnsServers = new ArrayList<>();
        private final List<String> includedApplications = new ArrayList<>();

        /** A Base64 Curve25519 private key (32 bytes), as KeyPair gives it. */
        public Builder parsePrivateKey(String privateKey) throws BadConfigException {
            byte[] raw;
            try {
                raw = Base64.getDecoder().decode(privateKey == null ? "" : privateKey.trim());
            } catch (IllegalArgumentException e) {
                throw new BadConfigException("PrivateKey is not Base64", e);
            }
            if (raw.length != 32) {
                throw new BadConfigException("PrivateKey must hold 32 bytes", null);
            }
            this.privateKey = privateKey.trim();
            return this;
        }

        public Builder setMtu(int mtu) throws BadConfigException {
            if (mtu < 0) {
                throw new BadConfigException("MTU must not be negative", null);
            }
            this.mtu = mtu;
            return this;
        }

        public Builder addAddress(InetNetwork address) {
            addresses.add(address);
            return this;
        }

        public Builder addDnsServer(InetAddress server) {
            dnsServers.add(server);
            return this;
        }

        /** A comma-separated list of numeric addresses; nothing is added when one is bad. */
        public Builder parseDnsServers(CharSequence servers) throws BadConfigException {
            List<InetAddress> parsed = new ArrayList<>();
            try {
                for (String server : servers.toString().split(",")) {
                    parsed.add(InetAddresses.parse(server));
                }
            } catch (ParseException e) {
                throw new BadConfigException("DNS: " + e.getMessage(), e);
            }
            dnsServers.addAll(parsed);
            return this;
        }

        /** A comma-separated list of package names whose traffic goes into the tunnel. */
        public Builder parseIncludedApplications(CharSequence applications) {
            for (String app : applications.toString().split(",")) {
                if (!app.trim().isEmpty()) {
                    includedApplications.add(app.trim());
                }
            }
            return this;
        }

        public Interface build() throws BadConfigException {
            if (privateKey == null) {
                throw new BadConfigException("Interface has no PrivateKey", null);
            }
            return new Interface(this);
        }
    }
}
