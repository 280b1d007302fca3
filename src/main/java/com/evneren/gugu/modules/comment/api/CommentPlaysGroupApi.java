/*
 * Wraps the backend comment endpoints for a topic group, keyed by group_id: newest and hot paged
 * lists, a jump-to-comment list, posting and liking. Each paged list owns a FlowPageRequest that
 * initNewestList or initHotList wires to the fragment listener's cached list, after which the
 * refresh and load-more methods drive it. The jump list shares one Request between two paths.
 * Refresh prepends newer items, using the first cached comment_id as last_id, and load more
 * appends, using the last one. Posting reuses a single Request and a busy flag that drops new
 * posts until the current one answers.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 漫剧话题评论（后台接口）
 */

public class CommentPlaysGroupApi {
    /**
     * Endpoints are written as ready-made query strings that name the module, controller and
     * action directly.
     */
    private static final String GET_DRAMA_GROUP_NEW_COMMENT_LIST = "?m=Api&c=Comment&a=get_drama_group_new_comment_list";
    private static final String GET_DRAMA_GROUP_HOT_COMMENT_LIST = "?m=Api&c=Comment&a=get_drama_group_hot_comment_list";
    private static final String ADD_DRAMA_GROUP_COMMENT = "?m=Api&c=Comment&a=add_drama_group_comment";
    private static final String LIKE_DRAMA_GROUP_COMMENT = "?m=Api&c=Comment&a=like_drama_group_comment";

    //最新评论
    private FlowPageRequest mNewListRequest;
    //热门评论
    private FlowPageRequest mHotListRequest;

    /**
     * Sent as pagesize by the jump-list requests; the paged lists use 30 instead.
     */
    private int pageSize = 10;

    /**
     * Configures the request without sending it. comicScriptNewestRefresh and
     * comicScriptNewestLoadMore trigger requests, and both do nothing until this has created the
     * request.
     */
    public void initNewestList(String id, final CommentV2Api.ICommentListCallBack callBack) {
        if (mNewListRequest == null)
            mNewListRequest = new FlowPageRequest(null, GET_DRAMA_GROUP_NEW_COMMENT_LIST, null);

        getListByLastID(mNewListRequest, callBack);
        // Adds the topic id as the group_id URL param on the reused request.
        mNewListRequest.setMethod(0).addUrlParams("group_id", id);
    }

    /**
     * Hot-list counterpart, with a separate request so both lists keep their own paging.
     */
    public void initHotList(String id, final CommentV2Api.ICommentListCallBack callBack) {
        if (mHotListRequest == null)
            mHotListRequest = new FlowPageRequest(null, GET_DRAMA_GROUP_HOT_COMMENT_LIST, null);

        getListByLastID(mHotListRequest, callBack);
        mHotListRequest.setMethod(0).addUrlParams("group_id", id);
    }

    /**
     * Casts the callback to CommentV3Fragment.CommentListListener to share its cached list. The
     * cursor rule reads that list and the listener updates it, both through the reference captured
     * here, so paging follows only this list object.
     */
    private void getListByLastID(FlowPageRequest request, final CommentV2Api.ICommentListCallBack callBack) {
        final List<CommentData> resultList = ((CommentV3Fragment.CommentListListener) callBack).getTempCommentList();

        request.setLastIDRul(new IFlowPageLastID() {
            @Override
            public String getLastID() {
                // Returns the last cached comment_id, for example c3 for [c1, c2, c3]; returns
                // null when the list is empty or missing.
                if (resultList != null && resultList.size() > 0) {
                    return resultList.get(resultList.size() - 1).getComment_id();
                }
                return null;
            }
        });

        SingleTypeRefreshAndLoadMoreCallback<CommentListData> listDataCallback = new SingleTypeRefreshAndLoadMoreCallback<CommentListData>() {
            // No handler for the end of data, so the caller is not notified.
            @Override
            protected void onNoMoreData() {
            }

            @Override
            protected void onRefreshDataSuccess(CommentListData data) {
                // Clearing before adding keeps only the refreshed page, so a later load more
                // continues from its last item.
                resultList.clear();
                resultList.addAll(data.getComments());
                callBack.onRefreshSuccess(data.getCount(), data.getComments());
            }

            @Override
            protected void onLoadMoreDataSuccess(CommentListData data) {
                // Load more appends, which moves the cursor to the new last item.
                resultList.addAll(data.getComments());
                callBack.onLoadSuccess(data.getComments());
            }

            @Override
            public void onFail(Exception exception, String msg) {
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
                // Paging stops on a null response, a null comment list or zero comments.
                return data == null || data.getComments() == null || data.getComments().size() == 0;
            }
        });


