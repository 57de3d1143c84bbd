/*
 * Lists the push types Gson can map the payload's etype string to, each paired with a URL prefix.
 */
package com.dorvanor.happyorder.module.tms;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Push Spec Type */
public enum PushType implements Serializable {

    /** 이벤트 */
    @SerializedName("HOEV")
    @Keep
    HOEV("HOEV", "https://www.shop.example/event?id="),

    /** 프로모션 */
    @SerializedName("HOPR")
    @Keep
    HOPR("HOPR", "https://www.shop.example/?am=myOrder/promotion&id="),

    /** 리턴 NONE */
    @SerializedName("NONE")
    @Keep
    NONE("NONE", "");

    /**
     * Empty for NONE. A JSON string that matches no SerializedName gives Gson null, not NONE.
     */
    public String url;

    PushType(String type, String url) {
        this.url = url;
    }

    public String getUrl() { return this.url;}

}
