/*
 * Gson target for the leave type list: each ResponseData names a type with the user's total and
 * remaining counts. Unlike the other responses, its entries can also be built in code through the
 * constructor.
 */
package com.dalralia.attendancesystem.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * GetLeaveTypeDetailResponse class
 */
public class GetLeaveTypeDetailResponse implements Serializable {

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
     * One leave type with the user's yearly total and what remains of it.
     */
    public static class ResponseData implements Serializable {

        @SerializedName("id")
        @Expose
        private int id;

        @SerializedName("leaveTypeName")
        @Expose
        private String leaveTypeName;

        /**
         * Both counts are ints and default to 0 when the JSON lacks them, so a missing value reads
         * as none left.
         */
        @SerializedName("totalLeave")
        @Expose
        private int totalLeave;

        @SerializedName("remainingLeave")
        @Expose
        private int remainingLeave;

        /**
         * With no no-argument constructor, Gson creates entries without calling this one, so it
         * runs only for entries made in code; fields absent from the JSON stay 0 or null.
         */
        public ResponseData(int id, String leaveTypeName, int totalLeave, int remainingLeave) {
            this.id = id;
            this.leaveTypeName = leaveTypeName;
            this.totalLeave = totalLeave;
            this.remainingLeave = remainingLeave;
        }

        public int getId() {
            return id;
        }

        public String getLeaveTypeName() {
            return leaveTypeName;
        }

        public int getTotalLeave() {
            return totalLeave;
        }

        public int getRemainingLeave() {
            return remainingLeave;
        }
    }
}
