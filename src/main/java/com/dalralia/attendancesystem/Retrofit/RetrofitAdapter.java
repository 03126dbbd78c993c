/*
 * Builds one shared Retrofit instance when the class loads, on top of an OkHttp client with
 * three-minute connect and read timeouts and basic logging. The static fields must stay in this
 * order, because each one uses the one declared before it.
 */
package com.dalralia.attendancesystem.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit Adapter class to call API end-points
 */
public class RetrofitAdapter {

    /**
     * Read only at class load, so setting the system property later has no effect; Retrofit also
     * rejects a base URL that does not end in a slash.
     */
    private static String BASE_URL = System.getProperty("attendance.api.url", "https://attendance.example/api/ApplicationApi/");

    // Bodies are not logged: login and password-change requests carry passwords
    static HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BASIC);

    static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.MINUTES)
            .readTimeout(3, TimeUnit.MINUTES)
            .addInterceptor(interceptor)
            .build();

    public static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build();
}
