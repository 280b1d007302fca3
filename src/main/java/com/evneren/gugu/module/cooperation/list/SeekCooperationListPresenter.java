/*
 * Drives a paged, filterable cooperation list for one View. loadOptions fetches the filter
 * options, picks the first author, tag and sort entry as the current selection, passes the options
 * to the view and then loads page one through reloadContent(true). reloadContent restarts paging
 * at page one and replaces the list, while loadmoreContent requests the stored page and appends
 * it; both advance the page only after a successful response. The three setters change one filter
 * and reload, so every request uses the current classify, author, tag and sort, and setClassify
 * and a successful loadOptions must come before any content load.
 */
package com.evneren.gugu.module.cooperation.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.cooperation.FilterCooperation;
import com.evneren.gugu.data.model.cooperation.FilterOption;
import com.evneren.gugu.data.model.cooperation.OptionItem;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Each request pipeline observes on the main thread ahead of its doOn callbacks, so every View
 * call runs on the main thread. The doOnNext and doOnError steps hide the matching indicator
 * before the subscriber shows the result or the error.
 */
class SeekCooperationListPresenter extends MvpPresenter<SeekCooperationListPresenter.View> {
    private WorksClassify classify;

    /**
     * Next page to request. reloadContent sets it to 1, and each successful response raises it by
     * one, even an empty one. Example: a reload asks for page 1 and leaves 2, a load-more asks for
     * 2 and leaves 3, and a failed load-more keeps 3, so a retry asks for the same page.
     */
    private int page;
    /**
     * Null until loadOptions succeeds; getSelectedPosition returns -1 while it is null.
     */
    private FilterOption filterOption;
    /**
     * Current selections default to index 0 of each option list. The setters compare them with
     * equals, and getSelectedPosition finds them with indexOf.
     */
    private OptionItem author;
    private Tag tag;
    private OptionItem sort;

    interface View extends MvpView {
        void resetContent(List<FilterCooperation> cooperationList);
        void appendContent(List<FilterCooperation> cooperationList);

        void showRefreshContent();
        void hideRefreshContent();

        void showLoadingContent();
        void hideLoadingContent();
        void showLoadingContentNoData();
        void showLoadingContentError(String message);

        void showLoadingMoreContent();
        void hideLoadingMoreContent();
        void showLoadingMoreContentNoData();
        void showLoadingMoreContentError(String message);

        void showLoadingOption();
        void hideLoadingOption();
        void resetFilterOption(FilterOption option);
    }

    SeekCooperationListPresenter(@NonNull View view) {
        super(view);
    }

    public void setClassify(WorksClassify classify) {
        this.classify = classify;
    }

