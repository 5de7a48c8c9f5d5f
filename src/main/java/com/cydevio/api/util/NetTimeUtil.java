/*
 * Three public static long fields that any class can read or overwrite.
 */
package com.cydevio.api.util;

public class NetTimeUtil {
    public static long startPost;
    public static long startRequest;
    public static long finishRequest;
}
