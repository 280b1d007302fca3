/*
 * Shows a screen with a back-style title bar and one RefreshAndLoadMoreFragment whose content is
 * driven by NewFollowController. open starts the activity, onCreate inflates the layout, and
 * initView sets the title and then installs the fragment.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.controllers.NewFollowController;

public class NewFollowActivity extends BaseActivity {
    public static void open(Context context) {
        IntentUtil.startActivity(context, NewFollowActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        initView();
    }

    private void initView() {
        OldBackTitleBar titleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.fa_myfollow);
        addFragment();
    }

    private void addFragment() {
        RefreshAndLoadMoreFragment fragment = RefreshAndLoadMoreFragment.newInstance(NewFollowController.class);
        // replace rather than add, so whatever fragment already sits in the R.id.fragment
        // container is swapped out for the new one, including on recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    @Override
    public String getPageName() {
        return "5gz";
    }
}
