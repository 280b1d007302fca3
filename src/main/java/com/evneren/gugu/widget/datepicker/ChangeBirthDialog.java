/*
 * Builds its layout in code, a date picker above an OK button. It converts between the 1-to-12
 * months of its own API and the picker's 0-to-11 months in both directions.
 */
package com.evneren.gugu.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

/**
 * Asks for a birthday: a date picker with a confirm button that hands the date to the listener
 * as year, month (1 to 12) and day.
 */
public class ChangeBirthDialog extends Dialog {

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    private final DatePicker mPicker;
    private OnBirthListener mListener;

    public ChangeBirthDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mPicker = new DatePicker(context);
        root.addView(mPicker);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // DatePicker months start at 0, so January (0) is passed on as "1". All three
                    // parts go out as plain decimal strings with no padding.
                    mListener.onClick(String.valueOf(mPicker.getYear()), String.valueOf(mPicker.getMonth() + 1),
                            String.valueOf(mPicker.getDayOfMonth()));
                }
                // The dialog closes on OK whether or not a listener is set.
                dismiss();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    /** month is 1 to 12. */
    public void setDate(int year, int month, int day) {
        // For example, setDate(2000, 1, 15) sets the picker to 15 January 2000 through picker
        // month 0.
        mPicker.updateDate(year, month - 1, day);
    }

    public void setBirthdayListener(OnBirthListener listener) {
        mListener = listener;
    }
}
