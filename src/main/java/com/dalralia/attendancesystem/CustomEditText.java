/*
 * AppCompatEditText with only the inflation constructor, so it is built from XML layouts, not from
 * code.
 */
package com.dalralia.attendancesystem;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text used by the layouts.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
