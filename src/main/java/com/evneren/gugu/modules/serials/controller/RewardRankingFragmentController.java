/*
 * Drives a refreshable ranking list for one group: a summary header followed by ranked givers. A
 * refresh starts from the pull gesture, or from a RewardGroupSuccessEvent received between onStart
 * and onStop. It first loads the RewardInfo and, only after that succeeds, loads the ranking list
 * with this controller as the list callback. The two results are merged through tempList into
 * mDataList as [info, rank 1, rank 2, ...], and getItemViewType depends on that order. Paging is
 * switched off after each list response.
 */
package com.evneren.gugu.modules.serials.controller;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.serials.api.RewardInfoApi;
import com.evneren.gugu.modules.serials.api.RewardListApi;
import com.evneren.gugu.modules.serials.domain.RewardInfo;
import com.evneren.gugu.modules.serials.domain.RewardListData;
import com.evneren.gugu.modules.user.event.RewardGroupSuccessEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 等级界面列表展示控制器
 */
public class RewardRankingFragmentController extends
        RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<Object> implements RewardListApi.IRewardListCallBack {

    /**
     * View type codes; a type other than header or first falls to the ordinary row layout and
     * holder.
     */
    private static final int TYPE_HEADER = 0x001;
    private static final int TYPE_RANK_FIRST = 0x002;
    private static final int TYPE_RANK_OTHER = 0x000;

    /**
     * Read from the fragment arguments under the key groupId, so the fragment must be created with
     * arguments.
     */
    private String groupId;
    /**
     * Staging list shared by the two request callbacks. Index 0 holds the RewardInfo from the info
     * request, and any later entries are the latest ranking list. It is raw-typed because it mixes
     * both types.
     */
    private ArrayList tempList = new ArrayList();
    private RewardInfoApi rewardInfoApi;
    private RewardListApi rewardListApi;

    public RewardRankingFragmentController(Fragment fragment) {
        super(fragment);
        groupId = fragment.getArguments().getString("groupId");
        // Both APIs keep only a weak reference to this activity.
        rewardInfoApi = new RewardInfoApi(fragment.getActivity());
        rewardListApi = new RewardListApi(fragment.getActivity());
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the RewardInfo header and position 1 the top entry, matching the
        // order built in onRankListSuccess; with an empty ranking list, only position 0 exists.
        if (position == 0){
            return TYPE_HEADER;
        }else if (position == 1){
            return TYPE_RANK_FIRST;
        }
        return TYPE_RANK_OTHER;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        int layoutId;
        switch (viewType){
            case TYPE_HEADER:
                layoutId = R.layout.view_reward_ranking_header;
                break;
            case TYPE_RANK_FIRST:
                layoutId = R.layout.view_reward_ranking_first;
                break;
            default:
                layoutId = R.layout.view_reward_ranking_other;
                break;
        }
        return layoutId;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder holder;
        switch (viewType){
            case TYPE_HEADER:
                holder = new HeaderHolder(view);
                break;
            case TYPE_RANK_FIRST:
                holder = new FirstItemHolder(view);
                break;
            default:
                holder = new ItemHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so group reward events that arrive while stopped do not
        // trigger a refresh.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the refresh it starts may touch views and the adapter
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RewardGroupSuccessEvent e){
        if (e != null){
            onRefresh();
        }
    }

    private void refreshData(){
        // Shows the loading state first. The list request is chained inside the info success
        // callback, so a list is merged only after a header has been placed at tempList index 0.
        mViewHandler.setEmptyViewLoading(0,0);
        rewardInfoApi.getRankInfo(groupId, new RewardInfoApi.IRewardInfoCallBack() {
            @Override
            public void onRankInfoSuccess(RewardInfo rewardInfo) {
                if (rewardInfo != null){
                    // Resetting tempList to just the new info ensures index 0 is the current
                    // summary when the list callback casts it. A null info stops here without
                    // requesting the list.
                    tempList.clear();
                    tempList.add(rewardInfo);
                    rewardListApi.getRankList(groupId,RewardRankingFragmentController.this);
                }
            }

            @Override
            public void onRankInfoFail(Exception e, String msg) {
                // An info failure skips the list request entirely.
                mViewHandler.refreshDataFail();
            }
        });
    }

    @Override
    public void onRankListSuccess(ArrayList<RewardListData> rewardListDatas) {
        mDataList.clear();
        // Index 0 is the RewardInfo that refreshData stored before starting the list request.
        RewardInfo rewardInfo = (RewardInfo) tempList.get(0);
        // Only the first entry carries the viewer's own rank from the summary, which
        // FirstItemHolder displays. An empty list leaves it unset.
        if (!rewardListDatas.isEmpty()) {
            RewardListData myRankData = rewardListDatas.get(0);
            myRankData.setMyRankNum(rewardInfo.getMy_rank());
        }
        // Ranks are 1-based from list order. For three entries the ranks are 1, 2 and 3, and the
        // entries end up at adapter positions 1, 2 and 3 behind the header.
        for (int i = 0; i < rewardListDatas.size(); i++) {
            rewardListDatas.get(i).setRankNum(i+1);
        }
        // Keeps only the header at index 0, so entries from an earlier list are not kept alongside
        // the new ones.
        tempList.subList(1, tempList.size()).clear();
        tempList.addAll(rewardListDatas);
        // mDataList was cleared above, so it becomes exactly [info, entries...]; an empty list
        // yields only the header row.
        mDataList.addAll(tempList);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        // Load more is switched off after every list result, and onLoadMore does nothing.
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onRankListFail(Exception e, String msg) {
        // A list failure closes both the refresh and load-more indicators before showing the
        // failure state.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
        mViewHandler.setLoadMoreEnable(false);
    }

    /**
     * rank itemHandler
     */
    public class ItemHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<RewardListData>
            implements View.OnClickListener {

        private SimpleDraweeView sdvUserImg;
        private TextView tvRank;
        private TextView tvName;
        private TextView tvValue;
        private ImageView level;
        /**
         * One builder per holder, reused for several texts; each build is followed by clear so
         * spans from one text or one bind do not carry into the next.
         */
        private HtmlStringBuilder builder;

        public ItemHolder(View itemView) {
            super(itemView);
            tvRank = (TextView) itemView.findViewById(R.id.num);
            tvName = (TextView) itemView.findViewById(R.id.name);
            tvValue = (TextView) itemView.findViewById(R.id.value);
            level = (ImageView) itemView.findViewById(R.id.rank_img);
            sdvUserImg = (SimpleDraweeView) itemView.findViewById(R.id.user_img);
            // The click handler reads the bound entry from the view tag set in setData, so one
            // listener serves every rebinding.
            sdvUserImg.setOnClickListener(this);
            builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
        }

        @Override
        public void setData(RewardListData data) {
            // Highlight colour for the viewer's own row and for its avatar border.
            String selectColor = "#fc6970";
            sdvUserImg.setImageURI(TPUtil.parseAvatarForSize30(data.getAvatar()));
            sdvUserImg.setTag(data);
            // An entry with is_self 1 draws rank, name and amounts in the highlight colour and
            // gives the avatar a 2.0 border.
            if (data.getIs_self() == 1){
                builder.appendColorStr(selectColor,String.valueOf(data.getRankNum()));
                tvRank.setText(builder.build());
                builder.clear();
                builder.appendColorStr(selectColor, data.getUser_name());
                tvName.setText(builder.build());
                builder.clear();
                // Gems and coins are compared as strings; a value of exactly "0" is left out, so
                // if both are "0" the value text is empty. Three spaces separate the coin part
                // from a gem part before it.
                if (!data.getGems().equals("0")){
                    builder.appendDrawable(R.drawable.diamond).appendSpace().appendColorStr(selectColor, data.getGems());
                }
                if (!data.getCoins().equals("0")){
                    builder.appendSpace().appendSpace().appendSpace()
                            .appendDrawable(R.drawable.gold40).appendSpace()
                            .appendColorStr(selectColor, data.getCoins());
                }
                tvValue.setText(builder.build());
                builder.clear();
                GenericDraweeHierarchy hierarchy = sdvUserImg.getHierarchy();
                RoundingParams roundingParams = hierarchy.getRoundingParams();
                roundingParams.setBorder(Color.parseColor(selectColor),2.0f);
                hierarchy.setRoundingParams(roundingParams);
                sdvUserImg.setHierarchy(hierarchy);
            }else{
                tvRank.setText(String.valueOf(data.getRankNum()));
                tvName.setText(data.getUser_name());
                if (!data.getGems().equals("0")){
                    builder.appendDrawable(R.drawable.diamond).appendSpace().appendColorStr("#222222", data.getGems());
                }
                if (!data.getCoins().equals("0")){
                    builder.appendSpace().appendSpace().appendSpace()
                            .appendDrawable(R.drawable.gold40).appendSpace()
                            .appendColorStr("#222222", data.getCoins());
                }
                tvValue.setText(builder.build());
                builder.clear();
                GenericDraweeHierarchy hierarchy = sdvUserImg.getHierarchy();
                RoundingParams roundingParams = hierarchy.getRoundingParams();
                // A recycled holder may have shown the highlighted border, so this branch sets its
                // width back to 0.
                roundingParams.setBorder(Color.parseColor(selectColor),0.0f);
                hierarchy.setRoundingParams(roundingParams);
                sdvUserImg.setHierarchy(hierarchy);
            }

            // Ordinary rows start at rank 2, because rank 1 sits at position 1 and is bound by
            // FirstItemHolder. Rank 2 shows ranking_silver_40, rank 3 shows ranking_cooper_40, and
            // other ranks hide the badge with INVISIBLE so the row keeps its space.
            if (data.getRankNum() == 2){
                level.setVisibility(View.VISIBLE);
                level.setImageResource(R.drawable.ranking_silver_40);
            }else if (data.getRankNum() == 3){
                level.setVisibility(View.VISIBLE);
                level.setImageResource(R.drawable.ranking_cooper_40);
            }else{
                level.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            // The instanceof check skips a view whose tag has not been set.
            if (v.getTag() instanceof RewardListData) {
                RewardListData tagData = (RewardListData) v.getTag();
                AnotherNewActivity.open(mViewHandler.getActivity(), String.valueOf(tagData.getUser_id()));
            }
        }

    }

    /**
     * 榜单排行第一名 ItemHandler
     */
    public class FirstItemHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<RewardListData>{

        private SimpleDraweeView sdvUserImg;
        private TextView tvName;
        private TextView tvValue;
        private TextView tvMyRank;
        private HtmlStringBuilder builder;

        public FirstItemHolder(View itemView) {
            super(itemView);
            tvMyRank = (TextView) itemView.findViewById(R.id.my_rank);
            tvName = (TextView) itemView.findViewById(R.id.name);
            tvValue = (TextView) itemView.findViewById(R.id.value);
            sdvUserImg = (SimpleDraweeView) itemView.findViewById(R.id.user_img);
            builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
        }

        @Override
        public void setData(final RewardListData data) {
            sdvUserImg.setImageURI(TPUtil.parseAvatarForSize45(data.getAvatar()));
            tvName.setText(data.getUser_name());
            if (!data.getGems().equals("0")){
                builder.appendDrawable(R.drawable.diamond).appendSpace().appendColorStr("#222222", data.getGems());
            }
            if (!data.getCoins().equals("0")){
                builder.appendSpace().appendSpace().appendSpace()
                        .appendDrawable(R.drawable.gold40).appendSpace()
                        .appendColorStr("#222222", data.getCoins());
            }
            tvValue.setText(builder.build());
            builder.clear();
            // Non-zero only on the list's first entry, copied there from the summary's my_rank; 0
            // hides the line with GONE so it takes no space.
            if (data.getMyRankNum() != 0){
                tvMyRank.setVisibility(View.VISIBLE);
                builder.appendStr("我的排名：").appendColorStr("#fc6970","第"+data.getMyRankNum()+"名");
                tvMyRank.setText(builder.build());
                builder.clear();
            }else{
                tvMyRank.setVisibility(View.GONE);
            }
            // A new listener is set on each bind so that it captures the entry currently shown.
            sdvUserImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnotherNewActivity.open(mViewHandler.getActivity(), String.valueOf(data.getUser_id()));
                }
            });
        }
    }

    /**
     * 顶部描述
     */
    public class HeaderHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<RewardInfo>{
        private TextView tvSerialsName;
        private TextView tvGemsAndGoins;
        private View dividerLine;
        private TextView tvGifted;
        private TextView tvExplain;
        private HtmlStringBuilder builder;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvSerialsName = (TextView) itemView.findViewById(R.id.serials_title);
            tvGemsAndGoins = (TextView) itemView.findViewById(R.id.gems_and_coins);
            dividerLine = itemView.findViewById(R.id.divider);
            tvGifted = (TextView) itemView.findViewById(R.id.gifted);
            tvExplain = (TextView) itemView.findViewById(R.id.explain_view);
            tvExplain.setVisibility(View.GONE);
            builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
        }

        @Override
        public void setData(RewardInfo data) {
            // The title is the group name wrapped in 《》, followed by the
            // reward_ranking_serials_title string.
            builder.appendStr("《").appendStr(data.getGroup_name()).appendStr("》")
                    .appendSpace().appendStrRes(R.string.reward_ranking_serials_title);
            tvSerialsName.setText(builder.build());
            builder.clear();
            int gems = data.getTotal_gift_gems();
            int coins = data.getTotal_gift_coins();
            // Zero totals are left out; the two trailing spaces after the gems separate them from
            // any coins that follow.
            if (gems != 0){
                builder.appendDrawable(R.drawable.reward_diamonds_60).appendSpace()
                        .appendColorStr("#222222",String.valueOf(gems)).appendSpace().appendSpace();
            }
            if (coins != 0){
                builder.appendDrawable(R.drawable.reward_coin_60).appendSpace()
                        .appendColorStr("#666666",String.valueOf(coins));
            }
            tvGemsAndGoins.setText(builder.build());
            builder.clear();
            // The viewer's own gift line is hidden when my_gift_point is 0, though its text is
            // still built below.
            if (data.getMy_gift_point() == 0){
                tvGifted.setVisibility(View.GONE);
            }else{
                tvGifted.setVisibility(View.VISIBLE);
            }
            // The line is the reward_ranking_value_text prefix, then each non-zero own amount as
            // "xN " after its icon, then the closing text. For 5 gems and no coins, it reads:
            // prefix, diamond icon, x5, closing text.
            builder.appendStrRes(R.string.reward_ranking_value_text);
            if (data.getMy_gift_gems() != 0){
                builder.appendDrawable(R.drawable.icon_diamond_24).appendSpace().appendColorStr("#222222","x"+data.getMy_gift_gems()+" ");
            }
            if (data.getMy_gift_coins() != 0){
                builder.appendDrawable(R.drawable.icon_coin_24).appendSpace().appendColorStr("#222222","x"+data.getMy_gift_coins()+" ");
            }
            builder.appendStr("的礼物");
            tvGifted.setText(builder.build());
            builder.clear();
            String TextColor = "#fc6970";
            // The exchange line shows a literal 1 and a tuhao icon, equal to gems_exchange_rate
            // diamonds, equal to coins_exchange_rate coins. With rates 10 and 100, it reads 1
            // tuhao = 10 diamond = 100 coin, drawn with icons.
            builder.appendDrawable(R.drawable.icon_tips).appendSpace().appendDrawable(R.drawable.icon_tuhao_24)
                    .appendSpace().appendStr("为打赏土豪值,").appendColorStr(TextColor, "1")
                    .appendDrawable(R.drawable.icon_tuhao_24).appendSpace().appendStr("=")
                    .appendColorStr(TextColor,String.valueOf(data.getGems_exchange_rate())).appendSpace()
                    .appendDrawable(R.drawable.icon_diamond_24).appendSpace().appendStr("=")
                    .appendColorStr(TextColor, String.valueOf(data.getCoins_exchange_rate())).appendSpace()
                    .appendDrawable(R.drawable.icon_coin_24);
            tvExplain.setText(builder.build());
            builder.clear();
        }
    }
}
