/*
 * Loads the followed serials page by page and opens a tapped serial, or the single work within it,
 * on the screen that matches its type. refresh and loadMore share one page counter: refresh resets
 * it to 1, and each success moves it on by one. Results are handled on the main thread and
 * composed with bindToLifecycle. Both click handlers route by type in the same way, with 13, 21
 * and every other value going to comic screens. Both then clear the item's unread count and find
 * its row in the adapter's data to redraw it.
 */
package com.evneren.gugu.module.subscribe.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Paged list of the serials the user follows: comic serials, drama serials (type 13) and movie
 * serials (type 21). Opening one clears its unread mark.
 */
public class SubscribeWorksFragmentPresenter extends MvpPresenter<SubscribeWorksFragmentPresenter.View> {
    /**
     * Type codes returned by getType(); any other value is handled as a comic serial.
     */
    private static final int TYPE_DRAMA = 13;
    private static final int TYPE_MOVIE = 21;

    /**
     * Next page to request; refresh starts again from 1, and only a successful response advances
     * it.
     */
    private int page = 1;

    public SubscribeWorksFragmentPresenter(@NonNull View view) {
        super(view);
    }

    public void refresh(final boolean isPullRefresh) {
        // After a successful refresh the counter is 2, so the next loadMore requests page 2.
        page = 1;
        RepositoryProvider.providerSubscribed().getSubscribedGroupList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // A pull refresh already shows its own indicator, so the loading state is
                    // shown only for other refreshes. This runs on the calling thread when
                    // subscribe is called.
                    if (!isPullRefresh) {
                        getView().showLoading();
                    }
                })
                .compose(this.<List<UserComicWorksGroup>>bindToLifecycle())
                .subscribe(list -> {
                    page++;
                    getView().setRefreshing(false);
                    // A null or empty first page shows the empty state and stops paging.
                    if (list == null || list.isEmpty()) {
                        getView().showEmpty();
                        getView().setEnableLoadMore(false);
                    } else {
                        getView().closeLoading();
                        getView().resetData(list);
                        getView().setEnableLoadMore(true);
                    }
                }, throwable -> {
                    // On failure the counter stays at 1 and the load-more setting is left as it
                    // was.
                    throwable.printStackTrace();
                    getView().setRefreshing(false);
                    getView().showLoadingFail();
                });
    }

    /**
     * A failure leaves the counter unchanged, so the next call asks for the same page again.
     */
    public void loadMore() {
        RepositoryProvider.providerSubscribed().getSubscribedGroupList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<UserComicWorksGroup>>bindToLifecycle())
                .subscribe(list -> {
                    page++;
                    getView().addPageData(list);
                    // Paging continues only while pages come back non-empty.
                    getView().setEnableLoadMore(list != null && !list.isEmpty());
                }, throwable -> getView().setEnableLoadMore(false));
    }

    /**
     * Opens the serial's page.
     */
    public void onClickSerialize(UserComicWorksGroup data) {
        if (data == null) {
            return;
        }
        ContextProxy proxy = new ContextProxy(getView().getActivity());
        // For example, type 21 opens the movie serial screen and type 13 the drama detail; any
        // other type falls through to the comic serial reader.
        switch (data.getType()) {
            case TYPE_DRAMA:
                DramaSerialsActivity.openDetail(proxy, data.getGroup_id());
                break;
            case TYPE_MOVIE:
                MoviePresenter.readMovieSerials(proxy, data.getGroup_id());
                break;
            default:
                ComicSerialsActivity.read(proxy, data.getGroup_id());
        }
        // The unread count is cleared after the screen is opened, whichever branch ran.
        clearUnread(data);
    }

    /**
     * Reads the work the user last read in the serial; without one, opens the serial.
     */
    public void onClickSingleWorks(UserComicWorksGroup data) {
        if (data == null) {
            return;
        }
        // A missing single info or an empty single id falls back to opening the whole serial,
        // which also clears the unread count.
        if (data.getSingleInfo() == null || TextUtils.isEmpty(data.getSingleInfo().getSingle_id())) {
            onClickSerialize(data);
            return;
        }
        ContextProxy proxy = new ContextProxy(getView().getActivity());
        String singleId = data.getSingleInfo().getSingle_id();
        // Same type routing as onClickSerialize, but opens the single work by singleId instead of
        // the group.
        switch (data.getType()) {
            case TYPE_DRAMA:
                H5PlaysActivity.readDramaByID(proxy, singleId);
                break;
            case TYPE_MOVIE:
                MoviePresenter.readMovieSingle(proxy, singleId);
                break;
            default:
                ReadComicUtil.open(proxy, singleId);
        }
        clearUnread(data);
    }

    /**
     * Works on the shared item object. The row is found with indexOf on the adapter's data, and
     * nothing is redrawn when the item is absent (index -1). An item whose count is already 0 is
     * left alone.
     */
    private void clearUnread(UserComicWorksGroup data) {
        if (data.unread_num != 0) {
            data.unread_num = 0;
            int index = getView().getAdapter().getData().indexOf(data);
            if (index >= 0) {
                getView().notifyItem(index);
            }
        }
    }

    public interface View extends MvpView {
        Activity getActivity();

        LoadMoreRecyclerAdapter getAdapter();

        void resetData(List<UserComicWorksGroup> list);

        void addPageData(List<UserComicWorksGroup> list);

        void showLoading();

        void closeLoading();

        void showLoadingFail();

        void showEmpty();

        void notifyItem(int index);

        void setRefreshing(boolean refreshing);

        void setEnableLoadMore(boolean enable);
    }
}
