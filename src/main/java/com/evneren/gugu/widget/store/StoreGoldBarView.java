/*
 * Custom FrameLayout bar that shows the user's coin count next to either an exchange record link
 * or a selection checkbox. The two setMode methods switch which of those is visible. Checkbox
 * changes are forwarded to a ViewCheckListener held by the bar. Each toggle calls that listener's
 * onChecked or onUnChecked.
 */
package com.evneren.gugu.widget.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class StoreGoldBarView extends FrameLayout implements View.OnClickListener {
    private TextView mGoldNumber;
    private TextView mExchangeRecord;
    private CheckBox mCheckBox;
    /**
     * Must be set through setmViewCheckListener before the checkbox can change. The checked-change
     * handler calls it directly and throws NullPointerException if it is null.
     */
    private ViewCheckListener mViewCheckListener;

    public StoreGoldBarView(Context context) {
        super(context);
        initView();
    }

    public StoreGoldBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StoreGoldBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreGoldBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_store_gold_bar, this);
        mGoldNumber = (TextView) findViewById(R.id.mine_gold);
        mExchangeRecord = (TextView) findViewById(R.id.exchange_record);
        mCheckBox = (CheckBox) findViewById(R.id.select_checkbox);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The handler also fires when the checked state is changed in code through
                // setChecked, not only on user taps.
                if (isChecked) {
                    mViewCheckListener.onChecked();
                } else {
                    mViewCheckListener.onUnChecked();
                }
            }
        });
        mExchangeRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.exchange_record:
                break;
            default:
                break;
        }
    }

    public void setGoldNumbers(int num) {
        // Shows the number as plain digits, with no grouping or unit.
        mGoldNumber.setText("" + num);
    }

    public void setModeExchangeRecord() {
        mExchangeRecord.setVisibility(View.VISIBLE);
        // Each mode shows one of the two controls and removes the other from the layout with GONE.
        mCheckBox.setVisibility(View.GONE);
    }

    public void setModeSelect() {
        mExchangeRecord.setVisibility(View.GONE);
        mCheckBox.setVisibility(View.VISIBLE);
    }


    public boolean getCheckState() {
        // Reads the checkbox directly, so it still reports the state while the checkbox is hidden
        // by setModeExchangeRecord.
        return mCheckBox.isChecked();
    }

    public ViewCheckListener getmViewCheckListener() {
        return mViewCheckListener;
    }

    public void setmViewCheckListener(ViewCheckListener mViewCheckListener) {
        this.mViewCheckListener = mViewCheckListener;
    }

    /**
     * Callback for the selection checkbox. Each state change calls exactly one of the two methods,
     * chosen by the new checked value.
     */
    public interface ViewCheckListener {

        void onChecked();

        void onUnChecked();
    }
}
