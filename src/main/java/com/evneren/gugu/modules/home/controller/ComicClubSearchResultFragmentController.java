/*
 * Shows the comic-club results of a search in a refresh-and-load-more list. It listens on the
 * default EventBus only while started. A sticky SearchResultEvent of type 4 with a new, non-empty
 * keyword triggers a TYPE_COMIC_CLUB refresh, and reaching the list end loads the next page for
 * that keyword. The IListCallback methods rebuild or extend mDataList from the club list and drive
 * the view handler's loading, empty and load-more states. Rows share one HtmlStringBuilder for
 * their member-count text.
 */
package com.evneren.gugu.modules.home.controller;

import com.evneren.lib.app.ContextProxy;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.callback.IRefreshAndLoadMoreApiCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.widget.ComicClubIconView;
import com.evneren.gugu.modules.home.api.SearchTypeApi;
import com.evneren.gugu.modules.home.domain.SearchBean;
import com.evneren.gugu.modules.home.domain.SearchClubEntity;
import com.evneren.gugu.modules.home.event.SearchResultEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索结果漫画社
 */
public class ComicClubSearchResultFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SearchClubEntity> implements IRefreshAndLoadMoreApiCallback.IListCallback<SearchBean> {

    /**
     * Set in onActivityCreated; every search and page request goes through it.
     */
    private SearchTypeApi request;
    private boolean isInit;
    /**
     * The last keyword searched, starting empty so the first real keyword always counts as new;
     * rows also read it when setting names.
     */
    private String keyword = "";
    /**
     * One builder shared by all rows and cleared before each use, so text from an earlier row
     * cannot leak into the next.
     */
    private HtmlStringBuilder builder;

    public ComicClubSearchResultFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
        // Obtained once, after the view handler can supply the Activity.
        request = ApiProviders.provideSearchTypeApi(mViewHandler.getActivity());
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // Adds a 0.5dp bottom offset per row so the grey background forms a thin separator.
        return new RecyclerView.ItemDecoration() {
            int size0d5 = ScreenUtil.dpToPx(0.5f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0,0,0,size0d5);
            }
        };
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_search_comic_club;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ComicClubResultViewHolder(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While unregistered no events arrive, but a sticky event that is still pending is
        // replayed on the next register.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky subscription delivers the newest posted keyword event as soon as this controller
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchKeywordEvent(SearchResultEvent event){
        // Only type-4 events with String data are handled here.
        if(event.getType() == 4 && event.getData() instanceof String){
            // Blank or unchanged keywords are skipped and their sticky event stays. A new keyword
            // is stored, searched, and its event is removed so it is not replayed.
            if(!TextUtils.isEmpty((String)event.getData()) && !keyword.equals((String)event.getData())){
                keyword = (String)event.getData();
                onSearch();
                // 清除粘性数据
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    /**
     * Disables pull-to-refresh; keyword events are the only refresh trigger.
     */
    @Override
    public void onRefresh() {
        mViewHandler.setRefreshEnable(false);
    }

    /**
     * Sends nothing until both a keyword and the adapter exist.
     */
    private void onSearch(){
        if(!TextUtils.isEmpty(keyword) && mAdapter != null){
            isInit= true;
            request.refresh(SearchTypeApi.TYPE_COMIC_CLUB,keyword,this);
        }
    }
    @Override
    public void onLoadMore() {
        // Continues the current keyword; PagingRequest tracks which page comes next.
        request.loadMore(SearchTypeApi.TYPE_COMIC_CLUB,keyword,this);
    }

    /**
     * Clears then refills the list. A null bean or a missing or empty club list leaves the list
     * empty and shows the empty view.
     */
    @Override
    public void onRefreshDataSuccess(@Nullable SearchBean list) {
        mDataList.clear();
        List<SearchClubEntity> clubEntityList = list != null ? list.getClub_list() : null;
        if (clubEntityList != null) {
            mDataList.addAll(clubEntityList);
        }
        mViewHandler.finishRefreshData();
        mAdapter.notifyDataSetChanged();
        if (list == null || clubEntityList == null || clubEntityList.size() == 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.kzt_1, 0);
        }
    }

    /**
     * Adds the new page to the end; a null list adds nothing, but loading is still marked
     * finished.
     */
    @Override
    public void onLoadMoreDataSuccess(@Nullable SearchBean list) {
        List<SearchClubEntity> clubEntityList = list != null ? list.getClub_list() : null;
        if (clubEntityList != null) {
            mDataList.addAll(clubEntityList);
        }
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * All failures go to refreshDataFail, whether they came from a refresh or a load-more.
     */
    @Override
    public void onFailed(@NonNull String message) {
        mViewHandler.refreshDataFail();
    }

    /**
     * Reached when the API sees fewer clubs than the page size, such as 8 of 30; load-more then
     * stays off.
     */
    @Override
    public void onNoMoreData() {
        mViewHandler.setLoadMoreEnable(false);
    }

    /**
     * Binds one club per row; a tap opens that club's page.
     */
    private class ComicClubResultViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SearchClubEntity> implements View.OnClickListener {

        private ComicClubIconView comicClubIconView;
        private TextView tvName;
        private TextView tvCount;

        public ComicClubResultViewHolder(View itemView) {
            super(itemView);
            comicClubIconView = (ComicClubIconView) itemView.findViewById(R.id.iv_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_club_name);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(SearchClubEntity data) {
            mData = data;
            // The logo URL and logo frame are passed to the icon view together with the byte mode
            // argument 2.
            comicClubIconView.setData((byte) 2,data.getLogo_url(),data.getLogo_frame());
            String name = data.getName();
            // An empty club name is replaced with the no-name string before it is shown.
            name = StringUtil.isEmpty(name) ? mViewHandler.getActivity().getString(R.string.gugu_noname) : name;
            tvName.setText(StringUtil.parseRedWordStr(name,keyword,mViewHandler.getActivity()));
            // The shared builder must be cleared first, or this row's text would be appended to
            // the previous row's.
            builder.clear();
            // Shows current members in #fc6970 followed by "/" and the allowed maximum. For
            // example, 12 and 50 give "12/50" with only 12 coloured.
            tvCount.setText(builder.appendColorStr("#fc6970",data.getMember_num()).appendStr("/" + data.getAllow_member_num()).build());
        }

        @Override
        public void onClick(View v) {
            // Opens the club of the entity bound in setData, passing the Activity wrapped in a
            // ContextProxy.
            OtherComicClubMainActivity.open(new ContextProxy(mViewHandler.getActivity()),mData.getClub_id());
        }
    }
}
