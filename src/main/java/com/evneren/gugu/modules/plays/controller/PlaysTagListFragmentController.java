package com.evneren.gugu.modules.plays.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.plays.api.PlaysApi;
import com.evneren.gugu.modules.plays.domain.PlaysContribute;
import com.evneren.gugu.modules.plays.event.PlaysTagEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the plays of one category under a two-tab header: hot uses server type "1" and update uses
 * type "2", each with its own paging request. The type field picks the active tab; each request's
 * callback updates the screen only while its tab is active and otherwise just fills a per-tab
 * cache. Switching tabs shows the cached items, or refreshes the tab if it has none cached. The
 * item holder swaps the tag line for a view count on the hot tab or the latest episode on the
 * update tab.
 */
public class PlaysTagListFragmentController extends AbsPlaysTagListFragmentController {

    private PagingRequest requestHot,requestUpdate;
    /**
     * Keyed by TYPE_HOT or TYPE_UPDATE; each entry holds every item loaded so far for that tab.
     */
    private SparseArray<List<PlaysContribute>> cache;
    private final int TYPE_HOT = 1;
    private final int TYPE_UPDATE = 2;
    /**
     * Read by onRefresh, onLoadMore, the callbacks, the cache helpers and item binding, so it must
     * be set before any of them run for a tab switch.
     */
    private int type = TYPE_HOT;//1热门,2更新

    public PlaysTagListFragmentController(Fragment fragment) {
        super(fragment);
        // Made in the constructor so it exists before any callback can fire.
        cache = new SparseArray<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //添加标签头UI到RecyclerView上方
        addHeadView();
        if (getFragment().getArguments() != null) {
            category = getFragment().getArguments().getString("category");
        }

        // Each request has its own callback, so pages are filed under the tab whose request asked
        // for them, not the tab that is selected when they arrive.
        // category is null when the fragment has no arguments; it is passed on as is.
        requestHot = PlaysApi.getCategoryDramaGroupList(mViewHandler.getActivity(), category, "1", createCallback(TYPE_HOT));
        requestUpdate = PlaysApi.getCategoryDramaGroupList(mViewHandler.getActivity(), category, "2", createCallback(TYPE_UPDATE));
    }

