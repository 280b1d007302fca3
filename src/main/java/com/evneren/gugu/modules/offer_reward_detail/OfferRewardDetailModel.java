/*
 * Sends the reward question requests through Request and hands every successful result to the
 * activity by posting it on the default EventBus. The question arrives as an OfferRewardDetailVO,
 * a comment page as a list of OfferRewardDetailComment parsed from the list array in data, and
 * accept or like outcomes as an OfferRewardLikeEvent tagged ADOPT or LIKE. Only a failed question
 * load is reported back, through the IOfferRewardDetailMODEL callback kept in mListener; the other
 * requests do nothing on failure.
 */
package com.evneren.gugu.modules.offer_reward_detail;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.offer_reward_detail.event.OfferRewardLikeEvent;
import com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment;
import com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO;

import org.greenrobot.eventbus.EventBus;

public class OfferRewardDetailModel extends AbsApi {

    /**
     * Set by GetRewardQuestionInfoRequest; each call replaces the previous callback.
     */
    private IOfferRewardDetailMODEL mListener;
    /**
     * Query strings naming the api action for each request.
     */
    private static final String GET_REWARD_QUESTION_INFO = "?m=Api&c=Comic&a=get_reward_question_info";
    private static final String GET_REWARD_COMMENT = "?m=Api&c=Comic&a=get_reward_comment";
    private static final String ACCEPT_REWARD_COMMENT = "?m=Api&c=Comic&a=accept_reward_comment";
    private static final String COMMENT_ADD_LIKE = "?m=Api&c=Comic&a=comment_add_like";

    public OfferRewardDetailModel(Activity activity) {
        super(activity);
    }

    public void GetRewardQuestionInfoRequest(int reward_question_id, IOfferRewardDetailMODEL callback) {
        mListener = callback;
        Request.build(GET_REWARD_QUESTION_INFO)
                .setMethod(0)
                .addUrlParams("reward_question_id", String.valueOf(reward_question_id))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        EventBus.getDefault().post(result.getSuccess(OfferRewardDetailVO.class));
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        mListener.onFail(msg);
                    }
                });
    }

    /**
     * On success this posts an ADOPT event carrying the comment id, so the activity can find the
     * row to mark.
     */
    public void AcceptRewardCommentRequest(int reward_question_id,String comment_id) {
        Request.build(ACCEPT_REWARD_COMMENT)
                .setMethod(0)
                .addUrlParams("reward_question_id", String.valueOf(reward_question_id))
                .addUrlParams("comment_id", String.valueOf(comment_id))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        EventBus.getDefault().post(new OfferRewardLikeEvent(comment_id,OfferRewardDetailActivity.ADOPT));
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {

                    }
                });
    }

    /**
     * Fetches one page of comments; page and page_size come from the activity's paging state.
     */
    public void GetRewardCommentRequest(int comic_id,int page,int page_size){
        Request.build(GET_REWARD_COMMENT)
                .setMethod(0)
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("page_size", String.valueOf(page_size))
                .addUrlParams("comic_id", String.valueOf(comic_id))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        EventBus.getDefault().post(JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(),OfferRewardDetailComment.class));
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {

                    }
                });
    }

    /**
     * On success this posts a LIKE event with the comment id; the activity has already raised the
     * count locally.
     */
    public void CommentAddLikeRequest(int comic_id,String comment_id){
        Request.build(COMMENT_ADD_LIKE)
                .setMethod(0)
                .addUrlParams("comment_id", String.valueOf(comment_id))
                .addUrlParams("comic_id", String.valueOf(comic_id))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        EventBus.getDefault().post(new OfferRewardLikeEvent(comment_id,OfferRewardDetailActivity.LIKE));
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {

                    }
                });
    }


    /**
     * Failure callback for the question load only; it receives the message from the request's
     * failure.
     */
    public interface IOfferRewardDetailMODEL{
        void onFail(String msg);
    }
}
