/*
 * Shows a full-screen list whose content and paging come from a refresh-and-load-more fragment
 * driven by MyRewardFragmentController, under a title bar. The static open method starts it with
 * no extras. The title bar's back button routes through onBackPressed, so it behaves the same as
 * the system back key.
 */
package com.evneren.gugu.modules.new_user.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.databinding.ActivityNewUserRewardBinding;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.offer_reward_detail.controller.MyRewardFragmentController;

/**
 * 已废弃
 */
@Deprecated
public class NewUserRewardActivity extends BaseActivity {

    private ActivityNewUserRewardBinding mBinding;

    public static void open(Context context) {
        Intent intent = new Intent(context, NewUserRewardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_new_user_reward);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding it again would stack a second list in the same
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, RefreshAndLoadMoreFragment.newInstance(MyRewardFragmentController.class))
                    .commit();
        }

        mBinding.titleBar.setTitle(R.string.reward);
        mBinding.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
