/*
 * Shows a club's shop goods in a refreshable list and runs the buy flow for one item. Each refresh
 * fetches shop data, puts a placeholder at index 0 that renders as a tips row, then appends the
 * goods. Tapping a buyable item highlights it and opens a reused confirm dialog. Confirming calls
 * buyGoods, which on success posts UpdateShopCoinEvent so ClubShopController reloads the totals,
 * then refreshes this list. One HtmlStringBuilder is shared by every text it builds, so each use
 * must clear it after build.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.club.api.ClubShopApi;
import com.evneren.gugu.modules.club.event.UpdateShopCoinEvent;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ClubShopData;
import com.evneren.gugu.modules.club.model.Welfare;
import com.evneren.gugu.modules.club.widget.ClubShopBuyDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;

import org.greenrobot.eventbus.EventBus;

public class ClubShopGoodsControllerV2 extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController {
    /**
     * Rows holding a Welfare use TYPE_GOODS. Every other object in mDataList, here only the
     * Integer placeholder at index 0, uses TYPE_FOOTER.
     */
    private static final int TYPE_GOODS =0;
    private static final int TYPE_FOOTER =1;
    private String clubId;
    private ClubShopBuyDialog dialog;
    /**
     * Shared by the holders, the dialog text and sortPrice. Without a clear() after each build()
     * the next text would start with the previous one.
     */
    private HtmlStringBuilder builder;
    private ClubShopApi clubShopApi;

    public ClubShopGoodsControllerV2(Fragment fragment) {
        super(fragment);
        // The "clubId" argument is put into the fragment's bundle by
        // ClubShopController.setViewPagerAdapter.
        clubId = fragment.getArguments().getString("clubId");
        builder = new HtmlStringBuilder(fragment.getActivity().getResources());

        clubShopApi = ClubShopApi.getApi(fragment.getActivity());
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position) instanceof Welfare
                ? TYPE_GOODS
                : TYPE_FOOTER;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // Both view types inflate this layout. The tips holder ignores the inflated view and
        // builds its own TextView in getItemHolder.
        return R.layout.view_comic_club_upgrade_style_item;
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Row 0, the tips row, gets no spacing, and every later row gets 15dp below it.
                int position = parent.getChildLayoutPosition(view);
                if (position == 0){
                    outRect.set(0, 0, 0, 0);
                }else {
                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(15));
                }
            }
        };
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return viewType == TYPE_GOODS ? new WelfareHolder(view):new FooterHolder(new TextView(mViewHandler.getActivity()));
    }

    @Override
    public void onRefresh() {
        mViewHandler.getRecyclerView().setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.white));
        clubShopApi.getShopData(clubId, new ClubShopApi.OnClubShopCallback() {
            @Override
            public void onClubShopSuccess(ClubShopData clubShopData) {
                // The list is rebuilt from scratch on each refresh. Index 0 is the Integer 1
                // placeholder, which getItemViewType maps to the tips row, and the goods follow in
                // the order the server sent them.
                mDataList.clear();
                mDataList.add(1);
                mDataList.addAll(clubShopData.getWelfare_info());
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                // Load more is turned off after each refresh, and onLoadMore does nothing.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onClubShopFail(Exception e, String msg) {
                mViewHandler.refreshDataFail();
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    private class WelfareHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<Welfare>{
        private View item;
        private SimpleDraweeView sdvThum;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvDes;
        private TextView tvHasBuy;

        public WelfareHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.comic_club_upgrade_item);
            sdvThum = (SimpleDraweeView) itemView.findViewById(R.id.comic_club_upgrade_thum);
            GenericDraweeHierarchy hierarchy = sdvThum.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            sdvThum.setHierarchy(hierarchy);
            tvTitle = (TextView) itemView.findViewById(R.id.comic_club_upgrade_title);
            tvPrice = (TextView) itemView.findViewById(R.id.comic_club_upgrade_style_price);
            tvHasBuy = (TextView) itemView.findViewById(R.id.comic_club_upgrade_style_has_buy);
            tvDes = (TextView) itemView.findViewById(R.id.comic_club_upgrade_des);
            // A click acts only when the row's tag is a Welfare. setData clears the tag for goods
            // type 5, so those rows ignore taps.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Welfare){
                        onWelfareClick((Welfare) v.getTag(), getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void setData(Welfare data) {
            // isSelect stays true while this item's buy dialog is open and picks the highlighted
            // border.
            if (data.isSelect()){
                item.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_fc6970);
            }else {
                item.setBackgroundResource(R.drawable.bg_white_corner_3_border_e2e2e2);
            }
            sdvThum.setImageURI(TPUtil.parseAvatarForSize(data.getGoods_image(), ScreenUtil.dpToPx(100)));
            tvTitle.setText(data.getGoods_name());
            tvDes.setText(builder.appendColorStr("#999999",data.getGoods_desc()).build());
            builder.clear();
            // Goods type 5 gets no click tag and shows the has-buy label. The price view is reused
            // for refresh_time, orange at 11sp, or hidden when refresh_time is empty.
            if (data.getGoodsType() == 5){
                item.setTag(null);
                tvHasBuy.setVisibility(View.VISIBLE);
                tvHasBuy.setText(R.string.spcloud_has_buy_today);
                if (!TextUtils.isEmpty(data.getRefresh_time())) {
                    tvPrice.setVisibility(View.VISIBLE);
                    tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
                    tvPrice.setText(builder.appendColorStr
                            ("#ff7900",data.getRefresh_time()).build());
                    builder.clear();
                } else {
                    tvPrice.setVisibility(View.GONE);
                }
            }else {
                tvHasBuy.setVisibility(View.GONE);
                tvPrice.setVisibility(View.VISIBLE);
                String textColor = "#666666";
                tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
                tvPrice.setText(sortPrice(data, textColor).build());
                builder.clear();
                item.setTag(data);
            }
        }
    }

    /**
     * Marks the item selected and repaints its row before filling the dialog. The dismiss listener
     * undoes both for the same position.
     */
    private void onWelfareClick(final Welfare welfare, final int position){
        welfare.setSelect(true);
        mAdapter.notifyItemChanged(position);
        // Built once and reused. Its right-button and dismiss listeners are replaced on every
        // click, so they act on the item tapped last.
        if (dialog == null){
            dialog =new ClubShopBuyDialog(mViewHandler.getActivity());
        }
        dialog.setDialogImg(TPUtil.parseAvatarForSize(welfare.getGoods_image(), ScreenUtil.dpToPx(85)),85,85,10);
        String descText = mViewHandler.getActivity().getString(R.string.club_shop_goods_hint);
        String btnText = mViewHandler.getActivity().getString(R.string.comic_club_upgrade_tab_style_preview_buy);
        // The prefix must be appended before sortPrice writes into the same builder, so the
        // dialog's price line reads prefix then costs. The clear after it keeps the prefix out of
        // the next text.
        builder.appendStr("将花费").appendSpace();
        dialog.setDialogMsg(welfare.getGoods_name(),descText, sortPrice(welfare, "#666666").build(),btnText);
        builder.clear();
        dialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                buyWelfare(welfare);
            }
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                welfare.setSelect(false);
                mAdapter.notifyItemChanged(position);
            }
        });
    }

    private void buyWelfare(Welfare welfare){
        // The loading dialog is shown only when the host is a BaseActivity, and both outcomes
        // dismiss it under the same check.
        if (mViewHandler.getActivity() instanceof BaseActivity){
            ((BaseActivity) mViewHandler.getActivity()).showLoadingDialog();
        }
        clubShopApi.buyGoods(welfare.getGoods_id(), clubId, new RequestCallback(mViewHandler.getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                if (mViewHandler.getActivity() instanceof BaseActivity){
                    ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                }
                UmengTrackUtils.track(UMActionId.UM_20171026_27);
                CreateUtils.trace(ClubShopGoodsControllerV2.this, result.getMessage().getMessage(), result.getMessage().getMessage());
                // ClubShopController subscribes to this event and reloads the coin, diamond and
                // active totals. onRefresh then reloads the goods list.
                EventBus.getDefault().post(new UpdateShopCoinEvent());
                onRefresh();
            }

            @Override
            protected void onFail(Exception e, String msg) {
                if (mViewHandler.getActivity() instanceof BaseActivity){
                    ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                }
                // The exception is passed to DiamondLackUtils along with the Activity.
                DiamondLackUtils.onShowDialog(mViewHandler.getActivity(),e);

            }

            @Override
            protected boolean isGlobalHandleUnknownErrorCode() {
                return false;
            }
        });
    }

    /**
     * Appends to the shared builder instead of starting new text, so whatever the caller appended
     * first stays in front, and the caller must clear it. Each nonzero cost adds icon, space,
     * amount and space, in the order diamond, gold, active. Diamond 20, gold 0 and active 5 give
     * the diamond icon, "20", the active icon and "5". When all three are zero nothing is
     * appended.
     */
    private HtmlStringBuilder sortPrice(Welfare data,String textColor){
        if (data.getDiamond_consume() != 0) {
            builder.appendDrawable(R.drawable.zs_28x28).appendSpace().
                    appendColorStr(textColor, String.valueOf(data.getDiamond_consume())).appendSpace();
        }
        if (data.getGold_consume() != 0) {
            builder.appendDrawable(R.drawable.gold_28x28).appendSpace().
                    appendColorStr(textColor, String.valueOf(data.getGold_consume())).appendSpace();
        }
        if (data.getActive_consume() != 0) {
            builder.appendDrawable(R.drawable.icon_active_28).appendSpace().
                    appendColorStr(textColor, String.valueOf(data.getActive_consume())).appendSpace();
        }
        return builder;
    }

    /**
     * Row for the placeholder at index 0: a full-width TextView built in code, with padding, white
     * background and vertically centred text.
     */
    private class FooterHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder{
        private TextView footerHint;

        public FooterHolder(View itemView) {
            super(itemView);
            footerHint = (TextView) itemView;
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            footerHint.setLayoutParams(layoutParams);
            footerHint.setPadding(ScreenUtil.dpToPx(12),
                    ScreenUtil.dpToPx(10),
                    ScreenUtil.dpToPx(12),
                    ScreenUtil.dpToPx(12));
            footerHint.setGravity(Gravity.CENTER_VERTICAL);
            footerHint.setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.white));
        }

        @Override
        public void setData(Object data) {
            // Rebuilt on every bind from the tips icon and the tips string in grey, then the
            // shared builder is cleared.
            builder.appendDrawable(R.drawable.icon_tips)
                    .appendSpace()
                    .appendColorStr("#999999", mViewHandler.getActivity().getString(R.string.club_shop_goods_tips));
            footerHint.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
            footerHint.setText(builder.build());
            builder.clear();
        }
    }
}
