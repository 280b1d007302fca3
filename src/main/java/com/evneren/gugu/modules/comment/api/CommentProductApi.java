/*
 * Talks to the product comment endpoints. It pages two lists, newest and hot, through
 * FlowPageRequest. A skip mode for the newest list pages before and after one chosen comment with
 * plain requests. It also adds a comment or reply and likes a comment. List pages are merged into
 * lists owned by the caller, which must be a CommentV3Fragment listener type because the callbacks
 * are cast to it. The init methods must run before the refresh and load-more methods, which do
 * nothing until their request exists; request objects are kept in fields and reused, so parameters
 * carry over between calls.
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
 * 作品评论
 */
public class CommentProductApi {

    /** 作品评论列表 */
    private FlowPageRequest mNewListRequest, mHotListRequest;

    /**
     * Used only by the skip requests; the flow lists use the 30 set in getListByLastID.
     */
    private int pageSize = 10;
    /**
     * Parameter name for the product ID: the URL key on list requests and the body key when adding
     * a comment.
     */
    private String key_id;

    private Request CSCommentAddRequest;
    /**
     * Blocks overlapping add-comment sends; cleared on both success and failure.
     */
    private boolean comicScriptCommentClickFlag;

    /**
     * Shared by skip refresh and skip load-more, so last_id and show_cur from one call stay set on
     * the request for the next unless overwritten.
     */
    private Request CSNewestSkipRequest;

    private Request CSLikeRequest;//点赞

    private static final String API_M = "Api";
    private static final String API_C = "Comment";

    /** API: 作品评论列表 */
    private static final String GET_PRODUCT_NEW_COMMENT_LIST = Request.constructApi(API_M, API_C, "get_product_new_comment_list");
    /** API: 作品评论热门列表 */
    private static final String GET_ISLAND_HOT_COMMENT_LIST = Request.constructApi(API_M, API_C, "get_product_hot_comment_list");
    /** API: 添加回复/评论 */
    private static final String ADD_PRODUCT_COMMENT = Request.constructApi(API_M, API_C, "add_product_comment");
    /** API: 点赞评论 */
    private static final String LIKE_ISLAND_COMMENT = Request.constructApi(API_M, API_C, "like_product_comment");


    public CommentProductApi() {
        key_id = "product_id";
    }

    @SuppressWarnings("Convert2Lambda")
    public void initNewestList(String productId, final CommentV2Api.ICommentListCallBack callBack) {
        // Created once. Later calls rewire its last-ID rule and listener to the new callback and
        // put the new product ID on the same request.
        if (mNewListRequest == null)
            mNewListRequest = new FlowPageRequest(null, GET_PRODUCT_NEW_COMMENT_LIST, null);
        getListByLastID(mNewListRequest, callBack);
        mNewListRequest.setMethod(0).addUrlParams(key_id, productId);
    }

    @SuppressWarnings("Convert2Lambda")
    public void initHotList(String productId, final CommentV2Api.ICommentListCallBack callBack) {
        if (mHotListRequest == null)
            mHotListRequest = new FlowPageRequest(null, GET_ISLAND_HOT_COMMENT_LIST, null);
        getListByLastID(mHotListRequest, callBack);
        mHotListRequest.setMethod(0).addUrlParams(key_id, productId);
    }

    private void getListByLastID(FlowPageRequest rq, final CommentV2Api.ICommentListCallBack callBack) {
        // The cast requires the callback to be a CommentV3Fragment.CommentListListener. Its list
        // is shared and changed here, and the next page's last ID is read from it.
        final List<CommentData> resultList = ((CommentV3Fragment.CommentListListener) callBack).getTempCommentList();

        // The load-more anchor is the comment_id of the last item in the shared list; for example,
        // items with IDs 50, 49, 48 give 48. A null or empty list gives null.
        rq.setLastIDRul(new IFlowPageLastID() {
            @Override
            public String getLastID() {
                if(resultList != null && resultList.size() > 0) {
                    return resultList.get(resultList.size() - 1).getComment_id();
                }
                return null;
            }
        });

        SingleTypeRefreshAndLoadMoreCallback<CommentListData> callback = new SingleTypeRefreshAndLoadMoreCallback<CommentListData>() {
            @Override
            protected void onRefreshDataSuccess(CommentListData data) {
                // A refresh replaces the contents of the shared list rather than the list itself,
                // so the caller's reference stays valid.
                resultList.clear();
                resultList.addAll(data.getComments());
                callBack.onRefreshSuccess(data.getCount(), data.getComments());
            }

            @Override
            protected void onLoadMoreDataSuccess(CommentListData data) {
                // Load-more appends, so the next getLastID reads the last item of this page.
                resultList.addAll(data.getComments());
                callBack.onLoadSuccess(data.getComments());
            }

            @Override
            public void onFail(Exception e, String msg) {
                // The base handling runs first, then the caller is told.
                super.onFail(e, msg);
                callBack.onFail(e, msg);
            }

            @Override
            protected void onNoMoreData() {

            }
        };

        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<CommentListData>() {
            @Override
            public CommentListData parseToTargetData(ApiResult rs) {
                return rs.getSuccess(CommentListData.class);
            }

            @Override
            public boolean isNoMoreData(@Nullable CommentListData data) {
                // A null result, a null comment list and an empty list all count as the end of the
                // data.
                return data == null || data.getComments() == null || data.getComments().size() == 0;
            }
        });

