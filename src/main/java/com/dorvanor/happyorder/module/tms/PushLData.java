/*
 * Holds the push payload that Gson fills from JSON by the serialized names, with @Keep holding
 * those fields through shrinking. It is Serializable so TMSNotiReceiver can put it in an Intent
 * extra for IntroActivity.
 */
package com.dorvanor.happyorder.module.tms;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Push Specific Data */
public class PushLData implements Serializable {
    public PushLData() {

    }

    @Keep
    @SerializedName("etype")
    public PushType etype;
    @Keep
    @SerializedName("otype")
    public String otype;
    @Keep
    @SerializedName("num")
    public String num;
    @Keep
    @SerializedName("seq")
    public String seq;
    @Keep
    @SerializedName("hpcService")
    public String hpcService;

    public PushType getEtype() { return this.etype; }

    public String getSeq() { return this.seq; }
}
