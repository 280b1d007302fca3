/*
 * Shows a paged list of channel invitations in a refreshable list, where each row has a work, its
 * channel and reply buttons. onActivityCreated builds a paging request for invite list 0, and its
 * callback fills mDataList and drives the fragment's refresh, load-more and empty states.
 * onRefresh and onLoadMore reuse that stored request. Each row holder binds one UserApplyList and
 * handles clicks: it opens the channel or the work, or sends an accept or refuse reply and then
 * redraws only that row.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.channel.domain.UserApplyList;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;

import java.util.List;

@SuppressWarnings("unchecked")
public class ChannelInviteListFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<UserApplyList>{


    /**
     * The request is shared with subclasses, which may replace it. It stays null until
     * onActivityCreated runs, which is why onRefresh checks it.
     */
    protected PagingRequest request;

    public ChannelInviteListFragmentController(Fragment activity) {
        super(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The grey list background shows through the 5dp gaps that the divider leaves between
        // rows.
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);

        // The callback's methods run on paging events. A first page or refresh goes to
        // onRefreshDataSuccess and later pages go to onLoadMoreDataSuccess.
        request = ChannelApi.getUserInviteList(0, new SingleTypeRefreshAndLoadMoreCallback<List<UserApplyList>>() {
            @Override
            protected void onRefreshDataSuccess(List<UserApplyList> data) {
                mDataList.clear();
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();

                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                // The empty view is shown only when the refreshed page has no items. Any non-empty
                // page just shows the rows.
                if(data.size() == 0){
                    mViewHandler.emptyData(0, 0);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<UserApplyList> data) {
                // Appending keeps the rows already shown and adds the new page after them.
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();

            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.finishLoadMoreData();
                // No more pages means load-more is disabled, so the end of the list no longer
                // triggers onLoadMore.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String msg) {
                super.onFail(e, msg);
                // Both indicators are stopped because the same failure path serves refresh and
                // load-more.
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();

                mViewHandler.refreshDataFail();
            }
        });
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // Every row uses the same layout, whatever the viewType.
        return R.layout.item_channel_contribute;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ChannelInviteViewHolder(view);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {
            // 5dp is converted to pixels once, when the decoration is created, instead of on every
            // layout pass.
            int h = ScreenUtil.dpToPx(5);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only a bottom offset is set, so each row gets a 5dp gap below it and no side or
                // top padding.
                outRect.set(0, 0, 0, h);
            }
        };
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives before onActivityCreated has built the request is ignored.
        if(request!=null) request.refresh();
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    /**
     * The holder binds and handles one invitation row. setData stores the row in mData, and
     * onClick reads mData, so the clicks always act on the last bound item.
     */
    private class ChannelInviteViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<UserApplyList> implements View.OnClickListener{
        private SimpleDraweeView sdvComicImg;
        private SimpleDraweeView sdvChannelImg;
        private TextView tvComicName;
        private TextView tvChannelName;
        private TextView tvBtnReply;
        private TextView tvReplyContent;
        private TextView tvBtnAgree;
        private ImageView ivDialog;
        private ImageView ivMark;

        public ChannelInviteViewHolder(View view) {
            super(view);
            sdvComicImg = (SimpleDraweeView) view.findViewById(R.id.svd_comic_img);
            sdvChannelImg = (SimpleDraweeView) view.findViewById(R.id.svd_channel_img);
            tvComicName = (TextView) view.findViewById(R.id.tv_comic_name);
            tvChannelName = (TextView) view.findViewById(R.id.tv_channel_name);
            tvBtnReply = (TextView) view.findViewById(R.id.tv_reply);
            tvReplyContent = (TextView) view.findViewById(R.id.tv_reply_conent);
            tvBtnAgree = (TextView) view.findViewById(R.id.tv_btn_agree);
            ivDialog = (ImageView) view.findViewById(R.id.iv_dialog);
            ivMark = (ImageView) view.findViewById(R.id.iv_mark);

            // The channel image and the channel name share one click case. Clicking anywhere else
            // on the row falls to the default case, which opens the work.
            sdvChannelImg.setOnClickListener(this);
            tvChannelName.setOnClickListener(this);
            tvBtnReply.setOnClickListener(this);
            tvBtnAgree.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void setData(UserApplyList data) {
            mData = data;
            ChannelWorks info = data.getInfo();
            tvComicName.setText(data.getComment());

            Channel channel_info = data.getChannel_info();
            if(channel_info != null){
                // The channel image is requested at 26x26. If channel_info is null, the previous
                // row's channel image and name stay in place.
                sdvChannelImg.setImageURI(TPUtil.parseImg(channel_info.title_image, 26 ,26));
                tvChannelName.setText(channel_info.title);
            }

            // The dialog icon, the reply text and the agree button are hidden first. Only status 0
            // shows the agree button again, so a recycled row from a pending invite does not keep
            // it.
            ivDialog.setVisibility(View.GONE);
            tvReplyContent.setVisibility(View.GONE);
            tvBtnAgree.setVisibility(View.GONE);

            int obj_status = data.getObj_status();
            // Status 0 shows agree and refuse as live buttons. Statuses 1 and 2 turn the reply
            // button into a plain, non-clickable label with no background, in orange or grey.
            switch (obj_status){
                case 0:
                    tvBtnReply.setClickable(true);
                    tvBtnAgree.setVisibility(View.VISIBLE);
                    tvBtnAgree.setText(mViewHandler.getActivity().getString(R.string
                            .activity_channel_invite_item_btn_agree));
                    tvBtnAgree.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fefefe));
                    tvBtnAgree.setBackgroundResource(R.drawable.btn_bg_round_rect_nor_fc6970_other_e84d55);

                    tvBtnReply.setText(mViewHandler.getActivity().getString(R.string.activity_channel_invite_item_btn_refuse));
                    tvBtnReply.setBackgroundResource(R.drawable.selector_round_rect_corner_3dp_nor_f2f2f2_other_eeeeee);
                    tvBtnReply.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                    break;
                case 1:
                    tvBtnReply.setClickable(false);
                    tvBtnReply.setText(mViewHandler.getActivity().getString(R.string.have_confirm));
                    tvBtnReply.setBackgroundDrawable(null);
                    tvBtnReply.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_ffaf23));
                    break;
                case 2:
                    tvBtnReply.setClickable(false);
                    tvBtnReply.setText(mViewHandler.getActivity().getString(R.string.comic_club_has_refused));
                    tvBtnReply.setBackgroundDrawable(null);
                    tvBtnReply.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                    break;
            }

            // The image height changes with the type: 71dp for types 1, 2 and others, and 162dp
            // for type 3. Each image is requested at the same width and height as its view, for
            // example 112x162 for type 3.
            int obj_type = data.getInfo().getObj_type();
            // 作品类型（1.漫画；2.漫剧；3.短剧）
            switch (obj_type) {
                case 1: //漫画
                    ivMark.setImageResource(R.drawable.biaoqian_manhua);
                    ivMark.setVisibility(View.VISIBLE);
                    sdvComicImg.getHierarchy().setFailureImage(R.drawable.img5);
                    sdvComicImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    sdvComicImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                    sdvComicImg.setImageURI(TPUtil.parseImg(info.getObj_img(), 112 ,71));
                    break;
                case 2: //漫剧
                    ivMark.setImageResource(R.drawable.manqian_duihuaju);
                    ivMark.setVisibility(View.VISIBLE);
                    sdvComicImg.getHierarchy().setFailureImage(R.drawable.mrt);
                    sdvComicImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                    sdvComicImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                    sdvComicImg.setImageURI(TPUtil.parseImg(info.getObj_img(), 112 ,71));
                    break;
                case 3: //短剧
                    ivMark.setImageResource(R.drawable.biaoqian_manju);
                    ivMark.setVisibility(View.VISIBLE);
                    sdvComicImg.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                    sdvComicImg.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                    sdvComicImg.getLayoutParams().height = ScreenUtil.dpToPx(162);
                    sdvComicImg.setImageURI(TPUtil.parseImg(info.getObj_img(), 112 ,162));
                    break;
                default:
                    // Unknown types hide the mark and fall back to the type-1 placeholder and the
                    // 71dp height.
                    ivMark.setVisibility(View.GONE);
                    sdvComicImg.getHierarchy().setFailureImage(R.drawable.img5);
                    sdvComicImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    sdvComicImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                    sdvComicImg.setImageURI(TPUtil.parseImg(info.getObj_img(), 112 ,71));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            final ChannelWorks info = mData.getInfo();
            final Channel channel_info = mData.getChannel_info();
            final UserApplyList item = mData;
            // The position is captured at click time so the async reply callbacks redraw the row
            // that was clicked.
            final int position = getAdapterPosition();

            switch (v.getId()) {
                case R.id.svd_channel_img:
                case R.id.tv_channel_name:
                    // The channel page opens only when the row has channel info. Otherwise the
                    // click does nothing.
                    if (channel_info != null) {
                        ChannelReadMainActivity.open(new ContextProxy(mViewHandler.getActivity()),
                                channel_info.channel_id);
                    }
                    break;

                case R.id.tv_reply:

                    // The refuse button sends reply code 2. Only after the server succeeds does
                    // the item's status become 2, and then notifyItemChanged reruns setData, which
                    // turns the buttons into the "refused" label.
                    ChannelApi.getUserInviteFeedback(mData.getLog_id(), 2, new StatusCallback(null) {
                        @Override
                        public void onSuccess() {
                            item.setObj_status(2);
                            mAdapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                    break;
                case R.id.tv_btn_agree:

                    // The agree button sends reply code 1 and, on success, marks the item as
                    // status 1 so the row rebinds as confirmed. A failure leaves the row
                    // unchanged.
                    ChannelApi.getUserInviteFeedback(mData.getLog_id(), 1, new StatusCallback(null) {
                        @Override
                        public void onSuccess() {
                            item.setObj_status(1);
                            mAdapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                    break;
                default:
                    // A click on the row body opens the work by type: 1 opens the comic reader, 2
                    // opens the drama detail and 3 opens the movie serials. Any other type does
                    // nothing.
                    if (info.getObj_type() == 1){
                        ComicSerialsActivity.read(mViewHandler.getActivity(), info.getObj_id());
                    }else if(info.getObj_type() == 2){
                        DramaSerialsActivity.openDetail(new ContextProxy(mViewHandler.getActivity()),
                                info.getObj_id());
                    }else if(info.getObj_type() == 3){
                        // 短剧
                        MoviePresenter.readMovieSerials(new ContextProxy(mViewHandler.getActivity()),
                                info.getObj_id());
                    }
                    break;
            }
        }
    }
}
