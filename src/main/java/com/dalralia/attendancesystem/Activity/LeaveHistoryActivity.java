/*
 * Shows the signed-in user's leave history in a list and lets them file a new leave request from a
 * modal dialog. Startup, swipe-to-refresh and the retry button all run the same pair of calls:
 * getTypeListAPI fills typeList and getHistoryListAPI fills the RecyclerView, both using the user
 * and company ids read once in init. showRequestDialog binds the type spinner to typeList and
 * opens two date pickers. The pickers' shared listeners write the chosen days into from and to
 * through the shared myCalendar field. applyLeaveAPI sends the selected type, reason and dates,
 * and on success reloads the history and closes the dialog.
 */
package com.dalralia.attendancesystem.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.dalralia.attendancesystem.Adapter.LeaveHistoryAdapter;
import com.dalralia.attendancesystem.Adapter.SpinnerAdapter;
import com.dalralia.attendancesystem.CustomEditText;
import com.dalralia.attendancesystem.CustomTextView;
import com.dalralia.attendancesystem.CustomTextViewBold;
import com.dalralia.attendancesystem.Model.CommonResponse;
import com.dalralia.attendancesystem.Model.GetLeaveHistoryByUserResponse;
import com.dalralia.attendancesystem.Model.GetLeaveTypeDetailResponse;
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

