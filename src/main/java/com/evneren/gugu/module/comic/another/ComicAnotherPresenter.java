/*
 * Loads another user's works for ComicAnotherFragment and relays its taps back to it. onReload
 * resets paging, requests the user's groups and the first page of single works together, and
 * merges them into one list with a HeadData header before each non-empty section. onLoadMore
 * fetches later pages of single works only. mPage is shared by both, so onReload must run before
 * onLoadMore for paging to start from page 1.
 */
package com.evneren.gugu.module.comic.another;

import android.support.annotation.NonNull;

import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfoBean;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.model.comic.UserSingleComicList;
import com.evneren.gugu.data.repository.RepositoryProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ComicAnotherPresenter extends MvpPresenter<ComicAnotherPresenter.View> {

    public ComicAnotherPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Last requested page of single works. onReload resets it to 1, onLoadMore raises it, and a
     * failed load-more lowers it again.
     */
    private int mPage;

    public void onReload(final String user_id, final boolean is_reload) {
        mPage = 1;
        // zip emits once, after both requests have answered; if either one fails, the whole reload
        // goes to the error path and neither section is shown.
        Observable.zip(
                RepositoryProvider.getComicRepository().getUserGroupList(user_id),
                RepositoryProvider.getComicRepository().getUserSingleList(user_id, mPage, 1),
                new BiFunction<ComicUserGroupListInfoBean, UserSingleComicList, List<Object>>() {
                    @Override
                    public List<Object> apply(ComicUserGroupListInfoBean comicGroupList, UserSingleComicList singleComicList) throws Exception {
                        List<Object> list = new ArrayList<>();
                        // Example: a group count of 40 with 3 listed groups and a single count of
                        // 5 gives HeadData(40, 0), the 3 groups, HeadData(5, 1) and the 5 works,
                        // which is 10 items. A section that is empty adds no header.
                        if (comicGroupList != null && comicGroupList.getList().size() > 0) {
                            list.add(new HeadData(comicGroupList.getCount(), 0));
                            list.addAll(comicGroupList.getList());
                        }

                        if (singleComicList.count > 0) {
                            list.add(new HeadData(singleComicList.count, 1));
                            list.addAll(singleComicList.list);
                        }
                        return list;
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // showReloading is called only when is_reload is false. The fragment
                        // always passes true, because it shows the widget itself beforehand.
                        if (!is_reload) {
                            getView().showReloading();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doOnTerminate runs on success and on error before the subscriber sees
                        // the event. The widget is therefore hidden first, and showReloadError can
                        // then show it again in its error state.
                        getView().hideReloading();
                    }
                })
                .compose(this.<List<Object>>bindToLifecycle())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> list) throws Exception {
                        getView().commitData(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showReloadError(throwable);
                    }
                });
    }

    /**
     * The page is raised before the request so that the new number is the one sent.
     */
    public void onLoadMore(String user_id) {
        mPage ++;
        RepositoryProvider.getComicRepository().getUserSingleList(user_id, mPage, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<UserSingleComicList>bindToLifecycle())
                .subscribe(new Consumer<UserSingleComicList>() {
                    @Override
                    public void accept(UserSingleComicList singleComicList) throws Exception {
                        getView().loadMore(singleComicList.list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the page is stepped back, so the next load-more asks for the
                        // same page again instead of skipping it.
                        mPage --;
                    }
                });
    }

    /**
     * These click methods only hand the id back to the View, so the adapter items never call the
     * fragment directly.
     */
    public void onClickComicGroup(String serial_id) {
        getView().onClickComicGroup(serial_id);
    }

    public void onClickDramaGroup(String serial_id) {
        getView().onClickDramaGroup(serial_id);
    }

    public void onCLickMovieGroup(String serial_id) {
        getView().onCLickMovieGroup(serial_id);
    }

    public void onClickSingleComic(String serial_id) {
        getView().onClickSingleComic(serial_id);
    }

    public void onClickSingleDrama(String serial_id) {
        getView().onClickSingleDrama(serial_id);
    }

    interface View extends MvpView {

        void showReloading();

        void hideReloading();

        void showReloadError(Throwable e);

        void commitData(List<Object> list);

        void loadMore(List<UserSingleComic> lst);

        void onClickComicGroup(String serial_id);

        void onClickDramaGroup(String serial_id);

        void onCLickMovieGroup(String serial_id);

        void onClickSingleComic(String serial_id);

        void onClickSingleDrama(String serial_id);
    }
}
