/*
 * Static helpers the screens share. Settings and the API interface are rebuilt on each call from
 * the application instance and RetrofitAdapter.retrofit, so they see later changes to either. The
 * rest covers network checks, toasts and dialogs, mock-location detection, recursive enabling of
 * view trees, JPEG-to-Base64 encoding and server date display.
 */
package com.dalralia.attendancesystem.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalralia.attendancesystem.AttendanceApplication;
import com.dalralia.attendancesystem.R;
import com.dalralia.attendancesystem.Retrofit.RetroInterface;
import com.dalralia.attendancesystem.Retrofit.RetrofitAdapter;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers shared by every screen: settings, API, network state, dialogs and encoding.
 */
public class Utility {

    /**
     * Needs AttendanceApplication.onCreate to have run, since before that the instance is null.
     * Each call wraps the same underlying SharedPreferences, which the platform caches per file
     * name.
     */
    public static PreferenceSettings mPreferenceSettings() {
        return new PreferenceSettings(AttendanceApplication.getInstance());
    }

    public static RetroInterface retroInterface() {
        // Creates a new proxy from whatever RetrofitAdapter.retrofit holds now, so swapping that
        // field changes where later calls go.
        return RetrofitAdapter.retrofit.create(RetroInterface.class);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void noInternetError(Context context) {
        Toast.makeText(context, "No internet connection, Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a progress dialog that the user can't cancel; the caller dismisses it.
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Not cancelable, so the back key cannot close it; every path after the call, success or
        // failure, must dismiss it.
        dialog.setCancelable(false);
        // The transparent background leaves only the spinner visible; the window exists once the
        // dialog is constructed.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.flag_transparent);
        dialog.show();
        return dialog;
    }

    public static void alertDialog(Context context, String message) {
        // A null listener on OK still dismisses the dialog when tapped.
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Explains why camera and storage are needed and offers the app's settings page.
     */
    public static void permissionDialog(Context context, Activity activity) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage("Camera and storage permissions are needed to mark attendance. Please allow them in settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The package: URI opens this app's own details page in system settings,
                        // where the user can grant what was denied.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static boolean isMockLocationOn(Location location, Context context) {
        // A null location counts as not mocked.
        return location != null && location.isFromMockProvider();
    }

    public static void fakeGpsAlertDialog(Context context) {
        alertDialog(context, "Fake GPS detected. Please turn off mock location to mark attendance.");
    }

    public static void disableAllView(View view) {
        setEnabled(view, false);
    }

    public static void enableAllView(View view) {
        setEnabled(view, true);
    }

    /**
     * Disabling a ViewGroup does not disable its children, so the walk recurses depth first; a
     * layout holding two buttons gets three calls.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                setEnabled(group.getChildAt(i), enabled);
        }
    }

    public static String getBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality; the format drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        // NO_WRAP keeps the string on one line, with no newline every 76 characters.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Names the newer store version and offers the app's store page.
     */
    public static void updateAlert(Context context, String newVersion) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle("Update available")
                .setMessage("A new version " + newVersion + " is available. Please update the app.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // market: URIs are handled by an installed store app, which opens the page
                        // for this package name.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * The server's yyyy-MM-ddTHH:mm:ss date as dd/MM/yyyy; empty or unreadable text as it is.
     */
    public static String displayDate(String serverDate) {
        try {
            // parse(String) reads only the yyyy-MM-dd prefix and ignores the time after it;
            // Locale.US keeps the digits ASCII whatever the device language.
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(serverDate));
        } catch (ParseException e) {
            // An empty or malformed string throws ParseException and is returned unchanged.
            return serverDate;
        }
    }
}
