package com.evneren.gugu.modules.weibo.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.weibo.domain.SquareMessageManageUnread;

public class SquareMessageManageUnreadApi extends AbsApi implements ISquareMessageManageUnreadApi {
    private final String KEY_ACTION = "?m=Api&c=RewardQuestion&a=get_reward_question_unread";

    public SquareMessageManageUnreadApi(Activity act) {
        super(act);
    }

    @Override
    public void getUnreadMessage(SingleTypeCallback<SquareMessageManageUnread> callback) {
        Request.build(KEY_ACTION)
                .setMethod(0)
                .setRequestCallback(callback)
                .sendRequest();
    }
}
