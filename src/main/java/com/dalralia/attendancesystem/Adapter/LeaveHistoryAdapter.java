/*
 * Shows the user's leave requests and lets a pending one be cancelled on the server. Binding fills
 * each row and shows the cancel button only for status Pending, in any case. The button sends the
 * item at the row's current position to cancelRequestAPI. On a SUCCESS reply the item is removed
 * from the list the adapter holds, all rows are redrawn, and LeaveHistoryActivity's static
 * noDataLL is shown once the list is empty. That activity must therefore have set the field.
 */
package com.dalralia.attendancesystem.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalralia.attendancesystem.Activity.LeaveHistoryActivity;
import com.dalralia.attendancesystem.CustomTextView;
import com.dalralia.attendancesystem.CustomTextViewBold;
import com.dalralia.attendancesystem.Model.CommonResponse;
import com.dalralia.attendancesystem.Model.GetLeaveHistoryByUserResponse;
import com.dalralia.attendancesystem.R;
import com.dalralia.attendancesystem.Utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One row per leave request: type, dates, reason and status. A pending request can be cancelled,
 * which takes it off the list; when none is left the screen's no-data view shows.
 */
public class LeaveHistoryAdapter extends RecyclerView.Adapter<LeaveHistoryAdapter.ViewHolder> {

    Context context;
    /**
     * The caller's list is stored as the same reference, so removals here change the list the
     * caller holds too.
     */
    ArrayList<GetLeaveHistoryByUserResponse.ResponseData> historyList;

    public LeaveHistoryAdapter(Context context, ArrayList<GetLeaveHistoryByUserResponse.ResponseData> historyList) {
        this.context = context;
        this.historyList = historyList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetLeaveHistoryByUserResponse.ResponseData item = historyList.get(position);
        holder.titleTV.setText(item.getLeaveTypeName());
        // The end date is added only when present and non-empty, so a leave without one shows a
        // single date. Otherwise the row reads "from - to".
        String dates = Utility.displayDate(item.getFromDate());
        if (item.getToDate() != null && !item.getToDate().isEmpty())
            dates += " - " + Utility.displayDate(item.getToDate());
        holder.dateTV.setText(dates);
        holder.reasonTV.setText(item.getReason());
        holder.statusTV.setText(item.getStatus());
        // Visibility is set on every bind because holders are recycled. Otherwise a button shown
        // for a pending row could stay visible on a reused row with another status.
        holder.cancelBTN.setVisibility(item.getStatus().equalsIgnoreCase("Pending") ? View.VISIBLE : View.GONE);
        holder.cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up when tapped, so the request targets whatever row is in
                // that place now.
                if (Utility.isOnline(context))
                    cancelRequestAPI(historyList.get(holder.getAdapterPosition()));
                else
                    Utility.noInternetError(context);
            }
        });
    }

    /**
     * The item itself is captured, so removal uses the object rather than an index that may have
     * changed while the request was in flight.
     */
    private void cancelRequestAPI(final GetLeaveHistoryByUserResponse.ResponseData item) {
        final Dialog dialog = Utility.showProgressDialog(context);
        Utility.retroInterface().cancelUserLeaveRequest(item.getId()).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // A body that could not be read goes through onFailure with a fixed message, which
                // also closes the dialog.
                if (response.body() == null) {
                    onFailure(call, new Throwable("Something went wrong!"));
                    return;
                }
                dialog.dismiss();
                if (response.body().getResponseCode().equalsIgnoreCase("SUCCESS")) {
                    // remove(Object) drops the first element equal to item. notifyDataSetChanged
                    // then redraws every row, because positions after it have shifted.
                    historyList.remove(item);
                    notifyDataSetChanged();
                    if (historyList.isEmpty())
                        LeaveHistoryActivity.noDataLL.setVisibility(View.VISIBLE);
                }
                // The server's message is toasted on both success and refusal. A refused cancel
                // leaves the row in place.
                Toast.makeText(context, response.body().getResponseMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextViewBold titleTV, statusTV, cancelBTN;
        CustomTextView dateTV, reasonTV;

        ViewHolder(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.titleTV);
            dateTV = itemView.findViewById(R.id.dateTV);
            reasonTV = itemView.findViewById(R.id.reasonTV);
            statusTV = itemView.findViewById(R.id.statusTV);
            cancelBTN = itemView.findViewById(R.id.cancelBTN);
        }
    }
}
