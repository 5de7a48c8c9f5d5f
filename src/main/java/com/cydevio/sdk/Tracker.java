/*
 * Each call puts every queued action, drained from ReportManager, into one payload with a fixed
 * dataType and sends it through ApiWrapperForMtd. The queue is emptied before sending, whatever
 * the outcome.
 */
package com.cydevio.sdk;

import android.util.Log;

import com.cydevio.api.ApiWrapperForMtd;
import com.cydevio.sdk.task.RetryReportTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    public static void trackEvent() {
        JSONObject object=new JSONObject();
        try {
            object.put("dataType","sdkDemo");
            // Actions recorded after this drain wait for the next call.
            object.put("actions", ReportManager.Instance.getReportActions());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiWrapperForMtd.reportDeviceEnvInfo(object.toString(),new ApiWrapperForMtd.DeviceEnvCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String result) {
                Log.d("Tracker","上传结果==="+result);
            }

            @Override
            public void onFinish() {
                // A new RetryReportTask is built with the wrapper's context whenever the wrapper
                // signals finish.
                new RetryReportTask(ApiWrapperForMtd.getContext());
            }
        });
    }

}
