package com.cytavio.sdk.core;

/**
 * Java side of the device-info collector: the app-list filter bit, and the log switch that
 * BigdataApi.enableLog turns on by reflection.
 */
public class DeviceInfoUtils {

    /** Filter bit: collect the installed-app list (the same bit as the wrappers' FILTER_APPLIST). */
    public static int FILTER_APPLIST = 0x1;

    /**
     * Static, so setLog needs no instance. Logging stays off until it is called.
     */
    private static boolean isLog = false;

    public static void setLog(boolean log) {
        isLog = log;
    }
}
