/*
 * Shows the reward list on a screen with a back title bar, started through open from any context.
 * onCreate sets the layout and title, makes the bar's back button act like the system back key,
 * and places one RewardFragment into the container.
 */
package com.evneren.gugu.modules.home.square.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;

/**
 * 悬赏令列表: hosts RewardFragment under a back title bar.
 */
public class RewardActivity extends BaseActivity {

    /**
     * The fragment is added under this tag, so the fragment manager can find it.
     */
    private static final String TAG = "RewardActivity";

    public static void open(Context context) {
        context.startActivity(new Intent(context, RewardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_reward);
        BackTitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setTitle(R.string.square_reward_title);
        titleBarView.setOnBackClickListener(view -> onBackPressed());
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment before onCreate returns, not at a later turn of the
            // main loop.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new RewardFragment(), TAG)
                    .commitNow();
        }
    }
}
