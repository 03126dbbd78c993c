/*
 * Drives MainActivity under Robolectric against the in-process server object, checking what the
 * screen shows and what lands in server.punches and server.movements. Most tests call gpsFix
 * before opening home, because the fix and the geocoder's places decide whether a punch goes
 * straight through, asks for a reason or is refused. A punch runs from tile or slot button to
 * photo, then to an optional reason dialog, and its results arrive asynchronously. So outcomes are
 * awaited with waitFor on a snackbar, a toast count or the server lists.
 */
package com.dalralia.attendancesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import attendanceserver.AttendanceServer;

import com.dalralia.attendancesystem.Activity.LeaveHistoryActivity;
import com.dalralia.attendancesystem.Activity.MainActivity;
import com.dalralia.attendancesystem.Utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Locale;

/**
 * The home screen: profile, punches and their refusals, redirects, the update alert and permissions.
 */
public class HomeTest extends AppTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the Movement tile, takes the photo and sends the reason. */
    private static void movementPunch(MainActivity activity, String reason) {
        // Order matters here: the reason dialog appears only after the photo result, so
        // getLatestDialog must be read after takePhoto.
        activity.findViewById(R.id.movementLL).performClick();
        takePhoto(activity, 124);
        Dialog reasonDialog = ShadowDialog.getLatestDialog();
        type(reasonDialog.findViewById(R.id.reasonET), reason);
        reasonDialog.findViewById(R.id.doneBTN).performClick();
    }

    @Test
    public void homeShowsProfileStoresIdsAndRefreshes() throws Exception {
        MainActivity activity = home(1);
        assertEquals("Dalralia Industries", text(activity, R.id.companyNameTV));
        assertEquals("EMP001", text(activity, R.id.codeTV));
        assertEquals("Asha Verma", text(activity, R.id.nameTV));
        assertEquals(1, Utility.mPreferenceSettings().getCompanyId());
        assertEquals(1, Utility.mPreferenceSettings().getDepartmentId());

        // The name is changed on the server first. The refresh listener is then pulled from
        // SwipeRefreshLayout's private mListener field and called directly, running the reload a
        // swipe would start. The reload is asynchronous, hence waitFor, and the lookup depends on
        // that private field name.
        server.users.get(1).firstName = "Anita";
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> text(activity, R.id.nameTV).equals("Anita Verma"));
    }

    @Test
    public void slotPunchIsSentAndReplacesTheSlotList() throws Exception {
        // This fix geocodes to 12 MG Road, Pune, and unlike the fix in
        // punchFarFromAddressNeedsReason it brings no reason dialog.
        gpsFix(18.5196, 73.8553, false);
        MainActivity activity = home(1);
        punchSlot(activity, 0, R.id.inBTN);
        waitFor(() -> "Success".equals(snackbar(activity)));
        AttendanceServer.Punch punch = server.punches.get(0);
        assertEquals(1, punch.slotId);
        assertEquals("12 MG Road, Pune", punch.in.address);
        assertEquals(18.5196, punch.in.latitude, 1e-6);
        assertTrue(punch.in.photo.length() > 100);

        // The row's time text holding the server's inTime shows the slot list was rebuilt from the
        // punch answer.
        TextView userTime = openSlots(activity).getChildAt(0).findViewById(R.id.userTimeTV);
        assertTrue(userTime.getText().toString().contains(punch.inTime));

        // OUT on a slot with no IN: the server's refusal is shown and nothing is kept.
        ShadowDialog.getLatestDialog().dismiss();
        punchSlot(activity, 1, R.id.outBTN);
        waitFor(() -> "Please punch in first.".equals(snackbar(activity)));
        // A count of 1 means only the earlier IN was stored.
        assertEquals(1, server.punches.size());
    }

    @Test
    public void punchFarFromAddressNeedsReason() throws Exception {
        // Latitude 18.5300 is 0.0104 degrees north of the fix used elsewhere, roughly 1.16 km,
        // which is far enough that the punch asks for a reason.
        gpsFix(18.5300, 73.8553, false);
        MainActivity activity = home(1);
        punchSlot(activity, 0, R.id.inBTN);
        Dialog reasonDialog = ShadowDialog.getLatestDialog();
        reasonDialog.findViewById(R.id.cancelBTN).performClick();
        assertFalse(reasonDialog.isShowing());

        punchSlot(activity, 0, R.id.inBTN);
        reasonDialog = ShadowDialog.getLatestDialog();
        // An empty reason is refused at once with a toast, and the same dialog stays open to take
        // the typed reason.
        reasonDialog.findViewById(R.id.doneBTN).performClick();
        assertEquals("Please provide reason.", ShadowToast.getTextOfLatestToast());
        type(reasonDialog.findViewById(R.id.reasonET), "Client site");
        reasonDialog.findViewById(R.id.doneBTN).performClick();
        waitFor(() -> "Success".equals(snackbar(activity)));
        assertEquals(1, server.punches.size());
        assertEquals("Client site", server.punches.get(0).in.reason);
        // The address sent is the nearest known place to this far fix, which differs from the one
        // sent for the near fix.
        assertEquals("Camp, Pune", server.punches.get(0).in.address);
    }

    @Test
    public void punchesWestAndSouthOfZeroWithCommaDecimals() throws Exception {
        // Germany's locale writes decimals with a comma. The old default is saved and restored in
        // finally so the change cannot leak into later tests in the same JVM, even when an
        // assertion fails.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            server.users.get(1).address = "Av. Paulista 1000, Sao Paulo";
            // The user's address and the geocoder place match, and the fix is 0.0002 degrees of
            // latitude away, about 22 m. The negative coordinates check that signs survive comma
            // formatting.
            GeocoderStandIn.add("Av. Paulista 1000, Sao Paulo", -23.5614, -46.6559);
            gpsFix(-23.5616, -46.6559, false);
            MainActivity activity = home(1);
            punchSlot(activity, 0, R.id.inBTN);
            waitFor(() -> "Success".equals(snackbar(activity)));
            assertEquals(-46.6559, server.punches.get(0).in.longitude, 1e-6);

            movementPunch(activity, "Bank visit");
            waitFor(() -> !server.movements.isEmpty());
            assertEquals("Av. Paulista 1000, Sao Paulo", server.movements.get(0).address);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void punchWithNoAddressForTheFixIsNotSent() throws Exception {
        gpsFix(18.5196, 73.8553, false);
        MainActivity activity = home(1);
        // The list is cleared after home has loaded, so only the punch's own lookup finds nothing.
        GeocoderStandIn.places.clear();
        punchSlot(activity, 0, R.id.inBTN);
        // Counting toasts waits for the asynchronous lookup to finish, and the movement punch must
        // raise the count to 2.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Your current location not found, Please try again.", ShadowToast.getTextOfLatestToast());

        movementPunch(activity, "Bank visit");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(server.punches.isEmpty() && server.movements.isEmpty());
    }

    @Test
    public void variantTimeUserPunchesWithoutSlots() throws Exception {
        gpsFix(18.5236, 73.8412, false);
        // User 2's attendance tile asks for confirmation and sends a punch with slotId 0 instead
        // of choosing a slot.
        MainActivity activity = home(2);
        // The server may answer a variant-time punch with the department's slots.
        server.users.get(2).varientTime = false;
        activity.findViewById(R.id.attendanceLL).performClick();
        assertTrue(dialogShown("Do you want to submit attendance?"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        takePhoto(activity, 123);
        waitFor(() -> "Success".equals(snackbar(activity)));
        assertEquals(2, server.punches.get(0).userId);
        assertEquals(0, server.punches.get(0).slotId);
    }

    @Test
    public void punchRefusedOnHolidayWithoutFixWithMockFixAndOffline() throws Exception {
        // Today's ISO date is added before home(1), so that screen sees a holiday. The date is
        // then cleared and a second home is opened for the remaining cases.
        server.holidays.add(LocalDate.now().toString());
        MainActivity holiday = home(1);
        holiday.findViewById(R.id.attendanceLL).performClick();
        assertTrue(dialogShown("Today is holiday."));

        server.holidays.clear();
        MainActivity activity = home(1);
        // No gpsFix has been set in this test, so the movement tile offers to open location
        // settings instead of taking a photo.
        activity.findViewById(R.id.movementLL).performClick();
        assertTrue(dialogShown("Your GPS seems to be disabled, do you want to enable it?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        gpsFix(18.5196, 73.8553, true);
        activity.findViewById(R.id.attendanceLL).performClick();
        assertTrue(dialogShown("Fake GPS detected. Please turn off mock location to mark attendance."));

        gpsFix(18.5196, 73.8553, false);
        // With no active network, the tap is refused at once with a toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.movementLL).performClick();
        assertEquals("No internet connection, Please try again.", ShadowToast.getTextOfLatestToast());
        // The settings intent was already taken off the queue, so null here means the offline tap
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.punches.isEmpty() && server.movements.isEmpty());
    }

    @Test
    public void movementPunchNeedsReason() throws Exception {
        gpsFix(18.5196, 73.8553, false);
        MainActivity activity = home(1);
        activity.findViewById(R.id.movementLL).performClick();
        takePhoto(activity, 124);
        Dialog reasonDialog = ShadowDialog.getLatestDialog();
        // Done with an empty reason shows the toast and sends nothing.
        reasonDialog.findViewById(R.id.doneBTN).performClick();
        assertEquals("Please provide reason.", ShadowToast.getTextOfLatestToast());
        type(reasonDialog.findViewById(R.id.reasonET), "Bank visit");
        reasonDialog.findViewById(R.id.doneBTN).performClick();
        waitFor(() -> "Success".equals(snackbar(activity)));
        assertEquals("Bank visit", server.movements.get(0).reason);
        assertEquals("12 MG Road, Pune", server.movements.get(0).address);
    }

    @Test
    public void redirectOpensLeaveScreenAndHolidaysTileSaysComingSoon() throws Exception {
        loginAs(1);
        // The redirect extra is acted on during setup: "leave" starts LeaveHistoryActivity, while
        // "REPORT" starts nothing.
        Intent intent = new Intent(app, MainActivity.class).putExtra("redirect", "leave");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(LeaveHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent other = new Intent(app, MainActivity.class).putExtra("redirect", "REPORT");
        MainActivity otherActivity = Robolectric.buildActivity(MainActivity.class, other).setup().get();
        assertNull(shadowOf(otherActivity).getNextStartedActivity());

        otherActivity.findViewById(R.id.holidaysLL).performClick();
        assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAlertOnlyForNewerStoreVersion() throws Exception {
        home(1);
        // Waiting for the "new Version" log shows the store check has finished, and idle lets any
        // alert it raised be shown. So the missing alert is not just a check still running.
        waitFor(() -> !ShadowLog.getLogsForTag("new Version").isEmpty());
        idle();
        assertFalse(dialogShown("A new version 1.0 is available. Please update the app."));

        server.latestVersion = "1.0.1";
        home(1);
        waitFor(() -> dialogShown("A new version 1.0.1 is available. Please update the app."));
    }

    @Test
    public void firstStartAsksForPermissionsAndExplainsRefusal() throws Exception {
        // Permissions are denied before the first screen, so it requests them and then explains
        // the refusal in a dialog.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = home(1);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        assertTrue(dialogShown("Camera and storage permissions are needed to mark attendance. Please allow them in settings."));
    }
}
