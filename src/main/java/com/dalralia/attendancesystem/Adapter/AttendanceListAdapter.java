/*
 * Lists the in and out time slots inside a dialog and starts a photo punch for the slot chosen.
 * Tapping IN or OUT writes the punch type and row index into MainActivity's static fields. It then
 * closes the dialog and launches CustomCameraActivity with request code 123. MainActivity must
 * read those fields when that result arrives. The context passed in must be an Activity, because
 * it is cast to start the camera for a result.
 */
package com.dalralia.attendancesystem.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalralia.attendancesystem.Activity.CustomCameraActivity;
import com.dalralia.attendancesystem.Activity.MainActivity;
import com.dalralia.attendancesystem.CustomTextView;
import com.dalralia.attendancesystem.CustomTextViewBold;
import com.dalralia.attendancesystem.Model.DepartmentInOutTimeList;
import com.dalralia.attendancesystem.R;

import java.util.ArrayList;

/**
 * One row per slot: the department's in and out times, the user's own, and IN / OUT buttons.
 * A button sets MainActivity's type and pos, closes the dialog and opens the camera for request
 * 123.
 */
public class AttendanceListAdapter extends RecyclerView.Adapter<AttendanceListAdapter.ViewHolder> {

    Context context;
    ArrayList<DepartmentInOutTimeList> timeList;
    /**
     * The dialog that holds this list; it is closed before the camera opens.
     */
    Dialog dialog;

    public AttendanceListAdapter(Context context, ArrayList<DepartmentInOutTimeList> timeList, Dialog dialog) {
        this.context = context;
        this.timeList = timeList;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.attendance_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DepartmentInOutTimeList item = timeList.get(position);
        // The department's slot is shown as "in - out", and the user's own times go on the second
        // line with In and Out labels.
        holder.departmentTimeTV.setText(item.getDepartmentInTime() + " - " + item.getDepartmentOutTime());
        holder.userTimeTV.setText("In: " + item.getInTime() + "  Out: " + item.getOutTime());
        holder.inBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time with getAdapterPosition, not from the bound
                // position, so the index stays right if rows moved after binding.
                punch("IN", holder.getAdapterPosition());
            }
        });
        holder.outBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                punch("OUT", holder.getAdapterPosition());
            }
        });
    }

    private void punch(String type, int position) {
        // The choice travels through static fields because the camera screen returns nothing in
        // its result Intent. Both fields must be set before the camera starts, so they are in
        // place when request 123 comes back.
        MainActivity.type = type;
        MainActivity.pos = position;
        dialog.dismiss();
        ((Activity) context).startActivityForResult(new Intent(context, CustomCameraActivity.class), 123);
    }

    @Override
    public int getItemCount() {
        // Row count follows the list given to the constructor.
        return timeList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextViewBold departmentTimeTV, inBTN, outBTN;
        CustomTextView userTimeTV;

        ViewHolder(View itemView) {
            super(itemView);
            departmentTimeTV = itemView.findViewById(R.id.departmentTimeTV);
            userTimeTV = itemView.findViewById(R.id.userTimeTV);
            inBTN = itemView.findViewById(R.id.inBTN);
            outBTN = itemView.findViewById(R.id.outBTN);
        }
    }
}
