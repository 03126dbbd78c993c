/*
 * Binds the days of a generated attendance report to report_item rows. Each holder finds its four
 * text views once. The list is kept as given and read on every bind. Only the date goes through
 * Utility.displayDate; in time, out time and status are shown exactly as the server sent them.
 */
package com.dalralia.attendancesystem.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalralia.attendancesystem.CustomTextView;
import com.dalralia.attendancesystem.Model.GenerateReportResponse;
import com.dalralia.attendancesystem.R;
import com.dalralia.attendancesystem.Utils.Utility;

import java.util.ArrayList;

/**
 * One row per report day: date, in, out and status.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    Context context;
    /**
     * The same list object ReportActivity took from the response; the adapter only reads it.
     */
    ArrayList<GenerateReportResponse.ResponseData> reportList;

    public ReportAdapter(Context context, ArrayList<GenerateReportResponse.ResponseData> reportList) {
        this.context = context;
        this.reportList = reportList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.report_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GenerateReportResponse.ResponseData item = reportList.get(position);
        // The date is formatted for display, while the other three fields are set as plain text
        // without conversion.
        holder.dateTV.setText(Utility.displayDate(item.getDate()));
        holder.inTV.setText(item.getInTime());
        holder.outTV.setText(item.getOutTime());
        holder.statusTV.setText(item.getStatus());
    }

    @Override
    public int getItemCount() {
        // Row count follows the list. ReportActivity only creates this adapter with a non-empty
        // list.
        return reportList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView dateTV, inTV, outTV, statusTV;

        /**
         * The views are looked up once per holder, so binding a recycled row only sets text.
         */
        ViewHolder(View itemView) {
            super(itemView);
            dateTV = itemView.findViewById(R.id.dateTV);
            inTV = itemView.findViewById(R.id.inTV);
            outTV = itemView.findViewById(R.id.outTV);
            statusTV = itemView.findViewById(R.id.statusTV);
        }
    }
}
