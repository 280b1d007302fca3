/*
 * Client for the comic reward endpoints: paging through reward comments, fetching a reward
 * question and posting an answer. A shared instance comes from getRewardApi and holds the current
 * Activity weakly, passing it to the paging request and to the info request callback.
 * initRewardList must run before rewardListRefresh or rewardListLoadMore, which do nothing while
 * the paging request is null. Binding a different Activity clears that request. Each list page is
 * read from the accept_comment and list fields of its data object.
 */
package com.evneren.gugu.modules.comment.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 悬赏接口
 */

public class CommentRewardApi {

    /**
     * Null until initRewardList runs, and reset to null when getRewardApi binds a different
     * Activity.
     */
    private PagingRequest commentRewardListRequest;
    private Request commentRewardRequest,answerRequest;
    /**
     * Held weakly so the shared instance does not keep an Activity alive; get() may return null
     * once it is collected.
     */
    private WeakReference<Activity> cacheAct;
    /**
     * Sent as the list page size and exposed through getPageSize.
     */
    private int pageSize = 30;

    /**
     * Raw query-string actions, unlike the constructApi paths used by the other comment APIs.
     */
    private static final String LIST_ACTION = "?m=Api&c=Comic&a=get_reward_comment";
    private static final String INFO_ACTION = "?m=Api&c=Comic&a=get_comic_reward_question_vo";
    private static final String ADD_ACTION = "?m=Api&c=Comic&a=add_reward_comment";

    public CommentRewardApi(Activity act) {
        cacheAct = new WeakReference<>(act);
    }

    /**
     * Shared instance handed out by getRewardApi.
     */
    private static CommentRewardApi commentRewardApi;

    //单例创建
    public static CommentRewardApi getRewardApi(Activity act){
        // Created once with double-checked locking. A later call with another Activity rebinds the
        // instance to it, held weakly, and drops the paging request built for the previous one.
        if (commentRewardApi == null){
            synchronized (CommentRewardApi.class){
                if (commentRewardApi == null){
                    commentRewardApi = new CommentRewardApi(act);
                }
            }
        }
        // The rebind check runs under the lock on every call, including the first, where it finds
        // the same Activity and changes nothing; a null act keeps the current binding.
        synchronized (CommentRewardApi.class){
            if (act != null && commentRewardApi.cacheAct.get() != act){
                commentRewardApi.cacheAct = new WeakReference<>(act);
                commentRewardApi.commentRewardListRequest = null;
            }
        }
       return commentRewardApi;
    }

    public void answerReward(String comicId,String questionId,String message,RequestCallback callback){
        // When TPUtil.isStrEmpty reports the question ID empty, the call is logged and nothing is
        // sent, so the callback is never called.
        if (TPUtil.isStrEmpty(questionId)){
            CreateUtils.trace(this,"answerReward() questionId = null 或 0");
            return;
        }
        // Reused across answers; the callback and all three body params are overwritten on each
        // send.
        if (answerRequest == null){
            answerRequest = Request.build(ADD_ACTION);
        }
        answerRequest.setRequestCallback(callback);
        answerRequest.addBodyParams("comic_id",comicId);
        answerRequest.addBodyParams("reward_question_id",questionId);
        answerRequest.addBodyParams("message",message);
        answerRequest.sendRequest();
    }

