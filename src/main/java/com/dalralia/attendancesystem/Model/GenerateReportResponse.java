/*
 * Gson target for the attendance report call: a response code and message with one ResponseData
 * per day. Keys map through @SerializedName, and every class in the graph is Serializable, so a
 * parsed report can be put in an Intent or Bundle.
 */
package com.dalralia.attendancesystem.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * GenerateReportResponse class
 */
public class GenerateReportResponse implements Serializable {

    /**
     * Read as a String; Gson also accepts a JSON number here and gives its digits as text.
     */
    @SerializedName("responseCode")
    @Expose
    private String responseCode;

    /**
     * Null, not empty, when the JSON lacks the key, so callers check before iterating.
     */
    @SerializedName("responseData")
    @Expose
    private ArrayList<ResponseData> responseData;

    @SerializedName("responseMessage")
    @Expose
    private String responseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    public ArrayList<ResponseData> getResponseData() {
        return responseData;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * One day of the report: date as yyyy-MM-ddTHH:mm:ss, first IN and last OUT as HH:mm:ss (empty
     * when none), and the day's status.
     */
    public static class ResponseData implements Serializable {

        @SerializedName("date")
        @Expose
        private String date;

        @SerializedName("inTime")
        @Expose
        private String inTime;

        @SerializedName("outTime")
        @Expose
        private String outTime;

        @SerializedName("status")
        @Expose
        private String status;

        public String getDate() {
            return date;
        }

        public String getInTime() {
            return inTime;
        }

        public String getOutTime() {
            return outTime;
        }

        public String getStatus() {
            return status;
        }
    }
}
