/*
 * Wraps the backend comment endpoints for a single episode: newest and hot paged lists, a
 * jump-to-comment list, posting and liking. Each paged list keeps one FlowPageRequest. The init
 * methods configure it, and the refresh and load-more methods then drive it. Results are mirrored
 * into a list owned by the calling fragment listener, and that list's last comment_id becomes the
 * cursor for the next page. The jump list uses a separate Request that prepends on refresh and
 * appends on load more, paging from the first or the last cached comment_id. Posting reuses one
 * Request behind a flag, so only one post is in flight at a time.
 */
package com.evneren.gugu.modules.comment.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.comment.domain.CommentListData;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.comment.fragments.CommentV3Fragment;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;

import java.util.List;

/**
 * 漫剧单集评论（后台接口）
 */

public class CommentMovieSingleApi {
    private static final String API_M = "Api";
    private static final String API_C = "Comment";
    /**
     * Each endpoint path is built once from the module "Api", the controller "Comment" and an
     * action name; the new-list endpoint serves both the paged newest list and the jump list.
     */
    private static final String GET_MOVIE_SINGLE_NEW_COMMENT_LIST = Request.constructApi(API_M, API_C, "get_game_single_new_comment_list");
    private static final String GET_MOVIE_SINGLE_HOT_COMMENT_LIST = Request.constructApi(API_M, API_C, "get_game_single_hot_comment_list");
    private static final String ADD_MOVIE_SINGLE_COMMENT = Request.constructApi(API_M, API_C, "add_game_single_comment");
    private static final String LIKE_MOVIE_SINGLE_COMMENT = Request.constructApi(API_M, API_C, "like_game_single_comment");

    //最新评论
    private FlowPageRequest mNewListRequest;
    //热门评论
    private FlowPageRequest mHotListRequest;

    /**
     * Sent as the pagesize URL param by the jump-list requests only; the paged newest and hot
     * lists set their own size of 30 in getListByLastID.
     */
    private int pageSize = 10;

    /**
     * Parameter name for the episode id, used both as a URL param on list requests and as a body
     * param when posting.
     */
    private String key_id = "single_id";

    /**
     * Only prepares the request: nothing is sent until movieNewestRefresh or movieNewestLoadMore
     * is called, and those do nothing if this has not run first. The request object is created
     * once and reused, so a later call rewires its last-ID rule and listener to the new callback.
     */
    public void initNewestList(String id, final CommentV2Api.ICommentListCallBack callBack) {
        if (mNewListRequest == null)
            mNewListRequest = new FlowPageRequest(null, GET_MOVIE_SINGLE_NEW_COMMENT_LIST, null);

        // The callback must be a CommentV3Fragment.CommentListListener, because getListByLastID
        // casts it to reach the shared comment list; any other type throws ClassCastException.
        getListByLastID(mNewListRequest, callBack);
        mNewListRequest.setMethod(0).addUrlParams(key_id, id);
    }

    /**
     * Hot-endpoint counterpart of initNewestList, with its own request so the two lists page
     * independently.
     */
    public void initHotList(String id, final CommentV2Api.ICommentListCallBack callBack) {
        if (mHotListRequest == null)
            mHotListRequest = new FlowPageRequest(null, GET_MOVIE_SINGLE_HOT_COMMENT_LIST, null);

        getListByLastID(mHotListRequest, callBack);
        mHotListRequest.setMethod(0).addUrlParams(key_id, id);
    }