        // Page size 30 here, independent of the pageSize field.
        rq.setPageSize(30).setListener(callback);
    }

    @SuppressWarnings("Convert2Lambda")
    public void comicScriptNewestSkipFirst(final String productId, final String islandCommentID, final CommentV2Api.ISkipCommentListCallBack2 callBack2) {
        // Enters skip mode at a given comment through the private loader, with show_cur 1 and
        // last_id set to that comment; isFirst true is passed to the callback.
        comicScriptNewestSkipLoadMore(productId, islandCommentID, callBack2, true);
    }

    @SuppressWarnings("Convert2Lambda")
    public void comicScriptNewestSkipRefresh(String productId, final CommentV2Api.ISkipCommentListCallBack2 callBack2) {
        if (CSNewestSkipRequest == null) {
            CSNewestSkipRequest = Request.build(GET_PRODUCT_NEW_COMMENT_LIST);
        }
        // Sends is_up 1 and show_cur 0; the page that comes back is put at the front of the shared
        // list.
        CSNewestSkipRequest.setMethod(0).addUrlParams("is_up", "1")
                .addUrlParams(key_id, productId).addUrlParams("show_cur", "0")
                .addUrlParams("pagesize", String.valueOf(pageSize));

        // Requires the callback to be a CommentV3Fragment.SkipCommentListListener; its list is
        // raw-typed and is read as holding CommentData items.
        final List tempList = ((CommentV3Fragment.SkipCommentListListener) callBack2).getTempCommentDataList();

        // last_id is the first item's comment_id. With an empty list it is not added here, so a
        // last_id left on this reused request by an earlier skip call is still sent.
        if(tempList != null && tempList.size() > 0) {
            CSNewestSkipRequest.addUrlParams("last_id", ((CommentData)tempList.get(0)).getComment_id());
        }

        CSNewestSkipRequest.sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult rs) {
                CommentListData commentListVo = rs.getSuccess(CommentListData.class);
                // Inserted at index 0 so that the first item's ID anchors the next refresh; the
                // callback gets isFirst false and the second flag true.
                tempList.addAll(0, commentListVo.getComments());
                callBack2.onSuccess(false, true, commentListVo.getComments());
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callBack2.onFail(e, msg);
            }
        });
    }

    @SuppressWarnings("Convert2Lambda")
    public void comicScriptNewestSkipLoadMore(final String productId, final CommentV2Api.ISkipCommentListCallBack2 callBack2) {

        final List tempList = ((CommentV3Fragment.SkipCommentListListener)callBack2).getTempCommentDataList();

        // The list must be non-empty: the anchor is the last item's comment_id, and an empty list
        // makes get(-1) throw IndexOutOfBoundsException.
        String commentID = ((CommentData)tempList.get(tempList.size() - 1)).getComment_id();
        comicScriptNewestSkipLoadMore(productId, commentID, callBack2, false);
    }

    /**
     * Shared by skip-first and skip load-more. isFirst picks show_cur 1 or 0 and is passed back to
     * the callback; skip-first, for example, sends is_up 0, show_cur 1 and last_id set to the
     * chosen comment.
     */
    private void comicScriptNewestSkipLoadMore(String productId, String islandCommentID, final CommentV2Api.ISkipCommentListCallBack2 callBack2, final boolean isFirst) {
        if (CSNewestSkipRequest == null) {
            CSNewestSkipRequest = Request.build(GET_PRODUCT_NEW_COMMENT_LIST);
        }

        final List tempList = ((CommentV3Fragment.SkipCommentListListener) callBack2).getTempCommentDataList();

        CSNewestSkipRequest.setMethod(0).addUrlParams("is_up", "0")
                .addUrlParams(key_id, productId).addUrlParams("show_cur", isFirst? "1" : "0")
                .addUrlParams("last_id", islandCommentID).addUrlParams("pagesize", String.valueOf(pageSize)).sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult rs) {
                CommentListData commentListVo = rs.getSuccess(CommentListData.class);
                // Appended at the end so that the next load-more anchors on this page's last item.
                tempList.addAll(commentListVo.getComments());
                callBack2.onSuccess(isFirst, false, commentListVo.getComments());
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callBack2.onFail(e, msg);
            }
        });
    }

    /**刷新最新列表*/
    @SuppressWarnings("ConstantConditions")
    public void dreamNewestRefresh(){
        // Does nothing before initNewestList has built the request.
        if(mNewListRequest!=null) mNewListRequest.refresh();
    }

    /**获得最新列表下一页*/
    @SuppressWarnings("ConstantConditions")
    public void dreamNewestLoadMore(){
        if(mNewListRequest!=null) mNewListRequest.loadMore();
    }

    /**刷新热门评论列表*/
    @SuppressWarnings("ConstantConditions")
    public void dreamHotRefresh(){
        // Does nothing before initHotList has built the request.
        if(mHotListRequest!=null) mHotListRequest.refresh();
    }

    /**获得热门评论列表下一页*/
    @SuppressWarnings("ConstantConditions")
    public void dreamHotLoadMore(){
        if(mHotListRequest!=null) mHotListRequest.loadMore();
    }


    /**
     * 添加评论
     */
    @SuppressWarnings("Convert2Lambda")
    public void comicScriptAddComment(final PostCommentData postData, final IBlogCommentCallback callback) {
        String id = postData.getID();
        final String message = postData.getMessage();
        final String replyCommentID = postData.getReplyID();
        int vipObjType = postData.getVipObjType();
        String vipObjID = postData.getVipObjID();
        // A send that is already pending makes this call return without sending or calling back.
        if (comicScriptCommentClickFlag)
            return;
        comicScriptCommentClickFlag = true;
        if (CSCommentAddRequest == null)
            CSCommentAddRequest = Request.build(ADD_PRODUCT_COMMENT);
        // Unlike the post comment API, success goes straight to the callback with no attention
        // update.
        CSCommentAddRequest.setRequestCallback(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult rs) {
                comicScriptCommentClickFlag = false;
                if (rs.isSuccess()) {
                    if (!TextUtils.isEmpty(replyCommentID)) {
                        callback.onReplySuccess(rs);
                    } else {
                        callback.onCommentSuccess(rs);
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                comicScriptCommentClickFlag = false;
                if (callback != null) {
                    callback.onFail(e, msg);
                }
            }
        });
        // The product ID goes into the body under key_id, which is "product_id".
        CSCommentAddRequest.addBodyParams(key_id, id);
        CSCommentAddRequest.addBodyParams("message", message);
        // reply_to, obj_type and obj_id are removed when unused because the request object is
        // reused across sends.
        if (TPUtil.isStrEmpty(replyCommentID)) {
            CSCommentAddRequest.removeBodyParams("reply_to");
        } else {
            CSCommentAddRequest.addBodyParams("reply_to", replyCommentID);
        }
        if (vipObjType > 0) {
            CSCommentAddRequest.addBodyParams("obj_type", String.valueOf(vipObjType));
            CSCommentAddRequest.addBodyParams("obj_id", vipObjID);
        } else {
            CSCommentAddRequest.removeBodyParams("obj_type");
            CSCommentAddRequest.removeBodyParams("obj_id");
        }
        CSCommentAddRequest.sendRequest();
    }

    /**
     * 点赞
     * @param productId 作品ID
     * @param commentId 评论ID
     * @param callback 回调
     */
    public void comicScriptLikeComment(String productId, String commentId, RequestCallback callback) {
        // A fresh request replaces the field on each call, so likes do not share parameters; the
        // body carries only the comment ID.
        CSLikeRequest = Request.build(LIKE_ISLAND_COMMENT).setRequestCallback(callback);
        CSLikeRequest.addBodyParams("comment_id", commentId);
        CSLikeRequest.sendRequest();
    }
}
