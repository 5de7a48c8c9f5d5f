package com.baidu.idl.face.platform.listener;

/**
 * Stand-in for the Baidu face SDK's start-up callback (the SDK cannot be had here). Written from its
 * caller (ext/CommonExt.initializeBaiduFace).
 */
public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
