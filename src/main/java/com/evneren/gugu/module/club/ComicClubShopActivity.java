/*
 * Shows the club shop as a two-column grid: exchangeable goods rows come first, then one
 * full-width header placeholder, then style items two per row. The presenter fills the grid
 * through resetData and addPageData. The activity renders what it is given and forwards taps from
 * the box icon, the title action, refresh gestures and item holders to the presenter, which
 * decides which dialog or reload follows. One HtmlStringBuilder is shared by the dialogs and both
 * holders, and each clears it before use. On back press the presenter's change flag goes back to
 * the caller, and the static handleChooseOnResult reads it there together with a stored background
 * URL.
 */
package com.evneren.gugu.module.club;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.ClubGoods;
import com.evneren.gugu.data.model.club.ClubShopMainPage;
import com.evneren.gugu.data.model.club.ComicClubUpgrade;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.module.club.presenter.ComicClubShopActivityPresenter;
import com.evneren.gugu.module.club.widget.ComicClubStylePreviewDialog;
import com.evneren.gugu.module.club.widget.ConvertGoodsDialog;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.AnimatorUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;

import java.util.List;

/**
 * 漫画社团商店
 */

public class ComicClubShopActivity extends MvpActivity<ComicClubShopActivityPresenter> implements ComicClubShopActivityPresenter.View {

    /**
     * Shared by openForResult and handleChooseOnResult; a result is recognised only when both use
     * this same value.
     */
    private static final int REQUEST_CODE = 103;

    private OldBackTitleBar titleBar;
    private RecyclerView rvList;
    private ChuManRefreshLayout refreshLayout;
    private ImageView ivBox;

    private ObjectAnimator objectAnimator;

    private LoadMoreRecyclerAdapter adapter;

    /**
     * Reused by showDrawDialog and both view holders instead of allocating per bind; every user
     * clears it first, so text from a previous row or dialog never carries over.
     */
    private HtmlStringBuilder stringBuilder;

    /**
     * Created on the first showBuyDialog call and kept for later purchases on this screen.
     */
    private ComicClubStylePreviewDialog previewDialog;

    /**
     * Logs an analytics event, then starts the shop with REQUEST_CODE so the caller's
     * onActivityResult can hand the outcome to handleChooseOnResult.
     */
    public static void openForResult(Context context) {
        AnalyticsUtil.trackEvent("jy359");
        IntentUtil.startActivityForResult(context, ComicClubShopActivity.class, REQUEST_CODE, null);
    }

