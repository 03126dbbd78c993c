/*
 * Declares each HTTP endpoint the app calls; Retrofit turns every method into a Call whose JSON
 * reply Gson converts into the model named in its generic type. Paths have no leading slash, so
 * each is resolved relative to the base URL set in RetrofitAdapter. POST methods send their @Field
 * arguments as a form-encoded body, and GET methods append their @Query arguments to the URL.
 * Nothing is sent until the returned Call is executed or enqueued, and each Call runs only once,
 * so a retry needs clone().
 */
package com.dalralia.attendancesystem.Retrofit;

import com.dalralia.attendancesystem.Model.CommonResponse;
import com.dalralia.attendancesystem.Model.GenerateReportResponse;
import com.dalralia.attendancesystem.Model.GetLeaveHistoryByUserResponse;
import com.dalralia.attendancesystem.Model.GetLeaveTypeDetailResponse;
import com.dalralia.attendancesystem.Model.GetUserDetailsResponse;
import com.dalralia.attendancesystem.Model.GetUserWeekoffDatesResponse;
import com.dalralia.attendancesystem.Model.GetUserWeekoffHistoryResponse;
import com.dalralia.attendancesystem.Model.SaveAttendanceResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interface class by Retrofit library to get service from API using api request URL with Parameter
 */
public interface RetroInterface {

    @FormUrlEncoded
    @POST("ApiVerifyLogin")
    Call<CommonResponse> apiVerifyLogin(@Field("username") String username,
                                        @Field("password") String password,
                                        @Field("token") String token);

    @FormUrlEncoded
    @POST("UpdateUserToken")
    Call<CommonResponse> updateUserToken(@Field("userid") int userid,
                                         @Field("token") String token);

    @FormUrlEncoded
    @POST("ChangePassword")
    Call<CommonResponse> changePassword(@Field("userid") int userid,
                                        @Field("oldpassword") String oldpassword,
                                        @Field("newpassword") String newpassword);

    @FormUrlEncoded
    @POST("ForgotPassword")
    Call<CommonResponse> forgotPassword(@Field("username") String username);

    /**
     * Primitive arguments become form values through their string form, so latitude and longitude
     * go out as decimal text and isvarienttime as true or false. String arguments such as
     * base64string, locationaddress or reason are left out of the body entirely when null, rather
     * than sent empty. Form encoding percent-escapes the + and / characters of the base64 text.
     * The reply type is SaveAttendanceResponse, so its responseData comes back as a typed list.
     */
    @FormUrlEncoded
    @POST("SaveAttendance")
    Call<SaveAttendanceResponse> saveAttendance(@Field("inouttype") String inouttype,
                                                @Field("id") int id,
                                                @Field("userid") int userid,
                                                @Field("departmentid") int departmentid,
                                                @Field("companyid") int companyid,
                                                @Field("departmeninouttimetid") int departmeninouttimetid,
                                                @Field("base64string") String base64string,
                                                @Field("latitude") double latitude,
                                                @Field("longitude") double longitude,
                                                @Field("locationaddress") String locationaddress,
                                                @Field("reason") String reason,
                                                @Field("isvarienttime") boolean isvarienttime);

    /**
     * GET calls carry no request body; the user ID is sent as a userid query parameter on the URL.
     */
    @GET("GetUserDetails")
    Call<GetUserDetailsResponse> getUserDetails(@Query("userid") int userid);

    @FormUrlEncoded
    @POST("SaveMovementPunch")
    Call<CommonResponse> saveMovementPunch(@Field("userid") int userid,
                                           @Field("departmentid") int departmentid,
                                           @Field("companyid") int companyid,
                                           @Field("base64string") String base64string,
                                           @Field("latitude") double latitude,
                                           @Field("longitude") double longitude,
                                           @Field("locationaddress") String locationaddress,
                                           @Field("reason") String reason);

    @FormUrlEncoded
    @POST("RequestUserWeekoff")
    Call<CommonResponse> requestUserWeekoff(@Field("userid") int userid,
                                            @Field("weekoffdate") String weekoffdate,
                                            @Field("weekofftransferdate") String weekofftransferdate,
                                            @Field("reason") String reason);

    @GET("GetUserWeekoffHistory")
    Call<GetUserWeekoffHistoryResponse> getUserWeekoffHistory(@Query("userid") int userid);

    @FormUrlEncoded
    @POST("CancelUserWeekoffRequest")
    Call<CommonResponse> cancelUserWeekoffRequest(@Field("requestid") int requestid);

    /**
     * The dates come back inside a typed list, parsed into
     * GetUserWeekoffDatesResponse.ResponseData entries.
     */
    @GET("GetUserWeekoffDates")
    Call<GetUserWeekoffDatesResponse> getUserWeekoffDates(@Query("userid") int userid);

    @FormUrlEncoded
    @POST("UserLeaveRequest")
    Call<CommonResponse> userLeaveRequest(@Field("userid") int userid,
                                          @Field("companyid") int companyid,
                                          @Field("leavetypeid") int leavetypeid,
                                          @Field("reason") String reason,
                                          @Field("fromdate") String fromdate,
                                          @Field("todate") String todate);

    /**
     * Both query parameters are ints, so they are always sent; only null object arguments are
     * dropped from a request.
     */
    @GET("GetLeaveTypeDetail")
    Call<GetLeaveTypeDetailResponse> getLeaveTypeDetail(@Query("userid") int userid,
                                                        @Query("companyid") int companyid);

    @GET("GetLeaveHistoryByUser")
    Call<GetLeaveHistoryByUserResponse> getLeaveHistoryByUser(@Query("userid") int userid);

    @FormUrlEncoded
    @POST("CancelUserLeaveRequest")
    Call<CommonResponse> cancelUserLeaveRequest(@Field("requestid") int requestid);

    /**
     * month and year are sent as strings exactly as the caller formats them; nothing here converts
     * or checks them.
     */
    @FormUrlEncoded
    @POST("GenerateReport")
    Call<GenerateReportResponse> generateReport(@Field("userid") int userid,
                                                @Field("departmentid") int departmentid,
                                                @Field("companyid") int companyid,
                                                @Field("month") String month,
                                                @Field("year") String year);
}
