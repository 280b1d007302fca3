/*
 * Lists comic-group search results for one keyword page by page, with a header row first.
 * onActivityCreated takes the keyword from the fragment arguments and builds the search API, so it
 * must run before any request. Refresh replaces mDataList with a null header slot plus the first
 * page, and load more appends pages. Both go through the IListCallback methods, which then notify
 * the adapter. The header shows the quoted keyword and the group total from the last refresh. Item
 * rows mark the keyword in the title and open the comic serial for their group when tapped.
 */
package com.evneren.gugu.modules.home.controller;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.callback.IRefreshAndLoadMoreApiCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.api.SearchGroupMoreApi;
import com.evneren.gugu.modules.home.domain.SearchBean;
import com.evneren.gugu.modules.home.domain.SearchGroupEntity;

import java.util.List;

/**
 * 漫画组更多页
 */
public class ComicGroupSearchResultDetailsFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SearchGroupEntity>
        implements IRefreshAndLoadMoreApiCallback.IListCallback<SearchBean> {

    public ComicGroupSearchResultDetailsFragmentController(Fragment fragment) {
        super(fragment);
    }

    /**
     * The header type is tied to position 0, where onRefreshDataSuccess always inserts a null
     * entry.
     */
    private final int VIEW_TYPE_ITEM_TITLE = 0;
    private final int VIEW_TYPE_ITEM = 1;

    private SearchGroupMoreApi request;

    /**
     * Defaults to empty when there are no arguments; a missing "extra_data" key still yields null
     * from getString.
     */
    private String keyword = "";

    /**
     * Total group count from the most recent refresh, shown only in the header row.
     */
    private int count;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        if (getFragment().getArguments() != null) {
            keyword = getFragment().getArguments().getString("extra_data");
        }

        // The API instance is created only here, so the refresh and load-more calls depend on this
        // step.
        request = ApiProviders.provideSearchGroupMoreApi(mViewHandler.getActivity());
    }

    @Override
    public int getItemViewType(int position) {
        // Every position other than 0 is a group row. For example, 3 groups give 4 rows, with
        // items at positions 1 to 3.
        return position == 0 ? VIEW_TYPE_ITEM_TITLE : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        int layout;
        switch (viewType) {
            case VIEW_TYPE_ITEM_TITLE:
                layout = R.layout.item_search_comic_head;
                break;

            case VIEW_TYPE_ITEM:
            // An unrecognized view type uses the item layout.
            default:
                layout = R.layout.item_search_comic;
                break;
        }
        return layout;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return viewType == VIEW_TYPE_ITEM_TITLE ? new TitleViewHolder(view) : new ViewHolder(view);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {

            // 0.5 dp in pixels, computed once and used as the gap below each group row.
            int size0d5 = ScreenUtil.dpToPx(0.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The header row gets no gap; all other rows get a thin bottom gap showing the
                // list background.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, size0d5);
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // The call is held back until mAdapter exists, since the result handlers notify it.
        if (mAdapter != null) {
            // The same first argument, 2, is used in onRefresh and onLoadMore, so later pages
            // belong to the same result set.
            request.refresh(2, keyword, this);
        }
    }

    @Override
    public void onLoadMore() {
        request.loadMore(2, keyword, this);
    }

    @Override
    public void onRefreshDataSuccess(@Nullable SearchBean list) {
        // count changes only on refresh, so the header total stays fixed while more pages load.
        count = list != null ? list.getGroup_num() : 0;
        // Earlier pages are discarded here, so the list restarts from the first page.
        mDataList.clear();
        List<SearchGroupEntity> groupEntityList = list != null ? list.getComic_group_list() : null;
        // placeholder for the title row
        mDataList.add(null);

        if (groupEntityList != null) {
            mDataList.addAll(groupEntityList);
        }
        mViewHandler.finishRefreshData();
        mAdapter.notifyDataSetChanged();
        // The empty-state view is set when there is no response or no groups, while the header
        // placeholder stays in mDataList.
        if (list == null || groupEntityList == null || groupEntityList.size() == 0) {
            mViewHandler.setEmptyViewLoading(0, 0);
        }
    }

    @Override
    public void onLoadMoreDataSuccess(@Nullable SearchBean list) {
        List<SearchGroupEntity> groupEntityList = list.getComic_group_list();
        // A null or empty page adds no rows, but it still finishes load more and refreshes the
        // adapter.
        if (groupEntityList != null && groupEntityList.size() > 0) {
            mDataList.addAll(groupEntityList);
        }
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(@NonNull String message) {
        // Failures from both refresh and load more arrive here and are shown as a refresh failure.
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onNoMoreData() {
        // Called when the API has no further pages; it stops load-more requests.
        mViewHandler.setLoadMoreEnable(false);
    }

    private class ViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SearchGroupEntity> implements View.OnClickListener {

        private SimpleDraweeView sdvImg;
        private TextView tvGroupName, tvUserName;

        /**
         * Image width in pixels from 112 dp, used with TPUtil.IMAGE_SIZE_71 and the img5 fallback
         * drawable when building the image URL.
         */
        private int w = ScreenUtil.dpToPx(112);

        public ViewHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
            tvGroupName = (TextView) itemView.findViewById(R.id.tv_comic_name);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(SearchGroupEntity data) {
            // The bound entity is stored so onClick uses this row's group id.
            this.mData = data;
            sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitle_image(), w, TPUtil.IMAGE_SIZE_71, R.drawable.img5));
            // StringUtil.parseRedWordStr marks each occurrence of the keyword within the comic
            // group title.
            tvGroupName.setText(StringUtil.parseRedWordStr(data.getTitle(),
                    keyword, mViewHandler.getActivity()));
            tvUserName.setText(data.getNickname());
        }

        @Override
        public void onClick(View v) {
            // Opens the comic serial screen for the tapped group id.
            ComicSerialsActivity.read(mViewHandler.getActivity(), mData.getGroup_id());
        }
    }

    private class TitleViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SearchGroupEntity> {

        private TextView tvTitle, tvMore;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
        }

        @Override
        public void setData(SearchGroupEntity data) {
            // data is the null placeholder for this row, so only keyword and count feed the header
            // text.
            this.mData = data;
            tvMore.setVisibility(View.GONE);
            // For example, keyword xyz and count 7 pass "xyz" in quotes and 7 to the format
            // string, and the keyword is then marked inside the result.
            String title = String.format(mViewHandler.getActivity().getString(R.string.activity_search_more_title), "\"" + keyword + "\"", count);
            tvTitle.setText(StringUtil.parseRedWordStr(title,
                    keyword, mViewHandler.getActivity()));
            // Padding in pixels from 12, 15, 12 and 5 dp, reapplied on each bind.
            itemView.setPadding(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(5));
        }

    }

}
