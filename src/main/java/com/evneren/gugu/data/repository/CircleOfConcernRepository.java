/*
 * Wraps CircleOfConcernApi calls for blogs, their comments and followed users' or anchors'
 * activity lists into RxJava Observables. Most methods run the response through
 * ResponseRepository.unwrap and then process. The comment-list call picks a paging direction and
 * cursor from its flags before calling the API. Publishing a comment also starts a separate
 * addAttentionValueByLike call when GZQRouter reports a valid target.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.circle_of_concern.Blog;
import com.evneren.gugu.data.model.circle_of_concern.BlogCommentResult;
import com.evneren.gugu.data.model.circle_of_concern.BlogListComment;
import com.evneren.gugu.data.model.circle_of_concern.CheckPublishBlogResult;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ConcernListApiEnvelope;
import com.evneren.gugu.data.remote.api.CircleOfConcernApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class CircleOfConcernRepository extends ResponseRepository<CircleOfConcernApi> {
    /**
     * Shared page size for the comment list and both activity lists.
     */
    private static final int PAGE_SIZE = 30;

    public CircleOfConcernRepository(CircleOfConcernApi api) {
        super(api);
    }

    public Observable<Blog> getBlogInfo(@NonNull String blog_id) {
        return api.getBlogInfo(blog_id)
                .compose(ResponseRepository.<Blog>unwrap())
                .compose(ResponseRepository.<Blog>process());
    }

    /**
     * Pages comments newest-first using one cursor id chosen from earlierCommentId or
     * latterCommentId, with order selecting the paging direction.
     */
    public Observable<BlogListComment> listCommentsByNew(@NonNull String blog_id, @Nullable String earlierCommentId, @Nullable String latterCommentId, boolean goToEdgePage, boolean refresh) {
        int order = 0;
        String lastCommentId = earlierCommentId;
        // The latter cursor with order 1 is used only when jumping to an edge page, not
        // refreshing, and latterCommentId is non-empty; for example goToEdgePage true, refresh
        // false, latterCommentId c9 sends c9 with order 1, while any refresh falls back to
        // earlierCommentId with order 0.
        if(goToEdgePage && !refresh && !TextUtils.isEmpty(latterCommentId)) {
            order = 1;
            lastCommentId = latterCommentId;
        }
        // refresh is sent as 1 or 0, and the final argument is always 1.
        return api.listCommentsByNew(blog_id, lastCommentId, PAGE_SIZE, order, refresh ? 1 : 0, 1)
                .compose(ResponseRepository.<BlogListComment>unwrap())
                .compose(ResponseRepository.<BlogListComment>process());
    }

    /**
     * The last two API parameters are always sent as null.
     */
    public Observable<BlogCommentResult> publishComment(@NonNull String sheId, @NonNull String content, @Nullable String parentId) {
        return api.publishComment(sheId, content, parentId, null, null)
                .compose(ResponseRepository.<BlogCommentResult>unwrap())
                .compose(ResponseRepository.<BlogCommentResult>process())
                .doOnNext(new Consumer<BlogCommentResult>() {
                    @Override
                    public void accept(BlogCommentResult result) {
                        // Runs only after a successful result; the attention update is subscribed
                        // on its own, and its result does not affect the emitted
                        // BlogCommentResult.
                        if (GZQRouter.getInstance().isValid()) {
                            RepositoryProvider.providerSubscribed().addAttentionValueByLike(GZQRouter.getInstance().getTarget())
                                    .subscribe();
                        }
                    }
                });
    }

    /**
     * The Boolean emitted comes from unwrap given the key result and a Boolean type token.
     */
    public Observable<Boolean> likeComment(@NonNull String comment_id) {
        return api.likeComment(comment_id)
                .compose(ResponseRepository.<Boolean>unwrap("result", new TypeToken<Boolean>(){}))
                .compose(ResponseRepository.<Boolean>process());
    }

    public Observable<CheckPublishBlogResult> checkPublishBlog() {
        return api.checkPublishBlog()
                .compose(ResponseRepository.<CheckPublishBlogResult>unwrap())
                .compose(ResponseRepository.<CheckPublishBlogResult>process());
    }

    /**
     * Here process runs after the map, so it sees the concernList rather than the envelope; a null
     * concernList makes RxJava 2's map emit a NullPointerException error.
     */
    public Observable<List<CircleOfConcern>> getInterestUserActionList(int page) {
        return api.getInterestUserActionList(page, PAGE_SIZE)
                .compose(ResponseRepository.<ConcernListApiEnvelope>unwrap())
                .map(new Function<ConcernListApiEnvelope, List<CircleOfConcern>>() {
                    @Override
                    public List<CircleOfConcern> apply(ConcernListApiEnvelope circleOfConcernApiEnvelope) throws Exception {
                        return circleOfConcernApiEnvelope.concernList;
                    }
                })
                .compose(ResponseRepository.<List<CircleOfConcern>>process());
    }

    /**
     * Same pipeline as getInterestUserActionList, pointed at the anchor activity endpoint.
     */
    public Observable<List<CircleOfConcern>> getInterestAnchorActionList(int page) {
        return api.getInterestAnchorActionList(page, PAGE_SIZE)
                .compose(ResponseRepository.<ConcernListApiEnvelope>unwrap())
                .map(new Function<ConcernListApiEnvelope, List<CircleOfConcern>>() {
                    @Override
                    public List<CircleOfConcern> apply(ConcernListApiEnvelope circleOfConcernApiEnvelope) throws Exception {
                        return circleOfConcernApiEnvelope.concernList;
                    }
                })
                .compose(ResponseRepository.<List<CircleOfConcern>>process());
    }

}
