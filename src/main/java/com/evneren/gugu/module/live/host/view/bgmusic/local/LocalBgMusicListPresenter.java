/*
 * Finds local audio for the list view. scanner scans external storage for the supported MIME types
 * and then calls search(null) to load the results. search shows the cached full list at once when
 * the keywords are empty and a cache exists. Otherwise it queries the media repository, caches a
 * non-empty full listing, and reports data, no data or an error to the view. unSubscribe drops the
 * cache.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.local;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.model.movie.LocalAudioInfo;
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

import java.util.List;
import java.util.concurrent.TimeUnit;

class LocalBgMusicListPresenter extends MvpPresenter<LocalBgMusicListPresenter.View> {
    /**
     * Passed to both the scan and every search, so both only look for these types.
     */
    private static final String[] SUPPORT_MIME_TYPES = new String[]{"audio/mpeg"}; // 支持格式 mp3

    @Nullable
    private List<LocalAudioInfo> allAudioInfos;

    @Nullable private Disposable searchDisposable; // 用来限制先执行的全部扫描不会覆盖后面的搜索结果

    LocalBgMusicListPresenter(@NonNull View view) {
        super(view);
    }

    // 扫描本地音频文件
    public void scanner() {
        RepositoryProvider.providerMedia()
            .scannerMusicFile(Environment.getExternalStorageDirectory(), SUPPORT_MIME_TYPES)
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> getView().setRefreshing(true))
            .subscribe(s -> {
                getView().setRefreshing(false);
                // On the first run the cache is still null, so search(null) goes to the repository
                // query path.
                search(null);
            }, throwable -> {
                // On scan failure the view only gets a toast and loading turned off; no search
                // runs.
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                getView().setRefreshing(false);
            });
    }

    public void search(@Nullable String keywords) {
        // The earlier query is disposed before branching, so even a cached empty-keyword listing
        // cancels a query that is still in flight.
        if(searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        if(TextUtils.isEmpty(keywords) && !CollectionUtils.isEmpty(allAudioInfos)) {
            // The cached path delivers through just(0) on the main thread, so the view updates
            // arrive posted, like the query path.
            Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    getView().setRefreshing(false);
                    getView().resetData(keywords, allAudioInfos);
                });
        }
        else {
            searchDisposable = RepositoryProvider.providerMedia()
                    .searchLocalAudio(SUPPORT_MIME_TYPES, keywords)
                    .zipWith(Observable.timer(150, TimeUnit.MILLISECONDS), (audioInfos, aLong) -> audioInfos)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> getView().setRefreshing(true))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(audioInfos -> {
                        getView().setRefreshing(false);
                        if(CollectionUtils.isEmpty(audioInfos)) {
                            getView().showRefreshNoData(keywords);
                        }
                        else {
                            if(TextUtils.isEmpty(keywords)) {
                                // Only a non-empty result for empty keywords becomes the cache. An
                                // empty result leaves allAudioInfos unchanged, so the next empty
                                // search queries the repository again.
                                allAudioInfos = audioInfos;
                            }
                            getView().resetData(keywords, audioInfos);
                        }
                    }, e -> {
                        LogUtils.e(e);
                        getView().setRefreshing(false);
                        getView().showRefreshError(ExceptionUtils.getDescription(e));
                    });
        }
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
        // Clearing the cache after super.unSubscribe means a later empty search queries the
        // repository instead of reusing the earlier list.
        allAudioInfos = null;
    }

    interface View extends MvpView {
        void resetData(@Nullable String keywords, @NonNull List<LocalAudioInfo> audioInfos);
        void setRefreshing(boolean refreshing);
        void showRefreshNoData(@Nullable String keywords);
        void showRefreshError(String description);
    }
}
