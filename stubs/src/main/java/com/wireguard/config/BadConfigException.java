package com.wireguard.config;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): a tunnel configuration holds a bad or missing value.
 */
public class BadConfigException extends Exception {
    public BadConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
