/*
 * Loads one blog post and its comments and sends results to a passive view. loadInfo fetches the
 * post, then clears the view's comments and chains into loadComment for the first page.
 * loadComment pages comments with a cursor in mLastCommentId: an empty cursor means the next
 * result replaces the list, otherwise results are appended. publishComment sends a comment or
 * reply, then empties the cursor and reloads from the top. praise only logs the server's answer.
 * Every request is bound to the lifecycle and delivered on the main thread.
 */
package com.evneren.gugu.module.subscribe.detail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.RegexUtils;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.circle_of_concern.Blog;
import com.evneren.gugu.data.model.circle_of_concern.BlogComment;
import com.evneren.gugu.data.model.circle_of_concern.BlogCommentResult;
import com.evneren.gugu.data.model.circle_of_concern.BlogListComment;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

class CircleOfConcernDetailPresenter extends MvpPresenter<CircleOfConcernDetailPresenter.View> {
    /**
     * Id of the post that all requests use; init must set it before any load call.
     */
    private String mBlogId;
    private String mLocationCommentId;
    /**
     * Paging cursor holding the id of the last comment received while loading downward. While it
     * is empty, the next response replaces the list and an empty response shows the empty state.
     */
    private String mLastCommentId = "";

    CircleOfConcernDetailPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Must run before loadInfo or loadComment. locationCommentId is passed unchanged with every
     * comment page request.
     */
    public void init(String blogId, String locationCommentId) {
        this.mBlogId = blogId;
        this.mLocationCommentId = locationCommentId;
    }

    /**
     * The full-screen loading state starts on subscribe and ends on success or error. Comments are
     * fetched only after the post has arrived.
     */
    public void loadInfo() {
        RepositoryProvider.providerCircleOfConcern().getBlogInfo(mBlogId).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoading();
                    }
                })
                .subscribe(new Consumer<Blog>() {
                    @Override
                    public void accept(Blog info) {
                        getView().hideLoading();
                        getView().initDetailInfo(info);
                        getView().clearComments();
                        // Emptying the cursor makes the following loadComment count as the first
                        // page, so the view list is reset rather than appended to.
                        mLastCommentId = null;
                        loadComment(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        getView().hideLoading();
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * isUp true asks for items relative to the first comment on screen, false for items after the
     * cursor. Example: a first load returns a, b, c, so the list is reset and the cursor becomes
     * c. A load-more returns d, e, which are appended, and the cursor becomes e. A pull with isUp
     * asks relative to a and leaves the cursor at e.
     */
    public void loadComment(final boolean isUp) {
        String commentId = mLastCommentId;
        if (isUp) {
            commentId = getView().getFirstCommentId();
        }
        // A null or empty anchor is sent as "", so the request never carries null.
        if (TPUtil.isStrEmpty(commentId)) {
            commentId = "";
        }
        // The fourth argument tells the server this is a first-page request, read from the cursor
        // before the response changes it. The 200 ms delay holds back every response, including
        // fast ones.
        RepositoryProvider.providerCircleOfConcern().listCommentsByNew(mBlogId , commentId , mLocationCommentId,
                TPUtil.isStrEmpty(mLastCommentId), isUp)
                .delay(200, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BlogListComment>() {
                    @Override
                    public void accept(BlogListComment comment) {
                        getView().hideLoading();
                        getView().hideEmptyComments();
                        // Only the indicator for the gesture that started this load is stopped.
                        if (isUp) {
                            getView().finishRefreshing();
                        } else {
                            getView().finishLoadmore();
                        }

                        // An empty page on a first load shows the empty state. On later pages it
                        // only means there is nothing more, and the cursor stays as it was.
                        if (CollectionUtils.isEmpty(comment.comments)) {
                            if (TPUtil.isStrEmpty(mLastCommentId)) {
                                getView().showEmptyComments();
                            }
                            return;
                        }
                        if (TPUtil.isStrEmpty(mLastCommentId)) {
                            // reset
                            getView().resetComments(comment.comments);
                        } else {
                            // append
                            getView().appendComments(isUp, comment.comments);
                        }
                        // An upward load moves the cursor only when it was empty, so later
                        // load-more calls continue from the bottom of the list. A downward load
                        // always moves it to the last item received.
                        if (isUp) {
                            if (TextUtils.isEmpty(mLastCommentId)) {
                                mLastCommentId = comment.comments.get(comment.comments.size() - 1).id;
                            }
                        } else {
                            mLastCommentId = comment.comments.get(comment.comments.size() - 1).id;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        if (isUp) {
                            getView().finishRefreshing();
                        } else {
                            getView().finishLoadmore();
                        }
                        // The failure screen appears only when nothing has loaded yet. On later
                        // pages the list stays and only the toast shows.
                        if (TPUtil.isStrEmpty(mLastCommentId)) {
                            getView().showLoadingFail();
                        }
                        ToastUtils.show(ExceptionUtils.getDescription(e));

                    }
                });
    }

    /**
     * Blank or short text is rejected with a toast before any request is sent. A non-null
     * replyToCommentId marks the comment as a reply.
     */
    public void publishComment(@NonNull String content, @Nullable final String replyToCommentId) {
        if (RegexUtils.isBlank(content)) {
            ToastUtils.show(R.string.ha_edit_null);
            return;
        }
        // Counts UTF-16 chars, so the minimum is four chars plus one more.
        if (content.length() < 5) {
            ToastUtils.show("最少输入5个字");
            return;
        }
        RepositoryProvider.providerCircleOfConcern().publishComment(mBlogId, content, replyToCommentId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoadingDialog();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        getView().dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<BlogCommentResult>() {
                    @Override
                    public void accept(BlogCommentResult result) {
                        // The analytics event is recorded only for replies, never for top-level
                        // comments.
                        if (replyToCommentId != null) {
                            // 回复评论统计
                            AnalyticsUtil.trackEvent("jy392");
                        }
                        LogUtils.e(result.id);
                        getView().clearCommentEdit();
                        // Emptying the cursor makes the reload replace the list, so the new
                        // comment appears in the fresh first page.
                        mLastCommentId = "";
                        loadComment(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }
    /**
     * Sends a like for this post. Success is only logged; the view is not updated here.
     */
    public void praise() {
        RepositoryProvider.providerSubscribed()
                .addTargetLike(7, 0, mBlogId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) {
                        LogUtils.i("点赞结果 " + jsonElement.toString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }
    /**
     * Callbacks the presenter drives. getFirstCommentId may return null when the list is empty.
     */
    interface View extends MvpView {
        @Nullable
        String getFirstCommentId();

        void finishRefreshing();

        void finishLoadmore();

        void clearComments();

        void initDetailInfo(@NonNull Blog info);

        void resetComments(@NonNull List<BlogComment> comments);

        void appendComments(boolean isUp, @NonNull List<BlogComment> comments);

        void hideEmptyComments();

        void showEmptyComments();

        void showLoadingFail();

        void showLoading();

        void hideLoading();

        void showLoadingDialog();

        void dismissLoadingDialog();

        void clearCommentEdit();
    }
}
