/*
 * Wraps a server reply as a numeric status, a message and an optional typed body, built through
 * four static factories. Status 1000 marks success and is the only value isSuccess accepts.
 */
package com.cytavio.sdk.data;

public class ReponseServer<T> {

    /**
     * Carries the caller's status and message with a null body; a caller passing 1000 here still
     * gets isSuccess true.
     */
    public static <T>ReponseServer<T> error(int status,String msg) {
        ReponseServer<T> reponseServer = new ReponseServer<>();
        reponseServer.msg = msg;
        reponseServer.status = status;
        return reponseServer;
    }

    /**
     * Uses a fixed status of 404 and a fixed network-error message, with no body.
     */
    public static <T> ReponseServer<T> netWorkError() {
        ReponseServer<T> reponseServer = new ReponseServer<>();
        reponseServer.msg = "网络错误";
        reponseServer.status = 404;
        return reponseServer;
    }

    public static <T>ReponseServer<T> success(T t) {
        ReponseServer<T> reponseServer = new ReponseServer<>();
        reponseServer.msg = "";
        reponseServer.response_body = t;
        reponseServer.status = 1000;
        return reponseServer;
    }

    /**
     * Has the same status as success, but the body stays null, so callers must check it before
     * use.
     */
    public static <T>ReponseServer<T> successNoBody() {
        ReponseServer<T> reponseServer = new ReponseServer<>();
        reponseServer.msg = "";
        reponseServer.status = 1000;
        return reponseServer;
    }

    private int status;

    private String msg;

    private T response_body;

    public String getMsg() {
        return msg;
    }

    public T getResponse_body() {
        return response_body;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == 1000;
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResponse_body(T response_body) {
        this.response_body = response_body;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ReponseServer{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", response_body=" + response_body +
                '}';
    }
}
