/*
 * Loads a post's first page of comments, sorted hot or new, and then its recommended posts,
 * handing each result to the View on the main thread. refreshCommentList cancels any earlier
 * comment request, picks the repository call from the sort type, trims the result to PAGE_SIZE and
 * passes it to updateComments. Only after that success does loadMoreRecommendPosts fetch
 * recommendations with fromId and pass them to appendRecommendPosts. A comment failure is logged,
 * shown through showRefreshCoomentError, and stops the chain there.
 */
package com.evneren.gugu.module.post.detail.normal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.detail.AbsPostDetailPresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

class PostDetailNormalPresenter extends AbsPostDetailPresenter<PostDetailNormalPresenter.View> {
    /**
     * Page size sent to the repository and also the cap applied to the list it returns.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Any sort value other than SORT_TYPE_HOT takes the newest-first path in refreshCommentList.
     */
    static final int SORT_TYPE_HOT = 0;
    static final int SORT_TYPE_NEW = 1;

    /**
     * Handle of the latest comment request, kept so the next refresh can cancel it while it is
     * still running.
     */
    private Disposable disposable;

    PostDetailNormalPresenter(@NonNull View view) {
        super(view);
    }

    void refreshCommentList(@NonNull final String postId, @Nullable final String fromId, int sortType) {
        // Disposing first stops a slower earlier response, such as one for the other sort order,
        // from overwriting the newer list.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = Observable.just(sortType)
                .flatMap(integer -> {
                    if (integer == SORT_TYPE_HOT) {
                        // Passing null as the second argument requests from the start, so every
                        // refresh shows the first page.
                        return RepositoryProvider.providerPost().getHotPostCommentList(postId, null, PAGE_SIZE);
                    }
                    return RepositoryProvider.providerPost().getNewPostCommentList(postId, null, PAGE_SIZE);
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentList -> {
                    // If the repository returns more than asked, say 12 items, only items 0 to 9
                    // reach the view.
                    if (commentList.size() > PAGE_SIZE) {
                        commentList = commentList.subList(0, PAGE_SIZE);
                    }
                    getView().updateComments(commentList);
                    // Chained here so recommendations are appended after the comments are in
                    // place, and are never requested after a failed comment load.
                    loadMoreRecommendPosts(postId, fromId);
                }, throwable -> {
                    LogUtils.e(throwable);
                    getView().showRefreshCoomentError();
                });
    }

    private void loadMoreRecommendPosts(@NonNull final String postId, @Nullable final String fromId) {
        RepositoryProvider.providerPost()
                .listRecommendNormalPost(postId, fromId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(circleOfConcernList ->
                        getView().appendRecommendPosts(circleOfConcernList), LogUtils::e);
    }

    interface View extends AbsPostDetailPresenter.AbsPostDetailView {
        ContextProxy getContextProxy();
        void showRefreshCoomentError();
        void updateComments(@NonNull List<PostComment> list);
        void appendRecommendPosts(@NonNull List<CircleOfConcern> list);
    }
}
