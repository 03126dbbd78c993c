/*
 * Base for Robolectric tests that drive the real screens against AttendanceServer. Before each
 * test the server is started once or reseeded, every user's week-off moves to tomorrow, today's
 * holiday is removed, GeocoderStandIn's places are reset and permissions are granted. Helpers log
 * a user in, set the GPS fix, pump the main looper while server replies arrive, and drive dialogs,
 * the camera result and date pickers.
 */
package com.dalralia.attendancesystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import androidx.recyclerview.widget.RecyclerView;

import attendanceserver.AttendanceServer;

import com.dalralia.attendancesystem.Activity.CustomCameraActivity;
import com.dalralia.attendancesystem.Activity.MainActivity;
import com.dalralia.attendancesystem.Retrofit.RetrofitAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the API server's stand-in, reloaded from its seed before each test. Today
 * is a working day for every seed user unless a test changes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public abstract class AppTestBase {

    /**
     * Static, so one server outlives each test instance; later tests only reload its seed.
     */
    protected static AttendanceServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        File seed = new File("stubs/seed.json");
        // The URLs are published as system properties only on first start and stay valid while the
        // same server runs.
        if (server == null) {
            server = AttendanceServer.start(0, seed);
            System.setProperty("attendance.api.url", server.apiUrl());
            System.setProperty("attendance.store.url", server.storeUrl());
        } else {
            server.load(seed);
        }
        // Week-off becomes tomorrow's weekday name, for example MONDAY when today is a Sunday, so
        // today is a working day.
        String tomorrow = LocalDate.now().plusDays(1).getDayOfWeek().name();
        for (AttendanceServer.User user : server.users.values())
            user.weekOffDay = tomorrow;
        // LocalDate.toString gives the ISO yyyy-MM-dd form that this removal matches.
        server.holidays.remove(LocalDate.now().toString());
        // Cleared first, so places added by an earlier test do not linger.
        GeocoderStandIn.places.clear();
        GeocoderStandIn.add("12 MG Road, Pune", 18.5196, 73.8553);
        GeocoderStandIn.add("Camp, Pune", 18.5300, 73.8553);
        GeocoderStandIn.add("45 FC Road, Pune", 18.5236, 73.8412);
        // Granted up front, so PermissionUtils.requestPermission returns true without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Retrofit api;

    /** Points the app's API calls at a path that the stand-in does not serve: each gets HTTP 404. */
    protected static void apiAnswers404() {
        if (api == null)
            api = RetrofitAdapter.retrofit;
        // Rebuilt from the saved original each time, so repeated calls do not stack changes; host
        // and port stay the same.
        RetrofitAdapter.retrofit = api.newBuilder().baseUrl(server.apiUrl().replace("/api/", "/missing/")).build();
    }

    @After
    public void restoreApi() {
        // Null until a test first swaps the API; after that, every test restores the same saved
        // instance.
        if (api != null)
            RetrofitAdapter.retrofit = api;
    }

    protected void loginAs(int userId) {
        // commit() writes synchronously, so the activity created next reads the user as logged in;
        // 0 is MODE_PRIVATE, matching PreferenceSettings' file.
        app.getSharedPreferences("attendance_settings", 0).edit()
                .putInt("userId", userId).putBoolean("isLogin", true).commit();
    }

    /** Sets the device's GPS fix. */
    protected void gpsFix(double latitude, double longitude, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The mock flag is what Utility.isMockLocationOn reads through isFromMockProvider.
        location.setMock(mock);
        LocationManager manager = app.getSystemService(LocationManager.class);
        // GPSTracker asks only enabled providers, so the provider is enabled before its last known
        // fix is set.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds, letting the stand-in answer. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Advances the looper's clock 10 ms and runs what became due; the real sleep lets
            // server replies from network threads be posted, for about 5 s in all before failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a dialog with this message is showing. */
    protected static boolean dialogShown(String text) {
        // Shown dialogs include ones already dismissed, hence the isShowing test; dialogs without
        // an android.R.id.message view, such as the progress dialog, never match.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().equals(text))
                return true;
        }
        return false;
    }

    /** Opens the home screen as the user and waits for the user's details. */
    protected MainActivity home(int userId) throws InterruptedException {
        loginAs(userId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.detailLL).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Answers the camera screen that the activity opened for this request with a photo. */
    protected static void takePhoto(Activity activity, int requestCode) {
        // Takes the next recorded start-for-result and checks that it opened the camera screen
        // with this request code.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(CustomCameraActivity.class.getName(), request.intent.getComponent().getClassName());
        // A blank 300 by 400 bitmap is placed on CustomCameraActivity before the result, which
        // carries no data of its own.
        CustomCameraActivity.bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** Taps the Attendance tile and returns the slot list it shows. */
    protected static RecyclerView openSlots(Activity activity) {
        activity.findViewById(R.id.attendanceLL).performClick();
        idle();
        // The slot list is in the latest dialog, which idle() lets the click open.
        return ShadowDialog.getLatestDialog().findViewById(R.id.attendanceRV);
    }

    /** Taps IN or OUT on a slot and takes the photo. */
    protected static void punchSlot(Activity activity, int position, int buttonId) {
        // getChildAt counts attached rows, so position matches the adapter position only while the
        // list is unscrolled and the row is on screen.
        openSlots(activity).getChildAt(position).findViewById(buttonId).performClick();
        // The photo must answer request code 123, or the check in takePhoto fails.
        takePhoto(activity, 123);
    }

    protected static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits until no dialog, progress dialogs included, is showing. */
    protected static void waitForDialogsToClose() throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Taps a date field and sets its picker to the date. */
    protected static void pickDate(Dialog form, int fieldId, LocalDate date) {
        form.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, so March (3) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Tapping OK delivers the date to the field's listener; idle() runs what that posts.
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void type(View view, String text) {
        ((TextView) view).setText(text);
    }
}
