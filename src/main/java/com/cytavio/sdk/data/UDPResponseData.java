/*
 * Bundles who started a request, the request type and the data returned for it; the setters return
 * this so updates can be chained.
 */
package com.cytavio.sdk.data;

public class UDPResponseData {
    /**
     * The -1 and null field defaults never survive, since this only constructor assigns all three.
     */
    public UDPResponseData(int sender, int type, SDPResponseData data) {
        this.sender = sender;
        this.type = type;
        this.data = data;
    }

    /**
     * 发起方
     */
    private int sender = -1;
    /**
     * 请求类型
     */
    private int type = -1;
    /**
     * 服务端返回数据
     */
    private SDPResponseData data = null;

    public SDPResponseData getData() {
        return data;
    }

    public int getSender() {
        return sender;
    }

    public int getType() {
        return type;
    }

    public UDPResponseData setData(SDPResponseData data) {
        this.data = data;
        return this;
    }

    public UDPResponseData setSender(int sender) {
        this.sender = sender;
        return this;
    }

    public UDPResponseData setType(int type) {
        this.type = type;
        return this;
    }
}
