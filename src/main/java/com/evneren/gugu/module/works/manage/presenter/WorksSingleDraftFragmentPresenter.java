/*
 * Lists the user's draft single comics page by page. It reuses the parent presenter's page
 * counter, delete handling and edit action, and overrides loading, empty handling and a few
 * display flags. refresh resets page to 1 and loadMore continues from page, and both advance it
 * after each successful fetch, so paging only starts from the first page once refresh has run.
 * After a delete, the empty state appears as soon as the adapter has no rows left.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class WorksSingleDraftFragmentPresenter extends WorksSingleFragmentPresenter{
    public WorksSingleDraftFragmentPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void refresh(final boolean is_reload) {
        // page restarts at 1 and advances only after a successful response. For example, after one
        // refresh page is 2, so the next loadMore asks for page 2.
        page = 1;
        RepositoryProvider.getComicRepository()
                .getUserDraftList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // A reload, where is_reload is true, skips the full loading view so the
                        // existing rows stay visible while the request runs.
                        if (! is_reload) {
                            getView().showLoading();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<List<UserSingleComic>>() {
                    @Override
                    public void accept(List<UserSingleComic> userSingleComics) throws Exception {
                        page++;
                        getView().resetData(userSingleComics);
                        // An empty result shows the empty state instead of closing the loading
                        // view. Load-more is enabled only when the page had at least one item.
                        if (userSingleComics == null || userSingleComics.size() == 0) {
                            getView().showOnlyComicEmpty();
                        } else {
                            getView().closeLoading();
                        }
                        getView().setEnableLoadMore(userSingleComics.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    @Override
    public void loadMore() {
        RepositoryProvider.getComicRepository()
                .getUserDraftList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<List<UserSingleComic>>() {
                    @Override
                    public void accept(List<UserSingleComic> userSingleComics) throws Exception {
                        page++;
                        // Appends rather than replaces, and an empty page turns load-more off,
                        // which ends paging.
                        getView().addPageData(userSingleComics);
                        getView().setEnableLoadMore(userSingleComics.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed page turns load-more off without advancing page, so the failed
                        // page number is still the next one requested.
                        getView().setEnableLoadMore(false);
                    }
                });
    }

    @Override
    protected void onDeleteWorksSuccess(UserSingleComic data) {
        // The parent handles the deletion first. Afterwards the empty state is shown if no rows
        // remain, for example after the last draft is removed.
        super.onDeleteWorksSuccess(data);
        if (getView().getAdapter() != null) {
            List<UserSingleComic> dataList = getView().getAdapter().getData();
            if (dataList.size() <= 0) {
                getView().showOnlyComicEmpty();
            }
        }
    }

    @Override
    public void onClickEdit(UserSingleComic data) {
        super.onClickEdit(data);
    }

    @Override
    public void trackEdit(UserSingleComic data) {
        // Only drafts whose type is 4 send an edit event; all other drafts send none.
        if (data.getType() == 4) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171227_59);
        }
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public boolean isShowMore() {
        return true;
    }

    @Override
    public boolean isShowMark() {
        return false;
    }
}
