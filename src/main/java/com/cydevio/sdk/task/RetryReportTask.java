/*
 * Replays failed report submissions stored in a cache-directory file named reportFile.
 * onPreExecute cancels the task when that file is absent. Otherwise doInBackground reads the file
 * line by line and splits each line into an fp and sign pair. It posts each pair through
 * ApiWrapperForDevfp and passes any pair whose post returns an empty result to
 * CacheFileUtil.saveReportFailData.
 */
package com.cydevio.sdk.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cydevio.api.ApiWrapperForDevfp;
import com.cydevio.api.util.CacheFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class RetryReportTask extends AsyncTask<Void,Void,Integer> {

    @SuppressLint("StaticFieldLeak")
    private Context mContext = null;
    private File     mCacheFile = null;

    public RetryReportTask(Context context){
        mContext = context;
        mCacheFile = new File(mContext.getCacheDir(),"reportFile");
    }

    @Override
    public Integer doInBackground(Void... voids) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(mCacheFile)));
            String tmp = null;
            // Reading stops at end of file or at the first empty line, so entries after a blank
            // line are not replayed.
            while (!TextUtils.isEmpty(tmp = bufferedReader.readLine())) {
                String[] params = tmp.split("&&\\|\\|"); // ConfigConstants.REPORT_SEPARATOR as a literal, not a regex
                // Only lines with exactly two parts are sent: for example "abc&&||xyz" gives fp
                // abc and sign xyz, while a line without the separator is skipped.
                if (params.length == 2) {
                    String fp = params[0];
                    String sign = params[1];
                    String result = ApiWrapperForDevfp.DeviceIdHttp.postJsonData(fp, sign);
                    if (TextUtils.isEmpty(result)) {
                        CacheFileUtil.saveReportFailData(mContext, fp, sign);
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The Integer result is always null.
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (!mCacheFile.exists()) {
            cancel(true);
        }
    }

}
