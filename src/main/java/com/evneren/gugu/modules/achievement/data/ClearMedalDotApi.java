/*
 * Asks the server to clear the number badge for one medal, sending the medal's type as the "type"
 * body parameter to the remove_medal_num_new action. The outcome reaches the Callback together
 * with the same GetMedalInfo that was passed in, so one callback can serve several medals and
 * still tell which one a result belongs to.
 */
package com.evneren.gugu.modules.achievement.data;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.GetMedalInfo;

/**
 * 清除徽章数字小红点接口
 */

public class ClearMedalDotApi extends AbsApi {


    public static final String ACTION = "?m=Api&c=UserExtend&a=remove_medal_num_new";

    public ClearMedalDotApi(Activity activity) {
        super(activity);
    }

    public void clearDot(@NonNull final GetMedalInfo medalInfo, final Callback callback) {
        Request.build(ACTION)
                .setMethod(1)
                .addBodyParams("type", String.valueOf(medalInfo.getType()))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        // A response can arrive and still not be marked successful; that case goes
                        // to onFailed with the server's text, or "Unknown" when the result carries
                        // no message object.
                        if(apiResult.isSuccess()) {
                            callback.onSuccess(medalInfo);
                        } else {
                            callback.onFailed(medalInfo,
                                    apiResult.getMessage() != null ? apiResult.getMessage().getMessage() : "Unknown");
                        }
                    }

                    @Override
                    protected void onFail(Exception exception, String message) {
                        // Transport or parsing failures also end in onFailed, with the message
                        // supplied by RequestCallback.
                        callback.onFailed(medalInfo, message);
                    }
                });
    }

    public interface Callback{
        void onSuccess(@NonNull GetMedalInfo medalInfo);

        void onFailed(@NonNull GetMedalInfo medalInfo, String errorMessage);
    }

}
