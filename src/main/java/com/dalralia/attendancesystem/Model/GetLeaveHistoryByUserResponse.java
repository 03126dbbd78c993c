/*
 * Gson target for the user's leave history: a response code and message with one ResponseData per
 * leave request, mapped by @SerializedName keys. Every class in it is Serializable, so a request
 * can travel in an Intent to another screen.
 */
package com.dalralia.attendancesystem.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * GetLeaveHistoryByUserResponse class
 */
public class GetLeaveHistoryByUserResponse implements Serializable {

    @SerializedName("responseCode")
    @Expose
    private String responseCode;

    /**
     * Null when the key is absent; an empty JSON array gives an empty list.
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
     * One leave request. Dates come as yyyy-MM-ddTHH:mm:ss; toDate is empty for a one-day leave.
     * status is Pending, Approved, Rejected or Cancelled.
     */
    public static class ResponseData implements Serializable {

        /**
         * Stays 0 when the JSON lacks it, as Gson leaves absent fields at their default.
         */
        @SerializedName("id")
        @Expose
        private int id;

        @SerializedName("leaveTypeName")
        @Expose
        private String leaveTypeName;

        @SerializedName("fromDate")
        @Expose
        private String fromDate;

        /**
         * Same format as fromDate; Utility.displayDate turns either into dd/MM/yyyy and returns an
         * empty value unchanged.
         */
        @SerializedName("toDate")
        @Expose
        private String toDate;

        @SerializedName("reason")
        @Expose
        private String reason;

        @SerializedName("status")
        @Expose
        private String status;

        public int getId() {
            return id;
        }

        public String getLeaveTypeName() {
            return leaveTypeName;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }

        public String getReason() {
            return reason;
        }

        public String getStatus() {
            return status;
        }
    }
}
