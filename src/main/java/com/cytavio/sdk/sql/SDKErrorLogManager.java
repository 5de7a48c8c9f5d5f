/*
 * Records SDK errors as one JSON object per line in a log file under the app cache directory, and
 * reads them back for display. Callers use the lazily created singleton. saveErrorLog hands each
 * record to a dedicated background thread, where submitSave stamps it with the current time and
 * appends it. getErrorLogs reads the file newest first and turns each line into a datetime, code
 * and info object, and cleanErrorLogs deletes the file. Writing and reading both lock the
 * instance, so a read never interleaves with an append.
 */
package com.cytavio.sdk.sql;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cytavio.sdk.CydevioSDPManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 日志写入 仅暴露给SDK使用 用于异常日志的记录和读取
 */
public class SDKErrorLogManager {
    /**
     * Bound to the looper of the thread started in the constructor, so posted saves run there one
     * at a time, in posting order.
     */
    private Handler threadHandler;
    /**
     * Checked only when saveErrorLog is called; turning collection off does not cancel saves
     * already posted.
     */
    private boolean isCollectError;
    private static SDKErrorLogManager INSTANCE;

    private SDKErrorLogManager() {
        isCollectError = true;
        // The thread is started before getLooper is called because a looper exists only once the
        // thread runs; nothing here quits it.
        HandlerThread handLerThread = new HandlerThread("sdp_error_log");
        handLerThread.start();
        this.threadHandler = new Handler(handLerThread.getLooper());
    }

    private void appendContent(String content) {
        File file = getLogFile();

        try {
            if (!file.exists()) {
                file.createNewFile();
            }


            // Opened in append mode so each call adds one line after the existing records;
            // readLogContent relies on the trailing newline to split records.
            FileWriter writer = new FileWriter(file, true);
            writer.append(content).append("\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static SDKErrorLogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKErrorLogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKErrorLogManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取日志文件
     *
     * @return 返回日志文件
     */
    private File getLogFile() {
        // Needs CydevioSDPManager's context to be set before any log is written or read.
        File cacheDir = CydevioSDPManager.INSTANCE.getContext().getCacheDir();
        return new File(cacheDir, "xd_error_log.log");
    }

    private List<String> readLogContent() {
        File file = getLogFile();

        LinkedList<String> list = new LinkedList<>();
        try {
            if (!file.exists()) {
                return list;
            }

            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            // Stops at the first empty line as well as at end of file, so file lines A, an empty
            // line, then B give only A.
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                // Adding at the front reverses file order so the newest record comes first: file
                // lines A, B, C give [C, B, A].
                list.addFirst(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 清理错误日志。
     *
     * @return 返回是否清理日志成功。
     */
    public boolean cleanErrorLogs() {
        try {
            File file = getLogFile();
            if (file.exists()) {
                // The boolean from delete is ignored, so the method reports false only when an
                // exception is thrown.
                file.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获得错误日志数集合。
     * <p>
     * example: [0 {"datetime": "2020-01-21 12:23:23","code": "","info":"XXXXXXX"}]
     * </p>
     *
     * @return 返回错误日志数。
     */
    public synchronized List<String> getErrorLogs() {
        List<String> list = new ArrayList<>();
        List<String> jsonList = readLogContent();
        // One try wraps the whole loop, so a line that fails to parse or lacks a numeric
        // error_time ends the conversion, and the entries built so far are returned.
        try {
            if (jsonList.isEmpty()) {
                return list;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (String json : jsonList) {
                JSONObject jsonObject = new JSONObject(json);
                String info = jsonObject.optString("error_name");
                String code = jsonObject.optString("error_code");
                String timeMills = jsonObject.optString("error_time");

                // error_time holds the epoch milliseconds written by submitSave, formatted here in
                // the device's default time zone.
                String datetime = format.format(new Date(Long.parseLong(timeMills)));
                JSONObject item = new JSONObject();
                item.put("datetime", datetime);
                item.put("code", code);
                item.put("info", info);
                list.add(item.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将错误日志以json的格式进行存储。
     * <p>
     * example: {"error_name":"","error_type":"","error_fun":"","error_paramrs":"","error_code":"","error_time":""}
     * </p>
     *
     * @param errorName   错误名称。
     * @param errorType   错误类型。
     * @param errorFun    错误函数。
     * @param errorParams 错误的参数。
     * @param errorCode   错误码code。
     */
    public void saveErrorLog(final String errorName, final int errorType, final String errorFun, final String errorParams, final String errorCode) {
        if (!isCollectError) {
            return;
        }
        // Returns at once; the record is built and written later on the log thread.
        threadHandler.post(() -> submitSave(errorName, errorType, errorFun, errorParams, errorCode));
    }

    private synchronized void submitSave(String errorName, int errorType, String errorFun, String errorParams, String errorCode) {
        try {
            Date date = new Date();
            long now = date.getTime();
            // Holds the whole yyyyMMdd day string stored as error_save_day; getErrorLogs never
            // reads it.
            String year = new SimpleDateFormat("yyyyMMdd").format(date);

            JSONObject object = new JSONObject();
            object.put("error_name", errorName);
            object.put("error_type", errorType);
            object.put("error_fun", errorFun);
            object.put("error_paramrs", errorParams);
            object.put("error_code", errorCode);
            object.put("error_time", now);
            object.put("error_save_day", year);

            appendContent(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCollectError(boolean collectError) {
        isCollectError = collectError;
    }
}
