/*
 * Sends two reward-question actions with request method 1. Accepting an answer posts a
 * NewOfferRewardEvent on the default EventBus when it succeeds, carrying the answer id, and then
 * shows a message naming the user and what was accepted. A like is sent with no callback, so its
 * outcome is not observed here.
 */
package com.evneren.gugu.modules.new_offer_reward.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 新悬赏动作
 */

public class NewOfferRewardActionApi {

    private static final String API_M = "Api";
    private static final String API_C = "RewardQuestion";
    //采纳回答
    public static final String ACCEPT_REWARD_QUESTION = Request.constructApi(API_M, API_C, "accept_reward_question");
    //赞回答
    public static final String ADD_ANSWER_LIKE = Request.constructApi(API_M, API_C, "add_answer_like");

    /**
     * The type picks the message suffix: 1 for an answer, 2 for an image and 3 for a cover. Any
     * other value adds no suffix. For example, nick_name "X" with type 2 gives "你采纳了X的图片".
     */
    public void acceptRewardQuestionRequest(final String question_id, final String answer_id, final String nick_name, final int type) {
        Request.build(ACCEPT_REWARD_QUESTION)
                .setMethod(1)
                .addBodyParams("reward_question_id", question_id)
                .addBodyParams("answer_id", answer_id)
                .sendRequest(new StatusCallback(null) {
                    @Override
                    public void onSuccess() {
                        NewOfferRewardEvent event = new NewOfferRewardEvent();
                        // The event's type is the endpoint string and its action is true.
                        // Subscribers can use these to tell an accept apart from other events.
                        event.type = ACCEPT_REWARD_QUESTION;
                        event.action = true;
                        event.data = answer_id;
                        EventBus.getDefault().post(event);
                        String data = "";
                        switch (type) {
                            case 1:
                                data = "的回答";
                                break;
                            case 2:
                                data = "的图片";
                                break;
                            case 3:
                                data = "的封面";
                                break;
                        }
                        CreateUtils.trace(this, "你采纳了" + nick_name + data, "你采纳了" + nick_name + data);
                    }

                    // A failure is ignored, so no event is posted and no message is shown.
                    @Override
                    public void onFail(String message) {

                    }
                });
    }
    /**
     * The argument is sent under the key answer_id even though the parameter is named question_id.
     */
    public void addAnswerLikeRequest(final String question_id){
        Request.build(ADD_ANSWER_LIKE)
                .setMethod(1)
                .addBodyParams("answer_id",question_id)
                .sendRequest();
    }
}