    /**
     * 处理onActivityResult的获取修改了社团商店背景图片的回调
     * @param requestCode    requestCode
     * @param resultCode     resultCode
     * @param data           data
     * @return               是否已处理
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data,
                                               OnResultCallback<String> callback) {
        // With no callback there is nothing to notify, so the result is reported as unhandled and
        // the caller may process it itself.
        if(callback == null) {
            return false;
        }
        // The new background URL comes from user settings, not from the result Intent; the Intent
        // carries only the isChangeBg flag.
        String newBgImg = SettingsManagement.user().getString("keyClubBgUrl");
        // A different request code, a non-OK result or a missing Intent is left for the caller by
        // returning false.
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            return false;
        }
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            boolean isChangeBg = data.getBooleanExtra("isChangeBg", false);
            // The callback runs only when the shop reported a change and a URL is stored, yet the
            // result still counts as handled either way. Example: isChangeBg true with an empty
            // stored URL returns true without calling back.
            if(isChangeBg && !TextUtils.isEmpty(newBgImg)) {
                callback.onResult(newBgImg);
            }
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK and the presenter's change flag, so even a plain back
        // press tells the caller whether the style was changed.
        Intent intent = new Intent();
        intent.putExtra("isChangeBg", getPresenter().isChangeBg());
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_shop);
        titleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        rvList = (RecyclerView) findViewById(R.id.rv_list);
        ivBox = (ImageView) findViewById(R.id.iv_box);
        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh);
        stringBuilder = new HtmlStringBuilder();

        // The box icon goes straight to the presenter; the title action text also logs an
        // analytics event before opening the record view.
        ivBox.setOnClickListener(v -> getPresenter().onClickBox());
        
        titleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar titleBar, TextView btnRight) {
                super.onClickActionText(titleBar, btnRight);
                AnalyticsUtil.trackEvent("jy360");
                getPresenter().onClickRecord();
            }
        });


        // Three row types are registered by data class: goods rows, the style header placeholder
        // and style items; the adapter picks the layout from the class of each data object.
        adapter = new LoadMoreRecyclerAdapter(rvList);
        adapter.addRegister(new AbsSingleRecyclerRegister<ClubGoods>(R.layout.item_comic_club_shop_goods) {
            @Override
            public Class<? extends ClubGoods> getDataClass() {
                return ClubGoods.class;
            }

            @Override
            public BaseRecyclerHolder<ClubGoods> onCreateHolder(View itemView, int viewType) {
                return new ClubShopGoodsViewHolder(itemView, viewType);
            }
        });

        adapter.addRegister(new AbsSingleRecyclerRegister<PlaceHolderData>(R.layout.item_comic_club_shop_style_header) {
            @Override
            public Class<? extends PlaceHolderData> getDataClass() {
                return PlaceHolderData.class;
            }
        });

        adapter.addRegister(new AbsSingleRecyclerRegister<ComicClubUpgrade>(R.layout.item_comic_club_shop) {
            @Override
            public Class<? extends ComicClubUpgrade> getDataClass() {
                return ComicClubUpgrade.class;
            }

            @Override
            public BaseRecyclerHolder<ComicClubUpgrade> onCreateHolder(View itemView, int viewType) {
                return new ClubShopStyleItemViewHolder(itemView, viewType);
            }
        });



        // Retry from the error view, pull-to-refresh and load-more all go to the presenter, which
        // answers through resetData or addPageData.
        adapter.setOnLoadingAgainListener((View view) -> getPresenter().refresh());
        refreshLayout.setRefreshListener(() -> getPresenter().refresh());
        refreshLayout.setLodeMoreListener(() -> getPresenter().loadMore());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Only style items take one span, so two sit side by side; goods, the header placeholder
        // and any other row span both columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = adapter.getDataByPosition(position);
                if(object instanceof ClubGoods) {
                    return 2;
                } else if(object instanceof PlaceHolderData) {
                    return 2;
                } else if(object instanceof ComicClubUpgrade) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        rvList.setLayoutManager(gridLayoutManager);
        rvList.setAdapter(adapter);
        // Offsets are dp values turned into pixels once, when the decoration is created.
        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            int size15 = ScreenUtil.dpToPx(15);
            int size20 = ScreenUtil.dpToPx(20);
            int size8 = ScreenUtil.dpToPx(8);
            int size11 = ScreenUtil.dpToPx(11);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                Object object = adapter.getDataByPosition(position);
                // Style items alternate columns, but which adapter positions fall in the left
                // column depends on the count from getHeaderSize(). With an even count, even
                // positions get the left-column margins (15dp outside, 8dp toward the gutter);
                // with an odd count the parity flips. Example: a count of 3 puts the first style
                // at position 3, which is odd, so it gets size15 on the left and size8 on the
                // right.
                if(object instanceof ComicClubUpgrade) {
                    if(getPresenter().getHeaderSize() % 2 == 0) {
                        if(position % 2 == 0) {
                            outRect.set(size15, 0, size8, size11);
                        } else {
                            outRect.set(size8, 0, size15, size11);
                        }
                    } else {
                        if(position % 2 == 0) {
                            outRect.set(size8, 0, size15, size11);
                        } else {
                            outRect.set(size15, 0, size8, size11);
                        }
                    }
                } else {
                    // Only a goods row at position 0 gets a 20dp top gap; every other row that is
                    // not a style item has no offset.
                    if(object instanceof ClubGoods) {
                        if(position == 0) {
                            outRect.set(0, size20, 0, 0);
                        }else {
                            outRect.set(0, 0, 0, 0);
                        }
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                }
            }
        });
        // The loading state shows until the presenter calls closeLoading, showLoadingFail or
        // showLoadEmpty.
        showLoading();
        getPresenter().refresh();
    }

    @NonNull
    @Override
    protected ComicClubShopActivityPresenter createPresenter() {
        return new ComicClubShopActivityPresenter(this);
    }

    @Override
    public void resetData(ClubShopMainPage mainPage, List<ComicClubUpgrade> upgradePage) {
        // Rebuilds the list in a fixed order: goods (skipped when mainPage is null), one header
        // placeholder, then the first page of styles. The placeholder is added even with no goods,
        // so the style header still appears, and the pull-to-refresh indicator stops only after
        // the rows are in place.
        adapter.clearData();
        if(mainPage != null) {
            adapter.addDataList(mainPage.getGoods_list());
        }
        adapter.addData(new PlaceHolderData(0));
        adapter.addDataList(upgradePage);
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
    }

    @Override
    public void addPageData(List<ComicClubUpgrade> list) {
        // Appends another page of styles after the existing rows; notifyDataSetChanged rebinds
        // every row, not only the new ones, before the load-more indicator stops.
        adapter.addDataList(list);
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void showLoading() {
        // The first setEmpty argument selects the state used by these three methods: 0 for
        // loading, 1 for failure, 2 for empty.
        adapter.setEmpty(0,0,0);
    }

    @Override
    public void closeLoading() {
        adapter.cancelEmpty();
    }

    @Override
    public void showLoadingFail() {
        adapter.setEmpty(1,0, 0);
    }

    @Override
    public void showLoadEmpty() {
        adapter.setEmpty(2,0,0);
    }

    @Override
    public void showBox(boolean show) {
        // Visibility and the animator change together, so the box spins only while it is shown.
        ivBox.setVisibility(show? View.VISIBLE : View.GONE);
        // The rotation animator is created once, on the first call. It repeats forever until
        // showBox(false) or onDestroy cancels it.
        if(objectAnimator == null) {
            objectAnimator = AnimatorUtils.rotateAnimator(ivBox);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        if(show) {
            objectAnimator.start();
        } else {
            objectAnimator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers screens where showBox was never called, so no animator exists.
        if(objectAnimator != null) {
            objectAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public LoadMoreRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showToast(int res) {
        ToastUtils.show(res);
    }

    @Override
    public void showDrawDialog(String msg) {
        // Combines the box title, the active icon and the message into one styled text; the
        // confirm handler is empty, so confirming triggers no presenter action.
        stringBuilder.clear();
        stringBuilder.appendStr(getString(R.string.activity_comic_club_shop_goods_box_title))
                .appendDrawable(R.drawable.icon_active_24).appendSpace().appendStr(msg);
        CommonDialog.setView(this, stringBuilder, getString(R.string.activity_comic_club_shop_goods_box_btn_ok), getString(R.string.required_phone_cancel),
                true, new CommonDialog.ICommonDialogCallback() {
                    @Override
                    public void onClickConfirm() {

                    }
                });
    }

    @Override
    public void showConvertGoodsDialog(UserAsset asset, ClubGoods goods, ConvertGoodsDialog.IConvertGoodsDialog callback) {
        // The presenter supplies the callback that receives the user's choice; the activity only
        // passes along the asset and the goods.
        ConvertGoodsDialog.showDialog(this, asset, goods, callback);
    }

    @Override
    public void showBuyDialog(ComicClubUpgrade comicClubUpgrade, ComicClubStylePreviewDialog.IComicClubStylePreviewDialog iComicClubStylePreviewDialog) {
        // The single preview dialog is refilled on each call with the chosen style's small image,
        // name, currency and price and with the presenter's callback.
        if(previewDialog == null) {
            previewDialog = new ComicClubStylePreviewDialog(ComicClubShopActivity.this);
        }
        previewDialog.showStylePreviewDialog(comicClubUpgrade.getImg_small(),comicClubUpgrade.getName(),
                comicClubUpgrade.getCurrency(), comicClubUpgrade.getPrice(), iComicClubStylePreviewDialog);
    }

    @Override
    public void showBuySuccessDialog(ComicClubUpgrade comicClubUpgrade) {
        // Confirming applies the bought style at once, through the same presenter call as tapping
        // an owned style.
        CommonDialog.setView(this, getString(R.string.buy_succeed), getString(R.string.activity_comic_club_shop_goods_btn_use), getString(R.string.required_phone_cancel), new CommonDialog.ICommonDialogCallback() {
            @Override
            public void onClickConfirm() {
                getPresenter().onClickChangeStyle(comicClubUpgrade);
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        refreshLayout.setEnableLoadmore(enabled);
    }

    @Override
    public String getPageName() {
        return "4hystzysd";
    }


    /**
     * 兑换商品
     */
    private class ClubShopGoodsViewHolder extends BaseRecyclerHolder<ClubGoods>{

