package com.cydevio.api.util;

import android.content.Context;

import com.cydevio.sdk.ConfigConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps reports that could not be sent, for RetryReportTask: one line per report in the cache file
 * "reportFile", url and body joined by ConfigConstants.REPORT_SEPARATOR.
 */
public class CacheFileUtil {

    public static final String REPORT_FILE = "reportFile";

    public static synchronized void saveReportFailData(Context context, String url, String body) {
        if (context == null || url == null || body == null) {
            return;
        }
        String line = url + ConfigConstants.REPORT_SEPARATOR + body.replace("\r", "").replace("\n", "") + "\n";
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), REPORT_FILE), true)) {
            out.write(line.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
