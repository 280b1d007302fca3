/*
 * Loads a school training video with its first page of comments, pages further comments, and sends
 * likes, replies and new comments. It reports results to a View that can also show a loading
 * dialog. Requests come from RepositoryProvider's school repository as RxJava observables, and
 * most are bound to the presenter's lifecycle through bindToLifecycle. The first load zips the
 * video info and the comment list into one flat list for the view. Comment posting goes through
 * bindLoadingAndLife, which shows a loading dialog on subscribe and dismisses it when the stream
 * ends.
 */
package com.evneren.gugu.module.school.video;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.school.SchoolVideoCommentWrapper;
import com.evneren.gugu.data.model.school.SchoolVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class SchoolVideoPresenter extends MvpPresenter<SchoolVideoPresenter.View> {

    /**
     * Callbacks the presenter drives; loadFirstPageData receives the flat list built in onRequest,
     * and the dialog methods come from IDialogManager.
     */
    interface View extends MvpView, IDialogManager {
        void onSetVideo(SchoolVideoInfo info);

        void loadFirstFail(boolean isRefresh);

        void loadFirstPageData(boolean isRefresh, List<Object> objects);

        void updateLikeHeartState(boolean booleanValue);

        void setLikeCount(int likeCounts);

        void replyCommentSuccess();

        void postCommentSuccess();
    }

    public SchoolVideoPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Short form with an empty starId and type 0.
     */
    public void onRequest(final boolean isRefresh, String courseId) {
        onRequest(isRefresh, courseId, "", 0);
    }

    public void onRequest(final boolean isRefresh, String courseId, String starId, int type) {
        // zip waits for both the video info and the comment request; if either fails, the error
        // consumer reports loadFirstFail instead.
        Observable.zip(RepositoryProvider.providerSchoolRepository().getVideoInfo(courseId),
                RepositoryProvider.providerSchoolRepository().getTrainingNewCommentList(courseId, starId, type),
                new BiFunction<SchoolVideoInfo, SchoolVideoCommentWrapper, Pair<SchoolVideoInfo, List<Object>>>() {
                    @Override
                    public Pair<SchoolVideoInfo, List<Object>> apply(SchoolVideoInfo schoolVideoInfo, SchoolVideoCommentWrapper commentWrapper) {
                        // List layout: the video info, then the comment count, then either every
                        // comment or a single true marker when there are none. Example: 3 comments
                        // give 5 items; a null or empty list gives [info, count, true].
                        List<Object> comments = new ArrayList<>();
                        comments.add(schoolVideoInfo);
                        comments.add(commentWrapper.count);
                        if (commentWrapper.commentDataList != null && commentWrapper.commentDataList.size() > 0) {
                            comments.addAll(commentWrapper.commentDataList);
                        } else {
                            comments.add(true);
                        }
                        return new Pair<>(schoolVideoInfo, comments);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).compose(SchoolVideoPresenter.this.<Pair<SchoolVideoInfo, List<Object>>>bindToLifecycle())
                .subscribe(new Consumer<Pair<SchoolVideoInfo, List<Object>>>() {
                    @Override
                    public void accept(Pair<SchoolVideoInfo, List<Object>> schoolVideoInfoListPair) {

                        // Delivered on the main thread by the observeOn above; the video is set
                        // before the list is handed over.
                        getView().onSetVideo(schoolVideoInfoListPair.first);
                        getView().loadFirstPageData(isRefresh, schoolVideoInfoListPair.second);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        getView().loadFirstFail(isRefresh);
                    }
                });
    }

    /**
     * Returns the stream unsubscribed and without scheduler or lifecycle binding, so the caller
     * chooses both. count goes in the second argument with type 0, and a null comment list yields
     * an empty list rather than a marker.
     */
    public Observable<List<Object>> onRequestCommentNext(String videoId, String count) {
        return RepositoryProvider.providerSchoolRepository().getTrainingNewCommentList(videoId, count, 0).map(new Function<SchoolVideoCommentWrapper, List<Object>>() {
            @Override
            public List<Object> apply(SchoolVideoCommentWrapper commentWrapper) {
                List<Object> comments = new ArrayList<>();
                if (commentWrapper.commentDataList != null) {
                    comments.addAll(commentWrapper.commentDataList);
                }
                return comments;
            }
        });
    }

    public void onRequestLike(final int lastCount, String courseId) {
        RepositoryProvider.providerSchoolRepository().likeCourseTraining(courseId).compose(SchoolVideoPresenter.this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                // A successful like only records an analytics event; the view is not updated here.
                AnalyticsUtil.trackEvent("sy162");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // On failure the view is put back to lastCount and an unfilled heart.
                throwable.printStackTrace();
                getView().setLikeCount(lastCount);
                getView().updateLikeHeartState(false);
            }
        });
    }

    /**
     * Sends commentId and tag through the same addTrainingComment call that postNewComment uses
     * with content and an empty tag.
     */
    public void replyComment(String trainingId, @NonNull String commentId, int isFZQ, String tag) {
        RepositoryProvider.providerSchoolRepository().addTrainingComment(trainingId, commentId, isFZQ, tag).compose(bindLoadingAndLife()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                getView().replyCommentSuccess();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Errors are only shown as a toast with their description; the view is not
                // notified.
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    public void postNewComment(String trainingId, @NonNull String content, int isReview) {
        RepositoryProvider.providerSchoolRepository().addTrainingComment(trainingId, content, isReview, "")
                .compose(bindLoadingAndLife()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                AnalyticsUtil.trackEvent("sy161");
                getView().postCommentSuccess();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    public <T> ObservableTransformer<T, T> bindLoadingAndLife() {
        // Defaults to no message and isCancelByTimer set to true.
        return bindLoadingAndLife(true);
    }

    public <T> ObservableTransformer<T, T> bindLoadingAndLife(boolean isCancelByTimer) {
        return bindLoadingAndLife(null, isCancelByTimer);
    }

    public <T> ObservableTransformer<T, T> bindLoadingAndLife(final String msg, final boolean isCancelByTimer) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Results move to the main thread before the lifecycle binding, so view calls in
                // subscribers and in doFinally run there. doFinally dismisses the dialog on
                // completion, error or disposal alike.
                return upstream.observeOn(AndroidSchedulers.mainThread())
                        .compose(SchoolVideoPresenter.this.<T>bindToLifecycle())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                // Shown when the subscription starts, before the request result
                                // arrives; msg may be null when called from the shorter overloads.
                                getView().showLoadingDialog(msg, false, isCancelByTimer);
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                getView().dismissLoadingDialog();
                            }
                        });
            }
        };
    }
}
