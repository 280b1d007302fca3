/*
 * Shows one tab of comments in a RecyclerView, chosen by the position argument: 0 loads the newest
 * comments, 1 the hot ones and 2 the current user's own. Requests go through TribeMainModel, and
 * the results come back as TribeMainEvent posts on EventBus, which onResult filters by type and
 * position before onSetList merges them into mList. Paging is keyed by last_id and day taken from
 * the last item of each page, and page counts the pages received; position 1 is never paged.
 * mLoading blocks overlapping requests, and mLoadMore stops paging after an empty page.
 */
package com.evneren.gugu.modules.tribe.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.databinding.FragmentTribeMainCommentListBinding;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;
import com.evneren.gugu.modules.tribe.TribeMainModel;
import com.evneren.gugu.modules.tribe.domain.ProCommentItem;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.item.TribeMainCommentItem;
import com.evneren.gugu.modules.tribe.item.TribeMainCommentListItem;
import com.evneren.gugu.modules.tribe.item.TribeMainListNullItem;
import com.evneren.gugu.modules.tribe.val.TribeCommentListVal;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TribeMainCommentListFragment extends BaseFragment {

    private static final String					EXTRA_INIT_POSITION = "extra_init_position";
    private              FragmentTribeMainCommentListBinding mBinding;
    private              TribeMainModel                      mModel;
    /**
     * Rows shown by the adapter; a null entry marks the empty-list placeholder row.
     */
    private              ArrayList                           mList;
    /**
     * Holds only the most recent page received, replaced rather than appended, or a single null
     * after an empty first page.
     */
    private              ArrayList                           mListCache;
    private              int                                 mPosition;
    /**
     * At 1 the next result replaces mList instead of extending it; incremented after each
     * non-empty page.
     */
    private              int                                 page;
    private              int                                 page_size;
    private              String                              day;
    private              String                              last_id;
    private              boolean								mLoading;
    private              boolean								mLoadMore;
    private              LinearLayoutManager					mLayoutManager;

    /**
     * For a request to be sent, position must be 0, 1 or 2; onRequest sends nothing for other
     * values and leaves mLoading set.
     */
    public static TribeMainCommentListFragment newInstance(int position) {
        TribeMainCommentListFragment fragment = new TribeMainCommentListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INIT_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so results posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paging state is reset each time the view is created, so a recreated view starts again
        // from the first page.
        page = 1;
        page_size = 30;
        day = "";
        last_id = "";
        mPosition = getArguments().getInt(EXTRA_INIT_POSITION);
        mModel = new TribeMainModel(getActivity());
        mList = new ArrayList();
        mListCache = new ArrayList();
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_tribe_main_comment_list, container, false);
        mBinding.idStickynavlayoutInnerscrollview.setLayoutManager(mLayoutManager);
        mBinding.idStickynavlayoutInnerscrollview.setHasFixedSize(true);
        mBinding.idStickynavlayoutInnerscrollview.setAdapter(new TribeMainCommentListAdapter());
        mBinding.idStickynavlayoutInnerscrollview.addOnScrollListener(new EndLessOnScrollListener(mLayoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // the hot list (position 1) is not paged
                if (mPosition != 1) {
                    // Passes true to the listener's setLoading once no further page is expected,
                    // and false otherwise.
                    setLoading(mLoadMore ? false : true);
                }
            }

            @Override
            public void onLoadMore(int currentpage) {
                // Asks for the next page only when the last page was non-empty and no request is
                // in flight.
                if (mLoadMore && !mLoading && mPosition != 1) {
                    onRequest();
                }
            }
        });
        mBinding.loadingLayout.setVisibility(View.VISIBLE);
        mBinding.loadingLayout.setBgViewColor(R.color.color_ffffff);
        mBinding.loadingLayout.setComicLoading(0, 0, 0);
        mBinding.loadingLayout.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // A retry repeats the request with unchanged paging keys, so it asks for the same
                // page that failed.
                mBinding.loadingLayout.setComicLoading(0, 0, 0);
                onRequest();
            }
        });
        // Only a visible fragment sends its first request here; a hidden one sends none from this
        // method.
        if (getUserVisibleHint()) {
            onRequest();
        }
        return mBinding.getRoot();
    }

    /**
     * Resets the cursor and cache but leaves mList in place; the old rows are cleared only when
     * the page-1 result reaches onSetList.
     */
    public void onRefresh() {
        page = 1;
        day = "";
        last_id = "";
        mListCache.clear();
        onRequest();
    }

    private void onRequest() {
        // Set before dispatch and cleared only when a matching result arrives, which keeps
        // onLoadMore from sending a second request meanwhile.
        mLoading = true;
        if (mPosition == 0) {
            mModel.getAllNewCommentList(page_size, last_id, day);
        }
        if (mPosition == 1) {
            // The hot list is requested without last_id or day.
            mModel.getAllHotCommentList(page_size);
        }
        if (mPosition == 2) {
            // This list pages by last_id only; day is not sent.
            mModel.getUserCommentList(SettingsManagement.getUserId(), page_size, last_id);
        }
    }

    @Subscribe
    public void onResult(TribeMainEvent event) {
        // Each branch needs both the event type and this fragment's position, so fragments for the
        // other tabs ignore the result.
        if (event.type.equals(TribeMainModel.GET_ALL_NEW_COMMENT_LIST) && mPosition == 0) {
            if (event.actionResult) {
                onSetList(event);
            } else {
                mLoading = false;
                // On failure mLoading is cleared, so a later scroll or a retry can send the
                // request again.
                mBinding.loadingLayout.setComicLoading(1, 0, 0);
            }
        }
        if (event.type.equals(TribeMainModel.GET_ALL_HOT_COMMENT_LIST) && mPosition == 1) {
            if (event.actionResult) {
                onSetList(event);
            } else {
                mLoading = false;
                mBinding.loadingLayout.setComicLoading(1, 0, 0);
            }
        }
        if (event.type.equals(TribeMainModel.GET_USER_COMMENT_LIST) && mPosition == 2) {
            if (event.actionResult) {
                onSetList(event);
            } else {
                mLoading = false;
                mBinding.loadingLayout.setComicLoading(1, 0, 0);
            }
        }
    }

    private void onSetList(TribeMainEvent event) {
        // data is cast to TribeCommentListVal for all three result types.
        TribeCommentListVal val = (TribeCommentListVal) event.data;
        if (val.list.size() > 0) {
            // The cache takes just this page, so only the new rows are appended to mList below.
            mListCache = (ArrayList) val.list;
        } else {
            // a null entry shows the empty-list placeholder
            if (page == 1) {
                mListCache.add(null);
            }
        }
        if (page == 1) {
            mList.clear();
        }
        // Example: page 1 with 30 items fills mList with those 30, and page becomes 2. If page 2
        // then returns none, this check skips addAll, so the page-1 rows still in the cache are
        // not added a second time, and mLoadMore turns false.
        if (val.list.size() > 0 || page == 1) {
            mList.addAll(mListCache);
        }
        mBinding.idStickynavlayoutInnerscrollview.getAdapter().notifyDataSetChanged();
        onSetNextKey(val.list);
        mBinding.loadingLayout.setVisibility(View.GONE);
        mLoading = false;
    }

    /**
     * The cursor comes from the last item of the page. A short page of 12 items still leaves
     * mLoadMore true, so the end of the list is only found when a later request returns an empty
     * page.
     */
    private void onSetNextKey(List<ProCommentItem> list) {
        if (list.size() > 0) {
            ProCommentItem val = list.get(list.size() - 1);
            last_id = val.getComic_comment_id();
            day = val.getDay();
            page++;
        }
        mLoadMore = list.size() > 0;
    }

    private class TribeMainCommentListAdapter extends RecyclerView.Adapter {

        /**
         * View types: null placeholder row, user's own comment row, and the default row for the
         * other tabs.
         */
        private static final int ITEM_NULL = 1;
        private static final int ITEM_USER = 2;
        private static final int ITEM      = 0;

        @Override
        public int getItemViewType(int position) {
            // Null rows come only from the placeholder added for an empty first page.
            if (mList.get(position) == null) {
                return ITEM_NULL;
            } else {
                // Position 2 rows use TribeMainCommentItem; the other tabs use
                // TribeMainCommentListItem.
                return mPosition==2?ITEM_USER:ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == ITEM_NULL ? new TribeMainCommentListNullHolder(new TribeMainListNullItem(parent.getContext())) : viewType == ITEM_USER ? new TribeMainCommentUserHolder(new TribeMainCommentItem(parent.getContext())) : new TribeMainCommentListHolder(new TribeMainCommentListItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts rely on onCreateViewHolder having built the holder that getItemViewType
            // gives for this position.
            if (getItemViewType(position) == ITEM_NULL) {
                ((TribeMainCommentListNullHolder) (holder)).bind();
            } else if (getItemViewType(position) == ITEM) {
                ((TribeMainCommentListHolder) (holder)).bind(mList.get(position));
            } else {
                ((TribeMainCommentUserHolder) (holder)).bind(mList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mList != null ? mList.size() : 0;
        }

        private class TribeMainCommentListHolder extends RecyclerView.ViewHolder {

            private TribeMainCommentListItem mItem;

            TribeMainCommentListHolder(View itemView) {
                super(itemView);
                mItem = (TribeMainCommentListItem) itemView;
            }

            public void bind(Object data) {
                mItem.setData(data);
            }

        }

        private class TribeMainCommentUserHolder extends RecyclerView.ViewHolder{
            private TribeMainCommentItem mItem;

            TribeMainCommentUserHolder(View itemView) {
                super(itemView);
                mItem = (TribeMainCommentItem) itemView;
            }

            public void bind(Object data) {
                mItem.setData(data,true);
            }


        }

        private class TribeMainCommentListNullHolder extends RecyclerView.ViewHolder{

            private TribeMainListNullItem mItem;

            TribeMainCommentListNullHolder(View itemView) {
                super(itemView);
                mItem = (TribeMainListNullItem) itemView;
            }

            public void bind() {
                // Passes the tab position plus one, e.g. 3 for the user's own list.
                mItem.setData(Integer.valueOf(mPosition + 1));
            }



        }

    }

}
