/*
 * The fuse server's reply: Result, Msg and the encrypted Data, with DecodeData filled in by
 * LInterceptorUtil.
 */
package com.EldaLio.remote.retrofit.bean;

import com.google.gson.annotations.SerializedName;

public class BaseData {
    @SerializedName("Result")
    private boolean result;
    @SerializedName("Msg")
    private String msg;
    @SerializedName("Data")
    private Object data;
    @SerializedName("DecodeData")
    private String decodeData;

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public String getDecodeData() {
        return decodeData;
    }

    public void setDecodeData(String decodeData) {
        this.decodeData = decodeData;
    }
}
