/*
 * Shows the list of followed magazines. It titles the shared follow layout and puts a
 * RefreshAndLoadMoreFragment driven by MagazineFollowListController in its fragment container.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.modules.club.controller.MagazineFollowListController;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.lib.app.widget.titlebar.TitleBar;

public class MagazineFollowListActivity extends BaseActivity{
    /**
     * Starts the screen with no extras, since it needs no input.
     */
    public static void open(Context c) {
        IntentUtil.startActivity(c, MagazineFollowListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        initView();
    }

    private void initView(){
        // activity_follow is shared with the older follow lists, whose title bar is an OldBackTitleBar
        TitleBar title_bar = findView(R.id.titleBar);
        title_bar.setTitle(R.string.magazine_follow_list);
        addFragment();
    }

    private void addFragment(){
        Fragment fragment = RefreshAndLoadMoreFragment.newInstance(MagazineFollowListController.class);
        // replace swaps out any fragment the container already holds, for example one restored
        // after recreation, instead of stacking a second list on top of it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }
}
