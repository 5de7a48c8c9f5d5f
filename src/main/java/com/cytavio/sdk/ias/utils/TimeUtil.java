package com.cytavio.sdk.ias.utils;

import android.os.SystemClock;

public class TimeUtil {

    /**
     * Get the boot timestamp. returns the timestamp of the current time minus the boot time.
     * Note: In deep sleep mode (but not light sleep mode) performed during the sleep, will lead to differences between this value and the external timestamp (such as the dataTimestamp of rotation vector and geomagnetic sensor).
     *
     * @return the unit is milliseconds.
     */
    public static long getBootTimestamp() {
        // Wall-clock time of boot. It moves whenever the user or network changes the system clock.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * Gets the length of time the current system is asleep. Some smartphones will make the device into a deep sleep during sleep. During this period, some methods that do not work in the deep sleep mode cannot be used (such as Thread.sleep, Object.wait, etc.).
     *
     * @return the unit is milliseconds.
     */
    public static long getCurrentSystemDeepSleepTime() {
        // elapsedRealtime counts deep sleep and uptimeMillis does not, so the difference is total
        // deep-sleep time since boot.
        return SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
    }

    /**
     * dataTimestamp must be in milliseconds since boot; sensor event timestamps are in nanoseconds
     * and need converting first.
     */
    public static long getUnixTimestampMillis(long dataTimestamp) {
        return getBootTimestamp() + dataTimestamp;
    }
}
