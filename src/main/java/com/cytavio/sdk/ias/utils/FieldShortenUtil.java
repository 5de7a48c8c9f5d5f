/*
 * Rounds floats to 2, 4 or 6 decimal places by scaling, rounding and dividing, and truncates
 * nanoseconds to milliseconds.
 */
package com.cytavio.sdk.ias.utils;

public class FieldShortenUtil {

    public static float floatShorten2(float original){
        // Example: 1.2345 times 100 is 123.45, which rounds to 123, giving 1.23.
        return ((float)Math.round(original*100))/100;
    }

    public static float floatShorten4(float original){
        return ((float)Math.round(original*10000))/10000;
    }

    public static float floatShorten6(float original){
        return ((float)Math.round(original*1000000))/1000000;
    }

    public static long nanoSecondsToMillisecond(long nanoSeconds){
        return nanoSeconds/1000000;
    }
}
