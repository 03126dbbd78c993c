/*
 * Parses the reply of the GetUserWeekoffDates GET call. It has the same envelope of ID, code,
 * message and extra strings as CommonResponse, except that responseData is a list of date entries.
 * Gson builds the outer object through its no-argument constructor and fills the list with
 * ResponseData items, each holding one date string taken from the weekoffDate key. If the JSON has
 * no responseData key, the list stays null, so callers need a null check before iterating.
 */
package com.dalralia.attendancesystem.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * GetUserWeekoffDatesResponse class
 */
public class GetUserWeekoffDatesResponse implements Serializable {

    @SerializedName("responseID")
    @Expose
    private int responseID;

    @SerializedName("responseCode")
    @Expose
    private String responseCode;

    @SerializedName("responseData")
    @Expose
    private ArrayList<ResponseData> responseData;

    @SerializedName("responseMessage")
    @Expose
    private String responseMessage;

    @SerializedName("responseJSON")
    @Expose
    private String responseJSON;

    @SerializedName("otherData")
    @Expose
    private String otherData;

    public GetUserWeekoffDatesResponse() {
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

    public ArrayList<ResponseData> getResponseData() {
        return responseData;
    }

    public void setResponseData(ArrayList<ResponseData> responseData) {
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

    /**
     * Static, so Gson can create it without an enclosing GetUserWeekoffDatesResponse instance. It
     * has no no-argument constructor, so during parsing Gson allocates it without running the
     * constructor and sets weekOffDate directly; the constructor only runs when code builds
     * entries itself.
     */
    public static class ResponseData implements Serializable{

        @SerializedName("weekoffDate")
        @Expose
        private String weekOffDate;

        public ResponseData(String weekOffDate) {
            this.weekOffDate = weekOffDate;
        }

        public String getWeekOffDate() {
            return weekOffDate;
        }

        public void setWeekOffDate(String weekOffDate) {
            this.weekOffDate = weekOffDate;
        }
    }
}
