/*
 * Lists the works in one column, with each load-more continuing from the id of the last loaded
 * work. onActivityCreated reads columnId from the arguments and builds an IFlowPageLastID that
 * reads the tail of mDataList. It also builds a callback that fills the list and stores the
 * column's total count, and uses both to create the FlowPageRequest. Only the first row shows that
 * total. Rows size their image and placeholder by obj_type, and a tap opens the comic, drama or
 * movie screen for types 1, 2 and 3.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelColumnContentList;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;

public class ChannelOutColumnDetailsFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ChannelWorks> {

    private FlowPageRequest request;
    private String columnId;
    /**
     * Total works reported by the last refresh, formatted into the first row's header.
     */
    private int counts;

    public ChannelOutColumnDetailsFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        if(getFragment().getArguments() != null){
            columnId = getFragment().getArguments().getString("columnId");
        }
        // Paging continues from the id of the last loaded work
        IFlowPageLastID iFlowPageLastID = new IFlowPageLastID() {
            @Override
            public String getLastID() {
                // An empty list, or a null last entry, yields no last id.
                if (mDataList.size() > 0 && mDataList.get(mDataList.size() - 1) != null) {
                    return mDataList.get(mDataList.size() - 1).getObj_id();
                }
                return null;
            }
        };
        SingleTypeRefreshAndLoadMoreCallback<ChannelColumnContentList> callback = new SingleTypeRefreshAndLoadMoreCallback<ChannelColumnContentList>(){
            @Override
            protected void onRefreshDataSuccess(ChannelColumnContentList channelOutColumnContentList) {
                if (channelOutColumnContentList != null) {
                    // A null result keeps the previous total.
                    counts = channelOutColumnContentList.getCounts();
                }
                mDataList.clear();
                if (channelOutColumnContentList != null && channelOutColumnContentList.getList() != null) {
                    mDataList.addAll(channelOutColumnContentList.getList());
                }
                // The empty view shows when the result, its list, or the list's contents are
                // missing.
                if (channelOutColumnContentList == null
                        || channelOutColumnContentList.getList() == null
                        || channelOutColumnContentList.getList().size() == 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.comic_empty);
                }
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                // Both indicators end, so the loading state is cleared whichever one is showing.
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onLoadMoreDataSuccess(ChannelColumnContentList data) {
                // Appends the next page after the current last item, the same item getLastID reads
                // for the following request.
                mDataList.addAll(data.getList());
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.finishLoadMoreData();
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String message) {
                super.onFail(e, message);
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        };
        request = ChannelApi.getOutColumnContentList(mViewHandler.getActivity(), columnId, iFlowPageLastID, callback);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {
            int dividerHeight = ScreenUtil.dpToPx(0.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 gets no offset and every later row a half-dp bottom gap; for example,
                // rows 1 and 2 each get dpToPx(0.5f) below them.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, dividerHeight);
                }
            }
        };
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ChannelOutColumnDetailsViewHolder(view);
    }

    @Override
    public void onRefresh() {
        // Relies on onActivityCreated having already created the request.
        request.refresh();
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_channel_out_column_details;
    }

    private class ChannelOutColumnDetailsViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ChannelWorks> implements View.OnClickListener{
        private SimpleDraweeView sdvImg;
        private TextView tvWorksNum;
        private TextView tvName;
        private TextView tvReadNum;
        private TextView tvAuthor;

        public ChannelOutColumnDetailsViewHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.svd_img);
            tvWorksNum = (TextView) itemView.findViewById(R.id.tv_works_num);
            tvName = (TextView)itemView.findViewById(R.id.tv_name);
            tvReadNum = (TextView)itemView.findViewById(R.id.tv_read_num);
            tvAuthor = (TextView)itemView.findViewById(R.id.tv_author);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelWorks data) {
            this.mData = data;
            // Only the first item shows the total number of works
            if(getAdapterPosition() == 0) {
                // The total is turned into a string for the format, so a count of 12 fills the
                // placeholder with "12".
                tvWorksNum.setText(String.format(mViewHandler.getActivity().getString(R.string.activity_channel_column_details_item_comic_num), counts + ""));
                tvWorksNum.setVisibility(View.VISIBLE);
            }else{
                tvWorksNum.setVisibility(View.GONE);
            }
            sdvImg.setImageURI(TPUtil.parseImg(data.getObj_img(),112,72));
            // Type 1 uses the img5 placeholder and type 2 uses mrt, both 71 dp tall with 112x71
            // images; any other type uses pic_morentu, 162 dp tall with a 112x162 image.
            if(data.getObj_type() == 1){
                sdvImg.getHierarchy().setFailureImage(R.drawable.img5);
                sdvImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
                // Height is set on every bind because a recycled holder may have been sized for
                // another type.
                sdvImg.getLayoutParams().height = ScreenUtil.dpToPx(71f);
                sdvImg.setImageURI(TPUtil.parseImg(data.getObj_img(),112,71));
            }else if(data.getObj_type() == 2){
                sdvImg.getHierarchy().setFailureImage(R.drawable.mrt);
                sdvImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                sdvImg.getLayoutParams().height = ScreenUtil.dpToPx(71f);
                sdvImg.setImageURI(TPUtil.parseImg(data.getObj_img(),112,71));
            }else {
                sdvImg.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                sdvImg.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                sdvImg.getLayoutParams().height = ScreenUtil.dpToPx(162f);
                sdvImg.setImageURI(TPUtil.parseImg(data.getObj_img(), 112, 162));
            }
            tvName.setText(data.getObj_name());
            tvAuthor.setText(data.getObj_author());
            tvReadNum.setText(data.getObj_read_num());
        }

        @Override
        public void onClick(View v) {
            // Any type other than 1, 2 or 3 makes the tap do nothing.
            switch (mData.getObj_type()){
                case 1:
                    ComicSerialsActivity.read(itemView.getContext(), mData.getObj_id());
                    break;
                case 2:
                    DramaSerialsActivity.openDetail(new ContextProxy(itemView.getContext()), mData.getObj_id());
                    break;
                case 3:
                    MoviePresenter.readMovieSerials(new ContextProxy(itemView.getContext()),mData.getObj_id());
                    break;
            }
        }
    }
}
