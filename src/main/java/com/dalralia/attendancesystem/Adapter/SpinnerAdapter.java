/*
 * Shows each leave type by name in both the closed spinner and its drop-down. It takes the
 * framework's drop-down row and replaces that row's text, so no custom layout is needed.
 */
package com.dalralia.attendancesystem.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalralia.attendancesystem.Model.GetLeaveTypeDetailResponse;

import java.util.ArrayList;

/**
 * Leave type names; position 0 is the "Select type" placeholder.
 */
public class SpinnerAdapter extends ArrayAdapter<GetLeaveTypeDetailResponse.ResponseData> {

    public SpinnerAdapter(Context context, ArrayList<GetLeaveTypeDetailResponse.ResponseData> typeList) {
        super(context, android.R.layout.simple_spinner_dropdown_item, typeList);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The closed spinner reuses the drop-down row, so both show the name rather than the
        // item's default toString.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        // Runs for every position, including the placeholder at 0, so no item in the list may be
        // null.
        textView.setText(getItem(position).getLeaveTypeName());
        return textView;
    }
}
