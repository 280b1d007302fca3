/*
 * Lists comic search results in two sections, groups first and then single comics, for a
 * RefreshAndLoadMoreFragment. The keyword comes from the fragment argument extra_data, read in
 * onRefresh, or from a sticky SearchResultEvent of type 0. Both paths call onSearch, which asks
 * SearchTypeApi for the first page with this controller as callback. onRefreshDataSuccess flattens
 * the reply into mDataList with a header row before each non-empty section. The row-type, divider
 * and header code all locate rows by the size of groupEntityList.
 */
package com.evneren.gugu.modules.home.controller;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.callback.IRefreshAndLoadMoreApiCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.api.SearchTypeApi;
import com.evneren.gugu.modules.home.domain.SearchBean;
import com.evneren.gugu.modules.home.domain.SearchComicEntity;
import com.evneren.gugu.modules.home.domain.SearchGroupEntity;
import com.evneren.gugu.modules.home.event.SearchResultEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComicSearchResultFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SearchComicEntity> implements IRefreshAndLoadMoreApiCallback.IListCallback<SearchBean> {
    /**
     * Type 0 is used for header rows and type 1 for group and comic rows.
     */
    private final int VIEW_TYPE_ITEM_TITLE = 0;
    private final int VIEW_TYPE_ITEM = 1;

    private SearchTypeApi request;
    private String keyword = "";
    /**
     * Groups from the latest refresh, kept separate so positions can be worked out from its size.
     * It is null until onActivityCreated.
     */
    private List<SearchGroupEntity> groupEntityList;
    /**
     * Set by onSearch. It stops onRefresh from searching the argument keyword again once any
     * search has started.
     */
    private boolean isInit;
    /**
     * Server group total (group_num), compared with the groups listed to decide whether the header
     * shows its more link.
     */
    private int count;

    public ComicSearchResultFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        groupEntityList = new ArrayList<>();
        // Created here, so no search can be sent before onActivityCreated.
        request = ApiProviders.provideSearchTypeApi(mViewHandler.getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // While started, EventBus hands over the newest sticky keyword event. The check avoids
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Accepts only type 0 events holding a non-empty String that differs from the current keyword.
     * A repeated keyword, such as one already taken from the arguments, starts no second search.
     * Only a used event is removed from the sticky store.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchKeywordEvent(SearchResultEvent event) {
        if (event.getType() == 0 && event.getData() instanceof String && !TextUtils.isEmpty((String) event.getData()) && !keyword.equals((String) event.getData())) {
            keyword = (String) event.getData();
            onSearch();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headers fall at 0 and, when groups exist, at groups+1. For example, 2 groups give header
        // 0, groups 1–2, header 3 and then comics from 4. Without groups, only row 0 is a header,
        // and it is the comic header.
        return position != 0 && position != (groupEntityList.size() > 0 ? groupEntityList.size() + 1 : 0) ?
                VIEW_TYPE_ITEM : VIEW_TYPE_ITEM_TITLE;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // Any type other than the header type falls back to the comic layout.
        int layoutId = R.layout.item_search_comic;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                break;
            case VIEW_TYPE_ITEM_TITLE:
                layoutId = R.layout.item_search_comic_head;
                break;
        }
        return layoutId;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        if (viewType == VIEW_TYPE_ITEM_TITLE) {
            return new TitleViewHolder(view);
        }
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {
            int size0d5 = ScreenUtil.dpToPx(0.5f);
            int size10 = ScreenUtil.dpToPx(10f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Because of the header at 0, the row whose position equals the group count is the
                // last group. That row gets a 10dp bottom gap before the comic header, and all
                // other rows get 0.5dp.
                if (groupEntityList.size() > 0 && parent.getChildAdapterPosition(view) == groupEntityList.size()) {
                    outRect.set(0, 0, 0, size10);
                } else {
                    outRect.set(0, 0, 0, size0d5);
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is turned off, yet each call still runs the argument check below.
        mViewHandler.setRefreshEnable(false);

        // Takes the keyword from the extra_data argument only before any search has started. Once
        // isInit is true, later calls leave the keyword alone.
        if (getFragment().getArguments() != null && !TextUtils.isEmpty(getFragment().getArguments().getString("extra_data")) && !isInit) {
            keyword = getFragment().getArguments().getString("extra_data");
            onSearch();
        }
    }

    private void onSearch() {
        // Requests nothing when the keyword is empty or the adapter is null. In that case isInit
        // stays false, so a later onRefresh can try the argument again.
        if (!TextUtils.isEmpty(keyword) && mAdapter != null) {
            isInit = true;
            // The same 2 is sent by onLoadMore, so following pages belong to this search.
            request.refresh(2, keyword, this);
        }
    }

    @Override
    public void onLoadMore() {
        request.loadMore(2, keyword, this);
    }

    /**
     * Clears the rows and rebuilds them. An empty SearchGroupEntity marks the group header ahead
     * of the groups, and a null marks the comic header ahead of the comics. A section with no
     * entries adds no rows at all.
     */
    @Override
    public void onRefreshDataSuccess(@Nullable SearchBean list) {
        // count falls to 0 on a null reply, which keeps the more link hidden.
        count = list != null ? list.getGroup_num() : 0;
        mDataList.clear();
        groupEntityList.clear();
        if (list != null && list.getComic_group_list() != null && list.getComic_group_list().size() > 0) {
            groupEntityList.addAll(list.getComic_group_list());
            mDataList.add(new SearchGroupEntity());
            mDataList.addAll(groupEntityList);
        }
        List<SearchComicEntity> comicEntityList = list != null ? list.getComic_list() : null;
        if (comicEntityList != null && comicEntityList.size() > 0) {
            // The null entry reaches TitleViewHolder.setData and gets the non-group title.
            mDataList.add(null);
            mDataList.addAll(comicEntityList);
        }
        mViewHandler.finishRefreshData();
        mAdapter.notifyDataSetChanged();
        // The empty view is shown when the reply is null or holds neither groups nor comics.
        if (list == null || (groupEntityList.size() == 0 && (comicEntityList == null || comicEntityList.size() == 0))) {
            mViewHandler.setEmptyViewLoading(R.drawable.kzt_1, 0);
        }
    }

    /**
     * Pages after the first add only comics at the end. The group section and headers stay as the
     * refresh built them.
     */
    @Override
    public void onLoadMoreDataSuccess(@Nullable SearchBean list) {
        List<SearchComicEntity> comicEntityList = list.getComic_list();
        if (comicEntityList != null && comicEntityList.size() > 0) {
            mDataList.addAll(comicEntityList);
        }
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(@NonNull String message) {
        // Any failure, from a refresh or from a load-more request, is reported through
        // refreshDataFail.
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onNoMoreData() {
        // Stops load-more once the callback reports there are no more pages.
        mViewHandler.setLoadMoreEnable(false);
    }

    /**
     * One holder type serves both group rows and comic rows, since both are kept in the same row
     * list.
     */
    private class ViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SearchComicEntity> implements View.OnClickListener {

        private SimpleDraweeView sdvImg;
        private TextView tvGroupName;
        private TextView tvUserName;
        /**
         * The image width for TPUtil.parseImgUrl, 112dp in pixels.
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
        public void setData(SearchComicEntity data) {
            mData = data;
            sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitle_image(), w, TPUtil.IMAGE_SIZE_71, R.drawable.img5));
            // Uses the keyword held at bind time, so rows bound after a new search take the new
            // word.
            tvGroupName.setText(StringUtil.parseRedWordStr(data.getTitle(), keyword, mViewHandler.getActivity()));
            tvUserName.setText(data.getNickname());
        }

        @Override
        public void onClick(View v) {
            // Groups are checked first and open ComicSerialsActivity by group id. Other comic rows
            // open through ReadComicUtil by comic id.
            if (mData instanceof SearchGroupEntity) {
                SearchGroupEntity entity = (SearchGroupEntity) mData;
                ComicSerialsActivity.read(mViewHandler.getActivity(), entity.getGroup_id());
            } else if (mData instanceof SearchComicEntity) {
                ReadComicUtil.open(mViewHandler.getActivity(), mData.getComic_id());
            }
        }
    }

    /**
     * Serves both headers. Data that is a SearchGroupEntity gets the serialize title, and anything
     * else, including the null comic header, gets the other title.
     */
    private class TitleViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SearchComicEntity> implements View.OnClickListener {

        private TextView tvTitle;
        private TextView tvMore;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(SearchComicEntity data) {
            mData = data;
            if (data instanceof SearchGroupEntity) {
                tvTitle.setText(R.string.gugu_type_serialize);
            } else {
                tvTitle.setText(R.string.new_comic);
            }
            // Shows the more link only on the group header, when count is larger than the groups
            // listed, for example 9 against 3. Otherwise the link is hidden and the row made
            // unclickable.
            if (count > groupEntityList.size() && data instanceof SearchGroupEntity) {
                tvMore.setVisibility(View.VISIBLE);
                String more = String.format(mViewHandler.getActivity().getString(R.string.activity_search_group_title), count);
                // The count, turned into a string, is given to StringUtil.parseRedWordStr as the
                // word to mark in the formatted text.
                tvMore.setText(StringUtil.parseRedWordStr(more, count + "", mViewHandler.getActivity()));
                itemView.setClickable(true);
            } else {
                tvMore.setVisibility(View.GONE);
                itemView.setClickable(false);
            }
            itemView.setPadding(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(15));
        }

        @Override
        public void onClick(View v) {
            // Opens the full group results for the current keyword.
            ComicGroupSearchResultDetailsActivityController.open(mViewHandler.getActivity(), keyword);
        }
    }
}
