/*
 * Lists club styles in a paged refresh-and-load-more list and lets the user buy or apply them.
 * onRefresh shows a loading view and calls initData, which builds the style list API once. Its
 * callback replaces rows on refresh, appends them on load more, turns load-more off when no data
 * remains, and stops both indicators on failure. onLoadMore asks that same API for the next page,
 * so it depends on a refresh having created it first. Each StyleHolder derives one of three states
 * from is_use and is_buy, and that state controls both the price or status label and the tap
 * action. Tapping a bought style that is not in use calls changeStyle. buyStyle and changeStyle
 * share one lazily created buy-and-change API, and on success each replaces the list with the
 * returned styles.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.club.widget.ComicClubStylePreviewDialog;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.api.ComicClubStyleBuyAndChangeApi;
import com.evneren.gugu.modules.club.api.ComicClubStyleListApi;
import com.evneren.gugu.modules.club.event.UpdateShopCoinEvent;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClubUpgrade;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UpgradeStyleController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController {

    /**
     * Null until the first onRefresh reaches initData; onLoadMore calls it without a null check.
     */
    private ComicClubStyleListApi styleListApi;
    private ComicClubStylePreviewDialog previewDialog;
    /**
     * Shared by buyStyle and changeStyle and created by whichever runs first.
     */
    private ComicClubStyleBuyAndChangeApi styleBuyAndChangeApi;

    public UpgradeStyleController(Fragment fragment) {
        super(fragment);
        // Captured once at construction and never updated; Fragment.getContext() returns null if
        // the fragment is not attached yet.
        this.context = fragment.getContext();
    }

    private Context context;
    public Context getContext(){
        return context;
    }

    private void initData(){
        if(null==styleListApi){
             // The callback is created together with the API and kept, so later refreshes reuse
             // the same handlers.
             styleListApi=new ComicClubStyleListApi(getContext(), new SingleTypeRefreshAndLoadMoreCallback<List<ComicClubUpgrade>>() {
                 @Override
                 protected void onRefreshDataSuccess(List<ComicClubUpgrade> result) {
                     // A refresh result fully replaces the rows, so a refresh after several loaded
                     // pages shrinks back to the first page.
                     mDataList.clear();
                     mDataList.addAll(result);
                     mAdapter.notifyDataSetChanged();
                     mViewHandler.finishRefreshData();
                     mViewHandler.finishLoadMoreData();
                 }

                 @Override
                 protected void onLoadMoreDataSuccess(List<ComicClubUpgrade> result) {
                     // A load-more page is appended after the rows already shown.
                     mDataList.addAll(result);
                     mAdapter.notifyDataSetChanged();
                     mViewHandler.finishLoadMoreData();
                 }

                 @Override
                 protected void onNoMoreData() {
                     mViewHandler.finishLoadMoreData();
                     // Load-more is turned off once the server reports no more data.
                     mViewHandler.setLoadMoreEnable(false);
                 }

                 @Override
                 public void onFail(Exception e, String msg) {
                     // The base onFail still runs before the indicators are stopped and the
                     // failure view is shown.
                     super.onFail(e, msg);
                     mViewHandler.finishRefreshData();
                     mViewHandler.finishLoadMoreData();
                     mViewHandler.refreshDataFail();
                 }
             });

        }
        // Runs on every refresh; only the API construction above happens just once.
        styleListApi.styleList();

    }

    /**
     * On success, records an analytics event and posts UpdateShopCoinEvent on the default
     * EventBus, then replaces the rows with the list the buy call returns.
     */
    private void buyStyle(final ComicClubUpgrade comicClubUpgrade) {

        if (styleBuyAndChangeApi == null) {
            styleBuyAndChangeApi = new ComicClubStyleBuyAndChangeApi(getContext());
        }

        styleBuyAndChangeApi.styleBuy(comicClubUpgrade.getId(), new SingleListTypeCallback<List<ComicClubUpgrade>>(mViewHandler.getActivity(),"style_list") {
            @Override
            public void onSuccess(List<ComicClubUpgrade> data) {

                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171026_28);
                EventBus.getDefault().post(new UpdateShopCoinEvent());
                CreateUtils.trace(UpgradeStyleController.this,"buyStyle() 购买成功", UpgradeStyleController.this.getContext().getResources().getString(R.string.spcloud_buy_success));

                previewDialog.dismiss();

                // The paging of the list API is reset because the whole list has just been
                // replaced by the response.
                styleListApi.resetPage();
                mViewHandler.finishRefreshData();

                mDataList.clear();
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected boolean isGlobalHandleUnknownErrorCode() {
                return false;
            }

            @Override
            protected void onFail(Exception e, String msg) {
                super.onFail(e, msg);
                // The exception is handed to DiamondLackUtils together with the activity that
                // shows its dialog.
                DiamondLackUtils.onShowDialog(mViewHandler.getActivity(), e);
            }

            @Override
            public void onFail(String msg) {
                // A failure with only a message marks the list refresh as failed.
                mViewHandler.refreshDataFail();
            }
        });

    }

    /**
     * Applies an owned style, then replaces the rows with the returned list, in which the in-use
     * flags have changed.
     */
    private void changeStyle(final ComicClubUpgrade mSelectData) {

        if (styleBuyAndChangeApi == null) {
            styleBuyAndChangeApi = new ComicClubStyleBuyAndChangeApi(getContext());
        }

        styleBuyAndChangeApi.styleChange(mSelectData.getId(), new SingleListTypeCallback<List<ComicClubUpgrade>>(mViewHandler.getActivity(),"style_list") {
            @Override
            public void onSuccess(List<ComicClubUpgrade> data) {
                CreateUtils.trace(UpgradeStyleController.this,"changeStyle() 风格切换成功",
                        UpgradeStyleController.this.getContext().getResources().getString(R.string.comic_club_upgrade_tab_style_change_success));

                styleListApi.resetPage();
                mViewHandler.finishRefreshData();

                mDataList.clear();
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();

                // The chosen style's big image is saved under "keyClubBgUrl" in user settings, and
                // only after the change succeeds.
                SettingsManagement.user().put("keyClubBgUrl",mSelectData.getImg_big());

            }

            @Override
            public void onFail(String msg) {
                mViewHandler.refreshDataFail();
            }
        });

    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // Example with three rows: row 0 gets 15 dp above and below, row 1 gets 15 dp below, and
        // row 2 (the last) keeps zero offsets. A single row also gets both gaps, because the
        // position-0 branch is checked first.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    outRect.set(0, ScreenUtil.dpToPx(15), 0, ScreenUtil.dpToPx(15));
                } else if (position != mDataList.size() - 1) {
                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(15));
                }
            }
        };
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.view_comic_club_upgrade_style_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new StyleHolder(view);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the page becomes visible, a tracking call is made.
        UmengTrackUtils.switchClubStyle();
    }

    @Override
    public void onRefresh() {
        mViewHandler.setEmptyViewLoading(0, 0);
        initData();
    }

    @Override
    public void onLoadMore() {
        // Needs styleListApi from an earlier onRefresh.
        styleListApi.styleListMore();
    }

    public class StyleHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder implements View.OnClickListener {

        /**
         * getState picks among these three states, and is_use takes priority over is_buy.
         */
        private static final int STATE_BUY = 0;
        private static final int STATE_USE_ING = 1;
        private static final int STATE_USE = 2;


        private SimpleDraweeView upgradeThum;
        private TextView upgradeSizeTitle;
        private TextView upgradeDes;
        private TextView upgradePrice;
        private TextView upgradeUser;
        private View upgradeStyleItem;

        /**
         * One builder per holder, reused for every bind and cleared after each price is built.
         */
        private HtmlStringBuilder builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());

        public StyleHolder(View itemView) {
            super(itemView);

            initView(itemView);
        }

        private void initView(View itemView) {
            upgradeThum = (SimpleDraweeView) itemView.findViewById(R.id.comic_club_upgrade_thum);
            upgradeSizeTitle = (TextView) itemView.findViewById(R.id.comic_club_upgrade_title);
            upgradeDes = (TextView) itemView.findViewById(R.id.comic_club_upgrade_des);
            upgradePrice = (TextView) itemView.findViewById(R.id.comic_club_upgrade_style_price);
            upgradeUser = (TextView) itemView.findViewById(R.id.comic_club_upgrade_style_has_buy);
            upgradeStyleItem = itemView.findViewById(R.id.comic_club_upgrade_item);
        }

        @Override
        public void setData(Object data) {
            final ComicClubUpgrade comicClubUpgrade = (ComicClubUpgrade) data;

            setUpgradeDes(comicClubUpgrade.getDesc());
            setUpgradeSizeTitle(comicClubUpgrade.getName());
            setUpgradeThum(comicClubUpgrade.getImg());
            setUpgradePriceAndUser(comicClubUpgrade.getIs_use(), comicClubUpgrade.getIs_buy(), comicClubUpgrade.getCurrency(), comicClubUpgrade.getPrice());

            // The tag and the listener are both set on upgradeStyleItem, so onClick always finds
            // the bound item there.
            upgradeStyleItem.setTag(comicClubUpgrade);
            upgradeStyleItem.setOnClickListener(this);
        }

        public void setUpgradeThum(String thum) {
            String img = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(thum),
                    ScreenUtil.dpToPx(100), ScreenUtil.dpToPx(100), 90);
            upgradeThum.setImageURI(Uri.parse(img));
        }

        public void setUpgradeSizeTitle(String title) {
            upgradeSizeTitle.setText(title);
        }

        public void setUpgradeDes(String des) {
            upgradeDes.setText(des);
        }

        /**
         * Uses the same priority as getState. For example, isUse=0, isBuy=0, currency=2, price=30
         * gives the gold icon, a space and "30". A currency other than 1 or 2 shows the bare
         * number.
         */
        public void setUpgradePriceAndUser(int isUse, int isBuy, int currency, int price) {
            if (getBoolByInt(isUse)) {
                upgradeStyleItem.setBackgroundResource(R.drawable.bg_white_corner_3_border_ffa516);
                upgradePrice.setVisibility(View.GONE);
                upgradeUser.setVisibility(View.VISIBLE);
                upgradeUser.setText(UpgradeStyleController.this.getContext().getResources().getString(R.string.comic_club_upgrade_tab_size_item_use));
                upgradeUser.setTextColor(UpgradeStyleController.this.getContext().getResources().getColor(R.color.color_ffa516));
            } else if (getBoolByInt(isBuy)) {
                upgradeStyleItem.setBackgroundResource(R.drawable.bg_white_corner_3_border_e2e2e2);
                upgradePrice.setVisibility(View.GONE);
                upgradeUser.setVisibility(View.VISIBLE);
                upgradeUser.setText(UpgradeStyleController.this.getContext().getResources().getString(R.string.comic_club_upgrade_tab_size_item_can_use));
                upgradeUser.setTextColor(UpgradeStyleController.this.getContext().getResources().getColor(R.color.color_666666));
            } else {
                upgradeStyleItem.setBackgroundResource(R.drawable.bg_white_corner_3_border_e2e2e2);
                upgradePrice.setVisibility(View.VISIBLE);
                upgradeUser.setVisibility(View.GONE);
                if(currency==2){//gold
                    builder.appendDrawable(R.drawable.gold20).appendSpace();
                }else if (currency==1){
                    builder.appendDrawable(R.drawable.zs_20x20).appendSpace();
                }
                builder.appendInt(price);
                upgradePrice.setText(builder.build());
                // Clearing right after build makes the next bind start from an empty builder
                // instead of adding to this price.
                builder.clear();

            }
        }

        private boolean getBoolByInt(int i) {
            // Only 1 counts as true; 0, 2 or any other value is false.
            return i == 1;
        }

        private void showPreviewDialog(ComicClubUpgrade comicClubUpgrade) {
        }

        @Override
        public void onClick(View v) {

            ComicClubUpgrade comicClubUpgrade = (ComicClubUpgrade) upgradeStyleItem.getTag();
            int state = getState(comicClubUpgrade);
            CreateUtils.trace(UpgradeStyleController.this,"ScaleHolder onClick() state = " + stateText(state));

            // A style already in use does nothing on tap; only STATE_USE leads to a server call.
            switch (state) {
                case STATE_BUY:
                    showPreviewDialog(comicClubUpgrade);
                    break;
                case STATE_USE_ING:
                    break;
                case STATE_USE:
                    changeStyle(comicClubUpgrade);
                    break;
            }
        }


        /**
         * For example, is_use=1 with any is_buy gives STATE_USE_ING, is_use=0 with is_buy=1 gives
         * STATE_USE, and all other cases give STATE_BUY.
         */
        private int getState(ComicClubUpgrade comicClubUpgrade) {
            if (getBoolByInt(comicClubUpgrade.getIs_use())) {
                return STATE_USE_ING;
            } else {
                if (getBoolByInt(comicClubUpgrade.getIs_buy())) {
                    return STATE_USE;
                } else {
                    return STATE_BUY;
                }
            }
        }

        /**
         * Used only for the trace in onClick; a value outside the three states prints "error".
         */
        private String stateText(int state) {
            String stateText = "error";
            switch (state) {
                case STATE_BUY:
                    stateText = "STATE_BUY";
                    break;
                case STATE_USE_ING:
                    stateText = "STATE_USE_ING";
                    break;
                case STATE_USE:
                    stateText = "STATE_USE";
                    break;
            }
            return stateText;
        }


    }
}
