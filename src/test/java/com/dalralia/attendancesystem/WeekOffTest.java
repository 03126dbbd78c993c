/*
 * Exercises the week-off transfer screen against the server object from AppTestBase. The tests
 * edit and read server.weekoffRequests directly, and toggle between failing and normal API answers
 * to check each error path before the success path. ShadowToast.shownToastCount() keeps counting
 * for the whole test, so each expected count includes the toasts shown earlier.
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

import com.dalralia.attendancesystem.Activity.WeekOffTransferActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * Week-off history, cancel and transfer request.
 */
public class WeekOffTest extends AppTestBase {

    /**
     * Every call builds a new activity through its full lifecycle, after logging in as userId.
     * Callers then find the views on that fresh instance.
     */
    private WeekOffTransferActivity open(int userId) throws InterruptedException {
        loginAs(userId);
        WeekOffTransferActivity activity = Robolectric.buildActivity(WeekOffTransferActivity.class).setup().get();
        waitForDialogsToClose();
        return activity;
    }

    @Test
    public void historyListedAndPendingRequestCancelledUntilNoneLeft() throws Exception {
        // HTTP errors on the history and the week-off dates: no data, and a message each.
        apiAnswers404();
        open(1);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // noDataLL is a static field of the activity class, read here without an instance.
        assertEquals(View.VISIBLE, WeekOffTransferActivity.noDataLL.getVisibility());
        restoreApi();

        // Once the API answers normally again, user 1 is expected to have exactly one history row.
        RecyclerView history = open(1).findViewById(R.id.transferHistoryRV);
        assertEquals(1, history.getAdapter().getItemCount());

        // The list is cleared so the single row on screen is this Pending request. The server only
        // cancels requests whose status is Pending, and it finds them by requestid, here 7.
        server.weekoffRequests.clear();
        AttendanceServer.WeekoffRequest pending = new AttendanceServer.WeekoffRequest();
        pending.id = 7;
        pending.userId = 1;
        pending.weekoffDate = LocalDate.now().plusDays(1).toString();
        pending.weekoffTransferDate = LocalDate.now().plusDays(2).toString();
        pending.reason = "Audit";
        pending.status = "Pending";
        server.weekoffRequests.add(pending);
        WeekOffTransferActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.transferHistoryRV);
        // getChildAt(0) needs the row to exist as a laid-out child, so idle() runs first.
        idle();
        apiAnswers404();
        list.getChildAt(0).findViewById(R.id.cancelBTN).performClick();
        // 3 is the two toasts from the first open plus one for the failed cancel.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // The failed call left the server's record untouched.
        assertEquals("Pending", pending.status);
        restoreApi();
        list.getChildAt(0).findViewById(R.id.cancelBTN).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The server keeps the record with status Cancelled. Only the screen's list is expected to
        // drop it.
        assertEquals("Cancelled", pending.status);
        assertEquals(View.VISIBLE, WeekOffTransferActivity.noDataLL.getVisibility());
    }

    @Test
    public void transferIsCheckedSentAndListed() throws Exception {
        // Both lists refused for an unknown user: no week-off to transfer.
        WeekOffTransferActivity unknown = open(99);
        // User 99 is not among the server's users, so both the week-off dates call and the history
        // call fail, one toast each.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        unknown.findViewById(R.id.requestBTN).performClick();
        assertEquals("No week-off available.", ShadowToast.getTextOfLatestToast());

        // The form opens once the week-off dates have come.
        WeekOffTransferActivity activity = open(1);
        // The click sits inside the polled condition because the button only opens the form once
        // the dates have loaded. A single early click would never be retried.
        waitFor(() -> {
            activity.findViewById(R.id.requestBTN).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.applyBTN) != null;
        });
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.applyBTN).performClick();
        assertEquals("Please select week-off date to transfer.", ShadowToast.getTextOfLatestToast());

        // The second week-off from today, and a target in its month and in another month.
        LocalDate today = LocalDate.now(), weekOff = today.plusDays(8);
        AppCompatSpinner dates = form.findViewById(R.id.dateSPNR);
        // Index 2 is expected to hold today plus 8 days. The text format %02d/%02d/%d turns the
        // 5th of March into "05/03/" followed by the year.
        dates.setSelection(2);
        idle();
        assertEquals(String.format("%02d/%02d/%d", weekOff.getDayOfMonth(), weekOff.getMonthValue(), weekOff.getYear()),
                ((TextView) dates.getSelectedView()).getText().toString());
        form.findViewById(R.id.applyBTN).performClick();
        assertEquals("Please select to date to transfer week-off.", ShadowToast.getTextOfLatestToast());

        LocalDate other = weekOff.getMonth() == today.getMonth() ? today.plusMonths(1).withDayOfMonth(1) : today.plusDays(1);
        pickDate(form, R.id.toLL, other);
        form.findViewById(R.id.applyBTN).performClick();
        // The reason is checked before the month rule, so the empty-reason message comes first.
        assertEquals("Please give proper reason to transfer week-off.", ShadowToast.getTextOfLatestToast());
        type(form.findViewById(R.id.reasonET), "Stock count");
        if (other.getMonth() != weekOff.getMonth()) {
            form.findViewById(R.id.applyBTN).performClick();
            assertEquals("Transfer month must be same as week-off month.", ShadowToast.getTextOfLatestToast());
        }

        // Stays in weekOff's month and differs from it: weekOff on the 1st gives the 2nd, weekOff
        // on the 15th gives the 14th.
        LocalDate target = weekOff.getDayOfMonth() == 1 ? weekOff.plusDays(1) : weekOff.minusDays(1);
        pickDate(form, R.id.toLL, target);
        apiAnswers404();
        form.findViewById(R.id.applyBTN).performClick();
        waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed send must leave the form open so it can be submitted again.
        assertTrue(form.isShowing());
        restoreApi();
        form.findViewById(R.id.applyBTN).performClick();
        waitFor(() -> "Week-off transfer request sent successfully.".equals(snackbar(activity)));
        // The server appends new requests, so the last entry is the one just sent. It stores dates
        // as yyyy-MM-dd, the same text LocalDate.toString() gives.
        AttendanceServer.WeekoffRequest kept = server.weekoffRequests.get(server.weekoffRequests.size() - 1);
        assertEquals(weekOff + " " + target + " Pending", kept.weekoffDate + " " + kept.weekoffTransferDate + " " + kept.status);
        RecyclerView history = activity.findViewById(R.id.transferHistoryRV);
        // Two rows are expected after the reload: the request just sent and the one already
        // listed.
        waitFor(() -> history.getAdapter().getItemCount() == 2);
    }
}
