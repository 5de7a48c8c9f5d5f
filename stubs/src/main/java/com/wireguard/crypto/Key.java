package com.wireguard.crypto;

import java.util.Base64;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): a 32-byte Curve25519 key, written from its callers (HttpServiceUdp sends the
 * public key and stores the private key as Base64, the form WireGuard uses: 44 characters, padded).
 */
public final class Key {
    private final byte[] bytes;

    Key(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
