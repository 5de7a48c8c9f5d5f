/*
 * Sends one HTTP request per call off the main thread and reports the outcome back on the main
 * thread. Each public request method checks its arguments and checks that it runs on the UI
 * thread. It then builds an HttpAsyncTask and starts it on AsyncTask's shared thread pool. The
 * task's background step opens an HttpURLConnection, optionally writes the body and reads the
 * whole response into a TempResult. onPostExecute or onCancelled hands that result to the caller's
 * NetCallback. The client keeps only the most recently started task, so cancel acts on that one
 * alone.
 */
package com.cytavio.sdk.ias.utils;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A simple HTTP client that relies on infrastructure such as {@link AsyncTask} to complete network requests (in the background with callbacks on the UI thread).
 */
public class SimpleHttpClient {

    /**
     * Sentinel for no overall deadline; any other value makes the task start a watcher thread in
     * onPreExecute.
     */
    private static final int NoTimeOut = -1;

    /**
     * Each request call replaces this without stopping the previous task, so an earlier request
     * keeps running and can no longer be cancelled through this client.
     */
    private HttpAsyncTask httpAsyncTask = null;

    private void checkOnUiThread() {
        // myLooper is null on threads that have no Looper, so the first test rejects plain worker
        // threads before the comparison with the main looper.
        if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This method must be invoked on the UI thread!");
        }
    }

    private void executeTask() {
        if (httpAsyncTask != null) {
            // Run on the thread pool so requests execute in parallel.
            httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Requests cancellation of the current request.
     */
    public boolean cancel() {
        if (httpAsyncTask != null) {
            // Passing true also interrupts the worker if it is running; the caller then gets
            // onCancelled instead of onResponse or onFailure. Returns false if the task could not
            // be cancelled, such as when it has already completed.
            return httpAsyncTask.cancel(true);
        } else {
            return false;
        }
    }

    /**
     * Null url throws before the thread check. A GET sends no body, so the connection leaves
     * output disabled.
     */
    public void get(String url, NetCallback netCallback) {
        if (url == null) throw new RuntimeException("Url Can not be null");

        checkOnUiThread();
        httpAsyncTask = new HttpAsyncTask(SimpleHttpClient.Method.GET, url, null, null, netCallback, NoTimeOut);
        executeTask();
    }

    /**
     * formData is written to the body as given, so it must already be URL-encoded.
     */
    public void postFormData(String url, String formData, NetCallback netCallback) {
        if (url == null) throw new RuntimeException("Url Can not be null");
        if (formData == null) throw new RuntimeException("Body Can not be null");

        checkOnUiThread();
        httpAsyncTask = new HttpAsyncTask(SimpleHttpClient.Method.POST, url, SimpleHttpClient.ContentType.x_www_form_urlencoded, formData, netCallback, NoTimeOut);
        executeTask();
    }

    public void postJSON(String url, String json, NetCallback netCallback) {
        if (url == null) throw new RuntimeException("Url Can not be null");
        if (json == null) throw new RuntimeException("Json Can not be null");

        checkOnUiThread();
        httpAsyncTask = new HttpAsyncTask(SimpleHttpClient.Method.POST, url, SimpleHttpClient.ContentType.json, json, netCallback, NoTimeOut);
        executeTask();
    }

    /**
     * timeoutMillis caps the whole request, measured from onPreExecute, on top of the fixed
     * connect and read limits. Example: with 3000 and a server that answers after 5 s, the caller
     * gets onCancelled instead of onResponse. Passing -1 means no cap.
     */
    public void postJSON(String url, String json, NetCallback netCallback, int timeoutMillis) {
        if (url == null) throw new RuntimeException("Url Can not be null");
        if (json == null) throw new RuntimeException("Json Can not be null");

        checkOnUiThread();
        httpAsyncTask = new HttpAsyncTask(SimpleHttpClient.Method.POST, url, SimpleHttpClient.ContentType.json, json, netCallback, timeoutMillis);
        executeTask();
    }

    /**
     * Carries one request from creation to callback; the constructor sets the fields and
     * doInBackground reads them on a pool thread.
     */
    public static class HttpAsyncTask extends AsyncTask<Void, Void, HttpAsyncTask.TempResult> {

        private String method = null;
        private String url = null;
        private String contentType = null;
        private String body = null;
        private NetCallback netCallback = null;
        private int timeoutMillis = NoTimeOut;

        /**
         * Per-connection limits of 8 s to connect and 10 s between reads, applied to every request
         * regardless of timeoutMillis.
         */
        private int CONN_TIME_MILLIS = 8 * 1000;
        private int READ_TIME_MILLIS = 10 * 1000;

        public HttpAsyncTask(String method, String url, String contentType, String body, NetCallback netCallback, int timeoutMillis) {
            this.contentType = contentType;
            this.method = method;
            this.url = url;
            this.body = body;
            this.netCallback = netCallback;
            this.timeoutMillis = timeoutMillis;
        }

        /**
         * Runs on the UI thread because only onPostExecute and onCancelled call it. A null result
         * produces no callback at all, and sendRequest returns null for an empty method or url. A
         * null callback also produces none.
         */
        private void invokeCallbackOnUi(TempResult tempResult) {
            if (tempResult != null && netCallback != null) {
                switch (tempResult.resultType) {
                    case Response:
                        netCallback.onResponse(tempResult.statusCode, tempResult.response);
                        break;
                    case Failure:
                        netCallback.onFailure(tempResult.exception);
                        break;
                    case Cancelled:
                        netCallback.onCancelled();
                        break;
                }
            }
        }

        /**
         * Turns every outcome into a TempResult instead of throwing: any exception becomes a
         * Failure, including a malformed URL, a connect or read timeout, or an I/O error.
         */
        private TempResult sendRequest(String method, String url, String contentType, String httpParam) {
            if (TextUtils.isEmpty(method) || TextUtils.isEmpty(url)) return null;

            HttpURLConnection urlConnection = null;
            TempResult tempResult = null;
            OutputStreamWriter out = null;
            try {
                URL realURL = new URL(url);
                urlConnection = (HttpURLConnection) realURL.openConnection();
                urlConnection.setDoInput(true); //允许输入
                urlConnection.setDoOutput(httpParam != null); //允许输出
                urlConnection.setUseCaches(false); //不使用缓存
                // A chunk length of 0 selects the default chunk size, so the body is streamed
                // without a Content-Length header.
                if (httpParam != null) urlConnection.setChunkedStreamingMode(0);

                urlConnection.setConnectTimeout(CONN_TIME_MILLIS);
                urlConnection.setReadTimeout(READ_TIME_MILLIS);

                if (contentType != null) urlConnection.setRequestProperty("Content-Type", contentType);
                urlConnection.setRequestMethod(method);

                // This check skips writing the body if cancel arrived while the connection was
                // being configured. The second check, after the body is sent, skips waiting for
                // the response.
                if (isCancelled()) {
                    tempResult = TempResult.createCancelledResult();
                    return tempResult;
                }

                if (httpParam != null) {
                    out = new OutputStreamWriter(urlConnection.getOutputStream());
                    out.write(httpParam);
                    out.flush();
                }

                if (isCancelled()) {
                    tempResult = TempResult.createCancelledResult();
                    return tempResult;
                }

                // getResponseCode connects and sends the request if nothing has been written yet,
                // as happens for a GET.
                int statusCode = urlConnection.getResponseCode();

                // HttpURLConnection's getInputStream throws for status codes of 400 and above, so
                // such responses reach the caller through onFailure rather than onResponse.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line = "";
                StringBuilder result = new StringBuilder();
                // readLine strips line terminators and they are not re-added, so a body of "a\nb"
                // is delivered as "ab".
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                String response = result.toString();
                Log.d("SimpleHttpClient", "result=" + response);
                tempResult = TempResult.createResponseResult(statusCode, response);
                return tempResult;
            } catch (Exception e) {
                tempResult = TempResult.createFailureResult(e);
                return tempResult;
            } finally {
                // Runs on every exit path, including the early cancelled returns; the writer is
                // closed before the connection is disconnected.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        /**
         * Starts a daemon watcher that blocks in get until the task finishes or timeoutMillis
         * elapses. Only a timeout makes it cancel the task, and daemon status keeps the thread
         * from holding the process open.
         */
        private void setTimeout() {
            if (timeoutMillis != NoTimeOut) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpAsyncTask.this.get(timeoutMillis, TimeUnit.MILLISECONDS);
                        } catch (TimeoutException e) {
                            // cancel(true) marks the task cancelled and interrupts the worker.
                            // AsyncTask then calls onCancelled instead of onPostExecute, whatever
                            // sendRequest later returns.
                            HttpAsyncTask.this.cancel(true);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (CancellationException e) {
                            // Already cancelled; onCancelled delivers the callback.
                        }
                    }
                });
                thread.setDaemon(true);
                thread.start();
            }
        }

        @Override
        public TempResult doInBackground(Void... params) {
            // Runs on a pool thread; AsyncTask passes the result to onPostExecute, or drops it if
            // the task was cancelled.
            return sendRequest(method, url, contentType, body);
        }

        @Override
        public void onCancelled() {
            TempResult tempResult = TempResult.createCancelledResult();
            invokeCallbackOnUi(tempResult);
        }

        @Override
        public void onPostExecute(TempResult tempResult) {
            invokeCallbackOnUi(tempResult);
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread right before doInBackground is scheduled, so the overall
            // timeout counts from the start of the task.
            setTimeout();
        }

        /**
         * Outcome of one request: at most one of response or exception is set, according to
         * resultType, and statusCode is -1 unless the type is Response.
         */
        public static class TempResult {

            public enum ResultType {Response, Failure, Cancelled}

            public ResultType resultType;

            public int statusCode;
            public String response;

            public Exception exception;

            private TempResult(ResultType resultType, int statusCode, String response, Exception exception) {
                this.resultType = resultType;
                this.statusCode = statusCode;
                this.response = response;
                this.exception = exception;
            }

            public static TempResult createCancelledResult() {
                TempResult tempResult = new TempResult(ResultType.Cancelled, -1, null, null);
                return tempResult;
            }

            public static TempResult createFailureResult(Exception exception) {
                TempResult tempResult = new TempResult(ResultType.Failure, -1, null, exception);
                return tempResult;
            }

            public static TempResult createResponseResult(int statusCode, String response) {
                TempResult tempResult = new TempResult(ResultType.Response, statusCode, response, null);
                return tempResult;
            }

        }

    }

    /**
     * Plain strings passed straight to setRequestMethod; the request methods here use only GET and
     * POST.
     */
    public interface Method {
        String GET = "GET";
        String POST = "POST";
        String PUT = "PUT";
        String DELETE = "DELETE";
    }

    /**
     * Values sent as the Content-Type header; the request methods use json and
     * x_www_form_urlencoded.
     */
    public interface ContentType {
        String json = "application/json";
        String xml = "application/xml";
        String form_data = "multipart/form-data";
        String text_plain = "text/plain";
        String x_www_form_urlencoded = "application/x-www-form-urlencoded";
    }

    /**
     * At most one of these is called per request, always on the UI thread.
     */
    public interface NetCallback {
        void onResponse(int statusCode, String responseString);

        void onFailure(Exception exception);

        void onCancelled();
    }

}
