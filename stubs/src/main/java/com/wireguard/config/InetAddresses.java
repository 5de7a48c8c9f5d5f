package com.wireguard.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): parses a numeric IPv4 or IPv6 address; host names are refused (no lookup).
 */
public final class InetAddresses {
    private InetAddresses() {
    }

    public static InetAddress parse(String address) throws ParseException {
        String text = address == null ? "" : address.trim();
        if (text.startsWith("[") && text.endsWith("]")) {
            text = text.substring(1, text.length() - 1);
        }
        if (text.isEmpty() || !(text.matches("[0-9.]+") || text.contains(":") && text.matches("[0-9a-fA-F:.%]+"))) {
            throw new ParseException("Not a numeric address: " + address);
        }
        try {
            return InetAddress.getByName(text);
        } catch (UnknownHostException e) {
            throw new ParseException("Not a numeric address: " + address);
        }
    }
}
