/*
 * Shows the channel results of a search in a refresh-and-load-more list. While started, it listens
 * on the default EventBus. A sticky SearchResultEvent of type 3 carrying a new, non-empty keyword
 * starts a TYPE_CHANNEL refresh through SearchTypeApi, and scrolling to the end asks for the next
 * page with the same keyword. Results return through the IListCallback methods, which replace or
 * extend mDataList and tell the view handler to finish loading, show the empty view, or stop
 * load-more. A search needs the request from onActivityCreated and an existing adapter.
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
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.api.SearchTypeApi;
import com.evneren.gugu.modules.home.domain.SearchBean;
import com.evneren.gugu.modules.home.domain.SearchChannelEntity;
import com.evneren.gugu.modules.home.event.SearchResultEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索结果-时刻
 */
public class ChannelSearchResultFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SearchChannelEntity> implements IRefreshAndLoadMoreApiCallback.IListCallback<SearchBean> {

    /**
     * Created in onActivityCreated; onSearch and onLoadMore both depend on it.
     */
    private SearchTypeApi request;
    private boolean isInit;
    /**
     * The last keyword acted on. Starting as empty means any first non-empty keyword counts as
     * new, and rows use it when building their titles.
     */
    private String keyword = "";

    public ChannelSearchResultFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        // The API receives this controller's Activity and is reused for every page of every
        // keyword.
        request = ApiProviders.provideSearchTypeApi(mViewHandler.getActivity());
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // Gives each row a 0.5dp bottom gap, so the grey list background shows between rows as a
        // divider.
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
        return R.layout.item_search_channel;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ChannelSearchResultViewHolder(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard stops a repeat onStart from registering twice, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering while stopped means events are not delivered; a sticky event still pending
        // is delivered again on the next register.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky delivery means a keyword posted before this controller registered still reaches it as
     * soon as it starts.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchKeywordEvent(SearchResultEvent event){
        // Type 3 is the code this controller answers to; other codes belong to other result tabs.
        if(event.getType() == 3 && event.getData() instanceof String){
            // An empty or repeated keyword is ignored and its sticky event is left in place.
            // Example: after "cat" is searched, a second "cat" event changes nothing.
            if(!TextUtils.isEmpty((String)event.getData()) && !keyword.equals((String)event.getData())){
                keyword = (String)event.getData();
                onSearch();
                // 清除粘性数据
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }
    /**
     * Pull-to-refresh is switched off here, so new results come only from keyword events.
     */
    @Override
    public void onRefresh() {
        mViewHandler.setRefreshEnable(false);
    }

    /**
     * Needs a non-empty keyword and an existing adapter; otherwise no request is sent.
     */
    private void onSearch(){
        if(!TextUtils.isEmpty(keyword) && mAdapter != null){
            isInit= true;
            request.refresh(SearchTypeApi.TYPE_CHANNEL,keyword,this);
        }
    }
    @Override
    public void onLoadMore() {
        // Uses the stored keyword; the page position lives inside the API's PagingRequest.
        request.loadMore(SearchTypeApi.TYPE_CHANNEL,keyword,this);
    }

    /**
     * Replaces the list. A null bean, a null channel list or an empty channel list leaves it empty
     * and shows the empty view after the refresh finishes.
     */
    @Override
    public void onRefreshDataSuccess(@Nullable SearchBean list) {
        mDataList.clear();
        List<SearchChannelEntity> channelEntityList = list != null ? list.getChannel_list() : null;
        if (channelEntityList != null) {
            mDataList.addAll(channelEntityList);
        }
        mViewHandler.finishRefreshData();
        mAdapter.notifyDataSetChanged();
        if (list == null || channelEntityList == null || channelEntityList.size() == 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.kzt_1, 0);
        }
    }

    /**
     * Appends the page. A null bean or null list adds nothing, but the load-more indicator is
     * still finished.
     */
    @Override
    public void onLoadMoreDataSuccess(@Nullable SearchBean list) {
        List<SearchChannelEntity> channelEntityList = list != null ? list.getChannel_list() : null;
        if (channelEntityList != null) {
            mDataList.addAll(channelEntityList);
        }
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Refresh and load-more failures alike are reported through refreshDataFail.
     */
    @Override
    public void onFailed(@NonNull String message) {
        mViewHandler.refreshDataFail();
    }

    /**
     * Called when the API's rule sees a short page, for example 12 channels against a page size of
     * 30, so no further page is requested.
     */
    @Override
    public void onNoMoreData() {
        mViewHandler.setLoadMoreEnable(false);
    }

    /**
     * Binds one SearchChannelEntity per row and opens that channel when the row is tapped.
     */
    private class ChannelSearchResultViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SearchChannelEntity> implements View.OnClickListener {

        private SimpleDraweeView sdvImg;
        private TextView tvChannelName;
        private TextView tvName;
        /**
         * The 71dp square passed to TPUtil for the cover image URL.
         */
        private int size = ScreenUtil.dpToPx(71);

        public ChannelSearchResultViewHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
            tvChannelName = (TextView) itemView.findViewById(R.id.tv_channel_name);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(SearchChannelEntity data) {
            mData = data;
            // The image URL is built by TPUtil from the entity's title image, the 71dp size and
            // the img5 drawable.
            sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitle_image(),size,size,R.drawable.img5));
            String title = data.getTitle();
            // A missing title falls back to the no-name string before keyword processing.
            title = StringUtil.isEmpty(title) ? mViewHandler.getActivity().getString(R.string.gugu_noname) : title;
            // The title is formatted together with the controller's current keyword, so rows
            // reflect the latest search.
            tvChannelName.setText(StringUtil.parseRedWordStr(title,keyword,mViewHandler.getActivity()));
            String name = data.getNickname();
            name = StringUtil.isEmpty(name) ? mViewHandler.getActivity().getString(R.string.gugu_noname) : name;
            // Shows the nickname, or the no-name string, joined to the channel editor label by a
            // dot.
            tvName.setText(name + "•" + mViewHandler.getActivity().getString(R.string.channel_editor));
        }

        @Override
        public void onClick(View v) {
            // mData was set in setData, so the tap opens the channel bound to this row.
            ChannelReadMainActivity.open(mViewHandler.getActivity(),mData.getChannel_id());
        }
    }
}