        // Page size of 30 for the paged lists.
        request.setPageSize(30).setListener(listDataCallback);
    }

    //跳转到评论列表的时候第一次请求
    public void comicScriptNewestSkipFirst(String id, String comment_id_up, CommentV2Api.ISkipCommentListCallBack2 skipCommentListCallBack) {
        // Opens the jump list at comment_id_up with show_cur=1; later pages go through the public
        // overload with show_cur=0.
        comicScriptNewestSkipLoadMore(id, comment_id_up, skipCommentListCallBack, true);
    }

    //下拉或者更新评论
    public void comicScriptNewestSkipRefresh(String id, final CommentV2Api.ISkipCommentListCallBack2 skipCommentListCallBack) {
        // This builds a fresh request object, which the load-more path then shares.
        CSNewestSkipRequest = Request.build(GET_DRAMA_GROUP_NEW_COMMENT_LIST);
        // is_up=1 fetches from the top of the list; last_id is added only when the cache already
        // holds comments, and it is taken from the first one.
        CSNewestSkipRequest.setMethod(0).addUrlParams("is_up", "1").addUrlParams("group_id", id)
                .addUrlParams("show_cur", "0").addUrlParams("pagesize", String.valueOf(pageSize));

        final List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener) skipCommentListCallBack).getTempCommentDataList();

        if (tempList != null && tempList.size() > 0) {
            CSNewestSkipRequest.addUrlParams("last_id", tempList.get(0).getComment_id());
        }

        CSNewestSkipRequest.sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                CommentListData commentListData= result.getSuccess(CommentListData.class);
                // A null parse result or a null list becomes an empty list, so the insert and the
                // callback below receive a non-null list.
                List<CommentData> comments = commentListData == null ? null : commentListData.getComments();
                if (comments == null)
                    comments = new ArrayList<>();
                // Inserted at the front: a cache of [c4, c3] plus a response of [c6, c5] gives
                // [c6, c5, c4, c3].
                tempList.addAll(0, comments);
                skipCommentListCallBack.onSuccess(false,true,comments);
            }

            @Override
            protected void onFail(Exception e, String message) {
                skipCommentListCallBack.onFail(e,message);
            }
        });
    }

    //跳转到评论列表的时候加载更多
    public void comicScriptNewestSkipLoadMore(String id, CommentV2Api.ISkipCommentListCallBack2 skipCommentListCallBack) {
        List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener) skipCommentListCallBack).getTempCommentDataList();
        // The next page starts after the last cached comment_id, read from the listener's list at
        // call time.
        String lastId = tempList.get(tempList.size() - 1).getComment_id();
        comicScriptNewestSkipLoadMore(id, lastId, skipCommentListCallBack, false);
    }

    //加载更多 或者跳转到评论列表的时候第一次请求
    private void comicScriptNewestSkipLoadMore(String id, String comment_id_up , final CommentV2Api.ISkipCommentListCallBack2 skipCommentListCallBack, boolean isShowCur) {
        if (CSNewestSkipRequest == null)
            CSNewestSkipRequest = Request.build(GET_DRAMA_GROUP_NEW_COMMENT_LIST);

        final List<CommentData> tempList = ((CommentV3Fragment.SkipCommentListListener) skipCommentListCallBack).getTempCommentDataList();

        // is_up=0 pages downward from last_id. These params are set again on the shared request on
        // each call.
        CSNewestSkipRequest.setMethod(0).addUrlParams("is_up", "0").addUrlParams("group_id", id)
                        .addUrlParams("show_cur", isShowCur?"1":"0").addUrlParams("last_id", comment_id_up)
                .addUrlParams("pagesize", String.valueOf(pageSize)).sendRequest(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                CommentListData commentListData = result.getSuccess(CommentListData.class);
                // Appended to the end of the cache, so the next load more starts from the new last
                // item.
                tempList.addAll(commentListData.getComments());
                skipCommentListCallBack.onSuccess(isShowCur,false,commentListData.getComments());
            }

            @Override
            protected void onFail(Exception exception, String msg) {
                skipCommentListCallBack.onFail(exception,msg);
            }
        });
    }

    //剧评页面的请求评论
    private Request CSNewestSkipRequest;

    /**
     * Runs the newest list's FlowPageRequest set up by initNewestList; does nothing before that
     * request exists.
     */
    public void comicScriptNewestRefresh() {
        if (mNewListRequest != null)
            mNewListRequest.refresh();
    }

    public void comicScriptNewestLoadMore() {
        if (mNewListRequest != null)
            mNewListRequest.loadMore();
    }

    /**
     * Same pair for the hot list, guarded by initHotList having run.
     */
    public void comicScriptHotRefresh() {
        if (mHotListRequest != null)
            mHotListRequest.refresh();
    }

    public void comicScriptHotLoadMore() {
        if (mHotListRequest != null)
            mHotListRequest.loadMore();
    }

    //添加评论
    private boolean comicScriptCommentClickFlag;

    /**
     * Reused across posts; body params left from a previous post persist unless they are replaced
     * or removed below.
     */
    private Request CSCommentAddRequest;

    public void comicScriptAddComment(PostCommentData postData, final IBlogCommentCallback callback) {
        final String id = postData.getID();
        final String message = postData.getMessage();
        final String replyCommentID = postData.getReplyID();
        final int vipObjType = postData.getVipObjType();
        final String vipObjID = postData.getVipObjID();

        // Busy guard: while a post is pending, further calls return silently. Both response
        // handlers clear the flag.
        if (comicScriptCommentClickFlag)
            return;

        comicScriptCommentClickFlag = true;
        if (CSCommentAddRequest == null)
            CSCommentAddRequest = Request.build(ADD_DRAMA_GROUP_COMMENT);
        CSCommentAddRequest.setRequestCallback(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                comicScriptCommentClickFlag = false;
                // Only a successful result reaches the caller, as a reply when a reply id was
                // given and as a new comment otherwise.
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
        CSCommentAddRequest.addBodyParams("group_id", id);
        CSCommentAddRequest.addBodyParams("message", message);
        // reply_to is removed for a top-level comment, so a value from an earlier reply on the
        // reused request is not sent again.
        if (TPUtil.isStrEmpty(replyCommentID))
            CSCommentAddRequest.removeBodyParams("reply_to");
        else
            CSCommentAddRequest.addBodyParams("reply_to", replyCommentID);
        // A positive vipObjType sends obj_type and obj_id; zero or below removes both, dropping
        // values left from an earlier post.
        if (vipObjType > 0) {
            CSCommentAddRequest.addBodyParams("obj_type", String.valueOf(vipObjType));
            CSCommentAddRequest.addBodyParams("obj_id", vipObjID);
        } else {
            CSCommentAddRequest.removeBodyParams("obj_type");
            CSCommentAddRequest.removeBodyParams("obj_id");
        }

        // Sends with the callback just set, whose handlers reset the busy flag.
        CSCommentAddRequest.sendRequest();
    }

    //点赞
    private Request CSLikeRequest;

    public void comicScriptLikeComment(String id, String commentID, RequestCallback callBack) {
        // Builds a fresh request for each like with the caller's callback; only comment_id is put
        // in the body.
        CSLikeRequest = Request.build(LIKE_DRAMA_GROUP_COMMENT).setRequestCallback(callBack);
        CSLikeRequest.addBodyParams("comment_id", commentID);
        CSLikeRequest.sendRequest();
    }

}
