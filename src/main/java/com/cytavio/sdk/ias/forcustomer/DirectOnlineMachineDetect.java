/*
 * Sends the SDK's collected JSON to a remote endpoint to get a person-or-machine verdict, and
 * reports that verdict through a callback. detect reads NPSDK.getJSON(), adds the op_id, and gzips
 * and encrypts the result through getEncryptData. It then posts the wrapped text with
 * SimpleHttpClient. Each of the three NetCallback outcomes ends in one onResult call, and a null
 * callback is skipped.
 */
package com.cytavio.sdk.ias.forcustomer;

import com.cytavio.sdk.ias.NPSDK;
import com.cytavio.sdk.ias.TestTime;
import com.cytavio.sdk.ias.utils.CryptoAndGzipUtil;
import com.cytavio.sdk.ias.utils.SimpleHttpClient;

import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectOnlineMachineDetect {

    public interface DetectCallback {
        void onResult(boolean isPerson, Exception e);
    }

    /**
     * containerId is passed unchanged to postJSON as the request target.
     */
    public static void detect(String opId, String containerId, final DetectCallback callback) {
        String json = NPSDK.getJSON();
        try {
            JSONObject jsonObject = new JSONObject(json);
                jsonObject.put("op_id", opId);
            json = getEncryptData(jsonObject);
        } catch (Exception e) {
            // If parsing or encryption throws, the exception is only printed, and the post below
            // still goes out with whatever json holds at that point.
            e.printStackTrace();
        }

        // Records the send time in TestTime's static field just before the request starts.
        TestTime.startPost = System.currentTimeMillis();

        SimpleHttpClient httpClient = new SimpleHttpClient();
        httpClient.postJSON(containerId, json, new SimpleHttpClient.NetCallback() {
            @Override
            public void onResponse(int retCode, String resp) {

                try {
                    // Only the body decides the verdict, because retCode is not read. An isPerson
                    // of 1 gives true, and any other integer, such as 0 or 2, gives false.
                    int isPerson = new JSONObject(resp).getInt("isPerson");
                    if (callback != null) {
                        callback.onResult(isPerson == 1, null);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks an integer isPerson, lands here and
                    // reports false together with the exception.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(false, e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onResult(false, e);
                }
            }

            @Override
            public void onCancelled() {
                if (callback != null) {
                    // A cancelled request is reported as not a person, with a new TimeoutException
                    // as the cause.
                    callback.onResult(false, new TimeoutException());
                }
            }
        });
    }

    /**
     * Returns {"z":"<text>"}, where text is the gzipped and encrypted JSON. The text is appended
     * without escaping, so it must contain no quote or backslash characters.
     */
    private static String getEncryptData(JSONObject jsonObject) throws Exception {
        //把数据进行加密传输。
        // 加密
        String zipStr = CryptoAndGzipUtil.gzipAndEncrypt(jsonObject.toString(), "YOUR_AES_KEY_16B");
        // 拼成json
        StringBuilder sb = new StringBuilder();
        sb.append("{\"");
        sb.append("z");
        sb.append("\"");
        sb.append(":");
        sb.append("\"");
        sb.append(zipStr);
        sb.append("\"}");
        return sb.toString();
    }
}
