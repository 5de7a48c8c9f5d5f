/*
 * Rewrites every request and response passing through the HTTP client. encryptionType sorts the
 * URL into one of three request types. For POST requests, intercept copies the form fields into a
 * JSON object and sends it either as plain JSON or through HttpEncrypt.encryptParams, depending on
 * that type. After the call proceeds, a text or JSON response body is read in full, passed through
 * HttpEncrypt.decryptResponse with the same type, and returned in a rebuilt response. Both halves
 * must use the same type, so requests and responses are classed by one URL.
 */
package com.cydevio.security.mobile.network;

import com.cydevio.security.mobile.bean.RequestType;
import com.cydevio.security.mobile.ext.AppLog;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class CommInterceptor implements Interceptor {
    public static final int $stable = 0;
    /**
     * Content type given to both the rewritten request body and the rebuilt response body.
     */
    private final String mediaType = "application/json;charset=UTF-8";

    /**
     * Matches substrings of the whole URL string, query included. The getspinfo check runs first,
     * so a URL that also contains an activation path still gets NO_ENCRYPT.
     */
    private final RequestType encryptionType(String url) {
        RequestType requestType;
        if (url.contains("verify/getspinfo")) {
            requestType = RequestType.NO_ENCRYPT;
        } else {
            boolean unActivePath = false;
            boolean matchesAny;
            boolean matchesActivation;
            boolean matchesInitOrReg;
            boolean matchesInit;
            // The flag chain that follows reduces to one test: the URL contains any of
            // init/apply4active, init/active, pwd/modifyPwdOnInit, init/sdpActive,
            // mapi/01/user/reg or init/checkUserInfo. A match gives UN_ACTIVE, otherwise ACTIVE.
            if (!url.contains("init/apply4active") && !url.contains("init/active") && !url.contains("pwd/modifyPwdOnInit") && !url.contains("init/sdpActive")) {
                matchesInit = false;
            } else {
                matchesInit = true;
            }

            if (!matchesInit && !url.contains("mapi/01/user/reg")) {
                matchesInitOrReg = false;
            } else {
                matchesInitOrReg = true;
            }

            if (matchesInitOrReg) {
                matchesActivation = true;
            } else {
                matchesActivation = false;
            }

            if (!matchesActivation && !url.contains("init/checkUserInfo")) {
                matchesAny = false;
            } else {
                matchesAny = true;
            }

            if (matchesAny) {
                unActivePath = true;
            }

            if (unActivePath) {
                requestType = RequestType.UN_ACTIVE;
            } else {
                requestType = RequestType.ACTIVE;
            }
        }

        return requestType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();
        String method = chain.request().method();
        // Copies the original request, headers and all; only the body is replaced below, and only
        // for POST.
        Request.Builder requestBuilder = chain.request().newBuilder().url(url);
        RequestType type = this.encryptionType(url);
        String content;
        if ("POST".equals(method)) {
            try {
                RequestBody requestBody = chain.request().body();
                JSONObject params = new JSONObject();
                // Concatenated values of all form fields except the file upload
                StringBuilder randomA = new StringBuilder();
                // A POST body that is not a FormBody adds nothing here, so it is sent on as an
                // empty JSON object, plain or encrypted.
                if (requestBody instanceof FormBody) {
                    int size = ((FormBody)requestBody).size();

                    for(int i = 0; i < size; ++i) {
                        String name = ((FormBody)requestBody).encodedName(i);
                        // FormBody keeps values URL-encoded; decoding restores the raw text before
                        // it goes into JSON.
                        String value = URLDecoder.decode(((FormBody)requestBody).encodedValue(i), "UTF-8");
                        // Example: fields a=1, b64file=xyz, b=2 give params
                        // {"a":"1","b64file":"xyz","b":"2"} and randomA "12".
                        if (!"b64file".equalsIgnoreCase(name)) {
                            randomA.append(value);
                        }

                        params.put(name, value);
                    }
                }

                AppLog.INSTANCE.e("url is " + url);
                if (type != RequestType.UN_ACTIVE && type != RequestType.ACTIVE) {
                    content = params.toString();
                } else {
                    // UN_ACTIVE passes null instead of the concatenated field values; ACTIVE
                    // passes them.
                    content = HttpEncrypt.INSTANCE.encryptParams(params, RequestType.UN_ACTIVE == type ? null : randomA.toString(), url);
                }

                requestBuilder.post(RequestBody.Companion.create(content, MediaType.Companion.parse(this.mediaType)));
            } catch (Exception e) {
                AppLog.INSTANCE.e("interceptro exception is " + e.getMessage());
                // Extends IOException, so it fits intercept's throws clause and reaches the caller
                // of the HTTP call.
                throw new IClientRequestClientException();
            }
        }

        Request request = requestBuilder.addHeader("Content-Type", "application/json").addHeader("charset", "uft-8").build();
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        // A file (the streaming download of the update APK) is passed on as its bytes: read as
        // text and re-encoded, it would be corrupted. Only text and JSON answers are decrypted.
        MediaType bodyType = body.contentType();
        // Example: application/octet-stream returns untouched; application/json, text/plain or a
        // missing type go on to decryption.
        if (bodyType != null && !"text".equals(bodyType.type()) && !"json".equals(bodyType.subtype())) return response;
        content = body.string();
        // Non-POST requests reach this point too, so their responses are decrypted by URL type.
        String result = HttpEncrypt.INSTANCE.decryptResponse(content, type, url);
        AppLog.INSTANCE.e("url is " + url);
        return response.newBuilder().body(ResponseBody.Companion.create(result, MediaType.Companion.parse(this.mediaType))).build();
    }
}
