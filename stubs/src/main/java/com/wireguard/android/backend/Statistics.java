package com.wireguard.android.backend;

/**
 * Stand-in for the modified WireGuard tunnel library the SDP SDK calls (the modified library
 * cannot be had): the traffic figures of a tunnel, which CydevioSDPManager.getStatistics hands on.
 * The stand-in tunnel carries no traffic, and no caller reads a figure.
 */
public class Statistics {
}
