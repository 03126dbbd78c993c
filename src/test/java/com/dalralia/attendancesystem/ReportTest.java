/*
 * Makes a real IN and OUT through the home screen, then generates this month's report and checks
 * today's row against the stored punch. A 404 on a second generate must show the no-data view and
 * a toast.
 */
package com.dalralia.attendancesystem;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import attendanceserver.AttendanceServer;

import com.dalralia.attendancesystem.Activity.MainActivity;
import com.dalralia.attendancesystem.Activity.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * The monthly report lists the punches made through the app on their day.
 */
public class ReportTest extends AppTestBase {

    private static String cell(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void reportOfThisMonthListsTodaysPunches() throws Exception {
        gpsFix(18.5196, 73.8553, false);
        MainActivity home = home(1);
        // The OUT is sent only after the IN is stored and its snackbar shown. The same Punch
        // object then gains out, which waitFor watches.
        punchSlot(home, 0, R.id.inBTN);
        waitFor(() -> !server.punches.isEmpty());
        AttendanceServer.Punch punch = server.punches.get(0);
        waitFor(() -> "Success".equals(snackbar(home)));
        punchSlot(home, 0, R.id.outBTN);
        waitFor(() -> punch.out != null);

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        report.findViewById(R.id.generateBTN).performClick();
        RecyclerView rows = report.findViewById(R.id.reportRV);
        LocalDate today = LocalDate.now();
        // There is one row per day from the 1st to today, so on the 14th there are 14 rows and
        // today is position 13.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == today.getDayOfMonth());

        // A holder is created and bound by hand, so today's row can be read even when it is not
        // laid out on screen.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, today.getDayOfMonth() - 1);
        assertEquals(String.format("%02d/%02d/%d", today.getDayOfMonth(), today.getMonthValue(), today.getYear()), cell(row, R.id.dateTV));
        assertEquals(punch.inTime + " " + punch.outTime + " Present",
                cell(row, R.id.inTV) + " " + cell(row, R.id.outTV) + " " + cell(row, R.id.statusTV));

        apiAnswers404();
        report.findViewById(R.id.generateBTN).performClick();
        waitFor(() -> report.findViewById(R.id.noDataLL).getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }
}
