/*
 * Holds the generic reply envelope that Gson fills from JSON for every Retrofit call typed as
 * CommonResponse: a numeric ID, a code, a message and three free-form strings. Gson creates it
 * through the no-argument constructor and sets fields by their serialized keys. Keys missing from
 * the JSON leave responseID at 0 and the strings null.
 */
package com.dalralia.attendancesystem.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * CommonResponse Class
 */
public class CommonResponse implements Serializable
{
    @SerializedName("responseID")
    @Expose
    private int responseID;

    @SerializedName("responseCode")
    @Expose
    private String responseCode;

    /**
     * The payload arrives as one raw string here, unlike the typed lists in the weekoff-dates and
     * save-attendance replies, so any structure inside it has to be parsed by the caller.
     */
    @SerializedName("responseData")
    @Expose
    private String responseData;

    @SerializedName("responseMessage")
    @Expose
    private String responseMessage;

    @SerializedName("responseJSON")
    @Expose
    private String responseJSON;

    @SerializedName("otherData")
    @Expose
    private String otherData;

    public CommonResponse() {
    }

    public int getResponseID() {
        return responseID;
    }

    public void setResponseID(int responseID) {
        this.responseID = responseID;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseJSON() {
        return responseJSON;
    }

    public void setResponseJSON(String responseJSON) {
        this.responseJSON = responseJSON;
    }

    public String getOtherData() {
        return otherData;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }
}
