/*
 * Shows the user's prestige value with a range bar, an entry to the records and an entry to the
 * apprentice screen. onCreate hides the tip and apprentice views. Every onResume reloads the value
 * through GetMyPrestigeApi, and bindPrestige fills the views and keeps the last value for the
 * apprentice entry to read when tapped. A failed load shows the error text as a toast and leaves
 * the previous views in place.
 */
package com.evneren.gugu.modules.prestige;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.module.assessment.prestigelist.PrestigeListActivity;
import com.evneren.gugu.modules.prestige.api.GetMyPrestigeApi;
import com.evneren.gugu.modules.prestige.api.vo.PrestigeValue;
import com.evneren.gugu.modules.prestige.view.PrestigeRangeView;
import com.evneren.lib.core.common.ToastUtils;

/**
 * My prestige: the value within its current range, the records entry and, for experts, the
 * apprentice entry. EXTRA_SHOW_EXPERT_TIP also shows what the next range brings.
 */
public class MyPrestigeActivity extends BaseActivity {
    /**
     * Intent extra key, read once in onCreate.
     */
    public static final String EXTRA_SHOW_EXPERT_TIP = "EXTRA_SHOW_EXPERT_TIP";

    private PrestigeRangeView mRangeView;
    private TextView mValueView;
    private TextView mTipView;
    private View mApprenticeEntry;
    private boolean mShowExpertTip;
    private PrestigeValue mPrestigeValue;

    /**
     * Opens the screen without the expert tip.
     */
    public static void open(Context context) {
        open(context, false);
    }

    public static void open(Context context, boolean showExpertTip) {
        Intent intent = new Intent(context, MyPrestigeActivity.class);
        intent.putExtra(EXTRA_SHOW_EXPERT_TIP, showExpertTip);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prestige);
        // Read from the intent that created this activity; a new intent delivered later is not
        // read.
        mShowExpertTip = getIntent().getBooleanExtra(EXTRA_SHOW_EXPERT_TIP, false);

        BackTitleBarView titleBar = (BackTitleBarView) findViewById(R.id.title_bar_view);
        titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mRangeView = (PrestigeRangeView) findViewById(R.id.prestige_range);
        mValueView = (TextView) findViewById(R.id.prestige_value);
        mTipView = (TextView) findViewById(R.id.expert_tip);
        mApprenticeEntry = findViewById(R.id.apprentice_entry);
        findViewById(R.id.prestige_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrestigeListActivity.open(v.getContext());
            }
        });
        mApprenticeEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the first successful load do nothing.
                if (mPrestigeValue != null) {
                    // allow_trainee counts as allowed only when it equals 1; any other value
                    // counts as not allowed.
                    MyApprenticeActivity.open(v.getContext(), mPrestigeValue.getAllow_trainee() == 1,
                            mPrestigeValue.isTutor(), mPrestigeValue.getUnreadMessageCount());
                }
            }
        });
        // Stays hidden until a loaded value marks the user as an expert.
        mApprenticeEntry.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the value reloads on every resume, returning from the records or apprentice
        // screens shows a fresh value.
        loadPrestige();
    }

    private void loadPrestige() {
        GetMyPrestigeApi.getMyPrestigeValue(new SingleTypeCallback<PrestigeValue>(this) {
            @Override
            public void onSuccess(PrestigeValue data) {
                // A null body is ignored and the views stay as they were.
                if (data != null) {
                    bindPrestige(data);
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    private void bindPrestige(PrestigeValue value) {
        mPrestigeValue = value;
        int fame = value.getMy_fame_value();
        mValueView.setText(String.valueOf(fame));
        // If either end is missing, neither the bar nor the tip is touched.
        if (value.getStart() != null && value.getEnd() != null) {
            int from = value.getStart().getValue();
            int to = value.getEnd().getValue();
            // Example: from 100 and to 500 with fame 620 sets the bar to 500, and fame 40 sets it
            // to 100. A reversed range skips the bar but still lets the tip show.
            if (from <= to) {
                mRangeView.setRange(from, to);
                // The bar only accepts values inside the range; the value is clamped to it.
                mRangeView.setRangeValue(Math.max(from, Math.min(to, fame)));
            }
            // The tip needs the flag from open, a user who is not an expert and a description for
            // the next range. No later load hides it once shown.
            if (mShowExpertTip && !value.isExpert() && !TextUtils.isEmpty(value.getEnd().getDesc())) {
                mTipView.setText(value.getEnd().getDesc());
                mTipView.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(value.getAvatar())) {
            // The avatar URL is resized through TPUtil to IMAGE_SIZE_60. An empty avatar leaves
            // the previous image.
            mRangeView.setImageUri(TPUtil.parseAvatarForSize(value.getAvatar(), TPUtil.IMAGE_SIZE_60));
        }
        // Set on every load, so the entry follows changes in expert status.
        mApprenticeEntry.setVisibility(value.isExpert() ? View.VISIBLE : View.GONE);
    }
}
