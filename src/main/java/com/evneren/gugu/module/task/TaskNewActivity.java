/*
 * Hosts a newbie tab and a daily tab in a ViewPager bound to a SlideTabView, and sets the title
 * bar and status-bar inset to an alpha taken from the shown tab's header offset. On each page
 * selection the pager listener gets that tab's fragment from the adapter, reads its current header
 * offset and passes it to updateTitleBar. The adapter keeps its fragment list in step with the
 * fragments the pager attaches, so those lookups reach the live instances.
 */
package com.evneren.gugu.module.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.task.fragment.TaskDailyFragment;
import com.evneren.gugu.module.task.fragment.TaskNewbieFragment;
import com.evneren.gugu.module.task.views.SlideTabView;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.StatusInsetFrameLayout;
import com.evneren.lib.app.widget.titlebar.TitleBar;

import java.util.Arrays;
import java.util.List;

public class TaskNewActivity extends BaseActivity {
    private MyPageAdapter myPageAdapter;
    private TitleBar mTitleBarView;
    private StatusInsetFrameLayout statusInsetFrameLayout;

    public static void open(Context context) {
        context.startActivity(new Intent(context, TaskNewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_new);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        mTitleBarView = findViewById(R.id.title_bar);
        statusInsetFrameLayout = findViewById(R.id.status_parent);
        SlideTabView slideTab = (SlideTabView) findViewById(R.id.slideTab);
        // The adapter is created before setAdapter and before the listener below, which reads it
        // on every page selection.
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myPageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                float offset;
                // getItem returns the fragment instances the pager attached, so these are the
                // live tabs and their current header offsets.
                Fragment tmpFt = myPageAdapter.getItem(position);
                // Only selecting the daily tab records an analytics event; both tab types hand
                // their own offset to the title bar, so the bar matches the tab just shown rather
                // than the previous one.
                if (tmpFt instanceof TaskDailyFragment) {
                    AnalyticsUtil.trackEvent("w228");
                    offset = ((TaskDailyFragment) tmpFt).getCurrentHeaderOffset();
                    updateTitleBar(offset);
                } else if (tmpFt instanceof TaskNewbieFragment) {
                    offset = ((TaskNewbieFragment) tmpFt).getCurrentHeaderOffset();
                    updateTitleBar(offset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        slideTab.bindViewPager(viewPager);

        // Starts fully transparent: offset 0 gives alpha 0.
        updateTitleBar(0);
    }

    public void updateTitleBar(float offset) {
        if (mTitleBarView != null && statusInsetFrameLayout != null) {
            // The offset is scaled to 0–255 and truncated, e.g. 0.5 gives 127 (127.5 cut down);
            // nothing is clamped here, so values outside 0 to 1 pass straight through.
            int alpha = (int) (offset * 255);
            statusInsetFrameLayout.setStatusColorAlpha(alpha);
            mTitleBarView.setBackgroundAlpha(alpha);
        }
    }

    class MyPageAdapter extends FragmentPagerAdapter {
        /**
         * Titles and fragments share indices, so position 0 is the newbie tab and 1 the daily tab;
         * getCount uses titles.length, so both lists must keep the same length.
         */
        final String[] titles = {"新手福利", "日常任务"};
        final List<BaseFragment> fragments = Arrays.<BaseFragment>asList(
                TaskNewbieFragment.newInstance(),
                TaskDailyFragment.newInstance()
        );

        MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem may return a fragment the FragmentManager already holds, such
            // as one restored after recreation, instead of calling getItem; writing it back makes
            // getItem return the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, (BaseFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
