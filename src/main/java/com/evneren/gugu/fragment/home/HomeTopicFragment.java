/*
 * Shows a pull-to-refresh, paged list of topics with a floating back-to-top button. TopicListApi
 * loads pages and reports through the refresh, load-more and error callbacks, which fill the
 * adapter and turn back on the swipe gesture that each request turns off. A full page holds 10
 * items, and a shorter page turns load-more off. The scroll callbacks compare the list's scroll
 * offset with a threshold derived from the screen height to decide when the back-to-top button
 * shows.
 */
package com.evneren.gugu.fragment.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.home.HomeTopicAdapter;
import com.evneren.gugu.api.topic.TopicListApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/** 话题的界面 */
public class HomeTopicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TopicListApi.GetTopicListCallback, BucketListAdapter.LoadMoreListener, AbsListView.OnScrollListener, View.OnClickListener {

    private View mView;
    private SwipeRefreshLayout mRefreshContainer;
    private ListView mListView;
    private ImageView imageViewToTop;
    private List<TopicModel> mTopicList;
    private HomeTopicAdapter mAdapter;
    private TopicListApi mTopicListApi;

    /**
     * True only while the user's finger drags the list. onScroll toggles the button only in this
     * state, so a fling leaves the decision to the idle check.
     */
    private boolean scrollFlag = false;// 滑动标记
    /**
     * First visible item seen at the last button toggle in onScroll. Comparing against it tells
     * the scroll direction.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置

    public static HomeTopicFragment newInstance() {
        HomeTopicFragment fragment = new HomeTopicFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once, then cached. Later calls reuse it, so the adapter
        // and the loaded topics persist when the view is recreated.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.fragment_topic, null);

            initView();
            setView();
            setViewData();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    private void initView() {
        mRefreshContainer = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_container);
        mListView = (ListView) mView.findViewById(R.id.listView);
        imageViewToTop = (ImageView) mView.findViewById(R.id.imageViewToTop);
    }

    private void setView() {
        mRefreshContainer.setOnRefreshListener(this);
        mRefreshContainer.setColorSchemeResources(R.color.primary_color);
        mRefreshContainer.setEnabled(true);
        // The list passed to the adapter starts empty. The callbacks fill it later through the
        // adapter's clear and addAll.
        mTopicList = new ArrayList<>();
        mAdapter = new HomeTopicAdapter(getActivity(), mTopicList);
        mAdapter.setLoadMoreListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        imageViewToTop.setOnClickListener(this);
        mListView.setOnItemClickListener(mAdapter);
    }

    private void setViewData() {
        mTopicListApi = new TopicListApi(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment reloads the first page and replaces
        // what was shown.
        initData();
    }

    private void initData() {
        // Swipe refresh and load-more stay off while a request is pending, so a second request
        // cannot start on top of it. Every callback turns swiping back on.
        mRefreshContainer.setEnabled(false);
        mAdapter.disableLoadMore();
        mTopicListApi.initData();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onGetTopicListRefresh(List<TopicModel> list) {
        // The empty check keeps list.get(0) from running on an empty result.
        CreateUtils.trace(this, "onGetTopicListRefresh() TopicModel = " + (list.isEmpty() ? "" : list.get(0).toString()));
        // Old items are cleared only once new data has arrived, so after an error the previous
        // list stays on screen.
        mAdapter.clear();
        if (mRefreshContainer.isRefreshing())
            mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        mAdapter.enableLoadMore();
        mAdapter.addAll(list);
        // Exactly 10 items means more pages may exist. For example, 7 items turns load-more off,
        // while 10 keeps it on.
        if (list.size() != 10)
            mAdapter.disableLoadMore();
    }

    @Override
    public void onGetTopicListLoadMore(List<TopicModel> list) {
        // A load-more request never shows the swipe spinner, so only swiping needs to be enabled
        // again here.
        mRefreshContainer.setEnabled(true);
        mAdapter.addAll(list);
        if (list.size() != 10)
            mAdapter.disableLoadMore();
    }

    @Override
    public void onGetTopicListError() {
        if (mRefreshContainer.isRefreshing())
            mRefreshContainer.setRefreshing(false);
        mRefreshContainer.setEnabled(true);
        // After an error, load-more stays off until a later successful refresh enables it again.
        mAdapter.disableLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Disabling the swipe keeps a refresh from clearing the list while the next page is still
        // loading.
        mRefreshContainer.setEnabled(false);
        mTopicListApi.loadMoreData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewToTop:
                // 回到顶部
                mListView.setSelection(0);
                imageViewToTop.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrollFlag = false;

                // The threshold is in pixels: screen height minus status bar, tab bar, 40dp and
                // half the bottom bar. For example, 1920 − 60 − 144 − 120 (40dp at 3x) − 150/2 =
                // 1521.
                int listViewHeight = (int) (ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getResources())
                        - getActivity().getResources().getDimension(R.dimen.gugu_tab_height) - ScreenUtil.dpToPx(40) - getResources()
                        .getDimension(R.dimen.gugu_bottom_height) / 2);

                // Once the list has scrolled at least the threshold, the button shows whether or
                // not the last item is on screen. Below the threshold it hides.
                if (mListView.getLastVisiblePosition() == mListView.getCount() - 1 && ScreenUtil.getListViewScrollY(mListView) >= listViewHeight) {
                    imageViewToTop.setVisibility(View.VISIBLE);
                } else {
                    if (ScreenUtil.getListViewScrollY(mListView) != 0 && ScreenUtil.getListViewScrollY(mListView) >= listViewHeight) {
                        if (ScreenUtil.getListViewScrollY(mListView) >= listViewHeight) {
                            imageViewToTop.setVisibility(View.VISIBLE);
                        }
                    } else {
                        imageViewToTop.setVisibility(View.GONE);
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrollFlag = true;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrollFlag = false;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int listViewHeight = (int) (ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getResources()) - getActivity().getResources()
                .getDimension(R.dimen.gugu_tab_height) - ScreenUtil.dpToPx(40) - getResources().getDimension(R.dimen.gugu_bottom_height) / 2);

        if (scrollFlag) {
            if ((ScreenUtil.getListViewScrollY(mListView) >= listViewHeight)) {// listView高度
                // Scrolling down (the first visible item grows) shows the button, and scrolling up
                // hides it. For example, moving from item 4 to item 6 shows it.
                if (firstVisibleItem > lastVisibleItemPosition) {
                    imageViewToTop.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem < lastVisibleItemPosition) {
                    imageViewToTop.setVisibility(View.GONE);
                } else {
                    // When the first item is the same as last time, nothing changes. Returning
                    // here also skips the zero-offset check below.
                    return;
                }
                lastVisibleItemPosition = firstVisibleItem;
            }
        }

        // At the very top the button hides even when no drag is in progress, because this check
        // ignores scrollFlag.
        if (ScreenUtil.getListViewScrollY(mListView) == 0) {
            imageViewToTop.setVisibility(View.GONE);
        }
    }
}
