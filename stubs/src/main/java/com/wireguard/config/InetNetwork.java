package com.wireguard.config;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): an address with a prefix length ("10.8.0.2/32"; without one, the full length).
 */
public final class InetNetwork {
    private final InetAddress address;
    private final int mask;

    private InetNetwork(InetAddress address, int mask) {
        this.address = address;
        this.mask = mask;
    }

    public static InetNetwork parse(String network) throws ParseException {
        String text = network == null ? "" : network.trim();
        int slash = text.indexOf('/');
        InetAddress address = InetAddresses.parse(slash < 0 ? text : text.substring(0, slash));
        int max = address instanceof Inet4Address ? 32 : 128;
        int mask = max;
        if (slash >= 0) {
            try {
                mask = Integer.parseInt(text.substring(slash + 1));
            } catch (NumberFormatException e) {
                throw new ParseException("Bad prefix length: " + network);
            }
            if (mask < 0 || mask > max) {
                throw new ParseException("Bad prefix length: " + network);
            }
        }
        return new InetNetwork(address, mask);
    }

    @Override
    public String toString() {
        return address.getHostAddress() + '/' + mask;
    }
}
