/*
 * Loads, posts and likes comments for an island through two paging styles. The newest and hot
 * lists are FlowPageRequests: initNewestList or initHotList sets them up, and the refresh and
 * load-more methods drive them, doing nothing until init has run. The comic-script skip list uses
 * plain Requests that page up or down from a comment ID. Both styles keep results in a list owned
 * by the listener, reached by casting the callback to a CommentV3Fragment listener type, and take
 * the paging cursor from that list's first or last comment. Request objects are kept in fields and
 * reused across calls.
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

public class CommentDreamApi {
    private static final String API_M = "Api";
    private static final String API_C = "Comment";
    private static final String GET_ISLAND_NEW_COMMENT_LIST = Request.constructApi(API_M, API_C, "get_island_new_comment_list"); // 得到小岛最新评论列表
    private static final String GET_ISLAND_HOT_COMMENT_LIST = Request.constructApi(API_M, API_C, "get_island_hot_comment_list"); // 得到小岛热门评论列表
    private static final String ADD_ISLAND_COMMENT = Request.constructApi(API_M, API_C, "add_island_comment"); // 梦想小岛添加评论
    private static final String LIKE_ISLAND_COMMENT = Request.constructApi(API_M, API_C, "like_island_comment"); // 点赞评论

    /**
     * Both fields stay null until their init method runs, and the refresh and load-more methods
     * check for that.
     */
    private FlowPageRequest mNewListRequest;
    private FlowPageRequest mHotListRequest;
    /**
     * Shared by both skip directions. Refresh always replaces it with a new request, while
     * load-more reuses whatever already exists.
     */
    private Request CSNewestSkipRequest;
    private Request CSCommentAddRequest;
    private Request CSLikeRequest;
    /**
     * True while a comment post is pending. It is set before sending and cleared in both onSuccess
     * and onFail.
     */
    private boolean comicScriptCommentClickFlag;
    /**
     * Applies only to the skip requests. The flow lists use 30, set in getListByLastID.
     */
    private int pageSize = 10;

    // 梦想小岛最新列表请求初始化
    public void initNewestList(String island_id, CommentV2Api.ICommentListCallBack callBack){
        if(mNewListRequest == null){
            mNewListRequest = new FlowPageRequest(null, GET_ISLAND_NEW_COMMENT_LIST, null);
        }
        // Installs the listener and the last-ID cursor rule, then adds island_id. Pages are
        // fetched through dreamNewestRefresh and dreamNewestLoadMore.
        getListByLastID(mNewListRequest, callBack);
        mNewListRequest.setMethod(0).addUrlParams("island_id", island_id);
    }

    // 梦想小岛热门列表请求初始化
    public void initHotList(String island_id, CommentV2Api.ICommentListCallBack callBack){
        if(mHotListRequest == null){
            mHotListRequest = new FlowPageRequest(null, GET_ISLAND_HOT_COMMENT_LIST, null);
        }
        getListByLastID(mHotListRequest, callBack);
        mHotListRequest.setMethod(0).addUrlParams("island_id", island_id);
    }

    private void getListByLastID(FlowPageRequest request, final CommentV2Api.ICommentListCallBack callBack){
        // The callback must be a CommentV3Fragment.CommentListListener or this cast throws
        // ClassCastException. Its temp list is the store that both the cursor rule and the success
        // handlers use.
        final List<CommentData> resultList = ((CommentV3Fragment.CommentListListener)callBack).getTempCommentList();
        request.setLastIDRul(new IFlowPageLastID() {
            @Override
            public String getLastID() {
                // The cursor is the ID of the last stored comment. For example, a stored list
                // ending in comment 21 yields "21". A null or empty list yields null.
                if(resultList != null && resultList.size() > 0){
                    return resultList.get(resultList.size() - 1).getComment_id();
                }
                return null;
            }
        });
        SingleTypeRefreshAndLoadMoreCallback<CommentListData> requestCallback = new SingleTypeRefreshAndLoadMoreCallback<CommentListData>() {

            @Override
            protected void onRefreshDataSuccess(CommentListData data) {
                // Refresh replaces the stored list, so the next load-more cursor comes from the
                // end of the new page.
                resultList.clear();
                resultList.addAll(data.getComments());
                callBack.onRefreshSuccess(data.getCount(), data.getComments());
            }

            @Override
            protected void onLoadMoreDataSuccess(CommentListData data) {
                resultList.addAll(data.getComments());
                callBack.onLoadSuccess(data.getComments());
            }

            // The end of data is not forwarded to the listener here.
            @Override
            protected void onNoMoreData() {

            }

            @Override
            public void onFail(Exception e, String msg) {
                // The base failure handling runs before the listener is told.
                super.onFail(e, msg);
                callBack.onFail(e, msg);
            }
        };

        requestCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<CommentListData>() {
            @Override
            public CommentListData parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccess(CommentListData.class);
            }

            @Override
            public boolean isNoMoreData(@Nullable CommentListData commentListData) {
                // A missing body, a missing comment list or an empty list each count as the end of
                // data.
                return commentListData == null || commentListData.getComments() == null || commentListData.getComments().size() == 0;
            }
        });
        // Flow lists ask for 30 items per page, unlike the 10 used by the skip requests.
        request.setPageSize(30).setListener(requestCallback);
    }

    /**
     * The first skip load is the only call that sends show_cur as 1. It pages downward from the
     * given last_id.
     */
    public void comicScriptNewestSkipFirst(String island_id, String last_id, CommentV2Api.ISkipCommentListCallBack2 callBack2){
        comicScriptNewestSkipLoadMore(island_id, last_id, callBack2, true);
    }

    // 梦想小岛漫剧动态界面向上刷新
    public void comicScriptNewestSkipRefresh(String island_id, final CommentV2Api.ISkipCommentListCallBack2 callBack2){
        // Builds a fresh request on every refresh, replacing the one that load-more reuses. is_up
        // is 1 here and 0 in load-more.
        CSNewestSkipRequest = Request.build(GET_ISLAND_NEW_COMMENT_LIST);
        CSNewestSkipRequest.setMethod(0)
                .addUrlParams("is_up", "1")
                .addUrlParams("island_id", island_id)
                .addUrlParams("show_cur", "0")
                .addUrlParams("pagesize", String.valueOf(pageSize));

        // The callback must be a CommentV3Fragment.SkipCommentListListener or the cast throws.
        final List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener)callBack2).getTempCommentDataList();

        // With no stored comments, no last_id is sent. Otherwise the cursor is the first stored
        // comment.
        if (tempList != null && tempList.size() > 0) {
            CSNewestSkipRequest.addUrlParams("last_id", tempList.get(0).getComment_id());
        }

        CSNewestSkipRequest.sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                CommentListData commentListData = apiResult.getSuccess(CommentListData.class);
                // The page is inserted at index 0, ahead of everything already stored. For
                // example, stored [C, D] plus page [A, B] gives [A, B, C, D].
                tempList.addAll(0, commentListData.getComments());
                // Refresh reports the flags false and true. The downward path reports isShowCur
                // and false.
                callBack2.onSuccess(false, true, commentListData.getComments());
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callBack2.onFail(e, msg);
            }
        });
    }

    // 梦想小岛漫剧动态界面向下刷新
    public void comicScriptNewestSkipLoadMore(String island_id, final CommentV2Api.ISkipCommentListCallBack2 callBack2){
        List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener)callBack2).getTempCommentDataList();
        // Requires a non-empty stored list. With size 0 the index is -1 and get throws.
        String lastID = tempList.get(tempList.size() - 1).getComment_id();
        comicScriptNewestSkipLoadMore(island_id, lastID, callBack2, false);
    }

    private void comicScriptNewestSkipLoadMore(String island_id, String last_id, final CommentV2Api.ISkipCommentListCallBack2 callBack2, final boolean isShowCur) {
        // Reuses the request left by an earlier refresh or skip load, and builds one only when
        // none exists.
        if (CSNewestSkipRequest == null) {
            CSNewestSkipRequest = Request.build(GET_ISLAND_NEW_COMMENT_LIST);
        }

        final List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener)callBack2).getTempCommentDataList();
        CSNewestSkipRequest.setMethod(0)
                .addUrlParams("is_up", "0")
                .addUrlParams("island_id", island_id)
                .addUrlParams("show_cur", isShowCur ? "1" : "0")
                .addUrlParams("last_id", last_id)
                .addUrlParams("pagesize", String.valueOf(pageSize))
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        CommentListData commentListData = apiResult.getSuccess(CommentListData.class);
                        // Downward pages are appended after the last stored comment, the same
                        // comment whose ID the next load-more uses.
                        tempList.addAll(commentListData.getComments());
                        callBack2.onSuccess(isShowCur ,false, commentListData.getComments());
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callBack2.onFail(e, msg);
                    }
                });
    }

    // 梦想小岛最新评论上滑
    public void dreamNewestRefresh(){
        // Does nothing until initNewestList has created the request. The same holds for the other
        // three flow methods.
        if(mNewListRequest != null){
            mNewListRequest.refresh();
        }
    }

    // 梦想小岛最新评论下滑
    public void dreamNewestLoadMore(){
        if(mNewListRequest != null) {
            mNewListRequest.loadMore();
        }
    }

    // 梦想小岛热门评论上滑
    public void dreamHotRefresh(){
        if(mHotListRequest != null){
            mHotListRequest.refresh();
        }
    }

    // 梦想小岛热门评论下滑
    public void dreamHotLoadMore(){
        if(mHotListRequest != null) {
            mHotListRequest.loadMore();
        }
    }

    // 添加评论或回复
    public void comicScriptAddComment(PostCommentData data, final IBlogCommentCallback callback) {

        // The island ID is taken from getID and sent as island_id.
        final String commentID = data.getID();
        final String message = data.getMessage();
        final String replyCommentID = data.getReplyID();
        final int comment_type = data.getVipObjType();
        final String comment_data_id = data.getVipObjID();

        // Any call made while a post is still pending is dropped. The flag is cleared only in
        // onSuccess or onFail.
        if (comicScriptCommentClickFlag) {
            return;
        }

        comicScriptCommentClickFlag = true;

        if (CSCommentAddRequest == null) {
            CSCommentAddRequest = Request.build(ADD_ISLAND_COMMENT);
        }

        // The callback is set again on every post because the request object is reused.
        CSCommentAddRequest.setRequestCallback(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                comicScriptCommentClickFlag = false;
                // Only a successful result reaches the callback. A non-empty reply ID selects
                // onReplySuccess, otherwise onCommentSuccess.
                if(apiResult.isSuccess()) {
                    if (!TextUtils.isEmpty(replyCommentID)) {
                        callback.onReplySuccess(apiResult);
                    } else {
                        callback.onCommentSuccess(apiResult);
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                comicScriptCommentClickFlag = false;
                if(callback != null) {
                    callback.onFail(e, msg);
                }
            }
        });
        CSCommentAddRequest.addBodyParams("island_id", commentID);
        CSCommentAddRequest.addBodyParams("message", message);
        // An empty or null reply ID makes this a top-level comment, so no reply_to is sent.
        if (TPUtil.isStrEmpty(replyCommentID)) {
            CSCommentAddRequest.removeBodyParams("reply_to");
        } else {
            CSCommentAddRequest.addBodyParams("reply_to", replyCommentID);
        }
        // obj_type and obj_id are sent together, only when the type is positive. A zero or
        // negative type removes both.
        if (comment_type > 0) {
            CSCommentAddRequest.addBodyParams("obj_type", String.valueOf(comment_type));
            CSCommentAddRequest.addBodyParams("obj_id", comment_data_id);
        } else {
            CSCommentAddRequest.removeBodyParams("obj_type");
            CSCommentAddRequest.removeBodyParams("obj_id");
        }
        CSCommentAddRequest.sendRequest();
    }

    public void comicScriptLikeComment(String islandID, String commentID, RequestCallback callback) {
        // A new request is built for every like, and the caller's callback handles the result
        // directly.
        CSLikeRequest = Request.build(LIKE_ISLAND_COMMENT).setRequestCallback(callback);
        CSLikeRequest.addBodyParams("comment_id", commentID);
        CSLikeRequest.sendRequest();
    }
}
