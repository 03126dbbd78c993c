/*
 * AppCompatTextView with only the inflation constructor, so it is built from XML layouts and adds
 * no behaviour of its own.
 */
package com.dalralia.attendancesystem;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Plain text view used by the layouts.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
