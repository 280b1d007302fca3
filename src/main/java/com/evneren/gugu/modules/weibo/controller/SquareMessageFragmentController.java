/*
 * Builds a fixed, three-column grid of entry points entirely in memory, with no network request.
 * The entries are defined by two parallel resource arrays, and their order fixes the positions
 * that the click handler switches on. Badge counts and target URLs come from the SquareMessage
 * parcel in the fragment arguments, and the last entry is dropped when that parcel says the user
 * is not a solver. Tapping an entry records analytics, opens its destination and clears its badge.
 */
package com.evneren.gugu.modules.weibo.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.web_h5.H5ShopActivity;
import com.evneren.gugu.modules.weibo.SquareMessageManageActivity;
import com.evneren.gugu.modules.weibo.domain.SquareMessage;
import com.evneren.gugu.modules.weibo.ideas.IdeaMessageActivity;

public class SquareMessageFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SquareMessage> {
    /**
     * Index i of this array pairs with index i of drawablesRes; both must hold at least five
     * entries because onRefresh reads indexes 0 to 4.
     */
    private int[] strsRes = new int[]{R.string.fbh_btn_naodong, R.string.activity_square_message_item_shop, R.string.gugu_reward,
            R.string.activity_square_message_item_dream_island, R.string.activity_square_message_item_psychotherapist};
    private int[] drawablesRes = new int[]{R.drawable.naodong_80, R.drawable.store_80, R.drawable.xuanshang_80, R.drawable.icon_island_80,R.drawable.jieyou_80};

    public SquareMessageFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_ffffff);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // With three columns, the five entries lay out as a row of three and a row of two; with
        // four entries, three and one.
        return new GridLayoutManager(mViewHandler.getActivity(), 3);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // Returning null leaves the grid without dividers between cells.
        return null;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_square_message;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new SquareMessageViewHolder(view);
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh and load-more are switched off because the list is built locally and
        // never grows.
        mViewHandler.setRefreshEnable(false);
        mViewHandler.setLoadMoreEnable(false);
        for (int i = 0; i < 5; i++) {
            SquareMessage sm = new SquareMessage();
            sm.setStrRes(strsRes[i]);
            sm.setDrawableRes(drawablesRes[i]);
            mDataList.add(sm);
        }
        // The argument parcel is a different SquareMessage class from the domain type the grid
        // holds, hence the fully qualified name.
        if (getFragment().getArguments() != null && mDataList.size() >= 5 && getFragment().getArguments().getParcelable("extra_data")
                instanceof com.evneren.gugu.modules.home.square.hot.data.SquareMessage
                ) {
            com.evneren.gugu.modules.home.square.hot.data.SquareMessage data  =
                    (com.evneren.gugu.modules.home.square.hot.data.SquareMessage) getFragment().getArguments().getParcelable("extra_data");
            if(data !=null){
                // Each count and URL is written to the entry at its fixed position: 0 and 2 get
                // only a count, while 1, 3 and 4 also get a URL used by onClick.
                mDataList.get(0).setRedDotCount(data.regionUnreadStr);
                mDataList.get(1).setRedDotCount(data.shopCount);
                mDataList.get(1).setUrl(data.shopUrl);
                mDataList.get(2).setRedDotCount(data.questCount);
                mDataList.get(3).setRedDotCount(data.mydCount);
                mDataList.get(3).setUrl(data.islandUrl);
                mDataList.get(4).setRedDotCount(data.sorrowUnread);//解忧者
                mDataList.get(4).setUrl(data.sorrowNotiUrl);
                // Any value other than 1 removes the fifth entry, so the grid shows four cells and
                // position 4 can no longer be clicked.
                if(data.isSorrowSolver != 1){
                    mDataList.remove(4);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Left empty because load-more is disabled in onRefresh.
     */
    @Override
    public void onLoadMore() {

    }

    private class SquareMessageViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SquareMessage> implements View.OnClickListener {
        private TextView tvName;
        private TextView tvReadCount;

        public SquareMessageViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvReadCount = (TextView) itemView.findViewById(R.id.tv_read_num);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(SquareMessage data) {
            mData = data;
            // The icon is drawn above the label by placing it in the top compound-drawable slot.
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, data.getDrawableRes(), 0, 0);
            tvName.setText(data.getStrRes());
            // The badge shows only for a non-empty value other than "0"; "3" shows it, while "" or
            // "0" hides it.
            if (!TextUtils.isEmpty(data.getRedDotCount()) && !TextUtils.equals("0", data.getRedDotCount())) {
                tvReadCount.setVisibility(View.VISIBLE);
                tvReadCount.setText(data.getRedDotCount());
            }else{
                tvReadCount.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Destinations are chosen by adapter position, so they depend on the order of strsRes
            // and drawablesRes.
            switch (getAdapterPosition()){
                case 0://脑洞
                    UmengTrackUtils.clickSquareMessage("脑洞");
                    UmengTrackUtils.track(UMActionId.UM_201710_71);
                    IdeaMessageActivity.open(v.getContext());
                    break;
                case 1://封面铺子
                    UmengTrackUtils.clickSquareMessage("封面铺子");
                    UmengTrackUtils.track("UM_20170712_46");
                    UmengTrackUtils.track(UMActionId.UM_201710_69);
                    H5ShopActivity.open(mViewHandler.getActivity(),mData.getUrl());
                    break;
                case 2://悬赏
                    UmengTrackUtils.clickSquareMessage("悬赏");
                    UmengTrackUtils.track("UM_20170712_47");
                    UmengTrackUtils.track(UMActionId.UM_201710_70);
                    SquareMessageManageActivity.open(mViewHandler.getActivity(), 0);
                    break;
                case 3://梦映岛
                    UmengTrackUtils.clickSquareMessage("梦映岛");
                    UmengTrackUtils.track("UM_20170712_48");
                    UmengTrackUtils.track(UMActionId.UM_201710_72);
                    H5DreamActivity.open(mViewHandler.getActivity(),mData.getUrl());
                    break;
                case 4://解忧者
                    UmengTrackUtils.clickSquareMessage("解忧者");
                    H5DreamActivity.open(mViewHandler.getActivity(),mData.getUrl());
            }
            // The badge is cleared locally after the tap and only this cell is redrawn, which
            // hides it through the empty-string check in setData.
            mData.setRedDotCount("");
            mAdapter.notifyItemChanged(getAdapterPosition());
        }
    }
}
