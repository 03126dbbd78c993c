/*
 * Lets the signed-in user view their week-off transfer history and request moving one of their
 * week-off dates to another day. On start, and again on swipe-refresh or retry, two Retrofit calls
 * run: one loads the week-off dates for the request dialog's spinner, and the other loads the
 * history list into the RecyclerView. The request button opens a dialog where the user picks a
 * week-off date, picks a target date and enters a reason. The dialog's picker callback and its
 * apply handler share the from, to, toTV and myCalendar fields. A successful request closes the
 * dialog and reloads the history.
 */
package com.dalralia.attendancesystem.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dalralia.attendancesystem.Adapter.WeekOffDateSpinnerAdapter;
import com.dalralia.attendancesystem.Adapter.WeekOffHistoryAdapter;
import com.dalralia.attendancesystem.CustomEditText;
import com.dalralia.attendancesystem.CustomTextView;
import com.dalralia.attendancesystem.CustomTextViewBold;
import com.dalralia.attendancesystem.Model.CommonResponse;
import com.dalralia.attendancesystem.Model.GetUserWeekoffDatesResponse;
import com.dalralia.attendancesystem.Model.GetUserWeekoffHistoryResponse;
import com.dalralia.attendancesystem.R;
import com.dalralia.attendancesystem.Utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeekOffTransferActivity extends AppCompatActivity {

    /**
     * Filled by getWeekOffListAPI with a "Select date" placeholder at index 0, so real dates start
     * at index 1 and spinner positions map directly onto this list.
     */
    ArrayList<GetUserWeekoffDatesResponse.ResponseData> weekOffList;
    ArrayList<GetUserWeekoffHistoryResponse.ResponseData> weekOffHistoryList;
    private Calendar myCalendar;
    /**
     * Held as a field rather than a local because the toDate listener, which lives outside
     * showRequestDialog, writes the chosen date into it.
     */
    CustomTextView toTV;
    /**
     * The chosen target date, set by toDate and reset to null each time the dialog opens; apply
     * treats null as "not chosen yet".
     */
    Date to;
    /**
     * The selected week-off date as an MM/dd/yyyy string, written by the spinner listener and
     * parsed again by the apply handler.
     */
    String from;

    private ImageView backBTN;
    public static LinearLayout noDataLL;
    private CustomTextViewBold requestBTN,retryBTN;
    private RecyclerView transferHistoryRV;
    SwipeRefreshLayout swipeRefreshReactionLayout;
    private LinearLayout mainLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_off_transfer);
        init();
    }

    /**
     * Binds the views, wires the listeners and starts the first load; both loads run only when
     * Utility.isOnline reports a connection.
     */
    private void init() {
        backBTN = findViewById(R.id.backBTN);
        noDataLL = findViewById(R.id.noDataLL);
        retryBTN = findViewById(R.id.retryBTN);
        requestBTN = findViewById(R.id.requestBTN);
        transferHistoryRV = findViewById(R.id.transferHistoryRV);
        swipeRefreshReactionLayout = findViewById(R.id.swipeRefreshReactionLayout);
        mainLL = findViewById(R.id.mainLL);

        transferHistoryRV.setLayoutManager(new LinearLayoutManager(this));
        transferHistoryRV.setItemAnimator(new DefaultItemAnimator());

        backBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size must be greater than 1, not greater than 0, because index 0 is always
                // the placeholder. For example, an empty server list still gives size 1 (the
                // placeholder alone), so the toast is shown.
                if (weekOffList!=null && weekOffList.size()>1){
                    // The screen is disabled while the dialog is open and re-enabled by the
                    // dialog's dismiss listener.
                    Utility.disableAllView(mainLL);
                    showRequestDialog();
                }else {
                    Toast.makeText(WeekOffTransferActivity.this, "No week-off available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (Utility.isOnline(WeekOffTransferActivity.this)) {
            getWeekOffListAPI();
            getWeekOffHistoryListAPI();
        }else {
            Utility.noInternetError(WeekOffTransferActivity.this);
        }

        swipeRefreshReactionLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped straight away; getWeekOffHistoryListAPI shows its
                // own progress dialog instead.
                swipeRefreshReactionLayout.setRefreshing(false);
                if (Utility.isOnline(WeekOffTransferActivity.this)) {
                    getWeekOffListAPI();
                    getWeekOffHistoryListAPI();
                } else {
                   Utility.noInternetError(WeekOffTransferActivity.this);
                }
            }
        });

        retryBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(WeekOffTransferActivity.this)) {
                    getWeekOffListAPI();
                    getWeekOffHistoryListAPI();
                } else {
                    Utility.noInternetError(WeekOffTransferActivity.this);
                }
            }
        });
    }

    /**
     * Builds and shows the transfer request dialog. It is not cancelable, so it closes only
     * through the cancel button or a successful request, and either path runs the dismiss listener
     * that re-enables mainLL.
     */
    private void showRequestDialog() {
        final Dialog dialog = new Dialog(WeekOffTransferActivity.this);
        dialog.setContentView(R.layout.transfer_request_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogTheme;
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_transparent));

        AppCompatSpinner dateSPNR = dialog.findViewById(R.id.dateSPNR);
        CustomTextViewBold cancelBTN = dialog.findViewById(R.id.cancelBTN);
        LinearLayout toLL = dialog.findViewById(R.id.toLL);
        toTV = dialog.findViewById(R.id.toTV);
        CustomTextViewBold applyBTN = dialog.findViewById(R.id.applyBTN);
        CustomEditText reasonET = dialog.findViewById(R.id.reasonET);
        LinearLayout dialogMainLL = dialog.findViewById(R.id.mainLL);

        // A tap on the dialog background hides the soft keyboard, if a view has focus, so the
        // reason field can be left without the back key.
        dialogMainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View viewFocus = dialog.getCurrentFocus();
                if (viewFocus!=null){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // Clears any target date from an earlier dialog so apply cannot reuse it; from is not
        // cleared, but apply only proceeds when a spinner position above 0 is selected.
        to=null;
        dateSPNR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int fromPos, long id) {
                // Position 0 is the placeholder and leaves from untouched.
                if (fromPos>0){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    SimpleDateFormat format2 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    Date date = null;
                    try {
                        // The server date has a "T" between date and time; replacing it with a
                        // space lets the yyyy-MM-dd HH:mm:ss pattern parse it, and format2 then
                        // rewrites it as MM/dd/yyyy for the request.
                        date = sdf.parse(weekOffList.get(fromPos).getWeekOffDate().replace("T"," "));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    from=format2.format(date);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        toLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View viewFocus = dialog.getCurrentFocus();
                if (viewFocus!=null){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                try {
                    myCalendar = Calendar.getInstance();
                    // If a date was already picked, the picker reopens on it. toTV holds
                    // dd/MM/yyyy, so the split gives day, month and year in that order, and the
                    // month is lowered by 1 because Calendar months start at 0.
                    if (toTV.getText().length()>0){
                        String myDate = toTV.getText().toString();
                        String[] myArray = myDate.split("/");
                        int year = Integer.parseInt(myArray[2]);
                        int month = Integer.parseInt(myArray[1])-1;
                        int day = Integer.parseInt(myArray[0]);

                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, day);
                    }
                    // myCalendar is set here, before the picker is shown, so toDate can write to
                    // it when the user confirms.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(WeekOffTransferActivity.this,R.style.datepicker, toDate, myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    Calendar cal=Calendar.getInstance();
                    Calendar cal2=Calendar.getInstance();

                    // selectable range: tomorrow up to the end of next month
                    cal.add(Calendar.DATE, 1); // pick up tomorrow's date
                    datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
                    // The upper bound is the last day of the month after the current one. Adding
                    // one month and then setting the day to getActualMaximum covers 28-, 29-, 30-
                    // and 31-day months.
                    cal2.add(Calendar.MONTH, 1);
                    cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMaxDate(cal2.getTimeInMillis());
                    datePickerDialog.show();
                } catch (Exception e) {
                    Log.e("exception", e.getMessage());
                }
            }
        });

        // The adapter gets the same list instance that the spinner positions index, including the
        // placeholder row.
        WeekOffDateSpinnerAdapter dateSpinnerAdapter = new WeekOffDateSpinnerAdapter(WeekOffTransferActivity.this, weekOffList);
        dateSPNR.setAdapter(dateSpinnerAdapter);
        dateSpinnerAdapter.notifyDataSetChanged();

        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        applyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: week-off date, target date, reason, connectivity. Only
                // the first check that fails shows its message.
                if (dateSPNR.getSelectedItemPosition()>0){
                    if (to!=null){
                        if (!reasonET.getText().toString().trim().isEmpty()){
                            if (Utility.isOnline(WeekOffTransferActivity.this)){
                                SimpleDateFormat simpleDate =  new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                                Date dateFrom=null;
                                try {
                                    // from has the same MM/dd/yyyy pattern that the spinner
                                    // listener wrote, so it parses back into a Date; on a parse
                                    // failure dateFrom stays null and nothing is sent.
                                    dateFrom = simpleDate.parse(from);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (dateFrom!=null){
                                    Calendar calendarFrom = Calendar.getInstance();
                                    calendarFrom.setTime(dateFrom);

                                    Calendar calendarTo = Calendar.getInstance();
                                    calendarTo.setTime(to);
                                    // Only the Calendar.MONTH values are compared, so the request
                                    // is sent only when the week-off date and the target date fall
                                    // in the same month number.
                                    if (calendarFrom.get(Calendar.MONTH) == calendarTo.get(Calendar.MONTH)) {
                                        // Both dates go to the server as MM/dd/yyyy; the trimmed
                                        // reason is sent as the description.
                                        requestTransferAPI(from,simpleDate.format(to),reasonET.getText().toString().trim(),dialog);
                                    }
                                    else {
                                        Toast.makeText(WeekOffTransferActivity.this,"Transfer month must be same as week-off month.",Toast.LENGTH_LONG).show();
                                    }
                                }
                            }else {
                                Utility.noInternetError(WeekOffTransferActivity.this);
                            }
                        }else {
                            Toast.makeText(WeekOffTransferActivity.this, "Please give proper reason to transfer week-off.", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(WeekOffTransferActivity.this, "Please select to date to transfer week-off.", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(WeekOffTransferActivity.this, "Please select week-off date to transfer.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs on every dismissal, whether by cancel or by success, so the main layout is always
        // re-enabled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Utility.enableAllView(mainLL);
            }
        });
        dialog.show();
    }

    /**
     * Receives the date from the picker opened in showRequestDialog. It writes the date to toTV as
     * dd/MM/yyyy (the format the toLL handler parses back) and sets to to the same instant.
     */
    DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            toTV.setText(sdf.format(myCalendar.getTime()));
            to=myCalendar.getTime();
        }
    };

    /**
     * The from/to parameters shadow the fields of the same name, and both are MM/dd/yyyy strings.
     * requestDialog is closed only on success, so the user can correct input after a rejection.
     */
    private void requestTransferAPI(String from, String to, String description, Dialog requestDialog) {
        // The progress dialog is closed exactly once on each path: in onFailure, or in onResponse
        // after the null-body check.
        final Dialog dialog = Utility.showProgressDialog(WeekOffTransferActivity.this);
        int userId = Utility.mPreferenceSettings().getUserId();
        Utility.retroInterface().requestUserWeekoff(userId,from,to,description).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // A missing body is sent to onFailure so that the progress dialog is dismissed and
                // the message is shown there, not twice.
                if (response.body() == null) {
                    onFailure(call, new Throwable("Something went wrong!"));
                    return;
                }
                dialog.dismiss();
                // The response code is compared case-insensitively; any value other than SUCCESS
                // leaves the request dialog open and shows the server's message.
                if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")){
                    requestDialog.dismiss();
                    Snackbar.make(mainLL,"Week-off transfer request sent successfully.",Snackbar.LENGTH_SHORT).show();
                    // Reloads the history so the new request appears in the list.
                    getWeekOffHistoryListAPI();
                }else {
                    Toast.makeText(WeekOffTransferActivity.this,response.body().getResponseMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(WeekOffTransferActivity.this,t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the user's week-off dates for the request spinner. No progress dialog is shown, and on
     * failure weekOffList keeps its previous value, so it stays null until the first success.
     */
    private void getWeekOffListAPI() {
        int userId = Utility.mPreferenceSettings().getUserId();
        Utility.retroInterface().getUserWeekoffDates(userId).enqueue(new Callback<GetUserWeekoffDatesResponse>() {
            @Override
            public void onResponse(Call<GetUserWeekoffDatesResponse> call, Response<GetUserWeekoffDatesResponse> response) {
                // An empty body is treated like a network failure and only shows a toast.
                if (response.body() == null) {
                    onFailure(call, new Throwable("Something went wrong!"));
                    return;
                }
                if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")){
                    // The empty list is replaced by the server list when one is present; either
                    // way the placeholder is inserted at index 0, which the spinner and the
                    // request button rely on.
                    weekOffList = new ArrayList<>();
                    if (response.body().getResponseData() != null)
                        weekOffList = response.body().getResponseData();
                    weekOffList.add(0,new GetUserWeekoffDatesResponse.ResponseData("Select date"));
                }else {
                    Toast.makeText(WeekOffTransferActivity.this,response.body().getResponseMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetUserWeekoffDatesResponse> call, Throwable t) {
                Toast.makeText(WeekOffTransferActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the transfer history into the RecyclerView, showing noDataLL in place of the list when
     * the result is empty or the call fails.
     */
    private void getWeekOffHistoryListAPI() {
        final Dialog dialog = Utility.showProgressDialog(WeekOffTransferActivity.this);
        int userId = Utility.mPreferenceSettings().getUserId();
        Utility.retroInterface().getUserWeekoffHistory(userId).enqueue(new Callback<GetUserWeekoffHistoryResponse>() {
            @Override
            public void onResponse(Call<GetUserWeekoffHistoryResponse> call, Response<GetUserWeekoffHistoryResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("Something went wrong!"));
                    return;
                }
                // Dismissed only after the null-body check, because that path dismisses through
                // onFailure.
                dialog.dismiss();
                if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")){
                    weekOffHistoryList = response.body().getResponseData();
                    if (weekOffHistoryList!=null && weekOffHistoryList.size()>0){
                        noDataLL.setVisibility(View.GONE);
                        // A new adapter is created on each successful load and replaces the old
                        // one, so a refresh rebuilds the whole list.
                        WeekOffHistoryAdapter weekOffHistoryAdapter = new WeekOffHistoryAdapter(WeekOffTransferActivity.this,weekOffHistoryList);
                        transferHistoryRV.setAdapter(weekOffHistoryAdapter);
                        weekOffHistoryAdapter.notifyDataSetChanged();
                    }else {
                        noDataLL.setVisibility(View.VISIBLE);
                    }
                }else {
                    // A non-success code hides the list area behind noDataLL, whose retry button
                    // reruns both loads.
                    noDataLL.setVisibility(View.VISIBLE);
                    Toast.makeText(WeekOffTransferActivity.this,response.body().getResponseMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetUserWeekoffHistoryResponse> call, Throwable t) {
                dialog.dismiss();
                noDataLL.setVisibility(View.VISIBLE);
                Toast.makeText(WeekOffTransferActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
