/*
 * Keeps one shared set of sensors that callers fill with addSensors or setSensors, then start or
 * stop together; it can also tie that start and stop to activity resume and pause. Starting checks
 * each sensor's availability first, while stopping calls every sensor regardless.
 */
package com.cytavio.sdk.ias.sensor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

//所有传感器由单例统一管理
public class SensorController {
    private static SensorController controller;
    /**
     * A HashSet, so adding a sensor already present has no effect.
     */
    private Set<AbstractSensor> sensorSets;

    private SensorController() {
        sensorSets = new HashSet<>();
    }

    public static SensorController getInstance() {
        if (controller == null) {
            synchronized (SensorController.class) {
                if (controller == null) {
                    controller = new SensorController();
                }
            }
        }
        return controller;
    }

    public void addSensors(AbstractSensor... sensors) {
        for(AbstractSensor sensor: sensors){
            // Null arguments are skipped silently.
            if(sensor!=null) {
                sensorSets.add(sensor);
            }
        }
    }

    public void setSensors(AbstractSensor... sensors){
        sensorSets.clear();
        addSensors(sensors);
    }

    public void startAllSensors() {

        // Starting with an empty set fails loudly, while stopping an empty set does nothing.
        if (sensorSets.isEmpty()) {
            throw new RuntimeException("Please add sensor first!");
        } else {
            for (AbstractSensor sensor : sensorSets) {
                if (sensor.isAvailable()) {
                    sensor.startListener();
                } else {
                    // Unavailable sensors are only logged; the loop goes on with the rest.
                    System.out.println("Sensor " + sensor.getClass().getName() + ": Not supported");
                }
            }
        }
    }

    /**
     * 传感器在进入前台时开始监听，退出时停止监听
     * @param application
     */
    public void startAllSensorsOnForeground(Application application){
        // Registers a new callback on every call; moving between activities pauses one before
        // resuming the next, so sensors stop and then start again.
        application.registerActivityLifecycleCallbacks(new SensorLifeCycle());
    }

    public static class SensorLifeCycle implements Application.ActivityLifecycleCallbacks{

        /**
         * Private, so only SensorController code can create these callbacks.
         */
        private SensorLifeCycle() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            SensorController.getInstance().startAllSensors();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            SensorController.getInstance().stopAllSensors();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public void stopAllSensors() {
        // Calls stopListener even on sensors that were never started or are unavailable.
        for (AbstractSensor sensor : sensorSets) {
            sensor.stopListener();
        }
    }

}
