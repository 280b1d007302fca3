/*
 * A horizontal, centred pair of buttons, male then female, both built in code. Each click calls
 * the matching method on the one listener set through setSelectMaleOrFemaleClick; without a
 * listener, clicks do nothing.
 */
package com.evneren.gugu.create.views.android.view.value;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

/**
 * Asks whether a new character is male or female: two buttons that tell the listener.
 */
public class GuguSelectMaleOrFeMaleView extends LinearLayout {

    public interface OnSelectMaleOrFemaleClick {
        void onSelectMale();

        void onSelectFemale();
    }

    private OnSelectMaleOrFemaleClick mListener;

    public GuguSelectMaleOrFeMaleView(Context context) {
        // Delegates so that both constructors build the same two buttons.
        this(context, null);
    }

    public GuguSelectMaleOrFeMaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Button male = new Button(context);
        male.setText(R.string.male);
        male.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so it can be set or replaced after
                // construction; a null listener drops the click.
                if (mListener != null) {
                    mListener.onSelectMale();
                }
            }
        });
        Button female = new Button(context);
        female.setText(R.string.female);
        female.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelectFemale();
                }
            }
        });
        addView(male);
        addView(female);
    }

    public void setSelectMaleOrFemaleClick(OnSelectMaleOrFemaleClick listener) {
        mListener = listener;
    }
}
