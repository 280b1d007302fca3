/*
 * Drives a refresh-only list of the channels that an object, given by fragment arguments, belongs
 * to. onActivityCreated reads "extra_id" and "extra_type", then builds one Request through
 * ChannelApi.getBelongChannelList with a callback. Each onRefresh resends that request. On success
 * the callback replaces mDataList, stores autoQuitTime, applies isShowQuit and disables load more.
 * Rows show the title, description and official badges, and a click opens the channel reader. The
 * protected fields and holder views are reused by the editable subclass.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ComicBelongChannel;
import com.evneren.gugu.modules.channel.domain.ComicBelongChannelBean;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.lib.app.ContextProxy;

public class ReadComicBelongChannelListFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ComicBelongChannel> {

    /**
     * Built only when the fragment has arguments; the same request is resent on every refresh.
     */
    protected Request request;

    //object 的id
    protected String objId = "";
    //object 的type
    protected int objType;
    //频道自动过期时间
    protected String autoQuitTime = "";
    //是否显示退群按钮
    protected boolean isShowQuit;

    public ReadComicBelongChannelListFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the list background colour before any data arrives.
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);

        SingleTypeCallback callback = new SingleTypeCallback<ComicBelongChannelBean>(mViewHandler.getActivity()) {
            @Override
            public void onSuccess(ComicBelongChannelBean data) {
                // Clearing first means each response fully replaces the list; there is no paging.
                mDataList.clear();
                // Taken from every response; the editable subclass passes it to the quit dialog.
                autoQuitTime = data.getAuto_quit_str();
                if (data.getList() != null &&  data.getList().size() > 0) {
                    // Only a true flag is copied onto rows; when it is false the rows keep
                    // whatever value the response gave them.
                    if (isShowQuit) {
                        for (int i = 0; i < data.getList().size(); i++) {
                            data.getList().get(i).setShowQuit(isShowQuit);
                        }
                    }
                    mDataList.addAll(data.getList());
                }
                // Both indicators are finished, since either gesture may have started the request.
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mAdapter.notifyDataSetChanged();
                // The empty view is shown when the list is missing or has no items.
                if (data == null || data.getList() == null || data.getList().size() == 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.empty_ty, 0);
                }
                // Load more is turned off after every success because the whole list arrives in
                // one response, matching the empty onLoadMore.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(String msg) {
                // On failure the refresh is marked as failed and the current list is kept.
                mViewHandler.refreshDataFail();
            }
        };
        // Without arguments, objId stays "" and no request is built.
        if (getFragment().getArguments() != null) {
            objId = getFragment().getArguments().getString("extra_id");
            objType = getFragment().getArguments().getInt("extra_type");
            request = ChannelApi.getBelongChannelList(objId, objType, callback);
        }
    }

    /**
     * Intentionally empty; load more is disabled after each success.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_comic_belong_channel;
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // A null divider means no item decoration is added between rows.
        return null;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ReadComicBelongChannelViewHolder(view);
    }

    @Override
    public void onRefresh() {
        // Resends the request built in onActivityCreated; the callback then rebuilds the list.
        request.sendRequest();
    }

    public class ReadComicBelongChannelViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicBelongChannel> implements View.OnClickListener {
        protected View vBg;
        protected ImageView ivQuit;
        protected ImageView ivChannelOfficial;
        protected ImageView ivChannelOfficialSmall;
        protected SimpleDraweeView sdvImg;
        protected TextView tvName;
        protected TextView tvDesc;
        protected TextView tvTimer;


        public ReadComicBelongChannelViewHolder(View itemView) {
            super(itemView);
            vBg  = itemView.findViewById(R.id.v_bg);
            ivQuit = itemView.findViewById(R.id.iv_quit);
            ivChannelOfficial = itemView.findViewById(R.id.iv_channel_official);
            ivChannelOfficialSmall = itemView.findViewById(R.id.iv_channel_official_small);
            sdvImg = itemView.findViewById(R.id.sdv_img);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvTimer = itemView.findViewById(R.id.tv_timer);
            // The whole row is clickable; subclasses can attach more views to this same listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ComicBelongChannel mData) {
            this.mData = mData;

            // This holder never shows quit or the timer, whatever the layout defaults are.
            ivQuit.setVisibility(View.GONE);
            tvTimer.setVisibility(View.GONE);

            // Channel type 1 shows both official badges; every other type hides them.
            ivChannelOfficial.setVisibility(mData.getChannel_type() == 1 ? View.VISIBLE : View.GONE);
            ivChannelOfficialSmall.setVisibility(mData.getChannel_type() == 1 ? View.VISIBLE : View.GONE);
            sdvImg.setImageURI(TPUtil.parseImgUrl(mData.getTitle_image(), TPUtil.IMAGE_SIZE_70, TPUtil.IMAGE_SIZE_70, R.drawable.img5));
            tvName.setText(mData.getTitle());
            tvDesc.setText(mData.getDesc());

            // Same 15dp top padding for the first adapter position as in the editable list.
            itemView.setPadding(0, getAdapterPosition() == 0? ScreenUtil.dpToPx(15) : 0, 0, 0);
        }

        @Override
        public void onClick(View v) {
            // Opens the channel reader for the bound row's channel id.
            ChannelReadMainActivity.open(new ContextProxy(mViewHandler.getActivity()), mData.getChannel_id());
        }
    }
}
