/*
 * Keeps SDK settings in public static fields shared across the process: window, upload delay and
 * sampling interval in milliseconds, a background switch, and per-source switches in Sensor.
 */
package com.cytavio.sdk.ias;

public class Config {

    // 采集窗口大小
    public static int timeWindowMs = 5000;
    // 从 SDK 启动到上传行为数据 的时间间隔
    public static int uploadDelayMsAfterStart = 3000;
    // 采集间隔
    public static int sensorDelayMs = 20;

    /**
     * NPSDK.init reads this once to choose between starting all sensors and starting them only on
     * foreground.
     */
    public static boolean isRunAtBackground = true;


    /**
     * Sensor开关配置
     */
    public static class Sensor {
        public static boolean isTouchMonitorEnable = true;
        public static boolean isBatteryMonitorEnable = true;
        public static boolean isForegroundMonitorEnable = true;
        public static boolean isGyroscopeSensorEnable = true;
        public static boolean isOrientationSensorEnable = true;
        public static boolean isProximitySensorEnable = true;
        public static boolean isAltitudeSensorEnable = true;
        public static boolean isLightSensorEnable = true;
        public static boolean isAccelerometerSensorEnable = true;
    }
}
