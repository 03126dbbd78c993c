/*
 * Shows each week-off date through Utility.displayDate in both the closed spinner and its
 * drop-down. It reuses the framework's drop-down row and only replaces its text.
 */
package com.dalralia.attendancesystem.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalralia.attendancesystem.Model.GetUserWeekoffDatesResponse;
import com.dalralia.attendancesystem.Utils.Utility;

import java.util.ArrayList;

/**
 * Week-off dates as dd/MM/yyyy; position 0 is the "Select date" placeholder, shown as it is.
 */
public class WeekOffDateSpinnerAdapter extends ArrayAdapter<GetUserWeekoffDatesResponse.ResponseData> {

    public WeekOffDateSpinnerAdapter(Context context, ArrayList<GetUserWeekoffDatesResponse.ResponseData> weekOffList) {
        super(context, android.R.layout.simple_spinner_dropdown_item, weekOffList);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The closed spinner reuses the drop-down row, so the chosen date looks the same as it
        // does in the list.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        // Every position is formatted here, the placeholder included, so no item in the list may
        // be null.
        textView.setText(Utility.displayDate(getItem(position).getWeekOffDate()));
        return textView;
    }
}
