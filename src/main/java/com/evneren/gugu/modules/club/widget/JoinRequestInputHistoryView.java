/*
 * A vertical view that inflates one history text line and reports taps on it. A caller fills the
 * line with setText and registers an OnHistoryClickListener. Each tap hands the text shown at that
 * moment back to that listener.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class JoinRequestInputHistoryView extends LinearLayout {

    public JoinRequestInputHistoryView(Context context) {
        this(context, null);
    }

    public JoinRequestInputHistoryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoinRequestInputHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Inflating with this as the root attaches the layout's children straight to this
        // LinearLayout, so the findViewById lookup below succeeds.
        LayoutInflater.from(context).inflate(R.layout.component_join_request_history, this);
        mHistoryText = (TextView) findViewById(R.id.history_request_text);
        mHistoryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // The text is read when the tap happens, not when the view is built, so the
                    // last value passed to setText is what gets reported. Taps made before a
                    // listener is set are ignored.
                    mListener.onClick(mHistoryText.getText().toString());
                }
            }
        });
    }

    public interface OnHistoryClickListener{
        void onClick(String input);
    }

    private TextView mHistoryText;

    private OnHistoryClickListener mListener;

    /**
     * Only one listener is kept, and a later call replaces the earlier one. Passing null turns off
     * reporting.
     */
    public void setOnHistoryClickListener(OnHistoryClickListener listener){
        this.mListener = listener;
    }

    public void setText(@NonNull String text) {
        this.mHistoryText.setText(text);
    }
}
