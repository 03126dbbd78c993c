/*
 * Bold AppCompatTextView, created only from XML layouts.
 */
package com.dalralia.attendancesystem;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Bold text view used by the layouts for headings, values and text buttons.
 */
public class CustomTextViewBold extends AppCompatTextView {

    public CustomTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super has applied the XML attributes, so bold is added to the layout's
        // typeface, family included, rather than replacing it.
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
