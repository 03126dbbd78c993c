/*
 * Opens LeaveHistoryActivity for a logged-in user and checks the history list, cancelling a
 * pending request and the request form's checks against the in-process server. Failures are made
 * with apiAnswers404 and undone with restoreApi. Toasts are counted across a whole test, so each
 * expected count includes the earlier ones.
 */
package com.dalralia.attendancesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import attendanceserver.AttendanceServer;

import com.dalralia.attendancesystem.Activity.LeaveHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * Leave history, cancel and request.
 */
public class LeaveTest extends AppTestBase {

    /**
     * The company id is written with commit, which is synchronous, so it is in place before
     * setup() creates the activity. The method returns only after waitForDialogsToClose.
     */
    private LeaveHistoryActivity open(int userId) throws InterruptedException {
        loginAs(userId);
        app.getSharedPreferences("attendance_settings", 0).edit().putInt("companyId", 1).commit();
        LeaveHistoryActivity activity = Robolectric.buildActivity(LeaveHistoryActivity.class).setup().get();
        waitForDialogsToClose();
        return activity;
    }

    @Test
    public void historyListedAndPendingRequestCancelledUntilNoneLeft() throws Exception {
        // HTTP errors on the history and the leave types: no data, and a message each.
        apiAnswers404();
        open(1);
        // One failure toast each for the history and the leave types gives 2, and noDataLL is a
        // static field read from the class.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(View.VISIBLE, LeaveHistoryActivity.noDataLL.getVisibility());
        restoreApi();

        RecyclerView history = open(1).findViewById(R.id.leaveHistoryRV);
        assertEquals(2, history.getAdapter().getItemCount());

        // A future pending request for user 2 is put straight into the server's list, and the
        // object is kept to see its status change.
        AttendanceServer.LeaveRequest pending = new AttendanceServer.LeaveRequest();
        pending.id = 7;
        pending.userId = 2;
        pending.leaveTypeId = 1;
        pending.fromDate = pending.toDate = LocalDate.now().plusDays(5).toString();
        pending.reason = "Wedding";
        pending.status = "Pending";
        server.leaveRequests.add(pending);
        LeaveHistoryActivity activity = open(2);
        RecyclerView list = activity.findViewById(R.id.leaveHistoryRV);
        // Lets the list lay out so getChildAt(0) returns a row.
        idle();
        View row = list.getChildAt(0);
        assertEquals("Pending", ((TextView) row.findViewById(R.id.statusTV)).getText().toString());
        apiAnswers404();
        row.findViewById(R.id.cancelBTN).performClick();
        // The failed cancel adds a third toast to the two from the first open and leaves the
        // status unchanged.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Pending", pending.status);
        restoreApi();
        row.findViewById(R.id.cancelBTN).performClick();
        // After a successful cancel, user 2 has no requests left, so the no-data view shows again.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Cancelled", pending.status);
        assertEquals(View.VISIBLE, LeaveHistoryActivity.noDataLL.getVisibility());
    }

    @Test
    public void requestIsCheckedSentAndListed() throws Exception {
        LeaveHistoryActivity activity = open(1);
        activity.findViewById(R.id.requestBTN).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        AppCompatSpinner types = form.findViewById(R.id.typeSPNR);
        assertEquals(3, types.getCount());
        form.findViewById(R.id.applyBTN).performClick();
        // The form refuses at once with a toast, in this order: no type, no reason, no date, then
        // dates out of order.
        assertEquals("Please select leave type.", ShadowToast.getTextOfLatestToast());

        types.setSelection(2);
        idle();
        assertEquals("8/8", ((TextView) form.findViewById(R.id.remainTV)).getText().toString());
        form.findViewById(R.id.applyBTN).performClick();
        assertEquals("Please give proper reason for leave.", ShadowToast.getTextOfLatestToast());
        type(form.findViewById(R.id.reasonET), "Surgery");
        form.findViewById(R.id.applyBTN).performClick();
        assertEquals("Please select leave date.", ShadowToast.getTextOfLatestToast());

        LocalDate from = LocalDate.now().plusDays(3);
        pickDate(form, R.id.fromLL, from);
        pickDate(form, R.id.toLL, from.minusDays(1));
        form.findViewById(R.id.applyBTN).performClick();
        assertEquals("From date must be before to date.", ShadowToast.getTextOfLatestToast());

        // Day +3 to day +11 counts 9 days including both ends, one more than the 8 remaining, so
        // the request is refused with the remaining count.
        pickDate(form, R.id.toLL, from.plusDays(8));
        form.findViewById(R.id.applyBTN).performClick();
        waitFor(() -> "Only 8 day(s) of Sick Leave remaining.".equals(ShadowToast.getTextOfLatestToast()));

        pickDate(form, R.id.toLL, from.plusDays(1));
        apiAnswers404();
        form.findViewById(R.id.applyBTN).performClick();
        waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the form stays open, so the same entries can be sent again.
        assertTrue(form.isShowing());
        restoreApi();
        form.findViewById(R.id.applyBTN).performClick();
        waitFor(() -> "Your request for leave is sent successfully.".equals(snackbar(activity)));
        AttendanceServer.LeaveRequest kept = server.leaveRequests.get(server.leaveRequests.size() - 1);
        assertEquals(from.toString() + " " + from.plusDays(1) + " Pending", kept.fromDate + " " + kept.toDate + " " + kept.status);
        RecyclerView history = activity.findViewById(R.id.leaveHistoryRV);
        // The 2 earlier requests plus the new one make 3 rows once the list reloads.
        waitFor(() -> history.getAdapter().getItemCount() == 3);
    }
}
