/*
 * Carries one in/out timing record, which Gson builds from each element of the responseData array
 * in a SaveAttendanceResponse. It pairs the user's own in and out times with the department's in
 * and out times, plus two integer IDs. All times stay as strings, so any parsing or comparison of
 * them is left to the reader. A missing key leaves the ints at 0 and the strings null.
 */
package com.dalralia.attendancesystem.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * DepartmentInOutTimeList Class
 */
public class DepartmentInOutTimeList implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;

    /**
     * The JSON key is userInTime, not inTime, and likewise userOutTime for outTime; renaming the
     * Java field is harmless, but changing the annotation breaks the mapping.
     */
    @SerializedName("userInTime")
    @Expose
    private String inTime;

    @SerializedName("userOutTime")
    @Expose
    private String outTime;

    @SerializedName("departmentInTime")
    @Expose
    private String departmentInTime;

    @SerializedName("departmentOutTime")
    @Expose
    private String departmentOutTime;

    @SerializedName("departmentOutTimeID")
    @Expose
    private int departmentOutTimeID;

    public DepartmentInOutTimeList()
    {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getDepartmentInTime() {
        return departmentInTime;
    }

    public void setDepartmentInTime(String departmentInTime) {
        this.departmentInTime = departmentInTime;
    }

    public String getDepartmentOutTime() {
        return departmentOutTime;
    }

    public void setDepartmentOutTime(String departmentOutTime) {
        this.departmentOutTime = departmentOutTime;
    }

    public int getDepartmentOutTimeID() {
        return departmentOutTimeID;
    }

    public void setDepartmentOutTimeID(int departmentOutTimeID) {
        this.departmentOutTimeID = departmentOutTimeID;
    }
}
