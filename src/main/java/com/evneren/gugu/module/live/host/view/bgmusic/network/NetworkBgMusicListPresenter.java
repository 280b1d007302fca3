/*
 * Turns keyword searches and paging requests into MusicStatus rows and hands them to View. search
 * and loadmore both go through loadData, which cancels any request still running, records keyword
 * and page, and advances page only when a page comes back non-empty. getNetworkMusicList serves
 * the cached hot list for an empty keyword on page 1 and otherwise asks the live repository.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.live.MusicInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * page holds the next page to request and keyword the last query, both set by loadData; pages
 * start at 1. A non-empty first page of the hot list (empty keyword) is cached in allAudioInfos.
 */
class NetworkBgMusicListPresenter extends MvpPresenter<NetworkBgMusicListPresenter.View> {

    @Nullable
    private List<MusicInfo> allAudioInfos;
    /**
     * The running search or loadmore subscription; loadData disposes it so a late result cannot
     * overwrite a newer request.
     */
    @Nullable
    private Disposable searchDisposable;

    private int page;
    @Nullable
    private String keyword;

    NetworkBgMusicListPresenter(@NonNull View view) {
        super(view);
    }

    public void search(@Nullable final String keyword) {
        // Paging is off while page 1 loads and is turned back on only after a non-empty result.
        getView().setEnableLoadmore(false);
        searchDisposable = loadData(keyword, 1)
                .zipWith(Observable.timer(150, TimeUnit.MILLISECONDS), (l, aLong) -> l)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getView().setRefreshing(true))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(networkMusicStatusList -> {
                    getView().setRefreshing(false);
                    if (CollectionUtils.isEmpty(networkMusicStatusList)) {
                        getView().showRefreshNoData(keyword);
                    } else {
                        getView().resetData(keyword, networkMusicStatusList);
                        getView().setEnableLoadmore(true);
                    }
                        }, throwable -> {
                    LogUtils.e(throwable);
                    getView().setRefreshing(false);
                    getView().showRefreshError(ExceptionUtils.getDescription(throwable));
                });
    }

    public void loadmore() {
        // Continues with the keyword and page left by the last loadData; after a failure page is
        // unchanged, so the next call asks for the same page again.
        searchDisposable = loadData(keyword, page)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(networkMusicStatusList -> {
                            if (CollectionUtils.isEmpty(networkMusicStatusList)) {
                                getView().setEnableLoadmore(false);
                            } else {
                                getView().appendData(networkMusicStatusList);
                            }
                            getView().loadMoreComplete();
                        },
                        throwable -> {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            getView().loadMoreComplete();
                        });
    }

    private Observable<List<MusicStatus>> loadData(@Nullable String keyword, int page) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        this.keyword = keyword;
        this.page = page;

        return getNetworkMusicList(keyword, page)
                .map(musicInfos -> {
                    List<MusicStatus> musicStatusList = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(musicInfos)) {
                        this.page++;
                        for (MusicInfo musicInfo : musicInfos) {
                            // Each row's file is derived from its URL and its selected flag comes
                            // from the view, so rows already chosen in the parent show as
                            // selected.
                            musicStatusList.add(new MusicStatus(musicInfo, generatorFile(musicInfo.url), getView().isSelected(musicInfo)));
                        }
                    }
                    return musicStatusList;
                });
    }

    private Observable<List<MusicInfo>> getNetworkMusicList(@Nullable String keyword, int page) {
        // The cache applies only to the hot list's first page; a search or a later page always
        // goes to the repository.
        if (TextUtils.isEmpty(keyword) && page == 1 && !CollectionUtils.isEmpty(allAudioInfos)) {
            return Observable.just(allAudioInfos);
        }
        return RepositoryProvider.providerLiveRepo().getNetworkMusicList(keyword, page)
                .map(new Function<List<MusicInfo>, List<MusicInfo>>() {
                    @Override
                    public List<MusicInfo> apply(List<MusicInfo> musicInfos) throws Exception {
                        // Caches only a non-empty hot-list first page, so an empty reply is
                        // requested again next time.
                        if (!CollectionUtils.isEmpty(musicInfos) && TextUtils.isEmpty(keyword) && page == 1) {
                            allAudioInfos = musicInfos;
                        }
                        return musicInfos;
                    }
                });
    }

    private File generatorFile(String url) {
        // The URL is used as a child path under the public server directory.
        return new File(FileUtil.getServerPublicDir(), url);
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
        // Clearing the cache means the next lifecycle fetches the hot list afresh.
        allAudioInfos = null;
    }

    interface View extends MvpView {

        void setRefreshing(boolean refresh);

        void showRefreshNoData(@Nullable String keyword);

        void showRefreshError(String description);

        void resetData(@Nullable String keyword, @NonNull List<MusicStatus> networkMusicStatusList);

        void appendData(@NonNull List<MusicStatus> networkMusicStatusList);

        void setEnableLoadmore(boolean enable);

        void loadMoreComplete();

        boolean isSelected(@NonNull MusicInfo musicInfo);
    }
}