public class LeaveHistoryActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeRefreshReactionLayout;
    private LinearLayout mainLL;
    private ImageView backBTN;
    /**
     * Empty-state panel with the retry button; getHistoryListAPI shows it when the list is empty,
     * the server reports an error or the call fails, and hides it when rows arrive.
     */
    public static LinearLayout noDataLL;
    CustomTextViewBold retryBTN, requestBTN;
    RecyclerView leaveHistoryRV;
    /**
     * Read from preferences in init and passed to every request; the history call uses only uid,
     * the type and apply calls also send companyId.
     */
    int uid;
    int companyId;
    LeaveHistoryAdapter leaveHistoryAdapter;
    ArrayList<GetLeaveHistoryByUserResponse.ResponseData> historyList;

    /**
     * Replaced by each from/to field click and then changed by the fromDate or toDate listener, so
     * a picker callback writes into the calendar made by the click that opened that picker.
     */
    Calendar myCalendar;
    CustomTextView fromTV, toTV;
    /**
     * Chosen days truncated to midnight, null until picked; to may stay null because the apply
     * button accepts a request with only a from date.
     */
    Date from, to;

    /**
     * Starts empty, so a dialog opened before the type list loads shows an empty spinner; after a
     * successful load, index 0 holds a "Select type" placeholder with id 0.
     */
    ArrayList<GetLeaveTypeDetailResponse.ResponseData> typeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_history);
        init();
    }

    private void init() {
        backBTN = findViewById(R.id.backBTN);
        noDataLL = findViewById(R.id.noDataLL);
        retryBTN = findViewById(R.id.retryBTN);
        leaveHistoryRV = findViewById(R.id.leaveHistoryRV);
        requestBTN = findViewById(R.id.requestBTN);
        swipeRefreshReactionLayout = findViewById(R.id.swipeRefreshReactionLayout);
        mainLL = findViewById(R.id.mainLL);

        uid = Utility.mPreferenceSettings().getUserId();
        companyId = Utility.mPreferenceSettings().getCompanyId();

        leaveHistoryRV.setLayoutManager(new LinearLayoutManager(this));
        leaveHistoryRV.setItemAnimator(new DefaultItemAnimator());

        // The two requests run at the same time, each with its own progress dialog, and neither
        // waits for the other.
        if (Utility.isOnline(LeaveHistoryActivity.this)) {
            getTypeListAPI();
            getHistoryListAPI();
        } else {
            Utility.noInternetError(LeaveHistoryActivity.this);
        }

        swipeRefreshReactionLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                swipeRefreshReactionLayout.setRefreshing(false);
                // The pull spinner is stopped at once; the progress dialogs of the two requests
                // show the loading instead.
                if (Utility.isOnline(LeaveHistoryActivity.this)) {
                    getTypeListAPI();
                    getHistoryListAPI();
                } else {
                    Utility.noInternetError(LeaveHistoryActivity.this);
                }
            }
        });

        backBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        retryBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isOnline(LeaveHistoryActivity.this)) {
                    getTypeListAPI();
                    getHistoryListAPI();
                } else {
                    Utility.noInternetError(LeaveHistoryActivity.this);
                }
            }
        });

        requestBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main layout stays disabled while the dialog is open; the dialog's dismiss
                // listener enables it again on every close.
                Utility.disableAllView(mainLL);
                showRequestDialog();
            }
        });
    }

    private void getTypeListAPI() {
        final Dialog dialog = Utility.showProgressDialog(LeaveHistoryActivity.this);

        Call<GetLeaveTypeDetailResponse> call = Utility.retroInterface().getLeaveTypeDetail(uid, companyId);
        call.enqueue(new Callback<GetLeaveTypeDetailResponse>() {
            @Override
            public void onResponse(Call<GetLeaveTypeDetailResponse> call, Response<GetLeaveTypeDetailResponse> response) {
                // A response with no body (for example a non-2xx status in Retrofit) is routed
                // into onFailure, so the progress dialog is still dismissed and a message is
                // shown.
                if (response.body() == null) {
                    onFailure(call, new Throwable("Something went wrong!"));
                    return;
                }
                dialog.dismiss();
                if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")) {

                    // The list is replaced rather than appended to, so repeated refreshes do not
                    // stack placeholders; a null payload still yields a list holding only the
                    // placeholder.
                    typeList = response.body().getResponseData() != null ? response.body().getResponseData() : new ArrayList<>();
                    typeList.add(0, new GetLeaveTypeDetailResponse.ResponseData(0, "Select type", 0, 0));
                } else {
                    Toast.makeText(LeaveHistoryActivity.this, response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetLeaveTypeDetailResponse> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(LeaveHistoryActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getHistoryListAPI() {
        final Dialog dialog = Utility.showProgressDialog(LeaveHistoryActivity.this);

        Call<GetLeaveHistoryByUserResponse> call = Utility.retroInterface().getLeaveHistoryByUser(uid);
        call.enqueue(new Callback<GetLeaveHistoryByUserResponse>() {
            @Override
            public void onResponse(Call<GetLeaveHistoryByUserResponse> call, Response<GetLeaveHistoryByUserResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("Something went wrong!"));
                    return;
                }
                dialog.dismiss();
                if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")) {

                    // A null or empty list counts as no data and shows the empty-state panel
                    // instead of rows.
                    if (response.body().getResponseData() != null && response.body().getResponseData().size() > 0) {
                        noDataLL.setVisibility(View.GONE);
                        historyList = response.body().getResponseData();

                        // A new adapter is built on each successful load, so the RecyclerView
                        // always shows the latest fetch.
                        leaveHistoryAdapter = new LeaveHistoryAdapter(LeaveHistoryActivity.this, historyList);
                        leaveHistoryRV.setAdapter(leaveHistoryAdapter);
                        leaveHistoryAdapter.notifyDataSetChanged();
                    } else {
                        noDataLL.setVisibility(View.VISIBLE);
                    }

                } else {
                    noDataLL.setVisibility(View.VISIBLE);
                    Toast.makeText(LeaveHistoryActivity.this, response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetLeaveHistoryByUserResponse> call, Throwable t) {
                // Any failure, including a missing body routed here from onResponse, shows the
                // empty-state panel so the retry button is reachable.
                noDataLL.setVisibility(View.VISIBLE);
                dialog.dismiss();
                Toast.makeText(LeaveHistoryActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showRequestDialog() {
        final Dialog dialog = new Dialog(LeaveHistoryActivity.this);
        dialog.setContentView(R.layout.leave_request_dialog);
        // Not cancelable, so the dialog closes only through the cancel button or a successful
        // apply.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogTheme;
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.flag_transparent));

        // Cleared so dates from an earlier dialog are not sent; the new dialog's text views also
        // start empty, which keeps the fields and the text in step.
        from = null;
        to = null;

        final AppCompatSpinner typeSPNR = dialog.findViewById(R.id.typeSPNR);
        final LinearLayout remainingLL = dialog.findViewById(R.id.remainingLL);
        final CustomTextViewBold remainTV = dialog.findViewById(R.id.remainTV);
        LinearLayout fromLL = dialog.findViewById(R.id.fromLL);
        LinearLayout toLL = dialog.findViewById(R.id.toLL);
        fromTV = dialog.findViewById(R.id.fromTV);
        toTV = dialog.findViewById(R.id.toTV);
        CustomTextViewBold applyBTN = dialog.findViewById(R.id.applyBTN);
        CustomEditText reasonET = dialog.findViewById(R.id.reasonET);
        CustomTextViewBold cancelBTN = dialog.findViewById(R.id.cancelBTN);

        LinearLayout dialogMainLL = dialog.findViewById(R.id.mainLL);

        // Tapping the dialog background hides the soft keyboard if a field inside the dialog has
        // focus.
        dialogMainLL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view = dialog.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // The adapter is built on the list typeList refers to when the dialog opens, including the
        // placeholder at position 0.
        final SpinnerAdapter adapter = new SpinnerAdapter(LeaveHistoryActivity.this, typeList);
        typeSPNR.setAdapter(adapter); // Set the custom adapter to the spinner
        adapter.notifyDataSetChanged(); // Notify the adapter to refresh the spinner

        fromLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View viewFocus = dialog.getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // A fresh calendar starts at the current moment; if a from date is already shown,
                // the picker opens on that day instead.
                myCalendar = Calendar.getInstance();

                if (fromTV.getText().length() > 0) {
                    // The text was written by fromDate as day/month/year, so the pieces are day,
                    // month and year in that order; one is subtracted from the month because
                    // Calendar months start at 0 (month 03 becomes index 2).
                    String[] separated = fromTV.getText().toString().split("/");

                    myCalendar.set(Calendar.YEAR, Integer.parseInt(separated[2]));
                    myCalendar.set(Calendar.MONTH, Integer.parseInt(separated[1]) - 1);
                    myCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(separated[0]));
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(LeaveHistoryActivity.this, R.style.datepicker, fromDate, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // Days before today cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        toLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The to picker opens only after a from date is shown; otherwise a toast asks for
                // it first.
                if (!fromTV.getText().toString().trim().isEmpty()) {
                    View viewFocus = dialog.getCurrentFocus();
                    if (viewFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    myCalendar = Calendar.getInstance();

                    // Same preset as the from field: reopen on the day already shown, parsed from
                    // its day/month/year text.
                    if (toTV.getText().length() > 0) {
                        String[] separated = toTV.getText().toString().split("/");

                        myCalendar.set(Calendar.YEAR, Integer.parseInt(separated[2]));
                        myCalendar.set(Calendar.MONTH, Integer.parseInt(separated[1]) - 1);
                        myCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(separated[0]));
                    }

                    DatePickerDialog datePickerDialog = new DatePickerDialog(LeaveHistoryActivity.this, R.style.datepicker, toDate, myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The lower limit is today, not the chosen from date; the from-before-to rule
                    // is checked only when applying.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    datePickerDialog.show();
                } else {
                    Toast.makeText(LeaveHistoryActivity.this, "Please select from date first.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Show remaining/total leave for the selected type
        typeSPNR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, so no balance is shown for it.
                if (i == 0) {
                    remainingLL.setVisibility(View.GONE);
                } else {
                    remainingLL.setVisibility(View.VISIBLE);
                    // Shows remaining over total for the chosen type, e.g. 4 remaining of 12 shows
                    // "4/12".
                    remainTV.setText(typeList.get(i).getRemainingLeave() + "/" + typeList.get(i).getTotalLeave());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        applyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: type, reason, from date, then to date; only the first
                // failing check shows a toast.
                if (typeSPNR.getSelectedItemPosition() > 0) {
                    if (!reasonET.getText().toString().trim().isEmpty()) {
                        if (from != null) {
                            if (to != null) {
                                // not-after accepts equal dates, and both are midnight-truncated,
                                // so the same day for from and to is a valid one-day request.
                                if (!from.after(to)) {
                                    applyLeaveAPI(reasonET.getText().toString().trim(), typeList.get(typeSPNR.getSelectedItemPosition()).getId(), dialog);
                                } else {
                                    Toast.makeText(LeaveHistoryActivity.this, "From date must be before to date.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // With no to date the request is still sent, and applyLeaveAPI
                                // passes an empty string for it.
                                applyLeaveAPI(reasonET.getText().toString().trim(), typeList.get(typeSPNR.getSelectedItemPosition()).getId(), dialog);
                            }
                        } else {
                            Toast.makeText(LeaveHistoryActivity.this, "Please select leave date.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LeaveHistoryActivity.this, "Please give proper reason for leave.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LeaveHistoryActivity.this, "Please select leave type.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Cancel and a successful apply both end here, so the main layout is always enabled again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Utility.enableAllView(mainLL);
            }
        });
        dialog.show();
    }

    /**
     * Writes the picked year, month and day into the calendar prepared by the from-field click;
     * that click must run first because myCalendar is created there.
     */
    DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int y, int m, int d) {
            myCalendar.set(Calendar.YEAR, y);
            myCalendar.set(Calendar.MONTH, m);
            myCalendar.set(Calendar.DAY_OF_MONTH, d);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // The display text uses day/month/year, which the from-field click splits again when
            // reopening the picker.
            fromTV.setText(sdf.format(myCalendar.getTime()));

            try {
                // Formatting and parsing again drops the time of day left over from
                // Calendar.getInstance, so from holds midnight of the chosen day and day
                // comparisons in apply are exact.
                from = sdf.parse(sdf.format(myCalendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same as fromDate but for the to field; it relies on the calendar created by the to-field
     * click.
     */
    DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int y, int m, int d) {
            myCalendar.set(Calendar.YEAR, y);
            myCalendar.set(Calendar.MONTH, m);
            myCalendar.set(Calendar.DAY_OF_MONTH, d);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            toTV.setText(sdf.format(myCalendar.getTime()));

            try {
                // Same round trip as for from: to holds midnight of the chosen day.
                to = sdf.parse(sdf.format(myCalendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the leave request using the from and to fields; the passed dialog is the request
     * dialog, closed only on success.
     */
    private void applyLeaveAPI(String reason, int typeID, final Dialog dialog) {
        final Dialog progressDialog = Utility.showProgressDialog(LeaveHistoryActivity.this);

        // The server receives month first while the dialog shows day first: day 5 of month 3 shows
        // as 05/03/… and is sent as 03/05/….
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        String f = from != null ? format.format(from) : "";
        // A missing to date is sent as an empty string instead of being left out.
        String t = to != null ? format.format(to) : "";

        Call<CommonResponse> call = Utility.retroInterface().userLeaveRequest(uid, companyId, typeID, reason, f, t);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("Something went wrong!"));
                    return;
                }
                progressDialog.dismiss();
                if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")) {
                    // On success the user is told, the history is fetched again so the new request
                    // appears, and the request dialog closes, which also enables the main layout.
                    Snackbar.make(mainLL, "Your request for leave is sent successfully.", Snackbar.LENGTH_LONG).show();
                    getHistoryListAPI();
                    dialog.dismiss();
                } else {
                    // On a server error the request dialog stays open with the entered values, so
                    // the user can change them and apply again.
                    Toast.makeText(LeaveHistoryActivity.this, response.body().getResponseMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // On a network failure only the progress dialog closes; the request dialog and its
                // inputs remain.
                progressDialog.dismiss();
                Toast.makeText(LeaveHistoryActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
