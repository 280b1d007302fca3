/*
 * Shows clothing search results in a three-column paged grid, with sort and filter controls, a
 * slide-out preview drawer and purchase confirmation dialogs. The fragment is the presenter's
 * ResultView: onViewCreated builds the views, then asks the presenter for the first results. The
 * presenter pushes results back through setData, appendData and showLoadMoreView, which only
 * change the adapter's lists, so notifyDataSetChanged is what redraws them. A tapped item opens
 * the drawer and asks the presenter for a preview. Buy clicks in the preview go to the presenter,
 * which calls back a confirm dialog whose action runs the matching doBuy method. Keyword edits and
 * empty results hand off to other search pages through the presenter's view.
 */
package com.evneren.gugu.module.store.clothing.serach.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.model.clothing.ClothingSetInfo;
import com.evneren.gugu.data.model.clothing.ClothingSpPackage;
import com.evneren.gugu.data.model.clothing.GiftAgreementInfo;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.module.store.clothing.serach.ClothingSearchPresenter;
import com.evneren.gugu.module.store.clothing.serach.model.SearchRequestParam;
import com.evneren.gugu.module.store.clothing.serach.widget.ClothingSearchFilterBar;
import com.evneren.gugu.module.store.clothing.sp.BuyType;
import com.evneren.gugu.module.store.clothing.sp.SpStorePreviewView;
import com.evneren.gugu.module.store.clothing.widget.ClothingFilterDialog;
import com.evneren.gugu.module.store.clothing.widget.ClothingGoodsItemView;
import com.evneren.gugu.module.store.clothing.widget.SlideDrawerLayout;
import com.evneren.gugu.modules.shop_package.ShopPackageFragment;
import com.evneren.gugu.modules.shop_package.dialog.ShopPackageBuyDialog;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog.GiftAgreementInfoDialog;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.List;

