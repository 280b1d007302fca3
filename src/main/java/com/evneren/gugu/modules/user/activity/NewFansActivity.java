/*
 * Shows the new-fans list. It sets the title, then places a RefreshAndLoadMoreFragment built for
 * NewFansController into the fragment container; that fragment does the loading itself.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.controllers.NewFansController;

/**
 * 新粉丝界面
 */
public class NewFansActivity extends BaseActivity {

    public static void open(Context context) {
        IntentUtil.startActivity(context, NewFansActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        initView();
    }

    private void initView() {
        ((OldBackTitleBar) findViewById(R.id.titleBar)).setTitle(R.string.fa_myfans);
        addFragment();
    }

    private void addFragment() {
        RefreshAndLoadMoreFragment fragment = RefreshAndLoadMoreFragment.newInstance(NewFansController.class);
        // replace, not add, so each run of onCreate, including after the activity is recreated,
        // leaves a single fragment in R.id.fragment instead of stacking a second one on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    @Override
    public String getPageName() {
        return "5fs";
    }
}
