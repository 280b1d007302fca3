/*
 * One assessment row: icon, title, progress bar, a current/max text and either an action button or
 * a check mark. setUiData picks the icon from the item type and the button state from the status.
 * The button's click goes through the listener from setOnActionListener, which is read only when
 * the click happens.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.assessment.AssessmentItem;

import java.util.Locale;

public class AssessmentItemView extends LinearLayout {
    ImageView icon;
    TextView title;
    AssessmentProgressView progressView;
    TextView prestigeValue;
    TextView buttonV;
    ImageView check;
    OnActionListener mOnActionListener;

    public AssessmentItemView(@NonNull Context context) {
        this(context, null);
    }

    public AssessmentItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssessmentItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Padding is given in dp and converted, so the row keeps the same spacing across screen
        // densities.
        setPadding(dp2px(15), 0, dp2px(15), 0);
        LayoutInflater.from(context).inflate(R.layout.item_assessment_item, this);
        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        progressView = (AssessmentProgressView) findViewById(R.id.progress_view);
        prestigeValue = (TextView) findViewById(R.id.value);
        buttonV = (TextView) findViewById(R.id.button_c);
        check = (ImageView) findViewById(R.id.checkbox);
    }

    public void setUiData(@NonNull AssessmentItem item) {
        // Only types 1 and 2 are drawn. Any other type hides the row and returns here, and nothing
        // below runs.
        setVisibility(VISIBLE);
        if (item.type == 1) {
            icon.setImageResource(R.drawable.renwu1);
        } else if (item.type != 2) {
            setVisibility(GONE);
            return;
        } else {
            icon.setImageResource(R.drawable.renwu3);
        }

        title.setText(item.title);
        // The bar clamps current into 0..max itself, but the text below shows the raw numbers, for
        // example 5/25. Locale.CHINA fixes the number format whatever the device locale is.
        progressView.setProgress(item.currentPrestigeValue, item.maxPrestigeValue);
        prestigeValue.setText(String.format(Locale.CHINA, "%d/%d",
                item.currentPrestigeValue, item.maxPrestigeValue));

        // Status 0 shows the button with a different background and removes its click listener, so
        // taps do nothing.
        if (item.status == 0) {
            check.setVisibility(GONE);
            buttonV.setVisibility(VISIBLE);
            buttonV.setText("待解锁");
            buttonV.setBackgroundResource(R.drawable.shape_circle_rect_dbdbdb);
            buttonV.setOnClickListener(null);
        } else if (item.status == 3) {
            buttonV.setVisibility(GONE);
            check.setVisibility(VISIBLE);
        } else {
            // Any other status, for example 1 or 2, shows the active button. Status 1 gets one
            // label and every other value gets the second label.
            check.setVisibility(GONE);
            buttonV.setVisibility(VISIBLE);
            buttonV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setUiData still gets
                    // the click. With none set, the click is dropped.
                    if (mOnActionListener != null) {
                        mOnActionListener.onButtonClick(v);
                    }
                }
            });
            buttonV.setBackgroundResource(R.drawable.shape_circle_rect_fc6970);
            if (item.status == 1) {
                buttonV.setText("去挑战");
            } else {
                buttonV.setText("重新挑战");
            }
        }
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.mOnActionListener = onActionListener;
    }

    /**
     * Truncates toward zero; for example, 15dp at density 1.5 gives 22px.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public interface OnActionListener {
        void onButtonClick(View view);
    }
}