    /**
     * 获取悬赏问题
     */
    public void getRewardInfo(String comicId, String userId, final IRewardInfoCallback callback){

        // A new request on each call, with a callback bound to the current Activity, which may be
        // null if it has been collected.
        commentRewardRequest = Request.build(INFO_ACTION).setRequestCallback(new RequestCallback(cacheAct.get()) {
            @Override
            protected void onSuccess(ApiResult rs) {
                // An unsuccessful result that arrives here reports nothing to the callback.
                if (rs.isSuccess()){
                    if (callback != null)
                    callback.onRewardInfoSuccess(rs.getSuccess(RewardQuestionInfo.class));
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                if (callback != null)
                    callback.onRewardInfoFail(e,msg);
            }
        });
        commentRewardRequest.addBodyParams("user_id",userId);
        commentRewardRequest.addBodyParams("comic_id",comicId);
        commentRewardRequest.sendRequest();

    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * The paging request is created once per Activity. A later call overwrites comic_id and, when a callback is
     * given, the listener. Without a callback, no listener is set.
     */
    public void initRewardList(String comicId, final IRewardListCallback callback){
        if (commentRewardListRequest == null){
            commentRewardListRequest = new PagingRequest(cacheAct.get(),LIST_ACTION);
        }
        // Page size and comic_id are applied again on each call to the existing request.
        commentRewardListRequest.setPageSize(pageSize);
        commentRewardListRequest.addBodyParams("comic_id",comicId);
        if (callback != null) {
            commentRewardListRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                @Override
                public void onStartRefresh() {
                    callback.onStartRefresh();
                }

                // The start of a load-more is not forwarded; only the start of a refresh reaches
                // the callback.
                @Override
                public void onStartLoadMore() {

                }

                @Override
                public void onRefreshSuccess(ApiResult value) {
                    if (value.isSuccess()){
                        // accept_comment is parsed apart from the page list and passed alongside
                        // it.
                        CommentData acceptComment = JSONHelper.fromJson(value.getData().getAsJsonObject().get("accept_comment"),CommentData.class);
                        ArrayList<CommentData> dataList = JSONHelper.getList(value.getData().getAsJsonObject().get("list").toString(),CommentData.class);
                        callback.onRewardListRefreshSuccess(acceptComment,dataList);
                    }
                }

                @Override
                public void onLoadMoreSuccess(ApiResult value) {
                    if (value.isSuccess()){
                        // Each load-more page is parsed the same way as a refresh, accept_comment
                        // included.
                        CommentData acceptComment = JSONHelper.fromJson(value.getData().getAsJsonObject().get("accept_comment"),CommentData.class);
                        ArrayList<CommentData> dataList = JSONHelper.getList(value.getData().getAsJsonObject().get("list").toString(),CommentData.class);
                        callback.onRewardListLoadMoreSuccess(acceptComment,dataList);
                    }
                }

                @Override
                public void onFail(Exception e, String msg) {
                    callback.onRewardListFail(e,msg);
                }

                @Override
                public void onFinally() {

                }
            });
        }
    }

    /**刷新列表*/
    @SuppressWarnings("ConstantConditions")
    public void rewardListRefresh(){
        // Does nothing until initRewardList has created the request for the current Activity.
        if(commentRewardListRequest !=null) commentRewardListRequest.refresh();
    }
    /**获得列表下一页*/
    @SuppressWarnings("ConstantConditions")
    public void rewardListLoadMore(){
        if(commentRewardListRequest !=null) commentRewardListRequest.loadMore();
    }

   /**
    * Receives list results; commentAccept is the accepted comment parsed with each page.
    */
   public interface IRewardListCallback{
        /**
         * 开始刷新
         */
        void onStartRefresh();

        /**
         * 刷新成功
         * @param commentAccept 接收到悬赏的评论
         */
        void onRewardListRefreshSuccess(CommentData commentAccept, List<CommentData> result);

        /**
         * 加载更多成功
         */
        void onRewardListLoadMoreSuccess(CommentData commentAccept, List<CommentData> result);

        /**
         * 失败
         */
        void onRewardListFail(Exception e, String msg);
    }

    /**
     * Receives the reward question result; success fires only when the result is marked
     * successful.
     */
    public interface IRewardInfoCallback{
        /**
         * 信息回调成功
         */
        void onRewardInfoSuccess(RewardQuestionInfo rewardInfo);

        /**
         * 失败
         */
        void onRewardInfoFail(Exception e,String msg);
    }
}
