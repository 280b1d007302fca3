/*
 * Fetches the user's first fan and first like from the server and passes the result on through the
 * default EventBus. On success it posts a GuideDialogEvent whose type is the request path, with
 * actionResult set to true and the parsed GuideDialogVal as data. Failures post nothing, so
 * subscribers never get an event for a failed request.
 */
package com.evneren.gugu.modules.highlight;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.highlight.val.GuideDialogVal;
import com.evneren.gugu.modules.new_user.event.GuideDialogEvent;

import org.greenrobot.eventbus.EventBus;

public class GuideDialogModel extends AbsApi {

    private static final String API_C = "User";
    private static final String API_M = "Api";

    /**
     * Built from API_M, API_C and the action name, in that order. It is both the request path and
     * the event type that subscribers compare against.
     */
    public final static String GET_FIRST_FAN_AND_LIKE = Request.constructApi(API_M, API_C, "get_first_fan_and_like");

    public GuideDialogModel(Activity activity) {
        super(activity);
    }

    public void getFirstFanAndLikeRequest() {
        Request.build(GET_FIRST_FAN_AND_LIKE)
                .setMethod(0)
                .sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The success body is parsed into a GuideDialogVal, which carries fan_info
                        // and like_info.
                        GuideDialogVal val = result.getSuccess(GuideDialogVal.class);
                        GuideDialogEvent event = new GuideDialogEvent();
                        event.type = GuideDialogModel.GET_FIRST_FAN_AND_LIKE;
                        event.actionResult = true;
                        event.data = val;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {

                    }
                });
    }
}
