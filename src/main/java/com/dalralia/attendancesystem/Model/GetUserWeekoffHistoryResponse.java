/*
 * Gson target for the user's week-off transfer history: a response code and message with one
 * ResponseData per request, Serializable throughout so an entry can be passed in an Intent.
 */
package com.dalralia.attendancesystem.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * GetUserWeekoffHistoryResponse class
 */
public class GetUserWeekoffHistoryResponse implements Serializable {

    @SerializedName("responseCode")
    @Expose
    private String responseCode;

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
     * One week-off transfer request. Dates come as yyyy-MM-ddTHH:mm:ss. status is Pending,
     * Approved, Rejected or Cancelled.
     */
    public static class ResponseData implements Serializable {

        /**
         * 0 when the JSON lacks an id.
         */
        @SerializedName("id")
        @Expose
        private int id;

        /**
         * The JSON key is spelled weekoffDate while the field is weekOffDate; the annotation
         * bridges the case difference, so renaming the field alone keeps parsing intact.
         */
        @SerializedName("weekoffDate")
        @Expose
        private String weekOffDate;

        /**
         * Also mapped from a key with lowercase off; changing the annotation string, not the field
         * name, is what breaks parsing.
         */
        @SerializedName("weekoffTransferDate")
        @Expose
        private String weekOffTransferDate;

        @SerializedName("reason")
        @Expose
        private String reason;

        @SerializedName("status")
        @Expose
        private String status;

        public int getId() {
            return id;
        }

        public String getWeekOffDate() {
            return weekOffDate;
        }

        public String getWeekOffTransferDate() {
            return weekOffTransferDate;
        }

        public String getReason() {
            return reason;
        }

        public String getStatus() {
            return status;
        }
    }
}
