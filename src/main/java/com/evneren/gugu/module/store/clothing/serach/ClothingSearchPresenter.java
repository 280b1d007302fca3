/*
 * Drives the clothing-store search screen: it loads hot, history and autocomplete keywords,
 * recommended items, paged search results, item previews and purchases, and hands each result to
 * whichever page fragment the host view currently holds. Three fields are shared across calls: the
 * in-memory history list, the single request parameter object and the page counter.
 * onSearchKeyword resets the request parameters before it opens the result page, and every results
 * query reads those parameters. Each repository stream is bound to the lifecycle or to a loading
 * overlay, and it is observed on the Android main thread before any view method is called.
 */
package com.evneren.gugu.module.store.clothing.serach;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.model.clothing.ClothingSetInfo;
import com.evneren.gugu.data.model.clothing.ClothingSpPackage;
import com.evneren.gugu.data.model.clothing.GiftAgreementInfo;
import com.evneren.gugu.data.model.clothing.SearchKeyword;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.store.clothing.serach.fragment.ClothingSearchAutomatedKeywordFragment;
import com.evneren.gugu.module.store.clothing.serach.fragment.ClothingSearchEmptyFragment;
import com.evneren.gugu.module.store.clothing.serach.fragment.ClothingSearchPageFragment;
import com.evneren.gugu.module.store.clothing.serach.fragment.ClothingSearchRecommendWordFragment;
import com.evneren.gugu.module.store.clothing.serach.fragment.ClothingSearchResultFragment;
import com.evneren.gugu.module.store.clothing.serach.model.SearchRequestParam;
import com.evneren.gugu.module.store.clothing.sp.BuyType;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ClothingSearchPresenter extends MvpPresenter<ClothingSearchPresenter.MainView> {

    /**
     * Recent search words, newest first. saveAsHistory caps it at ten entries, and a repository
     * load replaces it only when that load returns a non-empty list.
     */
    private List<String> mHistoryList = new ArrayList<>();
    /**
     * The one parameter object for the whole screen, created in the constructor. The sex, filter
     * and sort setters and resetWithKeyword change it in place, and getRequestParam returns this
     * same instance.
     */
    private SearchRequestParam requestParam;
    /**
     * Next page number to request. A non-load-more query resets it to 1, and every successful
     * response increments it, so a first search asks for page 1 and the following load-more asks
     * for page 2.
     */
    private int page = 1;

    /**
     * The hosting screen: it manages page fragments and the search bar, and forwards clicks the
     * presenter does not handle itself.
     */
    public interface MainView extends MvpView {
        void setSearchBarText(String text);

        void closeKeyboard();

        void addFragment(ClothingSearchPageFragment pageFragment);

        void addFragment(ClothingSearchPageFragment pageFragment, boolean addToBackStack);

        <T extends ClothingSearchPageFragment> T findPage(Class<T> pageClass);

        PageView getCurrentPage();

        /**
         * saveAsHistory checks this for null before pushing the history list to it.
         */
        RecommendKeywordView getRecommendWordPage();

        void onClickRecommend(@NonNull ClothingGoodsItemData data);

        void onClickUse();

        Context getContext();

        <T> ObservableTransformer<T, T> bindLoadingAndLife(String message, boolean cancelable);
    }

    /**
     * Common contract of the page fragments swapped under the search bar, each able to reach back
     * to this presenter.
     */
    public interface PageView {

        void onSearchTextChanged(String text);

        void onSearchBarClick(String word);

        ClothingSearchPresenter getPresenter();
    }

    public interface RecommendKeywordView extends PageView {

        void setRecommendKeyword(List<SearchKeyword> list);

        void setHistoryKeyword(List<String> list);
    }

    public interface AutomatedKeywordView extends PageView {

        void setAutomatedKeyword(List<SearchKeyword> list);
    }

    public interface EmptyView extends PageView {
        void setRecommendClothing(List<ClothingGoodsItemData> list);
    }

    /**
     * Contract of the results page. It has two loading styles: showLoading for the first search
     * and showPartLoading for re-queries.
     */
    public interface ResultView extends PageView {

        void setData(List<ClothingGoodsItemData> list);

        void appendData(List<ClothingGoodsItemData> list);

        void setEnableLoadMore(boolean enable);

        void loadMoreComplete();

        void notifyDataSetChanged();

        void showEmpty();

        void showError();

        void showLoading();

        void dismissLoading();

        void showLoadMoreView(boolean flag);

        void showPartLoading();

        void dismissPartLoading();

        void setPreviewGift(@NonNull ClothingGoodsItemData data);

        void setPreviewSet(@NonNull ClothingGoodsItemData data, @NonNull ClothingSetInfo setInfo);

        void setPreviewPackage(@NonNull ClothingSpPackage packageInfo, String packageId);

        void showPreviewFail();

        void updateBuyStatus(String id);

        void showBuySpConfirmDialog(@NonNull ClothingSpPackage packageInfo, String packageId);

        void showErrorTips(Throwable throwable);

        void showBuySetConfirmDialog(@NonNull ClothingGoodsItemData data);

        void showBuyGiftpackConfirmDialog(@NonNull ClothingGoodsItemData data);

        void showAgreementDialog(@NonNull ClothingGoodsItemData data, @NonNull GiftAgreementInfo info);

        void showBuyGiftpackAgreementDialog(@NonNull ClothingGoodsItemData data, @NonNull GiftAgreementInfo info);
    }

    public ClothingSearchPresenter(@NonNull MainView view) {
        super(view);
        requestParam = new SearchRequestParam();
    }

    /**
     * zip emits a single pair only after both the hot-keyword and history streams have emitted; an
     * error in either is just logged and no page is updated.
     */
    public void getRecommendKeyword() {
        Observable.zip(RepositoryProvider.getClothingStore().getHotKeyword(),
                RepositoryProvider.getClothingStore().getHistoryKeyword().map(list -> {
                    if (list != null && list.size() > 0) {
                        mHistoryList.clear();
                        mHistoryList.addAll(list);
                    }
                    return list;
                }), Pair::create)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // The recommend page may already have been replaced by the time the data
                    // arrives, so the update is skipped when it is absent.
                    RecommendKeywordView recommendPage = getView().findPage(ClothingSearchRecommendWordFragment.class);
                    if (recommendPage != null) {
                        recommendPage.setRecommendKeyword(pair.first);
                        recommendPage.setHistoryKeyword(pair.second);
                    }
                }, throwable -> LogUtils.e(throwable.toString()));
    }

    /**
     * Same history load as in getRecommendKeyword, without the hot keywords.
     */
    public void getHistoryKeyword() {
        RepositoryProvider.getClothingStore().getHistoryKeyword()
                .map(list -> {
                    if (list != null && list.size() > 0) {
                        mHistoryList.clear();
                        mHistoryList.addAll(list);
                    }
                    return list;
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    RecommendKeywordView recommendPage = getView().findPage(ClothingSearchRecommendWordFragment.class);
                    if (recommendPage != null) {
                        recommendPage.setHistoryKeyword(list);
                    }
                }, throwable -> LogUtils.e(throwable.toString()));
    }

    public void getAutomatedKeyword(String word) {
        // Null or empty input sends no request and leaves the autocomplete page as it is.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        RepositoryProvider.getClothingStore().getAutomatedKeyword(word)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    AutomatedKeywordView automatedPage = getView().findPage(ClothingSearchAutomatedKeywordFragment.class);
                    if (automatedPage != null) {
                        automatedPage.setAutomatedKeyword(list);
                    }
                }, throwable -> LogUtils.e(throwable.toString()));
    }

    /**
     * Unlike the keyword loads, a failure here is shown to the user as a toast as well as logged.
     */
    public void getRecommendClothing() {
        RepositoryProvider.getClothingStore().getRecommendClothing()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    EmptyView emptyPage = getView().findPage(ClothingSearchEmptyFragment.class);
                    if (emptyPage != null) {
                        emptyPage.setRecommendClothing(list);
                    }
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable.toString());
                });
    }

    /**
     * The parameters are reset before the result fragment is added, so any query that fragment
     * makes reads the new keyword. The true flag puts the page on the back stack.
     */
    public void onSearchKeyword(SearchKeyword data) {
        requestParam.resetWithKeyword(data);
        getView().setSearchBarText(data.keyword);
        saveAsHistory(data.keyword);
        getView().addFragment(ClothingSearchPageFragment
                .instantiate(getView().getContext(), ClothingSearchResultFragment.class), true);
    }

    /**
     * Moves an existing word to the front, or inserts a new one at the front and drops the oldest
     * past ten. For example, [a,b,c] with b gives [b,a,c], and a new word on a full list of ten
     * gives eleven and then ten. The whole list is then saved as JSON under the user setting key.
     */
    private void saveAsHistory(String word) {
        if (mHistoryList.contains(word)) {
            mHistoryList.remove(word);
            mHistoryList.add(0, word);
        } else {
            mHistoryList.add(0, word);
            if (mHistoryList.size() > 10) {
                mHistoryList.remove(mHistoryList.size() - 1);
            }
        }
        String json = JsonUtils.toJson(mHistoryList);
        SettingsManagement.user().put("CLOTHING_SEARCH_HISTORY", json);
        if (getView().getRecommendWordPage() != null) {
            getView().getRecommendWordPage().setHistoryKeyword(mHistoryList);
        }
    }

    /**
     * Clears memory and storage only; no page is told to refresh its history display.
     */
    public void clearSearchHistory() {
        mHistoryList.clear();
        SettingsManagement.user().remove("CLOTHING_SEARCH_HISTORY");
    }

    /**
     * Entry point for the first query of a search. It uses the full-page loading style and resets
     * the page to 1.
     */
    public void firstSearchResult() {
        getSearchResult(false, true);
    }

    /**
     * Used for load-more and for re-queries; a re-query uses the partial loading style.
     */
    public void getSearchResult(boolean isLoadMore) {
        getSearchResult(isLoadMore, false);
    }

    /**
     * isLoadMore chooses between appending the next page and replacing results from page 1.
     * showLoading chooses between the full and the partial indicator, and only non-load-more calls
     * show either.
     */
    private void getSearchResult(boolean isLoadMore, boolean showLoading) {
        if (!isLoadMore) {
            page = 1;
        }
        // The results page is looked up once, before the request, and the callbacks below keep
        // using this reference.
        ResultView view = getView().findPage(ClothingSearchResultFragment.class);
        RepositoryProvider.getClothingStore().getSearchResult(
                requestParam.keyword.searchKeyword,
                requestParam.keyword.searchType,
                requestParam.sortType, requestParam.sex,
                requestParam.filterJson,
                page)
                .doOnSubscribe(disposable -> {
                    // A load-more shows no indicator here; the list's own load-more view covers
                    // it.
                    if (!isLoadMore) {
                        if (showLoading) {
                            view.showLoading();
                        } else {
                            view.showPartLoading();
                        }
                    }
                })
                .map(list -> {
                    // Every item returned by a search gets shouldShowClass set to true before it
                    // reaches the view.
                    for (ClothingGoodsItemData data : list) {
                        data.shouldShowClass = true;
                    }
                    return list;
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Incremented before the list is checked, so an empty page still advances the
                    // counter.
                    page++;
                    if (!isLoadMore && !showLoading) {
                        view.dismissPartLoading();
                    }
                    if (isLoadMore) {
                        view.loadMoreComplete();
                        view.showLoadMoreView(false);
                    }
                    if (list != null && list.size() > 0) {
                        // The full-page indicator is dismissed only on this non-empty branch; an
                        // empty first result goes to showEmpty.
                        if (showLoading) {
                            view.dismissLoading();
                        }
                        if (isLoadMore) {
                            view.appendData(list);
                        } else {
                            view.setData(list);
                        }
                        // a full page of 30 items means more results may follow
                        if (list.size() >= 30) {
                            // For example, 30 items enable load-more and show the footer, while 12
                            // items disable it because that was the last page.
                            view.setEnableLoadMore(true);
                            view.showLoadMoreView(true);
                        } else {
                            view.setEnableLoadMore(false);
                        }
                    } else {
                        // An empty load-more page just ends paging, while an empty first page
                        // shows the empty state.
                        if (isLoadMore) {
                            view.setEnableLoadMore(false);
                        } else {
                            view.showEmpty();
                        }
                    }
                    view.notifyDataSetChanged();
                }, throwable -> {
                    LogUtils.e(throwable);
                    // A load-more failure is only logged; the error state is shown only for a
                    // first page or a re-query.
                    if (!isLoadMore) {
                        view.showError();
                    }
                });
    }

    public void loadPreviewData(@NonNull ClothingGoodsItemData data) {
        // 1: resource package, 2: set, 3: gift pack
        switch (data.type) {
            case 1:
                getPackageInfo(data.id);
                break;
            case 2:
                getSetInfo(data);
                break;
            case 3:
                // A gift pack preview needs no request because the list item already carries the
                // data.
                ResultView view = getView().findPage(ClothingSearchResultFragment.class);
                view.setPreviewGift(data);
                break;
        }
    }

    /**
     * Fetches full set details by item id and passes them to the preview along with the original
     * item.
     */
    private void getSetInfo(@NonNull ClothingGoodsItemData data) {
        ResultView view = getView().findPage(ClothingSearchResultFragment.class);
        RepositoryProvider.getClothingStore()
                .getSetInfo(data.id)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setInfo -> {
                    view.setPreviewSet(data, setInfo);
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    view.showPreviewFail();
                });
    }

    /**
     * The false argument is passed to the repository unchanged, and the same package id is handed
     * back with the result.
     */
    private void getPackageInfo(String packageId) {
        ResultView view = getView().findPage(ClothingSearchResultFragment.class);
        RepositoryProvider.getClothingStore()
                .getPackageInfo(packageId, false)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(packageInfo -> {
                    view.setPreviewPackage(packageInfo, packageId);
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    view.showPreviewFail();
                });
    }

    public SearchRequestParam getRequestParam() {
        return requestParam;
    }

    /**
     * Unlike the filter and sort setters, this does not rerun the search; the new value is used by
     * the next query.
     */
    public void setSex(int sex) {
        requestParam.sex = sex;
    }

    public void setFilterJson(String json) {
        // Changing the filter or the sort reruns the search from page 1 with the partial loading
        // indicator.
        requestParam.filterJson = json;
        getSearchResult(false);
    }

    public void setSortType(int sortType) {
        requestParam.sortType = sortType;
        getSearchResult(false);
    }

    /**
     * Click forwarders; the host view decides what a recommend or use click does.
     */
    public void onClickRecommend(ClothingGoodsItemData data) {
        getView().onClickRecommend(data);
    }

    public void onClickUse() {
        getView().onClickUse();
    }

    /**
     * Already-owned packages do nothing. Gem purchases show a confirm dialog first, and every
     * other type buys at once; doBuySp is public so it can also be called directly.
     */
    public void buySpBefore(BuyType type, ClothingSpPackage packageInfo, String packageId) {
        if (type == BuyType.HasBuy) {
            return;
        }
        if (type == BuyType.Gems) {
            ResultView view = getView().findPage(ClothingSearchResultFragment.class);
            view.showBuySpConfirmDialog(packageInfo, packageId);
        } else {
            doBuySp(packageInfo, packageId);
        }
    }

    public void doBuySp(ClothingSpPackage packageInfo, String packageId) {
        ResultView view = getView().findPage(ClothingSearchResultFragment.class);
        // The purchase uses packageInfo.id, while the buy status is updated with the separate
        // packageId argument.
        RepositoryProvider.getClothingStore().buyResourcePackage(packageInfo.id)
                .compose(getView().bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userAsset -> {
                    ToastUtils.show(R.string.buy_succeed);
                    view.updateBuyStatus(packageId);
                }, view::showErrorTips);
    }

    /**
     * Same flow as buySpBefore: owned sets do nothing, gem purchases confirm first, and other
     * types buy directly.
     */
    public void buySetBefore(BuyType type, ClothingGoodsItemData data) {
        if (type == BuyType.HasBuy) {
            return;
        }
        if (type == BuyType.Gems) {
            ResultView view = getView().findPage(ClothingSearchResultFragment.class);
            view.showBuySetConfirmDialog(data);
        } else {
            doBuySet(data);
        }
    }

    public void doBuySet(ClothingGoodsItemData data) {
        ResultView view = getView().findPage(ClothingSearchResultFragment.class);
        RepositoryProvider.getClothingStore().buyResourcePackageBySet(data.id)
                .compose(getView().bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userAsset -> {
                    ToastUtils.show(R.string.buy_succeed);
                    view.updateBuyStatus(data.id);
                }, view::showErrorTips);
    }

    /**
     * Agreement info is always fetched before buying, which gives four cases. With an agreement
     * needed, gem purchases get the combined buy-and-agree dialog and other types get the
     * agreement dialog. With none needed, gem purchases get the confirm dialog and other types buy
     * at once.
     */
    public void buyGiftpackBefore(BuyType type, ClothingGoodsItemData data) {
        if (type == BuyType.HasBuy) {
            return;
        }
        ResultView view = getView().findPage(ClothingSearchResultFragment.class);
        // Agreement lookup failures only show a toast; no dialog is opened and nothing is bought.
        RepositoryProvider.getClothingStore().getGiftAgreementInfo(data.id)
                .compose(getView().bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    if (info._needUserAgree) {
                        if (type == BuyType.Gems) {
                            view.showBuyGiftpackAgreementDialog(data, info);
                        } else {
                            view.showAgreementDialog(data, info);
                        }
                    } else {
                        if (type == BuyType.Gems) {
                            view.showBuyGiftpackConfirmDialog(data);
                        } else {
                            doBuyGiftpack(data);
                        }
                    }
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Public so it can be called once the user confirms; errors go straight to the results page's
     * error tips.
     */
    public void doBuyGiftpack(ClothingGoodsItemData data) {
        ResultView view = getView().findPage(ClothingSearchResultFragment.class);
        RepositoryProvider.getClothingStore().buyGiftpack(data.id)
                .compose(getView().bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userAsset -> {
                    ToastUtils.show(R.string.buy_succeed);
                    view.updateBuyStatus(data.id);
                }, view::showErrorTips);

    }
}
