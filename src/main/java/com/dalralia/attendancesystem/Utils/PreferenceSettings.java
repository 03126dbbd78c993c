/*
 * Typed getters and setters over one private SharedPreferences file, each pair tied to one key.
 * Setters use apply(), so the new value is readable at once in memory while the disk write
 * finishes in the background.
 */
package com.dalralia.attendancesystem.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalralia.attendancesystem.Model.GetUserDetailsResponse;
import com.google.gson.Gson;

/**
 * The app's stored settings, kept in SharedPreferences.
 */
public class PreferenceSettings {

    private final SharedPreferences preferences;

    public PreferenceSettings(Context context) {
        // The file name and keys must match those AppTestBase.loginAs writes directly when logging
        // a user in.
        preferences = context.getSharedPreferences("attendance_settings", Context.MODE_PRIVATE);
    }

    public int getUserId() {
        // 0 when no user has been stored.
        return preferences.getInt("userId", 0);
    }

    public void setUserId(int userId) {
        preferences.edit().putInt("userId", userId).apply();
    }

    public boolean getIsLogin() {
        return preferences.getBoolean("isLogin", false);
    }

    public void setIsLogin(boolean isLogin) {
        preferences.edit().putBoolean("isLogin", isLogin).apply();
    }

    public int getCompanyId() {
        return preferences.getInt("companyId", 0);
    }

    public void setCompanyId(int companyId) {
        preferences.edit().putInt("companyId", companyId).apply();
    }

    public int getDepartmentId() {
        return preferences.getInt("departmentId", 0);
    }

    public void setDepartmentId(int departmentId) {
        preferences.edit().putInt("departmentId", departmentId).apply();
    }

    public void setUserDetails(GetUserDetailsResponse userDetails) {
        // Serialized with a fresh default Gson, so the stored JSON uses the @SerializedName keys
        // and leaves out null fields.
        preferences.edit().putString("userDetails", new Gson().toJson(userDetails)).apply();
    }

    public String getFirebaseToken() {
        return preferences.getString("firebaseToken", "");
    }

    public void setFirebaseToken(String token) {
        preferences.edit().putString("firebaseToken", token).apply();
    }
}
