/*
 * Sends the server calls behind a post detail screen: loading a post from a club or from the
 * square, posting comments and replies, liking comments, and paging through new and hot comments.
 * The detail response is flattened into one mixed list of view items (post, recommendations,
 * section tags, comments, "more" rows) that the caller renders in order. Request objects are kept
 * in fields so that later calls reuse them: commentMoreListener must run before commentLoadMore,
 * and commentHotListener before commentHotRefresh or commentHotLoadMore. A single shared instance
 * serves every caller, and clickFlag lets only one comment post be in flight at a time.
 */
package com.evneren.gugu.modules.conference.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.comment.domain.CommentMore;
import com.evneren.gugu.modules.comment.domain.CommentTag;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentListCallback;
import com.evneren.gugu.modules.conference.interfaces.IBlogDetailCallback;
import com.evneren.gugu.modules.conference.model.ClubRecommend;
import com.evneren.gugu.modules.conference.model.ClubRecommendList;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BlogDetailApi {

    public static final String CLUB_WEIBO_COMMENT_ACTION           = "?m=Api&c=Weibo&a=comment_weibo"; //评论
    private static final String CLUB_WEIBO_INFO_IN_SQUARE_ACTION    = "?m=Api&c=Weibo&a=get_square_weibo_info";//广场微博详情
    private static final String CLUB_WEIBO_INFO_ACTION                              = "?m=Api&c=Weibo&a=get_club_weibo_info";//俱乐部微博详情
    private static final String CLUB_WEIBO_COMMENT_HOT_MORE_ACTION  = "?m=Api&c=Weibo&a=get_hot_comment_list";//俱乐部微博评论热门list
    private static final String CLUB_WEIBO_COMMENT_MORE_ACTION              = "?m=Api&c=Weibo&a=get_new_comment_list";//俱乐部微博评论list
    private static final String CLUB_WEIBO_COMMENT_LIKE_ACTION              = "?m=Api&c=Weibo&a=like_weibo_comment";//评论赞

    /**
     * Process-wide instance created lazily by getApi; it keeps whichever Activity was passed
     * first.
     */
    private static BlogDetailApi blogDetailApi;

    /**
     * Each request field holds the most recently built request of its kind; building a new one
     * replaces it.
     */
    private Request blogDetailRequest;//俱乐部详情
    private FlowPageRequest blogCommentListRequest;//新评论list
    private FlowPageRequest blogHotCommentListRequest;//热门评论list
    private Request commentRequest;//评论
    private Request commentLikeRequest;//评论点赞
    private Request blogDetailInSquareRequest;//广场微博详情

    /**
     * Held weakly so the API object does not keep the Activity alive; get() may return null once
     * the Activity has been collected, and that value is handed to every callback built here.
     */
    private WeakReference<Activity> cacheAct;
    /**
     * True while a comment post is in flight; both outcomes of that request reset it so the next
     * post can go out.
     */
    private boolean clickFlag;

    public BlogDetailApi(Activity cacheAct) {
        this.cacheAct = new WeakReference<>(cacheAct);
    }

    /**
     * Double-checked creation: only the first call constructs the instance, and the Activity
     * argument of any later call is ignored.
     */
    public static BlogDetailApi getApi(Activity cacheAct){
        if (blogDetailApi == null) {
            synchronized (ClubAddBlogApi.class) {
                if (blogDetailApi == null) {
                    blogDetailApi = new BlogDetailApi(cacheAct);
                }
            }
        }
        return blogDetailApi;
    }

    /**
     * 获取微博详情 与请求评论list
     * @param weibo_id
     * @param comment_id
     * @param callback
     */
    public void getBlogDetailInClub(String weibo_id, String comment_id, final IBlogDetailCallback callback){
        // comment_id is added only when non-empty, so a normal open sends weibo_id alone.
        blogDetailRequest = Request.build(CLUB_WEIBO_INFO_ACTION).addBodyParams("weibo_id", weibo_id);
        if(!TextUtils.isEmpty(comment_id)){
            blogDetailRequest.addBodyParams("comment_id", comment_id);
        }

        // Club and square detail share one response parser and differ only in action and
        // parameters.
        setBlogDetailListener(blogDetailRequest, callback);
        blogDetailRequest.sendRequest();
    }

    /**
     * 广场微博详情
     * @param weibo_id
     * @param callback
     */
    public void getBlogDetailInSquare(String weibo_id, final IBlogDetailCallback callback){
        blogDetailInSquareRequest = Request.build(CLUB_WEIBO_INFO_IN_SQUARE_ACTION);
        blogDetailInSquareRequest.addBodyParams("weibo_id", weibo_id);
        setBlogDetailListener(blogDetailInSquareRequest, callback);
        blogDetailInSquareRequest.sendRequest();
    }

    /**
     * Builds the detail list for the callback. A non-success result produces no callback at all,
     * and every callback is skipped when callback is null.
     */
    private void setBlogDetailListener(Request request,final IBlogDetailCallback callback){
        request.setRequestCallback(new RequestCallback(cacheAct.get()) {
            @Override
            protected void onSuccess(ApiResult t) {
                if(null != callback){
                    ArrayList<Object> list = new ArrayList<>();
                    if(t.isSuccess()){
                        // The post itself is always the first element of the list.
                        WeiboInfoItemVal weiboInfoItemVal = JSONHelper.fromJson(t.getData().getAsJsonObject().get("weibo_info").toString(), WeiboInfoItemVal.class);
                        list.add(weiboInfoItemVal);

                        // The recommendation block is optional: a missing key or an empty list
                        // adds nothing.
                        JsonElement recommendObj = t.getData().getAsJsonObject().get("recommend_list");
                        if(recommendObj != null){
                            ArrayList<ClubRecommend> recommend = JSONHelper.getList(recommendObj.toString(), ClubRecommend.class);
                            if(null != recommend && recommend.size() > 0){
                                ClubRecommendList recommendList = new ClubRecommendList();
                                recommendList.setRecommend_list(recommend);
                                list.add(recommendList);
                            }
                        }

                        // The two totals choose the layout; the comment arrays themselves are only
                        // read when their total is non-zero.
                        int hot_comment_total = t.getData().getAsJsonObject().get("hot_comment_total").getAsInt();
                        int new_comment_total = t.getData().getAsJsonObject().get("new_comment_total").getAsInt();

                        // With no comments at all, a single CommentData(1) item stands in for the
                        // comment area, load-more is switched off with id "0", and onReplyComment
                        // is never called on this path.
                        if(hot_comment_total == 0 && new_comment_total == 0){
                            CommentData commentZeroData = new CommentData(1);
                            list.add(commentZeroData);
                            callback.onBlogDetailSuccess(list);
                            callback.onBlogDetailCanLoadMore(false, "0");//0不要刷新
                        }else{
                            // Hot section layout: tag carrying the total, the returned hot
                            // comments, then a CommentMore row. For example, hot_comment_total 7
                            // gives a tag showing 7, the hot items, and a CommentMore with
                            // showMore true because 7 >= 5; a total of 3 still adds the row, left
                            // at its default.
                            if(hot_comment_total != 0){
                                CommentTag hotCommentTag = new CommentTag();
                                hotCommentTag.setComment_type("热门评论");
                                hotCommentTag.setComment_count(hot_comment_total);
                                list.add(hotCommentTag);

                                String hot_comment_list = t.getData().getAsJsonObject().get("hot_comment_list").toString();
                                ArrayList<CommentData> hotList = JSONHelper.getList(hot_comment_list, CommentData.class);
                                list.addAll(hotList);

                                CommentMore commentMore = new CommentMore();
                                if(hot_comment_total >= 5){
                                    commentMore.setShowMore(true);
                                }
                                list.add(commentMore);
                            }

                            // Stays "0" when there are no new comments, so the load-more callback
                            // below gets "0" in the hot-only case.
                            String lastID = "0";
                            if(new_comment_total != 0){
                                CommentTag newCommentTag = new CommentTag();
                                newCommentTag.setComment_type("评论");
                                newCommentTag.setComment_count(new_comment_total);
                                list.add(newCommentTag);

                                String new_comment_list = t.getData().getAsJsonObject().get("new_comment_list").toString();
                                ArrayList<CommentData> commentList = JSONHelper.getList(new_comment_list, CommentData.class);
                                list.addAll(commentList);

                                // Paging cursor for the next page: the id of the last new comment
                                // in this response.
                                lastID = commentList.get(commentList.size()-1).getComment_id();
                            }
                            callback.onBlogDetailSuccess(list);
                            // Load-more is offered only when the server reports more than ten new
                            // comments. For example, a total of 12 gives (true, lastID), while a
                            // total of 10 gives (false, lastID).
                            if(new_comment_total > 10){
                                callback.onBlogDetailCanLoadMore(true, lastID);//可以刷新更多
                            }else{
                                callback.onBlogDetailCanLoadMore(false, lastID);//0不要刷新更多
                            }

                            // reply_to, when present, is passed on as the comment to reply to;
                            // otherwise the callback is told explicitly with null.
                            JsonElement replyTo = t.getData().getAsJsonObject().get("reply_to");
                            if(replyTo != null){
                                CommentData commentData = JSONHelper.fromJson(replyTo.toString(), CommentData.class);
                                callback.onReplyComment(commentData);
                            }else{
                                callback.onReplyComment(null);
                            }
                        }
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String errorMsg) {
                if(null != callback){
                    callback.onBlogDetailFail(e, errorMsg);
                }
            }
        });
    }

    /**
     * 发表评论
     * @param callback
     */
    public void comment(PostCommentData postCommentData,final IBlogCommentCallback callback){
        // weiboId and replyCommentId are final because the anonymous callback below reads them
        // after this method returns.
        final String weiboId = postCommentData.getID();
        String message = postCommentData.getMessage();
        final String replyCommentId = postCommentData.getReplyID();
        int vipObjType = postCommentData.getVipObjType();
        String vipObjID = postCommentData.getVipObjID();

        // A call made while a previous post is still pending is dropped silently, with no
        // callback.
        if (!clickFlag) {
            clickFlag = true;
            commentRequest = Request.build(CLUB_WEIBO_COMMENT_ACTION)
                    .addBodyParams("weibo_id", weiboId)
                    .addBodyParams("message", message);
            if (!TextUtils.isEmpty(replyCommentId)) {
                commentRequest.addBodyParams("reply_to", replyCommentId);
            }

            // The obj_type and obj_id pair is sent only for a positive type; a type of 0 or less
            // leaves both out.
            if (vipObjType > 0) {
                commentRequest.addBodyParams("obj_type", String.valueOf(vipObjType));
                commentRequest.addBodyParams("obj_id", vipObjID);
            }

            commentRequest.sendRequest(new RequestCallback(cacheAct.get()) {
                @Override
                protected void onSuccess(ApiResult t) {
                    // Cleared before anything else so a throwing callback cannot leave posting
                    // blocked.
                    clickFlag = false;
                    WeiboEvent event = new WeiboEvent();
                    event.type = CLUB_WEIBO_COMMENT_ACTION;
                    event.data = weiboId;
                    // The event is posted on every onSuccess, before isSuccess is checked,
                    // carrying this action string as its type and the post id as its data.
                    EventBus.getDefault().post(event);

                    // A non-empty reply id routes the result to onReplySuccess, otherwise to
                    // onCommentSuccess.
                    if (null != callback && t.isSuccess()) {
                        if (!TextUtils.isEmpty(replyCommentId)) {
                            callback.onReplySuccess(t);
                        } else {
                            callback.onCommentSuccess(t);
                        }
                    }
                }

                @Override
                protected void onFail(Exception e, String errorMsg) {
                    // Reset on failure too, so the user can retry.
                    clickFlag = false;
                    if(null != callback){
                        callback.onFail(e, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 评论点赞
     * @param commentId
     * @param requestCallback
     */
    public void commentLike(String commentId, AbsRequestCallback requestCallback){
        // The caller's callback receives the raw result; nothing is parsed here.
        commentLikeRequest = Request.build(CLUB_WEIBO_COMMENT_LIKE_ACTION)
                .addBodyParams("comment_id", commentId)
                .sendRequest(requestCallback);
    }

    /**
     * 加载更多评论list
     * @param weiboID
     */
    public void commentMoreListener(String weiboID, final IBlogDetailCallback callback){
       // Sets up the new-comment pager only; nothing is sent until commentLoadMore is called,
       // which also replaces this cursor supplier.
       blogCommentListRequest = new FlowPageRequest(cacheAct.get(), CLUB_WEIBO_COMMENT_MORE_ACTION, new IFlowPageLastID() {
            @Override
            public String getLastID() {
                return null;
            }
        });

        blogCommentListRequest.setMethod(0);
        blogCommentListRequest.addUrlParams("weibo_id", weiboID);
        // Only load-more results are handled; refresh results and the start and finally hooks do
        // nothing.
        blogCommentListRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {

            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onRefreshSuccess(ApiResult data) {
            }

            @Override
            public void onLoadMoreSuccess(ApiResult data) {
                // Results that are not a success are dropped without any callback.
                if (null != callback && data.isSuccess()) {

                    ArrayList<CommentData> commentList = JSONHelper.getList(data.getData().getAsJsonObject().get("list").toString(), CommentData.class);
                    callback.onBlogCommentMoreSuccess(commentList);

                    // The cursor for the following page is the id of the last comment just
                    // received.
                    if (null != commentList && commentList.size() > 0){
                        String last_comment_id = commentList.get(commentList.size() - 1).getComment_id();

                        // A short page means the end has been reached. For example, if getPageSize
                        // returned 10 and 7 comments came back, load-more is turned off; a full
                        // page of 10 leaves it on.
                        if(commentList.size() < blogCommentListRequest.getPageSize()){
                            callback.onBlogDetailCanLoadMore(false, last_comment_id);
                        }else{
                            callback.onBlogDetailCanLoadMore(true, last_comment_id);
                        }
                    }else{
                        // An empty page ends paging and passes "0" as the cursor, matching the
                        // no-comment case in the detail parser.
                        callback.onBlogDetailCanLoadMore(false, "0");//0代表不进行刷新
                    }
                }
            }

            @Override
            public void onFail(Exception e, String errorMsg) {
                if(null != callback){
                    callback.onBlogMoreFail(e, errorMsg);
                }
            }

            @Override
            public void onFinally() {
            }
        });
    }

    /**
     * 加载更多
     * @param last_comment_id
     */
    public void commentLoadMore(String last_comment_id){
        // Requires commentMoreListener to have run first, because that is the only place
        // blogCommentListRequest is created. Each call installs a supplier that returns the given
        // id, then fetches the page after it.
        blogCommentListRequest.setLastIDRul(new IFlowPageLastID() {
            @Override
            public String getLastID() {
                return last_comment_id;
            }
        });
        blogCommentListRequest.loadMore();
    }

    /**
     * 热门评论刷新list设置
     * @param weiboId
     * @param callback
     */
    public void commentHotListener(String weiboId, final IBlogCommentListCallback callback){
        // Unlike the new-comment pager, weibo_id goes in the body here and the request's default
        // method is kept.
        blogHotCommentListRequest = new FlowPageRequest(cacheAct.get(), CLUB_WEIBO_COMMENT_HOT_MORE_ACTION, null);
        blogHotCommentListRequest.addBodyParams("weibo_id", weiboId);
        blogHotCommentListRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {

            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onStartLoadMore() {
            }

            // Refresh and load-more both parse the same "list" array and differ only in which
            // callback receives it.
            @Override
            public void onRefreshSuccess(ApiResult data) {
                if(null != callback && data.isSuccess()){
                    ArrayList<CommentData> commentList = JSONHelper.getList(data.getData().getAsJsonObject().get("list").toString(), CommentData.class);
                    callback.onRefreshCommentSuccess(commentList);
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult data) {
                if(null != callback && data.isSuccess()){
                    ArrayList<CommentData> commentList = JSONHelper.getList(data.getData().getAsJsonObject().get("list").toString(), CommentData.class);
                    callback.onLoadMoreCommentSuccess(commentList);
                }
            }

            @Override
            public void onFail(Exception e, String errorMsg) {
                if(null != callback){
                    callback.onCommentFail(e, errorMsg);
                }
            }

            @Override
            public void onFinally() {

            }
        });
    }

    /**
     * Does nothing if commentHotListener has not been called yet. Otherwise it swaps in a fixed
     * cursor and then reloads the hot list from the start.
     */
    public void commentHotRefresh(){
        if(null != blogHotCommentListRequest){
            blogHotCommentListRequest.setLastIDRul(new IFlowPageLastID() {
                @Override
                public String getLastID() {
                    return "";
                }
            });
            blogHotCommentListRequest.refresh();
        }
    }

    /**
     * Each call installs a supplier that returns the given id, then fetches the hot comments after
     * it.
     */
    public void commentHotLoadMore(String last_comment_id){
        if(null != blogHotCommentListRequest){
            blogHotCommentListRequest.setLastIDRul(new IFlowPageLastID() {
                @Override
                public String getLastID() {
                    return last_comment_id;
                }
            });

            blogHotCommentListRequest.loadMore();
        }
    }
}
