/*
 * Parses the reply of the SaveAttendance POST. It uses the common envelope of ID, code, message
 * and extra strings, with responseData typed as a list of DepartmentInOutTimeList records rather
 * than a plain string. Gson reads the declared generic type of the field, so each array element is
 * built as a DepartmentInOutTimeList straight away. The list is null when the key is absent, and
 * the getter and setter pass the same list object through, so changes made to the returned list
 * show up in this object.
 */
package com.dalralia.attendancesystem.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * SaveAttendanceResponse Class
 */
public class SaveAttendanceResponse implements Serializable {

    @SerializedName("responseID")
    @Expose
    private int responseID;

    @SerializedName("responseCode")
    @Expose
    private String responseCode;

    @SerializedName("responseData")
    @Expose
    private ArrayList<DepartmentInOutTimeList> responseData;

    @SerializedName("responseMessage")
    @Expose
    private String responseMessage;

    @SerializedName("responseJSON")
    @Expose
    private String responseJSON;

    @SerializedName("otherData")
    @Expose
    private String otherData;

    public SaveAttendanceResponse() {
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

    public ArrayList<DepartmentInOutTimeList> getResponseData() {
        return responseData;
    }

    public void setResponseData(ArrayList<DepartmentInOutTimeList> responseData) {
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