    /**
     * Binds a paged request to the fragment's cached list. The last-ID rule reads the list to find
     * where the next page starts, and the listener writes each response back into the same list
     * before notifying the callback, so the cache and the cursor stay in step.
     */
    private void getListByLastID(FlowPageRequest request, final CommentV2Api.ICommentListCallBack callBack) {
        final List<CommentData> resultList = ((CommentV3Fragment.CommentListListener) callBack).getTempCommentList();

        request.setLastIDRul(new IFlowPageLastID() {
            @Override
            public String getLastID() {
                // With cached comments [a, b, c] the next page starts after c's comment_id; an
                // empty or null list yields null, leaving the request without a cursor.
                if (resultList != null && resultList.size() > 0) {
                    return resultList.get(resultList.size() - 1).getComment_id();
                }
                return null;
            }
        });

        SingleTypeRefreshAndLoadMoreCallback<CommentListData> listDataCallback = new SingleTypeRefreshAndLoadMoreCallback<CommentListData>() {
            @Override
            protected void onRefreshDataSuccess(CommentListData data) {
                // A refresh replaces the cache rather than appending, so the cursor restarts from
                // the end of the fresh page.
                resultList.clear();
                resultList.addAll(data.getComments());
                callBack.onRefreshSuccess(data.getCount(), data.getComments());
            }

            @Override
            protected void onLoadMoreDataSuccess(CommentListData data) {
                resultList.addAll(data.getComments());
                callBack.onLoadSuccess(data.getComments());
            }

            // Left empty, so the callback gets no signal when paging runs out.
            @Override
            protected void onNoMoreData() {
            }

            @Override
            public void onFail(Exception exception, String msg) {
                // The base class handles the failure first, then the caller gets the same
                // exception and message.
                super.onFail(exception, msg);
                callBack.onFail(exception, msg);
            }

        };
        listDataCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<CommentListData>() {
            @Override
            public CommentListData parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccess(CommentListData.class);
            }

            @Override
            public boolean isNoMoreData(@Nullable CommentListData data) {
                // A null response, a null list or an empty list all count as the end of data; any
                // non-empty page does not, even one shorter than the page size.
                return data == null || data.getComments() == null || data.getComments().size() == 0;
            }
        });


        // Thirty items per page for these lists, independent of the pageSize field.
        request.setPageSize(30).setListener(listDataCallback);
    }

    //跳转到评论列表的时候第一次请求
    public void movieSingleNewestSkipFirst(String id, String comment_id_up, CommentV2Api.ISkipCommentListCallBack2 skipCommentListCallBack) {
        // The jump target's comment_id is sent as last_id together with show_cur=1, and the same
        // true flag is passed to onSuccess as its first argument.
        movieSingleNewestSkipLoadMore(id, comment_id_up, skipCommentListCallBack, true);
    }

    //下拉或者更新评论
    public void movieSingleNewestSkipRefresh(String id, final CommentV2Api.ISkipCommentListCallBack2 skipCommentListCallBack) {
        // This builds a fresh request object, which the load-more path below then shares.
        CSNewestSkipRequest = Request.build(GET_MOVIE_SINGLE_NEW_COMMENT_LIST);
        // is_up=1 pages from the top of the cached list: last_id is the first cached comment_id,
        // and it is left off when the cache is empty or null.
        CSNewestSkipRequest.setMethod(0).addUrlParams("is_up", "1").addUrlParams(key_id, id)
                .addUrlParams("show_cur", "0").addUrlParams("pagesize", String.valueOf(pageSize));

        final List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener) skipCommentListCallBack).getTempCommentDataList();

        if (tempList != null && tempList.size() > 0) {
            CSNewestSkipRequest.addUrlParams("last_id", tempList.get(0).getComment_id());
        }

        CSNewestSkipRequest.sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                CommentListData commentListData= result.getSuccess(CommentListData.class);
                // Results are inserted at index 0, ahead of what is cached. With cache [c5, c4]
                // and a response [c7, c6], the list becomes [c7, c6, c5, c4], so the next refresh
                // pages from c7.
                tempList.addAll(0, commentListData.getComments());
                // The second argument true marks this as the prepend path; both append paths pass
                // false.
                skipCommentListCallBack.onSuccess(false,true,commentListData.getComments());
            }

            @Override
            protected void onFail(Exception e, String message) {
                skipCommentListCallBack.onFail(e,message);
            }
        });
    }

    //跳转到评论列表的时候加载更多
    public void movieSingleNewestSkipLoadMore(String id, CommentV2Api.ISkipCommentListCallBack2 skipCommentListCallBack) {
        // The cursor for the next page is the comment_id of the last cached item, the opposite end
        // from the refresh path.
        List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener) skipCommentListCallBack).getTempCommentDataList();
        String lastId = tempList.get(tempList.size() - 1).getComment_id();
        movieSingleNewestSkipLoadMore(id, lastId, skipCommentListCallBack, false);
    }

    //加载更多 或者跳转到评论列表的时候第一次请求
    private void movieSingleNewestSkipLoadMore(String id, String comment_id_up , final CommentV2Api.ISkipCommentListCallBack2 skipCommentListCallBack, boolean isShowCur) {
        if (CSNewestSkipRequest == null)
            CSNewestSkipRequest = Request.build(GET_MOVIE_SINGLE_NEW_COMMENT_LIST);

        final List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener) skipCommentListCallBack).getTempCommentDataList();

        // is_up=0 with last_id set to the given comment_id, and pagesize from the pageSize field.
        // These params are set again on the shared request before every send.
        CSNewestSkipRequest.setMethod(0).addUrlParams("is_up", "0").addUrlParams(key_id,id)
                        .addUrlParams("show_cur", isShowCur?"1":"0").addUrlParams("last_id", comment_id_up)
                .addUrlParams("pagesize", String.valueOf(pageSize)).sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                CommentListData commentListData = result.getSuccess(CommentListData.class);
                // Appended at the end, so the newly added last item becomes the cursor for the
                // next load more.
                tempList.addAll(commentListData.getComments());
                skipCommentListCallBack.onSuccess(isShowCur,false,commentListData.getComments());
            }

            @Override
            protected void onFail(Exception exception, String msg) {
                skipCommentListCallBack.onFail(exception,msg);
            }
        });
    }

    //跳转评论列表时的请求
    private Request CSNewestSkipRequest;

    /**
     * Delegates to the paged newest request, which fetches from the start and replaces the cache
     * through onRefreshDataSuccess.
     */
    public void movieNewestRefresh() {
        if (mNewListRequest != null)
            mNewListRequest.refresh();
    }

    /**
     * Fetches the page after the cached list's last comment_id, via the rule set in
     * getListByLastID.
     */
    public void movieNewestLoadMore() {
        if (mNewListRequest != null)
            mNewListRequest.loadMore();
    }

    /**
     * Hot-list counterparts of the two methods above; both do nothing until initHotList has run.
     */
    public void movieHotRefresh() {
        if (mHotListRequest != null)
            mHotListRequest.refresh();
    }

    public void movieHotLoadMore() {
        if (mHotListRequest != null)
            mHotListRequest.loadMore();
    }

    //添加评论
    private boolean comicScriptCommentClickFlag;

    /**
     * One add-comment request is reused for every post, so body params set by an earlier post stay
     * unless they are overwritten or removed.
     */
    private Request CSCommentAddRequest;

    /**
     * Posts without the congratulate option.
     */
    public void movieSingleAddComment(PostCommentData postData, IBlogCommentCallback callback) {
        movieSingleAddComment(postData, false, callback);
    }

	/**
     * @param need_congratulate 为true时传1，否则传0
     */
    public void movieSingleAddComment(PostCommentData postData, boolean need_congratulate, final IBlogCommentCallback callback) {
        final String id = postData.getID();
        final String message = postData.getMessage();
        final String replyCommentID = postData.getReplyID();
        final int vipObjType = postData.getVipObjType();
        final String vipObjID = postData.getVipObjID();

        // While a post is in flight the flag is set, so repeated calls are dropped without any
        // callback; only onSuccess or onFail below clear it.
        if (comicScriptCommentClickFlag)
            return;

        comicScriptCommentClickFlag = true;
        if (CSCommentAddRequest == null)
            CSCommentAddRequest = Request.build(ADD_MOVIE_SINGLE_COMMENT);
        // A new callback replaces the previous one on each post, so it captures this post's
        // replyCommentID and caller.
        CSCommentAddRequest.setRequestCallback(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                comicScriptCommentClickFlag = false;
                // Both outcomes clear the guard first. When the response is not a success, the
                // caller is not notified at all. A non-empty reply id routes to onReplySuccess,
                // otherwise to onCommentSuccess.
                if (apiResult.isSuccess()) {
                    if (!TextUtils.isEmpty(replyCommentID))
                        callback.onReplySuccess(apiResult);
                    else
                        callback.onCommentSuccess(apiResult);
                }
            }

            @Override
            protected void onFail(Exception exception, String msg) {
                comicScriptCommentClickFlag = false;
                if (callback != null) {
                    callback.onFail(exception, msg);
                }
            }
        });
        CSCommentAddRequest.addBodyParams(key_id, id);
        CSCommentAddRequest.addBodyParams("message", message);
        // reply_to is removed rather than just skipped, because the reused request may still hold
        // it from an earlier reply.
        if (TPUtil.isStrEmpty(replyCommentID))
            CSCommentAddRequest.removeBodyParams("reply_to");
        else
            CSCommentAddRequest.addBodyParams("reply_to", replyCommentID);
        // obj_type and obj_id are sent only for a positive vipObjType; 0 or below removes both.
        if (vipObjType > 0) {
            CSCommentAddRequest.addBodyParams("obj_type", String.valueOf(vipObjType));
            CSCommentAddRequest.addBodyParams("obj_id", vipObjID);
        } else {
            CSCommentAddRequest.removeBodyParams("obj_type");
            CSCommentAddRequest.removeBodyParams("obj_id");
        }
        if (need_congratulate)
            CSCommentAddRequest.addBodyParams("need_congratulate", "1");
        else
            CSCommentAddRequest.addBodyParams("need_congratulate", "0");

        // Sent with the callback set above, so the result arrives through the guard-clearing
        // handlers.
        CSCommentAddRequest.sendRequest();
    }

    //点赞
    private Request CSLikeRequest;

    public void movieSingleLikeComment(String id, String commentID, RequestCallback callBack) {
        // Unlike posting, a new request is built for each like, with the caller's callback
        // attached directly; only comment_id goes in the body.
        CSLikeRequest = Request.build(LIKE_MOVIE_SINGLE_COMMENT).setRequestCallback(callBack);
        CSLikeRequest.addBodyParams("comment_id", commentID);
        CSLikeRequest.sendRequest();
    }

}
