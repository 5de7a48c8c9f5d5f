package com.wireguard.config;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): a value of a tunnel configuration could not be read.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
