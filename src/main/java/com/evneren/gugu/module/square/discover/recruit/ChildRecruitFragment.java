/*
 * Hosts three recruit pages in a ViewPager under a row of three tab views and an indicator image.
 * Tab clicks and page swipes both go through setCurrentItem, which keeps the tabs, indicator and
 * pager in step. The starting page depends on whether SettingsManagement holds a club id. When the
 * fragment becomes visible, or a LoginEvent arrives, chcekJoinClubStatus refreshes the stored club
 * id from the club repository at most once per three seconds. It then passes the id to the page
 * now shown, if that page implements OnCheckJoinClubStatusListener.
 */
package com.evneren.gugu.module.square.discover.recruit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.beginner.RecruitGuide;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.square.discover.recruit.channelrecruit.ChannelRecruitFragment;
import com.evneren.gugu.module.square.discover.recruit.clubrecruit.ClubRecruitFragment;
import com.evneren.gugu.module.square.discover.recruit.waitjoin.WaitJoinFragment;
import com.evneren.gugu.modules.welcome.event.LoginEvent;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChildRecruitFragment extends MvpFragment<ChildRecruitPresenter> implements ChildRecruitPresenter.View {
    public static ChildRecruitFragment newInstance() {
        return new ChildRecruitFragment();
    }

    /**
     * Time in milliseconds of the last club-info request. The starting value of -1 makes the first
     * chcekJoinClubStatus call always fetch.
     */
    private long lastTimeRefreshClubInfo = -1;
    private ImageView ivIndicator;
    private ViewPager viewPager;
    private ViewGroup[] layoutTabs;
    private List<Fragment> fragments;

    @NonNull
    @Override
    protected ChildRecruitPresenter createPresenter() {
        return new ChildRecruitPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_square_discover_recruit, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tab order here matches the page order in fragments. Each tab's tag holds its index, so
        // one listener can route every click to setCurrentItem.
        layoutTabs = new ViewGroup[]{
                view.findViewById(R.id.layout_wait_join),
                view.findViewById(R.id.layout_club_recruit),
                view.findViewById(R.id.layout_channel_recruit)
        };
        for (int i = 0; i < layoutTabs.length; i++) {
            layoutTabs[i].setTag(i);
            layoutTabs[i].setOnClickListener(v -> setCurrentItem((Integer) v.getTag()));
        }

        ivIndicator = view.findViewById(R.id.iv_indicator);
        viewPager = view.findViewById(R.id.view_pager);

        fragments = Arrays.asList(
                WaitJoinFragment.newInstance(),
                ClubRecruitFragment.newInstance(),
                ChannelRecruitFragment.newInstance()
        );
        // The titles are empty strings because the visible tabs are the layoutTabs views, not
        // adapter titles.
        ViewPagerStateFragmentAdapter adapter = new ViewPagerStateFragmentAdapter(
                getChildFragmentManager(), new String[]{"", "", ""}, fragments, getActivity());
        // A limit equal to the page count keeps all three child pages alive, so switching pages
        // does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts on page 0 when a club id is stored and on page 1 otherwise. This runs after the
        // adapter and listener are set, so the pager can move and report the selection.
        setCurrentItem(hasJoinClub() ? 0 : 1);

        ivIndicator.setVisibility(View.VISIBLE);

        // Registered here and unregistered in onDestroyView, so each view lifetime registers
        // exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        showRecruitGuide();
    }

    /**
     * layoutTabs is filled only in onViewCreated, so the guide waits until the base class marks
     * the view initiated. The guide is anchored on the second and third tabs.
     */
    private void showRecruitGuide() {
        if (!isViewInitiated) {
            return;
        }
        RecruitGuide.show(layoutTabs[1], layoutTabs[2]);
    }

    /**
     * True when the stored club id is one that StringUtils.isUnsetID does not treat as unset.
     */
    private boolean hasJoinClub() {
        return !StringUtils.isUnsetID(SettingsManagement.getComicClubId());
    }

    /**
     * A click on a new tab updates the tabs and indicator, then moves the pager. onPageSelected
     * then calls back in with the now-current index, which logs the event and repeats the tab and
     * indicator update without moving the pager again.
     */
    private void setCurrentItem(int index) {
        // The event is logged only on the call where the pager already shows this page.
        if (index == viewPager.getCurrentItem()) {
            switch (index) {
                case 0:
                    AnalyticsUtil.trackEvent("gc375");
                    break;
                case 1:
                    AnalyticsUtil.trackEvent("gc376");
                    break;
                case 2:
                    AnalyticsUtil.trackEvent("gc377");
                    break;
            }
        }

        for (int i = 0; i < layoutTabs.length; i++) {
            if (i == index) {
                layoutTabs[i].setSelected(true);
            } else {
                layoutTabs[i].setSelected(false);
            }
        }
        // 指示器移动到选中tab的中间位置
        int width = (DisplayUtils.getWidthPixels() - DisplayUtils.dp2px(42)) / 3;
        int left = width / 2 + DisplayUtils.dp2px(3) + (width + DisplayUtils.dp2px(11)) * index;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivIndicator.getLayoutParams();
        lp.leftMargin = left;
        ivIndicator.requestLayout();
        if (index != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Only the change to visible starts a club check; hiding the fragment does not.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            chcekJoinClubStatus();
        }
    }

    /**
     * Runs the same club check on every LoginEvent while the view is registered.
     */
    @Subscribe
    public void onUserLogin(LoginEvent event) {
        chcekJoinClubStatus();
    }

    /**
     * 检查加入社团的状态，若是被删除，则更新为未加入状态
     */
    public void chcekJoinClubStatus() {
        // Within three seconds of the last request, this skips the network and only passes the
        // stored club id to the current page. The timestamp is set before the request, so calls
        // made while a request is in flight are also throttled.
        if (System.currentTimeMillis() - lastTimeRefreshClubInfo < 3 * 1000) {
            onChangeJoinClub();
            return;
        }
        lastTimeRefreshClubInfo = System.currentTimeMillis();
        RepositoryProvider.providerClub().getHomeClubPage()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // A null response clears the stored id, so the current page is told there is
                    // no club.
                    SettingsManagement.setComicClubId(data != null ? data.getClub_id() : null);
                    onChangeJoinClub();
                }, error -> {
                    // On failure the stored id is left as it was, and the current page is still
                    // notified.
                    LogUtils.e(error);
                    onChangeJoinClub();
                });
    }

    /**
     * Only the page now shown is told the club id, and only if it implements the listener and is
     * added and not detached. A pager index outside the list falls back to the first page.
     */
    private void onChangeJoinClub() {
        String clubId = SettingsManagement.getComicClubId();
        if (!CollectionUtils.isEmpty(fragments)) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < 0 || currentItem >= fragments.size()) {
                currentItem = 0;
            }
            Fragment fragment = fragments.get(currentItem);
            if (fragment instanceof OnCheckJoinClubStatusListener) {
                if (fragment.isAdded() && !fragment.isDetached()) {
                    ((OnCheckJoinClubStatusListener) fragment).onChangeJoinClub(clubId);
                }
            }
        }
    }

    public interface OnCheckJoinClubStatusListener {
        void onChangeJoinClub(@Nullable String clubId);
    }
}
