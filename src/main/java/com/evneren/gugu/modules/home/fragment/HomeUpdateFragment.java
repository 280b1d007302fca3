/*
 * Fetches a list of weeks and builds a ViewPager with one HomeUpdateComicListFragment per week;
 * each page receives that week's start time as an argument. A ComicLoadingWidget shows the loading
 * and error states and is swapped with the content area once data arrives; on failure its retry
 * listener reruns the whole fetch. The fetch starts from the fetchData override, at whatever point
 * BaseFragment calls it. Custom tab views show the week names, and the page-change listener
 * highlights the selected tab.
 */
package com.evneren.gugu.modules.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.home.model.Week;
import com.evneren.gugu.modules.plan.adapter.PageStateViewPagerAdapter;

import java.util.List;

/**
 * 首页最新动态（弃用）
 */
@Deprecated
public class HomeUpdateFragment extends BaseFragment {
    private String cUserID;
    private MPagerSlidingTabStrip tabStrip;
    private ViewPager vpContent;
    private ComicLoadingWidget errorView;
    private View contentView;
    private Request weekRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_update, container, false);
        tabStrip = (MPagerSlidingTabStrip)view.findViewById(R.id.mpsts_home_update);
        vpContent = (ViewPager)view.findViewById(R.id.vp_content);
        errorView = (ComicLoadingWidget)view.findViewById(R.id.error_state_view);
        errorView.setComicLoading(0, 0, 0);
        contentView = view.findViewById(R.id.view_content);
        // The content stays hidden until a non-empty week list arrives.
        contentView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The tracking event fires each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            UmengTrackUtils.clickHomeUpdateTab();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        initDataByApi();
    }

    private void initDataByApi() {
        // Each attempt, retries included, resets the widget to the same state set in onCreateView.
        errorView.setComicLoading(0, 0, 0);
        // The request is built once and reused on retries.
        if (weekRequest == null) {
            weekRequest = Request.build("?m=Api&c=Recommend&a=daily_week_list");
        }
        weekRequest.setMethod(0).sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult response) {
                if (response.isSuccess()) {
                    List<Week> weeks = response.getSuccessList(new TypeToken<List<Week>>() {
                    }.getType(), "week_list");
                    // A null or empty week list returns early: the widget stays in its current
                    // state, the content stays hidden, and no retry is set.
                    if (weeks == null || weeks.size() <= 0) {
                        return;
                    }
                    errorView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    configAdapter(weeks);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                errorView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                errorView.setComicLoading(1, 0, 0);
                errorView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
                    @Override
                    public void onLoadingAgain(View view) {
                        initDataByApi();
                    }
                });
            }
        });
    }

    private void configAdapter(List<Week> datas) {
        UpdateViewPagerAdapter adapter = new UpdateViewPagerAdapter(getChildFragmentManager(), datas);
        vpContent.setAdapter(adapter);
        tabStrip.setViewPager(vpContent);
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Makes sure the holders exist. The loop then clears every tab background and
                // highlights only the selected one.
                adapter.initTabHolders();
                //每次选择一个tab，初始化所有的item
                for (HomeUpdateFragment.UpdateViewPagerAdapter.TabHolder holder : adapter.mTabHolders) {
                    holder.tvDate.setBackgroundResource(R.drawable.bg_ffffff_corner_25_border_dbdbdb);
                }
                //选中的tab更换背景
                adapter.mTabHolders[position].tvDate.setBackgroundResource(R.drawable.bg_e84d55_corner_25_border_dbdbdb);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the last week. With 4 weeks, this selects index 3.
        vpContent.setCurrentItem(datas.size() - 1);
    }


    private class UpdateViewPagerAdapter extends PageStateViewPagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider{
        protected FragmentActivity mAct;
        protected List<Week> weekList;
        /**
         * Created lazily with one holder per page. The holders are shared by getCustomTabView,
         * which the tab strip calls, and by the page-change listener.
         */
        protected TabHolder[] mTabHolders;

        public UpdateViewPagerAdapter(FragmentManager fm, List<Week> weeks) {
            super(fm);
            weekList = weeks;
        }

        public void initTabHolders() {
            // The holders are rebuilt only when the page count changes. Every rebuilt tab starts
            // with the unselected background.
            if (mTabHolders == null || mTabHolders.length != getCount()) {
                mTabHolders = new TabHolder[getCount()];
                for (int i = 0; i < mTabHolders.length; i++) {
                    mTabHolders[i] = new TabHolder(HomeUpdateFragment.this.getActivity().getLayoutInflater());
                    mTabHolders[i].tvDate.setText(getPageTitle(i));
                    mTabHolders[i].tvDate.setBackgroundResource(R.drawable.bg_ffffff_corner_25_border_dbdbdb);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Uses the same argument key that HomeUpdateComicListFragment.initApi reads as its
            // day_start.
            bundle.putLong("key_start_time", weekList.get(position).getStart_time());
            HomeUpdateComicListFragment fragment = new HomeUpdateComicListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return weekList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return weekList.get(position).getWeek_name();
        }

        @Override
        public View getCustomTabView(int position) {
            initTabHolders();
            return mTabHolders[position].rootView;
        }

        protected class TabHolder {
            public View rootView;
            public TextView tvDate;


            private TabHolder(LayoutInflater inflater) {
                rootView = inflater.inflate(R.layout.tab_home_update_date, null);
                tvDate = (TextView) rootView.findViewById(R.id.tab_text);
            }
        }
    }
}
