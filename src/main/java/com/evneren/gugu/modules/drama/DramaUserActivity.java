/*
 * Shows the user's dramas in two tabs: a group fragment first and a single-list fragment second,
 * inside a ViewPager linked to a sliding tab strip. The title bar's back icon acts as the system
 * back. Its action button clears its dot and opens the contribute-or-invite controller with 0.
 * When a result with request code 1 comes back as RESULT_OK, the second fragment reloads its first
 * page, so the fragment order set up in onCreate must stay as it is.
 */
package com.evneren.gugu.modules.drama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.modules.channel.controllers.ChannelContributeOrInviteActivityController;
import com.evneren.gugu.modules.drama.fragment.DramaUserGroupFragment;
import com.evneren.gugu.modules.drama.fragment.DramaUserListFragment;
import com.evneren.lib.app.widget.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class DramaUserActivity extends BaseActivity{

    private TextActionTitleBar mTitleBarView;
    private ViewPager vpContent;
    private String[] mTitle;
    private List<Fragment> mFragments;

    /**
     * Starts the screen with no extras, so it builds all of its content itself in onCreate.
     */
    public static void open(Context context){
        context.startActivity(new Intent(context, DramaUserActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_user);
        UITools.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_1e2036));
        StatusBarUtil.setLightThemeStatusBar(this, false);
        mTitleBarView = findViewById(R.id.title_bar);
        mTitleBarView.setBackIconResource(R.drawable.back);

        mTitleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // The dot is hidden before navigating, so it stays hidden when the user returns.
                mTitleBarView.showActionDot(false);
                ChannelContributeOrInviteActivityController.open(DramaUserActivity.this, 0);
            }
        });
        MPagerSlidingTabStrip tabStrip = findView(R.id.tabStrip);
        vpContent = findView(R.id.vp_content);
        // Titles pair with mFragments by index: the first title labels the group fragment and the
        // second labels the list fragment that onActivityResult refreshes.
        mTitle = new String[]{"连载", "单章"};
        mFragments = new ArrayList<>();
        mFragments.add(DramaUserGroupFragment.newInstance());
        mFragments.add(DramaUserListFragment.newInstance());
        ViewPagerStateFragmentAdapter adapter = new ViewPagerStateFragmentAdapter(
                getSupportFragmentManager(),mTitle,mFragments, this);
        // The limit equals the page count, here 2, so both fragments stay attached while the user
        // switches tabs.
        vpContent.setOffscreenPageLimit(mFragments.size());
        vpContent.setAdapter(adapter);
        tabStrip.setViewPager(vpContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are only passed to super and cause no reload.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Reloads only if the list exists, has at least two entries and holds a
            // DramaUserListFragment at index 1; otherwise the result is ignored.
            if (mFragments != null && mFragments.size() > 1 && mFragments.get(1) instanceof DramaUserListFragment) {
                ((DramaUserListFragment) mFragments.get(1)).loadFirstPage();
            }
        }
    }
}
