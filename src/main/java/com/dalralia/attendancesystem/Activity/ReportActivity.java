/*
 * Lets the user pick a month and year, fetches that month's attendance for the stored user,
 * department and company, and lists the returned days. init builds the year list, fills both
 * spinners and preselects the current month and year. The generate button then turns the spinner
 * positions into request values. The callback either installs a new ReportAdapter or clears the
 * list and shows the no-data view. After a successful reply, the screen therefore reflects only
 * the latest request.
 */
package com.dalralia.attendancesystem.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalralia.attendancesystem.Adapter.ReportAdapter;
import com.dalralia.attendancesystem.CustomTextViewBold;
import com.dalralia.attendancesystem.Model.GenerateReportResponse;
import com.dalralia.attendancesystem.R;
import com.dalralia.attendancesystem.Utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Monthly attendance report for the chosen month and year.
 */
public class ReportActivity extends AppCompatActivity {

    private ImageView backBTN;
    AppCompatSpinner monthSPNR, yearSPNR;
    CustomTextViewBold generateBTN;
    RecyclerView reportRV;
    LinearLayout noDataLL;
    /**
     * Holds exactly three year strings, oldest first. Its indexes match yearSPNR positions, which
     * is how the chosen year is read back.
     */
    ArrayList<String> yearList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        init();
    }

    private void init() {
        backBTN = findViewById(R.id.backBTN);
        monthSPNR = findViewById(R.id.monthSPNR);
        yearSPNR = findViewById(R.id.yearSPNR);
        generateBTN = findViewById(R.id.generateBTN);
        reportRV = findViewById(R.id.reportRV);
        noDataLL = findViewById(R.id.noDataLL);

        reportRV.setLayoutManager(new LinearLayoutManager(this));
        reportRV.setItemAnimator(new DefaultItemAnimator());

        // This month and year are preselected; the years offered are this one and the two before.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // If the current year is Y, the list becomes Y-2, Y-1, Y, so the last index always holds
        // the current year.
        for (int i = year - 2; i <= year; i++)
            yearList.add(String.valueOf(i));
        monthSPNR.setAdapter(ArrayAdapter.createFromResource(this, R.array.months, android.R.layout.simple_spinner_dropdown_item));
        yearSPNR.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, yearList));
        // Calendar.MONTH is zero-based, so it is used directly as the spinner position. The click
        // handler later adds one to get the month number.
        monthSPNR.setSelection(calendar.get(Calendar.MONTH));
        // The last entry is the current year.
        yearSPNR.setSelection(yearList.size() - 1);

        backBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        generateBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position plus one gives the month number: position 0 sends "1" and position 11
                // sends "12". The year is the string at the same index in yearList, not text read
                // back from the spinner.
                if (Utility.isOnline(ReportActivity.this))
                    generateReportAPI(String.valueOf(monthSPNR.getSelectedItemPosition() + 1), yearList.get(yearSPNR.getSelectedItemPosition()));
                else
                    Utility.noInternetError(ReportActivity.this);
            }
        });
    }

    /**
     * Month goes as its number (1 to 12) and year in four digits.
     */
    private void generateReportAPI(String month, String year) {
        final Dialog dialog = Utility.showProgressDialog(ReportActivity.this);
        // User, department and company ids all come from preferences, so they must have been
        // stored before this screen is used.
        Utility.retroInterface().generateReport(Utility.mPreferenceSettings().getUserId(),
                Utility.mPreferenceSettings().getDepartmentId(), Utility.mPreferenceSettings().getCompanyId(), month, year)
                .enqueue(new Callback<GenerateReportResponse>() {
                    @Override
                    public void onResponse(Call<GenerateReportResponse> call, Response<GenerateReportResponse> response) {
                        // A body that could not be read is treated as a failure with a fixed
                        // message, which also dismisses the dialog.
                        if (response.body() == null) {
                            onFailure(call, new Throwable("Something went wrong!"));
                            return;
                        }
                        dialog.dismiss();
                        // Rows are shown only when the code is SUCCESS and the data list is
                        // non-null and non-empty. A successful but empty month falls into the else
                        // branch and gets no toast, only the no-data view.
                        if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")
                                && response.body().getResponseData() != null && response.body().getResponseData().size() > 0) {
                            noDataLL.setVisibility(View.GONE);
                            reportRV.setAdapter(new ReportAdapter(ReportActivity.this, response.body().getResponseData()));
                        } else {
                            // Clearing the adapter removes rows from a previously requested month,
                            // so they do not sit beside the no-data view.
                            reportRV.setAdapter(null);
                            noDataLL.setVisibility(View.VISIBLE);
                            if (!response.body().getResponseCode().equalsIgnoreCase("SUCCESS"))
                                Toast.makeText(ReportActivity.this, response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<GenerateReportResponse> call, Throwable t) {
                        dialog.dismiss();
                        // A failed request shows the no-data view and the error text from the
                        // Throwable.
                        noDataLL.setVisibility(View.VISIBLE);
                        Toast.makeText(ReportActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
