/*
 * Shows a club shop's purchase records with pull-to-refresh and paging. The constructor reads
 * clubId from the fragment arguments and registers one callback with ClubShopApi. onRefresh and
 * onLoadMore then only call refreshBuyRecord or loadMoreBuyRecord, and the callback updates
 * mDataList, the adapter and the view handler. Paging stops once a page returns fewer items than
 * the API's page size. Every row holder builds its price text in one shared HtmlStringBuilder that
 * is cleared after each use.
 */
package com.evneren.gugu.modules.club.controller;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.api.ClubShopApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ShopBuyRecord;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.List;

public class ClubShopRecordFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ShopBuyRecord>{

    private ClubShopApi clubShopApi;
    private String clubId;
    /**
     * Shared by all row holders, which is safe only because each setData builds and then clears
     * it; skipping the clear would make every row carry the previous rows' prices.
     */
    private HtmlStringBuilder builder;

    public ClubShopRecordFragmentController(Fragment fragment) {
        super(fragment);
        clubShopApi = ClubShopApi.getApi(fragment.getActivity());
        // getArguments() must be non-null and contain "clubId", as set up by
        // ClubShopRecordActController.
        clubId = fragment.getArguments().getString("clubId");
        builder = new HtmlStringBuilder();
        // Passes the club id and the callback to the API; the actual requests are started later by
        // refreshBuyRecord and loadMoreBuyRecord.
        clubShopApi.getShopBuyRecord(clubId, new ClubShopApi.OnClubBuyRecordCallback() {
            @Override
            public void onRefreshStart() {
                mViewHandler.setEmptyViewLoading(0, 0);
            }

            @Override
            public void onRecordRefreshSuccess(List<ShopBuyRecord> list) {
                mDataList.clear();
                if(list != null && list.size() != 0) {
                    mDataList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mViewHandler.finishRefreshData();
                    // A page shorter than the page size is the last one; for example, with a page
                    // size of 20, 15 items disables load-more and 20 items keeps it on.
                    if(list.size() < clubShopApi.getPageSize()){
                        mViewHandler.setLoadMoreEnable(false);
                    } else {
                        mViewHandler.setLoadMoreEnable(true);
                    }
                } else {
                    // For an empty refresh, the adapter is still notified so the rows just cleared
                    // disappear, load-more is switched off, and the empty view shows the no_log
                    // drawable with no text.
                    mAdapter.notifyDataSetChanged();
                    mViewHandler.finishRefreshData();
                    mViewHandler.setLoadMoreEnable(false);
                    mViewHandler.setEmptyViewLoading(R.drawable.no_log, 0);
                }
            }

            @Override
            public void onRecordLoadMoreSuccess(List<ShopBuyRecord> list) {
                // A null or empty load-more page adds nothing and turns load-more off.
                if(list != null && list.size() != 0) {
                    mDataList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mViewHandler.finishLoadMoreData();
                    if(list.size() < clubShopApi.getPageSize()){
                        mViewHandler.setLoadMoreEnable(false);
                    } else {
                        mViewHandler.setLoadMoreEnable(true);
                    }
                } else {
                    mViewHandler.finishLoadMoreData();
                    mViewHandler.setLoadMoreEnable(false);
                }
            }

            @Override
            public void onRecordFail(Exception e, String message) {
                // Only the refresh failure state is signalled, whether the failed request was a
                // refresh or a load-more.
                mViewHandler.refreshDataFail();
            }
        });
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // Returning null means rows are drawn without a divider.
        return null;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new RecordHolder(view);
    }

    @Override
    public void onRefresh() {
        clubShopApi.refreshBuyRecord();
    }

    @Override
    public void onLoadMore() {
        clubShopApi.loadMoreBuyRecord();
    }

    private void onClickAvatar(String uid){
        AnotherNewActivity.open(mViewHandler.getActivity(),uid);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.view_club_shop_record;
    }

    private class RecordHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ShopBuyRecord>{

        /**
         * Hex color without a leading '#', passed to appendColorStr for every amount.
         */
        private String priceColor = "fc6970";

        private UserAvatar userAvatar;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvPrice;
        private UserLevelView userLevelView;

        public RecordHolder(View itemView) {
            super(itemView);
            userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
            tvName = (TextView) itemView.findViewById(R.id.name);
            tvContent = (TextView) itemView.findViewById(R.id.content);
            tvTime = (TextView) itemView.findViewById(R.id.time);
            tvPrice = (TextView) itemView.findViewById(R.id.price);
            userLevelView = (UserLevelView) itemView.findViewById(R.id.user_level);
            // The avatar's tag holds the user id; setData clears the tag when there is no avatar,
            // so such clicks do nothing.
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getTag() != null && v.getTag() instanceof String){
                        onClickAvatar((String) v.getTag());
                    }
                }
            });
        }

        @Override
        public void setData(ShopBuyRecord data) {
            if(data == null){
                return;
            }

            if(!TextUtils.isEmpty(data.getUser_avatar())){
                // The avatar URL is sized to 42dp converted to pixels, and an is_vip value of
                // exactly 1 is passed as true.
                userAvatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseAvatarForSize(data.getUser_avatar(), ScreenUtil.dpToPx(42)));
                userAvatar.setTag(data.getUser_id());
            } else {
                // With no avatar URL, the tag is cleared so a recycled row cannot open the
                // previous user's page.
                userAvatar.setUserAvatar(false, "");
                userAvatar.setTag(null);
            }
            userAvatar.setIdentity(data.getIdentityLevel());
            userLevelView.setLevel(data.getUserLevel());
            tvName.setText(data.getUser_name());
            tvContent.setText(data.getContent());
            tvTime.setText(data.getTime_format());
            // Each nonzero amount adds an icon, a space and the colored formatted amount; gold and
            // diamond share a line. For example, gold 5, diamond 0 and active 3 gives the coin and
            // 5, a blank line, then the active icon and 3. When all three are zero, the price text
            // is empty.
            if(data.getGold_consume() != 0){
                builder.appendDrawable(R.drawable.icon_coin_30).appendSpace()
                        .appendColorStr(priceColor, String.format(mViewHandler.getActivity().getString(R.string.club_shop_buy_symbols), data.getGold_consume()));
            }
            if(data.getDiamond_consume() != 0){
                builder.appendDrawable(R.drawable.icon_diamond_30).appendSpace()
                        .appendColorStr(priceColor, String.format(mViewHandler.getActivity().getString(R.string.club_shop_buy_symbols), data.getDiamond_consume()));
            }
            if(data.getActive_consume() != 0){
                if(hasGoldOrDiamond(data)) {
                    // Two newlines separate the active amount only when a gold or diamond amount
                    // was already written, so an active-only price starts without blank lines.
                    builder.appendNewLine().appendNewLine();
                }
                builder.appendDrawable(R.drawable.icon_active_30).appendSpace()
                        .appendColorStr(priceColor, String.format(mViewHandler.getActivity().getString(R.string.club_shop_buy_symbols), data.getActive_consume()));
            }
            tvPrice.setText(builder.build());
            // Resets the shared builder so the next row starts empty.
            builder.clear();
        }

        private boolean hasGoldOrDiamond(ShopBuyRecord data){
            return (data.getGold_consume() != 0 || data.getDiamond_consume() != 0);
        }
    }
}
