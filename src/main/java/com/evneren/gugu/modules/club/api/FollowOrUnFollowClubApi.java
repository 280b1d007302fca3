/*
 * Follows or unfollows a club for the current user. Each call sends the club id as a URL
 * parameter. On response it posts a WeiboEvent on the default EventBus, holding a type string and
 * the club id, so other parts of the app can react. It then notifies the callback given to the
 * constructor. Failures reported through onFail all go to that callback's single error method.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class FollowOrUnFollowClubApi {
    private static final String ACTION_FOLLOW = "?m=Api&c=Club&a=follow_club";
    private static final String ACTION_UNFOLLOW = "?m=Api&c=Club&a=unfollow_club";

    /**
     * Held weakly so a pending request does not keep the activity alive. get() returns null once
     * the activity is collected, and that null is then passed to RequestCallback.
     */
    private WeakReference<Activity> mAct;
    /**
     * May be null; every use checks it before calling.
     */
    private IFollowOrUnFollowClubApi mCallback;

    public FollowOrUnFollowClubApi(Activity act, IFollowOrUnFollowClubApi callback) {
        this.mCallback = callback;
        this.mAct = new WeakReference<>(act);
    }

    public void follow(final String clubId) {
        // There is no setMethod call, so the request uses whatever default Request applies.
        Request.build(ACTION_FOLLOW)
                .addUrlParams("club_id", clubId)
                .sendRequest(new RequestCallback(mAct.get()) {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                if(apiResult.isSuccess()){
                    // Here both the event and the success callback depend on isSuccess, and the
                    // event is posted before the callback runs.
                    WeiboEvent event = new WeiboEvent();
                    event.type = "follow_success";
                    event.data = clubId;
                    EventBus.getDefault().post(event);

                    if(mCallback != null){
                        mCallback.onFollowOrUnFollowClubApiFollowSuccess();
                    }
                }
            }

            @Override
            protected void onFail(Exception e, String err_msg) {
                if(mCallback != null){
                    mCallback.onFollowOrUnFollowClubApiError();
                }
            }
        });
    }

    public void unFollow(final String clubId){
        Request.build(ACTION_UNFOLLOW)
                .addUrlParams("club_id", clubId)
                .sendRequest(new RequestCallback(mAct.get()) {
            @Override
            protected void onSuccess(ApiResult apiResult) {
                // The event carries clubId so receivers can tell which club changed.
                WeiboEvent event = new WeiboEvent();
                event.type = "un_follow_success";
                event.data = clubId;
                EventBus.getDefault().post(event);

                if(apiResult.isSuccess() && mCallback != null){
                    mCallback.onFollowOrUnFollowClubApiUnFollowSuccess();
                }
            }

            @Override
            protected void onFail(Exception e, String err_msg) {
                if(mCallback != null){
                    mCallback.onFollowOrUnFollowClubApiError();
                }
            }
        });
    }

    /**
     * One method per outcome; the error method carries no message.
     */
    public interface IFollowOrUnFollowClubApi {
        void onFollowOrUnFollowClubApiFollowSuccess();
        void onFollowOrUnFollowClubApiUnFollowSuccess();
        void onFollowOrUnFollowClubApiError();
    }
}
