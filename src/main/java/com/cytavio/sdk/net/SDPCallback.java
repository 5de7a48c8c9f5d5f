/*
 * Callback that receives only an SDPResponseData, with no separate status code.
 */
package com.cytavio.sdk.net;

import com.cytavio.sdk.data.SDPResponseData;

public interface SDPCallback {
    void result(SDPResponseData data);
}
