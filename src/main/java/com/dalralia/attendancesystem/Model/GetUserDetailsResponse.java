/*
 * Gson target for the user details call: a response code and message around one ResponseData with
 * profile, company and department ids, time settings, today's day flags and the slot list.
 * PreferenceSettings.setUserDetails writes the whole object back to JSON with the same keys, and
 * Serializable lets it travel in an Intent.
 */
package com.dalralia.attendancesystem.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * GetUserDetailsResponse Class
 */
public class GetUserDetailsResponse implements Serializable {

    /**
     * A String here, so a numeric JSON code arrives as its digits in text.
     */
    @SerializedName("responseCode")
    @Expose
    private String responseCode;

    /**
     * The user's profile, company, department, today's day flags and slot list.
     */
    @SerializedName("responseData")
    @Expose
    private ResponseData responseData;

    @SerializedName("responseMessage")
    @Expose
    private String responseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public static class ResponseData implements Serializable {

        /**
         * Both ids read 0 when the JSON lacks them, as Gson leaves absent int fields at their
         * default.
         */
        @SerializedName("companyID")
        @Expose
        private int companyID;

        @SerializedName("companyName")
        @Expose
        private String companyName;

        @SerializedName("departmentID")
        @Expose
        private int departmentID;

        /**
         * The user's login name, which is also the employee code shown on the home screen.
         */
        @SerializedName("userName")
        @Expose
        private String userName;

        @SerializedName("firstName")
        @Expose
        private String firstName;

        @SerializedName("lastName")
        @Expose
        private String lastName;

        @SerializedName("address")
        @Expose
        private String address;

        /**
         * The JSON key and the field share the name isVarientTime, and the getter uses it
         * unchanged; the value is false when the key is absent.
         */
        @SerializedName("isVarientTime")
        @Expose
        private boolean isVarientTime;

        /**
         * Day flags: 1 when today is a holiday, week-off or leave day, else 0.
         */
        @SerializedName("isHoliday")
        @Expose
        private int isHoliday;

        @SerializedName("isWeekOff")
        @Expose
        private int isWeekOff;

        @SerializedName("isLeave")
        @Expose
        private int isLeave;

        /**
         * Parsed by the same Gson rules; the list is null rather than empty when the key is
         * missing, so check before iterating.
         */
        @SerializedName("departmentInOutTimeList")
        @Expose
        private ArrayList<DepartmentInOutTimeList> departmentInOutTimeList;

        public int getCompanyID() {
            return companyID;
        }

        public String getCompanyName() {
            return companyName;
        }

        public int getDepartmentID() {
            return departmentID;
        }

        public String getUserName() {
            return userName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getAddress() {
            return address;
        }

        public boolean isVarientTime() {
            return isVarientTime;
        }

        /**
         * The flags are ints, so callers test them against 1; an absent key reads 0.
         */
        public int getIsHoliday() {
            return isHoliday;
        }

        public int getIsWeekOff() {
            return isWeekOff;
        }

        public int getIsLeave() {
            return isLeave;
        }

        public ArrayList<DepartmentInOutTimeList> getDepartmentInOutTimeList() {
            return departmentInOutTimeList;
        }
    }
}
