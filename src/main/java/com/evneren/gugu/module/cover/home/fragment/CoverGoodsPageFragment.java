/*
 * Shows one tag's cover templates as a paged two-column grid and loads the first page only once
 * the page becomes visible to the user. createRequest fetches each page, pushes the returned gem
 * and coin balances into the host CoverHomeActivity, and on the first page puts a header item and
 * a "-1" blank-cover item ahead of the covers. The registers choose a layout per item, and
 * CoverHolder binds price state and click handling. Free or bought covers open the editor
 * directly, while paid ones open a BuyCoverDialog whose purchase and recharge callbacks update
 * balances here. EventBus delivers show-type changes only between onViewCreated and onDestroyView.
 */
package com.evneren.gugu.module.cover.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.CoverOpenConfig;
import com.evneren.gugu.module.cover.editor.CoverEditorActivity;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.module.cover.home.event.CoverHomeEvent;
import com.evneren.gugu.module.cover.home.view.BuyCoverDialog;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoverGoodsPageFragment extends RefreshListFragment {

    /**
     * Sent as the request size and also reported through getPageSize, so changing it here changes
     * both.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Holds the most recently opened purchase dialog; each tap on an unbought paid cover replaces
     * it, and balance refreshes and purchase results act on whichever dialog it holds.
     */
    BuyCoverDialog curDialog;
    /**
     * Set once the first page has been requested after becoming visible; onPostCreate reloads when
     * it is already set, and resetLoadState clears it so the next visibility loads again.
     */
    private boolean hasLazyLoadedData = false;
    /**
     * Set when a page finishes loading and cleared when the view is destroyed, so resetLoadState
     * only clears the adapter when something was shown.
     */
    private boolean hasDataLoaded = false;
    /**
     * Counts the 200 ms retries of prepareLazyLoad while the view is not ready. At 10 retries it
     * stops, about 2 seconds, and the count is reset only after a successful load.
     */
    private int retryLimit = 0;

    /**
     * The list type is stored under "extra_tag", and getTagId reads it back as the tag for every
     * page request.
     */
    public static CoverGoodsPageFragment newInstance(int listType) {
        Bundle args = new Bundle();
        args.putInt("extra_tag", listType);
        CoverGoodsPageFragment fragment = new CoverGoodsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 is the header item and gets no spacing.
                int index = parent.getChildAdapterPosition(view);
                if (index == 0) {
                    return;
                }
                // Even positions get 2.5dp on the left and odd positions 2.5dp on the right, which
                // together leave a 5dp gap inside each pair.
                if (index % 2 == 0) {
                    outRect.left = ScreenUtil.dpToPx(2.5f);
                } else {
                    outRect.right = ScreenUtil.dpToPx(2.5f);
                }
                // Gives the number of grid items in the last row, not counting the header. With 6
                // items there are 5 covers, arranged as (1,2), (3,4), (5): the last row holds 1,
                // so position 4 (endPosition 2) gets a 5dp bottom margin and position 5
                // (endPosition 1) does not.
                int lastLineColumnSize = (parent.getAdapter().getItemCount() - 1) % 2 == 1 ? 1 : 2;
                int endPosition = parent.getAdapter().getItemCount() - index;
                if (endPosition > lastLineColumnSize) {
                    outRect.bottom = ScreenUtil.dpToPx(5.0f);
                }
            }
        });
    }

    /**
     * The balances live in the host activity rather than here. The getters return 0 and the
     * setters do nothing when the host is not a CoverHomeActivity.
     */
    private int getDiamondCount() {
        if (getActivity() != null && getActivity() instanceof CoverHomeActivity) {
            return ((CoverHomeActivity) getActivity()).getDiamondCount();
        }
        return 0;
    }

    private int getCoinCount() {
        if (getActivity() != null && getActivity() instanceof CoverHomeActivity) {
            return ((CoverHomeActivity) getActivity()).getCoinCount();
        }
        return 0;
    }

    private void setDiamondCount(int count) {
        if (getActivity() != null && getActivity() instanceof CoverHomeActivity) {
            ((CoverHomeActivity) getActivity()).setDiamondCount(count);
        }
    }

    private void setCoinCount(int count) {
        if (getActivity() != null && getActivity() instanceof CoverHomeActivity) {
            ((CoverHomeActivity) getActivity()).setCoinCount(count);
        }
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // The header register handles SingleLineItem and the list register handles CoverTemplate,
        // which matches the item types createRequest produces.
        return toList(new CoverHeaderRegister(), new CoverListRegister());
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object lastItem, int page) {
        // A null lastItem means the first page. Each response also overwrites the host's gem and
        // coin counts as a side effect inside map.
        return RepositoryProvider.providerCoverMenu().getCoverList(getTagId(), CoverOpenConfig.getInstance().getType(), page, PAGE_SIZE)
                .map(data -> {
                    setDiamondCount(data.gems);
                    setCoinCount(data.coins);
                    List<Object> list = new ArrayList<>();
                    // Only the first page gets the header and the blank-cover entry, so later
                    // pages append covers alone.
                    if (lastItem == null) {
                        list.add(0, new SingleLineItem(1));

                        // placeholder item ("-1") that opens a blank cover
                        CoverTemplate coverTemplate = new CoverTemplate();
                        coverTemplate.id = "-1";
                        list.add(coverTemplate);
                    }
                    list.addAll(data.covers);
                    return list;
                });
    }

    @Override
    protected void endOfPage(boolean isLastPage) {
        // Marks that at least one page has finished, which resetLoadState relies on.
        hasDataLoaded = true;
        super.endOfPage(isLastPage);
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Items match only when both are CoverTemplates with equal ids. Any other pair, including
        // two header items, counts as different.
        if (oldItem instanceof CoverTemplate
                && newItem instanceof CoverTemplate) {
            return StringUtil.isEqual(((CoverTemplate) oldItem).id, ((CoverTemplate) newItem).id);
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof CoverTemplate
                && newItem instanceof CoverTemplate) {
            // Contents also compare hasBuy, priceType and price, so a purchase that flips hasBuy
            // redraws the cell.
            return StringUtil.isEqual(((CoverTemplate) oldItem).id, ((CoverTemplate) newItem).id)
                    && ((CoverTemplate) oldItem).hasBuy == ((CoverTemplate) newItem).hasBuy
                    && ((CoverTemplate) oldItem).priceType == ((CoverTemplate) newItem).priceType
                    && ((CoverTemplate) oldItem).price == ((CoverTemplate) newItem).price;
        }
        return false;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Runs when the view is created again after the page was already lazily loaded, so that
        // recreated view gets data without waiting for another visibility change.
        if (hasLazyLoadedData) {
            loadFirstPageData(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists; prepareLazyLoad waits for the
        // view in that case.
        if (isVisibleToUser && !hasLazyLoadedData) {
            prepareLazyLoad();
        }
    }

    private void prepareLazyLoad() {
        // isViewInitiated comes from the base class. Once it is true the first page loads and the
        // flags are set. Before that, a 200 ms timer bound to the lifecycle calls this method
        // again, up to 10 times.
        if (isViewInitiated) {
            loadFirstPageData(true);
            hasLazyLoadedData = true;
            retryLimit = 0;
        } else if (retryLimit < 10) {
            retryLimit++;
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> prepareLazyLoad());
        }
    }

    private int getTagId() {
        if (getArguments() != null) {
            return getArguments().getInt("extra_tag");
        }
        return 0;
    }

    private class CoverHeaderRegister extends AbsRecyclerRegister<SingleLineItem> {
        CoverHeaderRegister() {
            super(R.layout.v_cover_home_header);
        }

        @Override
        public Class<? extends SingleLineItem> getDataClass() {
            return SingleLineItem.class;
        }

        @Override
        public int getLayoutRes(SingleLineItem data) {
            return R.layout.v_cover_home_header;
        }
    }

    private class CoverListRegister extends AbsRecyclerRegister<CoverTemplate> {

        public CoverListRegister() {
            super(R.layout.item_cover_homepage, R.layout.item_cover_homepage_empty);
        }

        @Override
        public Class<? extends CoverTemplate> getDataClass() {
            return CoverTemplate.class;
        }

        @Override
        public int getLayoutRes(CoverTemplate data) {
            // The "-1" placeholder gets the empty layout; every real cover gets the normal item
            // layout.
            return !StringUtil.isEqual(data.id, "-1") ? R.layout.item_cover_homepage : R.layout.item_cover_homepage_empty;
        }

        @Override
        public BaseRecyclerHolder<CoverTemplate> onCreateHolder(View itemView, int type) {
            return new CoverHolder(itemView, type);
        }
    }

    class CoverHolder extends BaseRecyclerHolder<CoverTemplate> {

        CoverHolder(View itemView, int type) {
            super(itemView, type);
        }

        @Override
        public void setData(CoverTemplate data) {
            super.setData(data);
            // Width-to-height ratio of each cell: 0.6911197 when the open type is 2, otherwise
            // 1.6.
            float aspectRatio = CoverOpenConfig.getInstance().getType() == 2 ?
                    0.6911197f : 1.6f;
            if (StringUtil.isEqual(data.id, "-1")) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        AnalyticsUtil.trackEvent("xqb147");
                        if (getActivity() != null) {
                            // Open type 0 is passed to the editor as 1; every other type is passed
                            // unchanged.
                            CoverEditorActivity.createCoverWithoutTemplate(new ContextProxy(getActivity()),
                                    CoverOpenConfig.getInstance().getType() == 0 ?
                                            1 : CoverOpenConfig.getInstance().getType());
                        }
                    }
                });
                // The placeholder has no image view to size, so its height is set directly from
                // half the screen width minus the 2.5dp spacing, divided by the ratio. For
                // example, with a width of 1080 and dpToPx(2.5f) = 8, the height is (540 - 8) /
                // 1.6 = 332.
                itemView.getLayoutParams().height = (int) ((ScreenUtil.getWidthPixels() / 2 - ScreenUtil.dpToPx(2.5f)) / aspectRatio);
            } else {
                SimpleDraweeView sdvCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover);
                sdvCover.setAspectRatio(aspectRatio);
                // Requests a server-scaled image: 169x244 for type 2, and 169x107 otherwise.
                if (CoverOpenConfig.getInstance().getType() == 2) {
                    sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imgUrl, 169, 244));
                } else {
                    sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imgUrl, 169, 107));
                }
                ImageView ivCoverPriceType = (ImageView) itemView.findViewById(R.id.iv_cover_price_type);
                TextView tvCoverPrice = (TextView) itemView.findViewById(R.id.tv_cover_price);
                // Price states are checked in order: priceType 0 is shown as free, then hasBuy 1
                // as bought, and anything else shows the price with a diamond icon when priceType
                // is 1 and a coin icon otherwise.
                if (data.priceType == 0) {
                    ivCoverPriceType.setVisibility(View.GONE);
                    tvCoverPrice.setText(getString(R.string.cover_home_price_free));
                } else if (data.hasBuy == 1) {
                    ivCoverPriceType.setVisibility(View.GONE);
                    tvCoverPrice.setText(getString(R.string.cover_home_has_buy));
                } else {
                    ivCoverPriceType.setVisibility(View.VISIBLE);
                    tvCoverPrice.setText(String.valueOf(data.price));
                    ivCoverPriceType.setImageResource(data.priceType == 1 ? R.drawable.icon_diamond_30 : R.drawable.icon_coin_30);
                }
                itemView.setOnClickListener(v -> {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    // Free or already bought covers skip the dialog and open the editor with the
                    // configured work title and the stored user nickname.
                    if (data.priceType == 0 || data.hasBuy == 1) {
                        if (data.priceType == 0) {
                            AnalyticsUtil.trackEvent("xqb144", "click", "免费");
                        }
                        if (getActivity() != null) {
                            CoverEditorActivity.createCoverWithTemplate(new ContextProxy(getActivity()), data, CoverOpenConfig.getInstance().getWorkTitle(),
                                    SettingsManagement.user().getString("KeyUserfragmentNickname"));
                        }
                    } else {
                        AnalyticsUtil.trackEvent("xqb144", "click", "钻石购买");
                        // The dialog starts with the balances currently held by the host activity;
                        // refreshGoldAndDiamond updates them later through curDialog.
                        curDialog = new BuyCoverDialog(getActivity(), data, getDiamondCount(), getCoinCount());
                        curDialog.setOnDialogActionListener(new BuyCoverDialog.OnDialogActionListener() {
                            @Override
                            public void onBuyCover(CoverTemplate data) {
                                AnalyticsUtil.trackEvent("xqb145");
                                RepositoryProvider.providerCoverMenu().buyCoverTemplet(data.id)
                                        .compose(bindToLifecycle())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Object>() {
                                            @Override
                                            public void accept(Object o) throws Exception {
                                                // On success this announces the purchase over the
                                                // bus, switches the dialog to its bought state,
                                                // reloads balances, and marks the list item bought
                                                // at this holder's current adapter position before
                                                // redrawing it.
                                                EventBus.getDefault().post(new CoverHomeEvent(CoverHomeEvent.TYPE_BUY_COVER));
                                                curDialog.setHasBuy(true);
                                                refreshGoldAndDiamond();
                                                ((CoverTemplate) mAdapter.getData().get(getAdapterPosition())).hasBuy = 1;
                                                mAdapter.notifyItemChanged(getAdapterPosition());
                                            }
                                        }, e -> {
                                            // On failure DiamondLackUtils handles the error and
                                            // the dialog is closed.
                                            DiamondLackUtils.onShowDialog(getActivity(), e);
                                            curDialog.dismiss();
                                        });
                            }

                            @Override
                            public void onUseCover(CoverTemplate data) {
                                AnalyticsUtil.trackEvent("xqb146");
                                if (getActivity() != null) {
                                    CoverEditorActivity.createCoverWithTemplate(new ContextProxy(getActivity()), data, CoverOpenConfig.getInstance().getWorkTitle(),
                                            SettingsManagement.user().getString("KeyUserfragmentNickname"));
                                }
                            }

                            @Override
                            public void onAddDiamond() {
                                // A diamond-priced cover opens recharge with 2 and a coin-priced
                                // cover with 1, with any other price type doing nothing. The
                                // result comes back to onActivityResult under REQUEST_CODE.
                                if (data.priceType == 1) {
                                    WealthRechargeActivity.open(new ContextProxy(CoverGoodsPageFragment.this), REQUEST_CODE, 2);
                                } else if (data.priceType == 2) {
                                    WealthRechargeActivity.open(new ContextProxy(CoverGoodsPageFragment.this), REQUEST_CODE, 1);
                                }
                            }
                        });
                        curDialog.show();
                    }
                });
            }
        }

    }

    /**
     * Request code for the recharge screen opened from the purchase dialog.
     */
    private static final int REQUEST_CODE = 998;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for either 1005 or REQUEST_CODE triggers a balance reload; any other
        // result is ignored.
        if ((requestCode == 1005 || requestCode == REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            refreshGoldAndDiamond();
        }
    }

    /**
     * Fetches the current wealth and writes gems and coins to the host activity and to the open
     * dialog, if any. A null result changes nothing, and the subscription ends with the fragment
     * lifecycle.
     */
    final void refreshGoldAndDiamond() {
        RepositoryProvider.providerWealth().getMyWealthInfo()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myWealthBean -> {
                    if (myWealthBean != null) {
                        setDiamondCount(myWealthBean.getGems());
                        setCoinCount(myWealthBean.getCoins());
                        if (curDialog != null) {
                            curDialog.setDiamondCount(myWealthBean.getGems());
                            curDialog.setGoldCount(myWealthBean.getCoins());
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is tied to the view, matching the unregister in onDestroyView, so events
        // never reach a fragment without a view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this with the view means a later resetLoadState does not try to clear an
        // adapter that is no longer shown.
        hasDataLoaded = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeShowType(CoverHomeEvent event) {
        // Only show-type changes are handled here. A hidden page does not reload; it depends on
        // resetLoadState followed by the lazy load when it becomes visible.
        if (event.eventType == CoverHomeEvent.TYPE_CHANGE_SHOW_TYPE) {
            if (isVisible) {
                loadFirstPageData(true);
            }
        }
    }

    public void resetLoadState() {
        // Acts only while the page is hidden. It clears the lazy-load flag so the next visibility
        // reloads, and empties the adapter when data had been loaded.
        if (!isVisible) {
            hasLazyLoadedData = false;
            if (hasDataLoaded) {
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
                hasDataLoaded = false;
            }
        }
    }
}
