/*
 * Hosts two child list fragments in a ViewPager with a custom tab strip, plus a button that
 * switches the first page's display mode. The mode is read from user settings under
 * "key_subscribe_show_type" (default 11). Each click flips it between 11 and 10, posts a
 * RightActionEvent on the default EventBus, saves the new value and swaps the icon. Page changes
 * re-highlight the tabs, log an analytics event, and show the mode button only on the first page.
 * fetchData forwards loading to whichever child is current, and the adapter keeps mFragmentList
 * pointing at the fragments the FragmentManager actually attached.
 */
package com.evneren.gugu.modules.home.follower;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.home.follower.followed.FollowedListFragment;
import com.evneren.gugu.modules.home.follower.recommend.FollowRecommendFragment;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class FollowWrapperFragment extends BaseFragment {
    /**
     * Titles line up index-for-index with mFragmentList, and the tab holders are sized from this
     * array, so getCustomTabView expects at least one title per fragment.
     */
    private final String[] mFragmentTitle = {
            ResourcesUtils.getString(R.string.pf_subscribe_new),
            ResourcesUtils.getString(R.string.pf_subscribe_like)
    };

    /**
     * Fresh instances are built with the fragment, but instantiateItem overwrites each slot with
     * the fragment the FragmentManager returns, which may be an earlier attached instance after
     * state restore.
     */
    private final BaseFragment[] mFragmentList = {
            FollowedListFragment.newInstances(),
            FollowRecommendFragment.newInstance()
    };

    private ViewPager mPagerContent;
    private MPagerSlidingTabStrip mTabStrip;
    private FollowPagerAdapter mPagerAdapter;
    private ImageView mBtnShowType;

    // 11: by works, 10: by time line
    private int showType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_follow_wrapper, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read again on every view creation, so the icon and the toggle logic start from the
        // persisted mode; 11 is used when nothing has been saved yet.
        showType = SettingsManagement.user().getInt("key_subscribe_show_type", 11);

        mBtnShowType = view.findViewById(R.id.btn_showtype);
        mBtnShowType.setImageResource(
                showType == 11
                        ? R.drawable.icon_showtype_works
                        : R.drawable.icon_showtype_time);
        mBtnShowType.setVisibility(View.VISIBLE);
        // throttleFirst keeps the first click and drops any others within one second, so a double
        // tap cannot flip the mode twice; bindToLifecycle ends the subscription with the fragment.
        RxView.clicks(mBtnShowType).throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object unitNone) {
                        // Worked example: stored 11 posts RightActionEvent(1), matching
                        // ACTION_TYPE_TIME_LINE, then saves 10 and shows the time icon. The next
                        // click posts 2 (ACTION_TYPE_WORKS) and restores 11. The event is posted
                        // before the field and settings change.
                        if (showType == 11) {
                            EventBus.getDefault().post(new RightActionEvent(1));
                            showType = 10;
                            SettingsManagement.user().put("key_subscribe_show_type", showType);
                            mBtnShowType.setImageResource(R.drawable.icon_showtype_time);
                        } else {
                            EventBus.getDefault().post(new RightActionEvent(2));
                            showType = 11;
                            SettingsManagement.user().put("key_subscribe_show_type", showType);
                            mBtnShowType.setImageResource(R.drawable.icon_showtype_works);
                        }
                    }
                });

        mPagerContent = view.findViewById(R.id.pager_fragment_wrapper);
        // The child fragment manager nests the pages in this fragment's lifecycle. The adapter
        // builds its tab views in its constructor, before setViewPager below asks the strip for
        // them.
        mPagerAdapter = new FollowPagerAdapter(getChildFragmentManager());
        mPagerContent.setAdapter(mPagerAdapter);

        mTabStrip = view.findViewById(R.id.tab_strip);
        // The tab width is a fixed 85dp, converted to pixels for the strip.
        mTabStrip.setTabWidth(DisplayUtils.dp2px(85));
        mTabStrip.setViewPager(mPagerContent);

        // set listener
        mPagerContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the new page's tab and clears all the others.
                mPagerAdapter.setSelectTab(position);
                // The mode button only affects the first page, so it is hidden on page 1.
                // Positions other than 0 and 1 fall through with no change.
                switch (position) {
                    case 0:
                        AnalyticsUtil.trackEvent("sy204");
                        mBtnShowType.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        AnalyticsUtil.trackEvent("sy205");
                        mBtnShowType.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // Guards against an out-of-range index and a slot that is still null before delegating.
        int i = mPagerContent.getCurrentItem();
        if (i >= 0 && i < mFragmentList.length && mFragmentList[i] != null) {
            // Only the visible child is asked to fetch; the other page is left alone until it is
            // selected.
            mFragmentList[i].prepareFetchData(true);
        }
    }

    /**
     * One object serves both as the pager's fragment source and as the strip's provider of custom
     * tab views.
     */
    private class FollowPagerAdapter extends FragmentPagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider {
        class TabViewHolder {
            View rootView;
            TextView tabView;

            void setSelectTab(boolean isSelect) {
                // A selected tab gets an accent colour and a rounded background; resource 0
                // removes the background from unselected tabs.
                tabView.setTextColor(getResources().getColor(isSelect ? R.color.color_fc6970 : R.color.color_333333));
                tabView.setBackgroundResource(isSelect ? R.drawable.bg_fdeff2_corner_11 : 0);
            }
        }

        TabViewHolder[] holders = new TabViewHolder[mFragmentTitle.length];

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);

            initTab();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Records the instance actually attached, so fetchData reaches the live fragment and
            // not a detached one from field initialization.
            mFragmentList[position] = (BaseFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return mFragmentList.length;
        }

        @Override
        public View getCustomTabView(int position) {
            return holders[position].rootView;
        }

        /**
         * position must be below holders.length, or the final line throws.
         */
        void setSelectTab(int position) {
            for (int i = 0; i < holders.length; i++)
                holders[i].setSelectTab(false);
            holders[position].setSelectTab(true);
        }

        private void initTab() {
            for (int i = 0; i < mFragmentTitle.length; i++)
                holders[i] = createTabHolder(mFragmentTitle[i]);
            // The first tab is highlighted here because the pager starts on page 0, and
            // onPageSelected only runs after a page change.
            holders[0].setSelectTab(true);
        }

        TabViewHolder createTabHolder(String text) {
            final TabViewHolder holder = new TabViewHolder();
            // Inflated with no parent; the tab strip attaches the view when it asks for the custom
            // tab.
            holder.rootView = getLayoutInflater().inflate(R.layout.view_home_follow_tab, null);
            holder.tabView = holder.rootView.findViewById(R.id.tab_text);
            // Forces a 22dp height on the text view, whatever the layout file sets.
            holder.tabView.getLayoutParams().height = DisplayUtils.dp2px(22);
            holder.tabView.setText(text);
            holder.setSelectTab(false);
            return holder;
        }
    }
}
