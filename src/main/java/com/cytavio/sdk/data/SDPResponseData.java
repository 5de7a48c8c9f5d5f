/*
 * A mutable result with chaining setters, so a caller can build and adjust one in a single
 * expression. With the no-arg constructor, msg and token start empty, not null. error() leaves
 * token empty, and successNoData() uses 1000 with an empty msg and token.
 */
package com.cytavio.sdk.data;

/**
 * SDP接口返回数据。code 1000 为成功，token 为服务端返回的数据。
 */
public class SDPResponseData {
    /**
     * Defaults to 0 with the no-arg constructor, which is not the success code 1000.
     */
    private int code;
    private String msg = "";
    private String token = "";

    public SDPResponseData() {
    }

    public SDPResponseData(int code, String msg, String token) {
        this.code = code;
        this.msg = msg;
        this.token = token;
    }

    public static SDPResponseData error(int code, String msg) {
        return new SDPResponseData(code, msg, "");
    }

    public static SDPResponseData successNoData() {
        return new SDPResponseData(1000, "", "");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public SDPResponseData setCode(int code) {
        this.code = code;
        return this;
    }

    public SDPResponseData setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public SDPResponseData setToken(String token) {
        this.token = token;
        return this;
    }
}
