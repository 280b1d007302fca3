/*
 * Loads and pages the discussion videos for one video into a shared list and reports likes and
 * plays to the school repository. getDiscussionInfo replaces listData with the first result, and
 * getDiscussionNext appends later pages to it. Both set hasNext from whether the page was
 * non-empty, and the view reads the results through getListData and isHasNext. Every request is
 * bound to the presenter lifecycle, and callbacks that touch the view are delivered on the Android
 * main thread.
 */
package com.evneren.gugu.module.school.shortvideo.detail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.school.SchoolShortVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SchoolShortVideoListPresenter extends MvpPresenter<SchoolShortVideoListPresenter.View> {

    /**
     * Every loaded item in order. The same instance is handed to the view on each load and
     * returned by getListData, so the view sees later clears and appends without getting a new
     * reference.
     */
    private List<Object> listData = new ArrayList<>();
    /**
     * False after any empty page; for example, a next page of 0 items turns it off.
     */
    private boolean hasNext;

    public SchoolShortVideoListPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * First-page load with 1 as the repository's third argument. The result replaces listData and
     * goes to onSetVideoData, so calling this again resets paging instead of adding duplicates.
     */
    public void getDiscussionInfo(String videoId, int page) {
        RepositoryProvider.providerSchoolRepository()
                .getDiscussionInfo(videoId, page, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(SchoolShortVideoListPresenter.this.<List<SchoolShortVideoInfo>>bindToLifecycle())
                .subscribe(new Consumer<List<SchoolShortVideoInfo>>() {
                    @Override
                    public void accept(List<SchoolShortVideoInfo> list) throws Exception {
                        hasNext = list.size() > 0;
                        listData.clear();
                        listData.addAll(list);
                        getView().onSetVideoData(listData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // For an ApiException with code error_3001, the view is finished and the
                        // description is shown again; onGetDiscussionError still runs afterwards
                        // for every failure.
                        if (throwable instanceof ApiException && "error_3001".equals(((ApiException) throwable).getCode())) {
                            getView().finish();
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                        getView().onGetDiscussionError();
                    }
                });
    }

    /**
     * Same request with 0 as the third argument. The page is appended and the whole accumulated
     * list goes to onSetVideoNext. Failures are only printed, so listData and hasNext keep their
     * previous values.
     */
    public void getDiscussionNext(String videoId, int page) {
        RepositoryProvider.providerSchoolRepository().getDiscussionInfo(videoId, page, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<SchoolShortVideoInfo>>bindToLifecycle())
                .subscribe(new Consumer<List<SchoolShortVideoInfo>>() {
                    @Override
                    public void accept(List<SchoolShortVideoInfo> list) throws Exception {
                        hasNext = list.size() > 0;
                        listData.addAll(list);
                        getView().onSetVideoNext(listData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
    
    /**
     * Once the repository emits, an analytics event is recorded; nothing is shown to the user.
     */
    public void addDiscussionLike(String videoId) {
        RepositoryProvider.providerSchoolRepository()
                .addDiscussionLike(videoId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // 数据统计 点赞
                        AnalyticsUtil.trackEvent("sy166");
                    }
                });
    }
    
    /**
     * The result is not observed on the main thread or used; only the subscription matters.
     */
    public void playDiscussion(String videoId) {
        RepositoryProvider.providerSchoolRepository().playDiscussion(videoId)
                .compose(this.<Object>bindToLifecycle())
                .subscribe();
    }

    public <T> ObservableTransformer<T, T> bindLoadingAndLife() {
        return bindLoadingAndLife(true);
    }

    public <T> ObservableTransformer<T, T> bindLoadingAndLife(boolean isCancelByTimer) {
        return bindLoadingAndLife(null, isCancelByTimer);
    }

    /**
     * Moves emissions to the main thread and binds them to the lifecycle. It shows the loading
     * dialog with msg on subscribe and dismisses it in doFinally, which runs on completion, error
     * or disposal. The shorter overloads pass a null msg and true for isCancelByTimer.
     */
    public <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable final String msg, final boolean isCancelByTimer) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(SchoolShortVideoListPresenter.this.<T>bindToLifecycle())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getView().showLoadingDialog(msg, false, isCancelByTimer);
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                getView().dismissLoadingDialog();
                            }
                        });
            }
        };
    }

    public List<Object> getListData() {
        return listData;
    }

    public boolean isHasNext() {
        return hasNext;
    }
    
    /**
     * onSetVideoData receives first pages, onSetVideoNext receives appended pages, and
     * onGetDiscussionError follows any first-page failure; the dialog and finish calls come from
     * the inherited interfaces.
     */
    interface View extends MvpView, IDialogManager {
        void onSetVideoData(List<Object> list);
        void onSetVideoNext(List<Object> list);
        void onGetDiscussionError();
    }
    
}