public class ClothingSearchResultFragment extends ClothingSearchPageFragment
        implements ClothingSearchPresenter.ResultView, ClothingSearchFilterBar.OnActionListener,
        ClothingFilterDialog.ClothingFilterCallback {

    private MultipleTypeRecyclerAdapter mAdapter;
    private SlideDrawerLayout mDrawerLayout;
    private ComicLoadingWidget mLoadingLayout;
    private ComicLoadingWidget mPartLoadingLayout;
    private SpStorePreviewView mPreviewView;
    /**
     * One footer instance is kept for the fragment's lifetime, so showLoadMoreView removes the
     * same object it added, and the span lookup can recognise the footer by its type.
     */
    private LoadMoreHolderData mLoadMoreData = new LoadMoreHolderData();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initView must run first, because the presenter's callbacks write to the adapter and the
        // loading widgets it assigns.
        getPresenter().firstSearchResult();
    }

    public void initView(View view) {
        mLoadingLayout = view.findViewById(R.id.loading_layout);
        mPartLoadingLayout = view.findViewById(R.id.part_loading_layout);
        mDrawerLayout = view.findViewById(R.id.slide_drawer_layout);
        // The drawer starts collapsed and cannot be slid until the first grid item is tapped,
        // which expands it and enables sliding.
        mDrawerLayout.setEnableSlide(false);
        mDrawerLayout.setExpanded(false);
        mPreviewView = view.findViewById(R.id.preview_view);
        mPreviewView.setListener(new SpStorePreviewView.Listener() {
            @Override
            public void gotoUseResource() {
                getPresenter().onClickUse();
            }

            @Override
            public void onClickBuy(BuyType buyType, String id, ClothingSpPackage clothingSpPackage) {
                getPresenter().buySpBefore(buyType, clothingSpPackage, id);
            }

            @Override
            public void onClickBuy(BuyType buyType, ClothingGoodsItemData goodsData) {
                // Only goods of type 2 and 3 lead to a purchase here; any other type ignores the
                // buy click.
                switch (goodsData.type) {
                    case 2: //套装抽屉预览
                        getPresenter().buySetBefore(buyType, goodsData);
                        break;
                    case 3: //礼包抽屉预览
                        getPresenter().buyGiftpackBefore(buyType, goodsData);
                        break;
                }
            }

            @Override
            public void openGiftpackInfo(String id) {
                ShopPackageFragment.open(getChildFragmentManager(), id, 100);
            }
        });
        //这里是筛选bar和recyclerView
        ClothingSearchFilterBar filterBar = view.findViewById(R.id.filter_bar);
        filterBar.setOnActionListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        // The load-more footer takes a full row while goods take one cell each. For example, with
        // 7 items the rows hold 3, 3 and 1 items, and the footer, needing 3 spans, wraps onto a
        // fourth row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mAdapter is assigned further down, but the lookup only runs during layout, after
                // the adapter has been set on the RecyclerView.
                if (mAdapter.getItemData(position) instanceof LoadMoreHolderData) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(DisplayUtils.dp2px(6),
                DisplayUtils.dp2px(15), DisplayUtils.dp2px(6), DisplayUtils.dp2px(15),
                DisplayUtils.dp2px(15), DisplayUtils.dp2px(6));
        recyclerView.addItemDecoration(itemDecoration);
        // Two item types are registered: goods cells, and the load-more footer rendered by
        // LoadMoreAdapterItem.
        mAdapter = MultipleTypeRecyclerAdapter.create(getContext())
                .register(new AdapterItem<ClothingGoodsItemData>() {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull ClothingGoodsItemData data, int position) {
                        ClothingGoodsItemView view = helper.getView(R.id.v_goods_item);
                        view.setData(data);
                    }

                    @Override
                    protected void onItemClick(@NonNull ClothingGoodsItemData data, int position) {
                        super.onItemClick(data, position);
                        if (!mDrawerLayout.isExpand()) {
                            mDrawerLayout.setExpanded(true);
                            mDrawerLayout.setEnableSlide(true);
                        }
                        //要调用完整的预览
                        getPresenter().loadPreviewData(data);
                    }

                    @Override
                    protected int getLayoutResId(@NonNull ClothingGoodsItemData data) {
                        return R.layout.item_clothing_search_goods;
                    }
                })
                .register(new LoadMoreAdapterItem());
        // Passing true asks the presenter for the next page, not a fresh search; the results
        // arrive through appendData.
        mAdapter.setOnLoadMoreListener(() -> {
            getPresenter().getSearchResult(true);
        });
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onSearchBarClick(String keyword) {
        Bundle args = new Bundle();
        args.putString("key_word", keyword);
        // Tapping the search bar swaps in the keyword-suggestion page, seeded with the current
        // keyword under "key_word".
        getPresenter().getView().addFragment(ClothingSearchPageFragment.instantiate(getContext(), ClothingSearchAutomatedKeywordFragment.class, args));
    }

    @Override
    public void onSearchTextChanged(String keyword) {
        //如果文字变为空
        if (TextUtils.isEmpty(keyword)) {
            getPresenter().getView().addFragment(ClothingSearchPageFragment.instantiate(getContext(), ClothingSearchRecommendWordFragment.class));
        } else {
            Bundle args = new Bundle();
            args.putString("key_word", keyword);
            getPresenter().getView().addFragment(ClothingSearchPageFragment.instantiate(getContext(), ClothingSearchAutomatedKeywordFragment.class, args));
        }
    }

    @Override
    public void setData(List<ClothingGoodsItemData> data) {
        // Headers and footers are cleared as well, so a new result set drops any load-more footer.
        // Null or empty data leaves the grid empty, and nothing is redrawn until
        // notifyDataSetChanged is called.
        mAdapter.getContents().clear();
        mAdapter.getHeaders().clear();
        mAdapter.getFooters().clear();
        if (data != null && data.size() > 0) {
            mAdapter.getContents().addAll(data);
        }
    }

    @Override
    public void appendData(List<ClothingGoodsItemData> data) {
        // New rows go after the existing ones without clearing anything; the redraw is again left
        // to notifyDataSetChanged.
        mAdapter.getContents().addAll(data);
    }

    @Override
    public void setEnableLoadMore(boolean enableLoadMore) {
        mAdapter.setEnableLoadMore(enableLoadMore);
    }

    @Override
    public void loadMoreComplete() {
        mAdapter.loadMoreComplete();
    }

    @Override
    public void showError() {
        // The error state reuses the full-page loading widget, showing the exception icon and
        // message instead of the spinner.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setComicLoading(2, R.drawable.icon_clothing_search_exception, R.string.clothing_search_exception);
    }

    @Override
    public void showEmpty() {
        // An empty result replaces this page with the empty-state page instead of showing
        // something inside this layout.
        getPresenter().getView().addFragment(ClothingSearchPageFragment.instantiate(getContext(), ClothingSearchEmptyFragment.class));
    }

    @Override
    public void showLoadMoreView(boolean isShow) {
        if (isShow) {
            mAdapter.getFooters().add(mLoadMoreData);
        } else {
            mAdapter.getFooters().remove(mLoadMoreData);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void showLoading() {
        // The full-page overlay covers the whole result page, while showPartLoading uses a second
        // widget so that partial work does not hide the grid.
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setComicLoading(0, 0, 0);
    }

    @Override
    public void dismissLoading() {
        mLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void setPreviewPackage(@NonNull ClothingSpPackage clothingSpPackage, String packageId) {
        // Each preview setter makes the view visible and enabled before filling it, undoing any
        // earlier showPreviewFail.
        mPreviewView.setVisibility(View.VISIBLE);
        mPreviewView.setEnabled(true);
        mPreviewView.setPreviewSp(packageId, clothingSpPackage);
    }

    @Override
    public void setPreviewSet(@NonNull ClothingGoodsItemData clothingGoodsItemData, @NonNull ClothingSetInfo setInfo) {
        mPreviewView.setVisibility(View.VISIBLE);
        mPreviewView.setEnabled(true);
        mPreviewView.setPreviewSet(clothingGoodsItemData, setInfo);
    }

    @Override
    public void setPreviewGift(@NonNull ClothingGoodsItemData clothingGoodsItemData) {
        mPreviewView.setVisibility(View.VISIBLE);
        mPreviewView.setEnabled(true);
        mPreviewView.setPreviewGiftpack(clothingGoodsItemData);
    }

    @Override
    public void showPreviewFail() {
        // INVISIBLE keeps the preview's layout space, and disabling it stops input on the stale
        // preview.
        mPreviewView.setVisibility(View.INVISIBLE);
        mPreviewView.setEnabled(false);
    }

    @Override
    public void showBuySpConfirmDialog(@NonNull ClothingSpPackage data, String id) {
        // The three buy-confirm methods differ only in which presenter purchase the dialog's
        // action triggers; the text and currency come from the same price fields.
        showConfirmDialog(data.priceType, data.discountCost, data.title, () -> {
            getPresenter().doBuySp(data, id);
        });
    }

    @Override
    public void showBuySetConfirmDialog(@NonNull ClothingGoodsItemData data) {
        showConfirmDialog(data.priceType, data.discountCost, data.title, () -> {
            getPresenter().doBuySet(data);
        });
    }

    @Override
    public void showBuyGiftpackConfirmDialog(@NonNull ClothingGoodsItemData data) {
        showConfirmDialog(data.priceType, data.discountCost, data.title, () -> {
            getPresenter().doBuyGiftpack(data);
        });
    }

    private void showConfirmDialog(int priceType, int discountCost, String goodsTitle, Runnable runnable) {
        HtmlStringBuilder sb = new HtmlStringBuilder();
        // A priceType of 1 selects the diamond icon and blue text, and any other value selects the
        // coin icon and orange. For example, priceType 1 and discountCost 30 give the diamond icon
        // followed by a blue " ×30", then the goods title.
        int iconDrawableResId = priceType == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
        sb.appendStr("将花费").appendSpace()
                .appendDrawable(iconDrawableResId)
                .appendColorStr(
                        priceType == 1 ? "#4EA5FF" : "#FF9600",
                        " ×" + discountCost).appendSpace().appendStr("购买").appendStr(goodsTitle);
        // CurrencyType.valueOf converts the same priceType into the dialog's currency, and
        // runnable::run adapts the Runnable to the dialog's callback type.
        ShopPackageBuyDialog.show(getActivity(), sb, "再考虑一下", "好的", CurrencyType.valueOf(priceType), runnable::run);
    }

    @Override
    public void showBuyGiftpackAgreementDialog(@NonNull ClothingGoodsItemData data, @NonNull GiftAgreementInfo info) {
        HtmlStringBuilder sb = new HtmlStringBuilder();
        // The text is built the same way as in showConfirmDialog, but the agreement variant also
        // receives the raw price type and cost along with the agreement info.
        int iconDrawableResId = data.priceType == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
        sb.appendStr("将花费").appendSpace()
                .appendDrawable(iconDrawableResId)
                .appendColorStr(
                        data.priceType == 1 ? "#4EA5FF" : "#FF9600",
                        " ×" + data.discountCost).appendSpace().appendStr("购买").appendStr(data.title);

        ShopPackageBuyDialog.showAgreement(getActivity(), sb, "再考虑一下", "好的", CurrencyType.valueOf(data.priceType), data.priceType, data.discountCost, info, () -> {
            getPresenter().doBuyGiftpack(data);
        });
    }

    @Override
    public void showAgreementDialog(@NonNull ClothingGoodsItemData data, @NonNull GiftAgreementInfo info) {
        // This standalone agreement dialog gets the price fields directly, and its buy action goes
        // straight to doBuyGiftpack without a further confirm step.
        new GiftAgreementInfoDialog(getActivity())
                .bindData(info, data.priceType, data.discountCost)
                .bindOnClickBuyGiftListener(() -> getPresenter().doBuyGiftpack(data))
                .show();
    }

    @Override
    public void showErrorTips(Throwable throwable) {
        // Purchase errors are handed over whole, so DiamondLackUtils picks the message or dialog
        // from the throwable.
        DiamondLackUtils.onShowDialog(getActivity(), throwable);
    }

    @Override
    public void updateBuyStatus(String itemId) {
        //修改购买按钮
        if (TextUtils.equals(mPreviewView.getClothingItemId(), itemId)) {
            mPreviewView.updateBuyStatus(true);
        }
        //修改列表数据
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            Object itemData = mAdapter.getItemData(i);
            if (itemData instanceof ClothingGoodsItemData) {
                ClothingGoodsItemData goodsItemData = (ClothingGoodsItemData) itemData;
                if (TextUtils.equals(goodsItemData.id, itemId)) {
                    goodsItemData.hasBuy = 1;
                    mAdapter.notifyItemChanged(i);
                }
            }
        }

    }

    @Override
    public void showPartLoading() {
        mPartLoadingLayout.setVisibility(View.VISIBLE);
        mPartLoadingLayout.setComicLoading(0, 0, 0);
    }

    @Override
    public void dismissPartLoading() {
        mPartLoadingLayout.setVisibility(View.GONE);
    }

    //综合排序
    @Override
    public void onClickComposite() {
        // The sort codes are 1 for composite, 2 for popularity and 3 for newest.
        getPresenter().setSortType(1);

    }
    //热度排序
    @Override
    public void onClickHot() {
        getPresenter().setSortType(2);


    }
    //最新，也就是发布时间
    @Override
    public void onClickNew() {
        getPresenter().setSortType(3);

    }

    @Override
    public void onClickPrice(boolean isPriceDesc) {
        // Descending price maps to sort code 5, and ascending price maps to 4.
        getPresenter().setSortType(isPriceDesc ? 5 : 4);
    }

    @Override
    public void onClickFilter() {
        // The dialog is seeded with the current keyword, search type, sort, sex and filter JSON so
        // that it opens with the existing selections. Its result returns through onFilterCallback,
        // because this fragment is passed as the callback.
        SearchRequestParam requestParam = getPresenter().getRequestParam();
        ClothingFilterDialog instance = ClothingFilterDialog.newSearchInstance(requestParam.keyword.keyword,requestParam.keyword.searchType,
                requestParam.sortType, requestParam.sex,
                requestParam.filterJson, this);
        instance.show(getChildFragmentManager(), instance.getClass().getName());
    }

    @Override
    public void onFilterCallback(String json) {
        // The filter JSON is passed through unchanged; the presenter owns how it is parsed and
        // applied.
        getPresenter().setFilterJson(json);
    }

    @Override
    public int getContentTopMargin() {
        // The result page asks for no extra top margin from the search container.
        return 0;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_clothing_search_result;
    }
}