    /**
     * tabType is fixed per callback and compared with the current type each time a result arrives.
     */
    private SingleTypeRefreshAndLoadMoreCallback createCallback(final int tabType) {
        return new SingleTypeRefreshAndLoadMoreCallback<List<PlaysContribute>>() {
            @Override
            protected void onRefreshDataSuccess(List<PlaysContribute> recommendDetails) {
                if (tabType != type) {
                    // A refresh for the inactive tab replaces its cached list outright but still
                    // posts the completion event.
                    cache.put(tabType, recommendDetails);
                    EventBus.getDefault().postSticky(new PlaysTagEvent("refresh_complete"));
                    return;
                }
                // clearCache and addCache act on the type slot, which equals tabType here because
                // of the check above.
                clearCache();
                addCache(recommendDetails);
                mViewHandler.finishRefreshData();
                mAdapter.notifyDataSetChanged();
                if (recommendDetails == null || recommendDetails.size() == 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.kzt_1, 0);
                }
                EventBus.getDefault().postSticky(new PlaysTagEvent("refresh_complete"));
            }

            @Override
            protected void onLoadMoreDataSuccess(List<PlaysContribute> recommendDetails) {
                if (tabType != type) {
                    // An inactive tab's load-more appends to its cache, or starts the cache entry
                    // if there is none.
                    if (cache.get(tabType) == null) {
                        cache.put(tabType, recommendDetails);
                    } else {
                        cache.get(tabType).addAll(recommendDetails);
                    }
                    return;
                }
                addCache(recommendDetails);
                mViewHandler.finishLoadMoreData();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // The end of paging is applied only for the active tab; the tab click handlers
                // turn load more back on whenever a tab is chosen.
                if (tabType == type) {
                    mViewHandler.setLoadMoreEnable(false);
                }
            }

            @Override
            public void onFail(Exception e, String failMsg) {
                super.onFail(e, failMsg);
                // Failures reset the refresh state whichever tab the request belongs to.
                mViewHandler.refreshDataFail();
                EventBus.getDefault().postSticky(new PlaysTagEvent("refresh_complete"));
            }
        };
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        // Because type is read at bind time, the notifyDataSetChanged after a tab switch redraws
        // every tag line in the new style.
        return new PlaysTagViewHolder(view) {
            @Override
            public void setData(PlaysContribute data) {
                super.setData(data);
                if (type == TYPE_HOT) {
                    tvTag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liulan, 0, 0, 0);
                    tvTag.setText(data.getView_num());
                } else {
                    // The icon is cleared explicitly because holders are recycled between the two
                    // tab styles.
                    tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Example: a last_num of 12 and a title "Finale" give the update label, a
                    // space, then "12.Finale".
                    tvTag.setText(mViewHandler.getActivity().getString(R.string.activity_plays_item_update) + " " + data.getLast_num() + "." + data.getLast_drama_title());
                }
            }
        };
    }

    private void addHeadView() {
        // Inflated with no parent, so the header gets its layout params from the code below.
        final View headView = mViewHandler.getActivity().getLayoutInflater().inflate(R.layout.item_plays_tab_list_head, null);
        final TextView tvHot = (TextView) headView.findViewById(R.id.tv_hot);
        final TextView tvUpdate = (TextView) headView.findViewById(R.id.tv_update);
        final TextView tvIndicator = (TextView) headView.findViewById(R.id.tv_indicator);
        tvHot.setText(mViewHandler.getActivity().getString(R.string.gugu_hot));
        tvUpdate.setText(mViewHandler.getActivity().getString(R.string.pf_top_newest));
        tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab is drawn at 14 with the dark colour and the other at 12 with
                // the grey one.
                tvHot.setTextSize(14);
                tvHot.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_222222));
                tvUpdate.setTextSize(12);
                tvUpdate.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_777777));
                // Moves the indicator under the chosen tab, placing its bottom at the header's
                // bottom coordinate.
                setIndicatorXY(tvIndicator, tvHot.getX(), headView.getBottom() - tvIndicator.getHeight());
                mViewHandler.setLoadMoreEnable(true);
                // type changes before changeTabNotifyData, which reads it to choose the cache and
                // request.
                type = TYPE_HOT;
                changeTabNotifyData();
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHot.setTextSize(12);
                tvHot.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_777777));
                tvUpdate.setTextSize(14);
                tvUpdate.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_222222));
                setIndicatorXY(tvIndicator, tvUpdate.getX(), headView.getBottom() - tvIndicator.getHeight());
                mViewHandler.setLoadMoreEnable(true);
                type = TYPE_UPDATE;
                changeTabNotifyData();
            }
        });
        // The header is attached only when the list sits in a RelativeLayout; it is pinned to the
        // top and the list is laid out below it.
        if (mViewHandler.getRecyclerView().getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout) mViewHandler.getRecyclerView().getParent()).addView(headView, layoutParams);
            ((RelativeLayout.LayoutParams) mViewHandler.getRecyclerView().getLayoutParams())
                    .addRule(RelativeLayout.BELOW, headView.getId());
        }
    }

    private void setIndicatorXY(TextView tvIndicator, float x, final float y) {
        tvIndicator.setX(x);
        tvIndicator.setY(y);
    }

    @Override
    public void onRefresh() {
        // super turns pull-to-refresh off, then only the active tab's request is refreshed.
        super.onRefresh();
        if (type == TYPE_HOT) {
            requestHot.refresh();
        } else {
            requestUpdate.refresh();
        }

    }

    @Override
    public void onLoadMore() {
        if (type == TYPE_HOT) {
            requestHot.loadMore();
        } else {
            requestUpdate.loadMore();
        }
    }

    /**
     * The first page is stored as the cached list itself and later pages are appended to it;
     * mDataList receives the same items alongside.
     */
    private void addCache(List<PlaysContribute> datas) {
        if (cache.get(type) == null) {
            cache.put(type, datas);
        } else {
            cache.get(type).addAll(datas);
        }
        mDataList.addAll(datas);
    }

    private void changeTabNotifyData() {
        mDataList.clear();
        // A tab with no cached items is refreshed; one with cached items is shown from the cache
        // without a request.
        if (cache.get(type) == null || cache.get(type).size() == 0) {
            onRefresh();
        } else {
            mDataList.addAll(cache.get(type));
        }
        // Both loading indicators are reset in either case so none is left over from the previous
        // tab.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
    }

    private void clearCache() {
        mDataList.clear();
        // The cached list is emptied in place, so addCache then refills that same list object.
        if (cache.get(type) != null) {
            cache.get(type).clear();
        }
    }

}