        private TextView tvTitle;
        private SimpleDraweeView sdvIcon;
        private TextView tvBtn;
        private TextView tvHint;
        
        public ClubShopGoodsViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            tvTitle = getView(R.id.tv_title);
            sdvIcon = getView(R.id.iv_img);
            tvBtn = getView(R.id.tv_btn);
            tvHint = getView(R.id.tv_hint);
            // getData() is read at click time, so the click always forwards the goods this holder
            // is currently bound to, even after recycling.
            tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onClickConvertGoods(getData());
                }
            });
        }

        @Override
        public void setData(@NonNull ClubGoods data) {
            super.setData(data);
            sdvIcon.setImageURI(TPUtil.parseImg(data.getGoods_image(), 50, 50));
            tvTitle.setText(data.getGoods_name());
            // Only is_exchange == 1 makes the button clickable and enabled; any other value shows
            // the plain convert label in a disabled state.
            tvBtn.setClickable(data.getIs_exchange() == 1);
            tvHint.setText(data.getExchange_desc());

            if(data.getIs_exchange() == 1) {
                stringBuilder.clear();
                // Each nonzero cost (active, coin, diamond) adds a space, its icon and a formatted
                // amount, in that fixed order, and zero costs are left out. Example: active 0,
                // gold 500, diamond 2 gives a space, the coin icon and formatUnit(500), then a
                // space, the diamond icon and formatUnit(2), then the ticket label.
                if(data.getActive_consume() != 0) {
                    stringBuilder
                            .appendSpace()
                            .appendDrawable(R.drawable.icon_active_24)
                            .appendStr(StringUtils.formatUnit(data.getActive_consume()));
                }
                if(data.getGold_consume() != 0) {
                    stringBuilder
                            .appendSpace()
                            .appendDrawable(R.drawable.icon_coin_24)
                            .appendStr(StringUtils.formatUnit(data.getGold_consume()));
                }
                if(data.getDiamond_consume() != 0) {
                    stringBuilder
                            .appendSpace()
                            .appendDrawable(R.drawable.icon_diamond_24)
                            .appendStr(StringUtils.formatUnit(data.getDiamond_consume()));
                }
                // The ticket label is appended even when all three costs are zero, leaving the
                // button with only that label.
                stringBuilder
                        .appendSpace()
                        .appendStr(getString(R.string.new_shop_ticket));
                tvBtn.setText(stringBuilder.build());
                tvBtn.setEnabled(true);
            } else {
                tvBtn.setText(R.string.activity_comic_club_shop_goods_btn_convert);
                tvBtn.setEnabled(false);
            }
        }
    }

    /**
     * 风格
     */
    private class ClubShopStyleItemViewHolder extends BaseRecyclerHolder<ComicClubUpgrade> implements View.OnClickListener {


        private SimpleDraweeView sdvImg;
        private TextView tvName;
        private TextView tvPay;

        /**
         * Column width in dp is the screen width minus two 15dp outer margins and two 8dp gutters,
         * halved; the height keeps a 0.56 width-to-height ratio. Example: a 360dp screen gives w =
         * (360 - 30 - 16) / 2 = 157 and h = (int)(157 / 0.56) = 280.
         */
        private int w = (DisplayUtils.getWidthDp() - 15 * 2 - 8 * 2) / 2;
        private int h = (int)(w / 0.56f);

        public ClubShopStyleItemViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvImg = getView(R.id.iv_img);
            tvName = getView(R.id.tv_name);
            tvPay = getView(R.id.tv_pay);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(@NonNull ComicClubUpgrade data) {
            super.setData(data);
            // The image URL is sized to the column dimensions computed above.
            sdvImg.setImageURI(QiniuUtil.fixQiniuServerUrl(data.getImg_small(), w, h));
            tvName.setText(data.getName());
            setUpgradePriceAndUser(data.getIs_use(), data.getIs_buy(), data.getCurrency(), data.getPrice());
        }


        /**
         * In use takes priority over bought: is_use 1 shows the orange border and the in-use label
         * whatever is_buy is; otherwise a bought style shows the can-use label and an unbought one
         * shows its price.
         */
        private void setUpgradePriceAndUser(int isUse, int isBuy, int currency, int price) {
            if(isUse == 1) {
                itemView.setBackgroundResource(R.drawable.shape_rect_bg_ffffff_corners_0dp_border_ffa516_1px);
                tvPay.setText(R.string.comic_club_upgrade_tab_size_item_use);
                tvPay.setTextColor(getResources().getColor(R.color.color_ffa516));
            } else {
                if(isBuy == 1) {
                    itemView.setBackgroundResource(R.drawable.shape_rect_bg_ffffff_corners_0dp_border_e5e5e5_1px);
                    tvPay.setText(R.string.comic_club_upgrade_tab_size_item_can_use);
                    tvPay.setTextColor(getResources().getColor(R.color.color_666666));
                } else {
                    itemView.setBackgroundResource(R.drawable.shape_rect_bg_ffffff_corners_0dp_border_e5e5e5_1px);
                    tvPay.setTextColor(getResources().getColor(R.color.color_666666));
                    stringBuilder.clear();
                    // Currency 2 gets the coin icon and 1 the diamond icon; any other value shows
                    // the bare number with no icon.
                    if(currency == 2) {
                        stringBuilder.appendDrawable(R.drawable.icon_coin_24).appendSpace();
                    } else if(currency == 1) {
                        stringBuilder.appendDrawable(R.drawable.icon_diamond_24).appendSpace();
                    }
                    stringBuilder.appendInt(price);
                    tvPay.setText(stringBuilder.build());
                }
            }
        }

        @Override
        public void onClick(View v) {
            AnalyticsUtil.trackEvent("jy365");
            // is_buy 1 switches to the style and 0 starts the buy flow; any other value only logs
            // the event.
            if(getData().getIs_buy() == 1) {
                getPresenter().onClickChangeStyle(getData());
            } else if(getData().getIs_buy() == 0){
                getPresenter().onClickBuyStyle(getData());
            }
        }
    }
}
