/*
 * Shares three mutable timestamps, each starting at zero, named for a request's start, post and
 * finish.
 */
package com.cytavio.sdk.ias;

public class TestTime {
    public static long startRequest = 0;

    public static long startPost = 0;
    public static long finishRequest = 0;
}