    /**
     * On success the first entry of each option list becomes the selection, so each list must be
     * non-empty or get(0) would throw inside the subscriber. On failure the error goes to the
     * content error state, because no content can be requested without selections.
     */
    public void loadOptions() {
        RepositoryProvider.providerCooperation()
                .listFilterOption()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<FilterOption>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingOption();
                    }
                })
                .doOnNext(new Consumer<FilterOption>() {
                    @Override
                    public void accept(FilterOption filterOptions) throws Exception {
                        getView().hideLoadingOption();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().hideLoadingOption();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FilterOption>() {
                    @Override
                    public void accept(FilterOption filterOption) throws Exception {
                        SeekCooperationListPresenter.this.filterOption = filterOption;
                        SeekCooperationListPresenter.this.author = SeekCooperationListPresenter.this.filterOption.authorOptions.get(0);
                        SeekCooperationListPresenter.this.tag = SeekCooperationListPresenter.this.filterOption.tagOptions.get(0);
                        SeekCooperationListPresenter.this.sort = SeekCooperationListPresenter.this.filterOption.sortOptions.get(0);
                        getView().resetFilterOption(filterOption);
                        // Passing true makes this first load show the refresh indicator rather
                        // than the loading indicator.
                        reloadContent(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        getView().showLoadingContentError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Nullable
    public FilterOption getFilterOption() {
        return filterOption;
    }

    /**
     * Maps the current selection of the given menu to its index in the loaded option list. indexOf
     * yields -1 when the selection is not in the list, and -1 is also returned before options are
     * loaded.
     */
    public int getSelectedPosition(SeekCooperationListAdapter.MenuType menuType) {
        if (this.filterOption == null) {
            return -1;
        }
        int position = -1;
        switch (menuType) {
            case AUTHOR:
                position = this.filterOption.authorOptions.indexOf(this.author);
                break;
            case TAG:
                position = this.filterOption.tagOptions.indexOf(this.tag);
                break;
            case SORT:
                position = this.filterOption.sortOptions.indexOf(this.sort);
                break;
        }
        return position;
    }

    /**
     * The filter setters call this, so a filter change shows the loading indicator instead of the
     * refresh indicator.
     */
    public void reloadContent() {
        reloadContent(false);
    }

    /**
     * Requires classify, author, tag and sort to be set, because their ids are read while the
     * request is built.
     */
    public void reloadContent(final boolean firstLoading) {
        // Paging restarts before the request, so a reload always asks for page 1 whatever page
        // loadmoreContent had reached.
        this.page = 1;
        RepositoryProvider.providerCooperation()
                .listFilter(this.classify.code, this.author.id, this.tag.id, this.sort.id, this.page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<FilterCooperation>>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (firstLoading) {
                            getView().showRefreshContent();
                        } else {
                            getView().showLoadingContent();
                        }
                    }
                })
                .doOnNext(new Consumer<List<FilterCooperation>>() {
                    @Override
                    public void accept(List<FilterCooperation> cooperationList) throws Exception {
                        if (firstLoading) {
                            getView().hideRefreshContent();
                        } else {
                            getView().hideLoadingContent();
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (firstLoading) {
                            getView().hideRefreshContent();
                        } else {
                            getView().hideLoadingContent();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FilterCooperation>>() {
                    @Override
                    public void accept(List<FilterCooperation> cooperationList) throws Exception {
                        // Leaves page at 2, so the next loadmoreContent fetches the second page.
                        page++;
                        // An empty result shows the no-data state and resetContent is not called.
                        if (CollectionUtils.isEmpty(cooperationList)) {
                            getView().showLoadingContentNoData();
                        } else {
                            getView().resetContent(cooperationList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        getView().showLoadingContentError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Requests the stored page with the current filters and appends the result. Page advances only
     * in the success consumer, so after an error the same page is requested again.
     */
    public void loadmoreContent() {
        RepositoryProvider.providerCooperation()
                .listFilter(this.classify.code, this.author.id, this.tag.id, this.sort.id, this.page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<FilterCooperation>>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingMoreContent();
                    }
                })
                .doOnNext(new Consumer<List<FilterCooperation>>() {
                    @Override
                    public void accept(List<FilterCooperation> cooperationList) throws Exception {
                        getView().hideLoadingMoreContent();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().hideLoadingMoreContent();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FilterCooperation>>() {
                    @Override
                    public void accept(List<FilterCooperation> cooperationList) throws Exception {
                        page++;
                        if (CollectionUtils.isEmpty(cooperationList)) {
                            // The empty case has already advanced page above; it shows the no-data
                            // state instead of appending.
                            getView().showLoadingMoreContentNoData();
                        } else {
                            getView().appendContent(cooperationList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        getView().showLoadingMoreContentError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Ignores null and a reselection of the current author by equals, so choosing the same menu
     * entry sends no request. Any other value is stored and the list reloads from page 1.
     */
    public void setAuthorId(OptionItem author) {
        if (author == null || author.equals(this.author)) return;
        this.author = author;
        reloadContent();
    }

    /**
     * Same rule as setAuthorId, applied to the tag filter.
     */
    public void setTagId(Tag tag) {
        if (tag == null || tag.equals(this.tag)) return;
        this.tag = tag;
        reloadContent();
    }

    /**
     * Same rule as setAuthorId, applied to the sort order.
     */
    public void setSortId(OptionItem sort) {
        if (sort == null || sort.equals(this.sort)) return;
        this.sort = sort;
        reloadContent();
    }
}
