/*
 * Shows a two-tab pager on top of the scaling-header base class, with both pages built from the
 * same list fragment and told apart by an "index" argument. The root view is inflated once and
 * reused when the view is rebuilt. After the activity is created, the fragment reads its starting
 * tab from the arguments, lets the base class bind the pager and tab strip, and then selects that
 * tab. Tapping the search bar logs two analytics events and asks the host activity to switch away
 * from this fragment.
 */
package com.evneren.gugu.modules.club.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.fragment.ScalingHeaderBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画部招募中心fragment
 * 1. 漫画部
 * 2. 加入请求
 */

public class ComicClubRecruitmentCenterFragment extends ScalingHeaderBaseFragment implements View.OnClickListener{

    /**
     * Argument key for the starting tab; newInstence writes it and onActivityCreated reads it
     * back.
     */
    private static final String EXTRA_INIT_POSTION = "extra_init_position";

    /**
     * Root view kept across onCreateView calls, so the layout and its click listener are set up
     * only once.
     */
    private View mView;
    private String [] arrays;

    /**
     * Set once the view exists; lazyLoad acts only when this and isVisible are both true.
     */
    private boolean isPrepared;

    /**
     * 初始化点击的位置
     */
    private int initPosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the view; later calls detach the cached view from its old
        // parent, because a view that still has a parent cannot be attached again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_comic_club_recruitment_center, container, false);
            isPrepared = true;
            initView();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CreateUtils.trace(this, "onActivityCreated()");
        // With no arguments, initPosition stays 0, which is the first tab.
        if (getArguments() != null) {
            initPosition = getArguments().getInt(EXTRA_INIT_POSTION, 0);
        }
        // The pager is bound first and the saved position is applied afterwards, so the tab is
        // chosen on the pager that was just set up.
        bindPagerFragment(getChildFragmentManager(), R.id.viewpager, R.id.tabStrip);
        setCurrentItem(initPosition);
    }

    public void initView() {
        mView.findViewById(R.id.linearLayoutSearch).setOnClickListener(this);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (isPrepared && isVisible) {
            CreateUtils.trace(this, "lazyLoad()");
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
    }


    /**
     * 跳转
     */
    public static ComicClubRecruitmentCenterFragment newInstence(int initPosition) {
        // Passing the tab through the arguments bundle lets it survive when the system recreates
        // the fragment.
        ComicClubRecruitmentCenterFragment fragment = new ComicClubRecruitmentCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_INIT_POSTION, initPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public List<Fragment> getFragmentList(){
        List<Fragment> arrayList = new ArrayList<>();
        // Builds two pages, with index 0 and index 1. Their order must match the titles from
        // getTitleArrays, so page i appears under title i.
        for (int i = 0; i < 2; i++) {
            ComicClubOrJoinRequestFragment comicClubOrJoinRequestFragment = ComicClubOrJoinRequestFragment.newInstence();
            Bundle b = new Bundle();
            b.putInt("index", i);
            comicClubOrJoinRequestFragment.setArguments(b);
            arrayList.add(comicClubOrJoinRequestFragment);
        }
        return arrayList;
    }

    @Override
    public ArrayList<View> getViewList() {
        return null;
    }

    @Override
    public String[] getTitleArrays() {
        // Title order mirrors getFragmentList.
        arrays = new String[2];
        arrays[0] = getResources().getString(R.string.fragment_comic_club_recruitment_center_tab_comic_club);
        arrays[1] = getResources().getString(R.string.fragment_comic_club_recruitment_center_tab_join_request);
        return arrays;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs both analytics events, then switches to the host's hideFragment. This cast
            // assumes the host is ComicClubRecruitmentCenterActivity and throws ClassCastException
            // otherwise.
            case R.id.linearLayoutSearch:
                UmengTrackUtils.track(UMActionId.UM_20171026_10);
                //umeng 统计点击搜索事件
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A593);
                ((ComicClubRecruitmentCenterActivity)getActivity()).switchFragment(this, ((ComicClubRecruitmentCenterActivity)getActivity()).hideFragment);
                break;
        }
    }
}
