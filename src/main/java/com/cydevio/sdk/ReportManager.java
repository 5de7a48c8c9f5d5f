/*
 * Single process-wide enum instance that holds a queue of action records in a JSONArray, a global
 * reporting switch, and two registries: view ids and page class names, each mapped to an action
 * name. Event handlers check the switch and registries, then append with addAction.
 * getReportActions hands the whole queue over and starts a new one. Turning the switch on or off
 * also starts or stops every sensor in SensorController.
 */
package com.cydevio.sdk;

import android.util.SparseArray;

import com.cytavio.sdk.ias.sensor.SensorController;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum ReportManager {
    Instance;
    private JSONArray reportActions=new JSONArray();
    private boolean isReport =true;
    //需要记录的页面实例
    private HashMap<String,String> reportActionPage=new HashMap<>();
    //需要记录的控件
    private  SparseArray<String> reportActionMap=new SparseArray<>();

    /**
     * If a put fails, the error is printed and the partly filled object is still queued. The time
     * is wall-clock milliseconds.
     */
    public void addAction(String actionName,String pageName) {
        JSONObject action=new JSONObject();
        try {
            action.put("actionname",actionName);
            action.put("currentvcname",pageName);
            action.put("actionntime",System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportActions.put(action);
    }


    /**
     * The caller takes over the returned array. Later addAction calls go into the fresh empty
     * array.
     */
    public JSONArray getReportActions(){
        JSONArray origin=reportActions;
        reportActions=new JSONArray();
        return origin;
    }
    public void setIsReport(boolean report) {
        SensorController sensorController=SensorController.getInstance();
        // Sensors are toggled before the flag changes.
        if(report){
            sensorController.startAllSensors();
        }else{
            sensorController.stopAllSensors();
        }
        isReport = report;

    }
    public boolean isReport(){
        return isReport;
    }

    /**
     * Registering an id again replaces its action name.
     */
    public void addReportId(Integer resId,String actionName){
        reportActionMap.put(resId,actionName);
    }
    /**
     * Matching uses the exact class name, so registering BaseActivity does not cover a
     * MainActivity that extends it.
     */
    public void addReportPage(Class cls,String actionName){
        reportActionPage.put(cls.getName(),actionName);
    }

    public boolean isReport(int resId){
        // indexOfKey is negative only when the id was never registered.
        return reportActionMap.indexOfKey(resId)>=0;
    }
    public boolean isReport(Object object){
        String clsName=object.getClass().getName();
        return reportActionPage.containsKey(clsName);
    }
    public String getActionName(int resId){
        // Returns null for an unregistered id.
        return reportActionMap.get(resId);
    }
    public String getPageActionName(Object object){
        String clsName=object.getClass().getName();
        return reportActionPage.get(clsName);
    }
}
