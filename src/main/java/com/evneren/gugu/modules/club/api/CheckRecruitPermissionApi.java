/*
 * Asks the server whether the user may apply to a club or invite a user into it, and reports the
 * result through an overridable listener. One Request object and callback are built once and
 * reused for both checks. The isRequesting flag is set in onStart and cleared in onFinally, so
 * only one check runs at a time. The type field records which check was sent, so onSuccess can
 * call the matching success method.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.CheckResult;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * @說明: 检查用户有无招募成员的权限
 */

public class CheckRecruitPermissionApi {
    public static final int TYPE_APPLY = 1; //申请类型
    public static final int TYPE_INVITE = 2; //邀请类型
    /**
     * The same request keeps its URL parameters from one call to the next, which is why the apply
     * check removes join_user_id.
     */
    private Request permissionRequest;
    /**
     * The flag is volatile so that the request callbacks and the public check methods see the same
     * value.
     */
    private volatile boolean isRequesting = false;
    private OnCheckPermissionListener listener;
    /**
     * Set just before sending and read in onSuccess. Because of the busy check, it cannot change
     * while a request is in flight.
     */
    private int type;

    public CheckRecruitPermissionApi(Activity activity, OnCheckPermissionListener listener) {
        this.listener = listener;
        permissionRequest = Request.build("?m=Api&c=club&a=check_right_to_join")
                .setMethod(0)
                .setRequestCallback(new RequestCallback(activity) {
                    @Override
                    protected void onStart() {
                        isRequesting = true;
                        if (CheckRecruitPermissionApi.this.listener != null) {
                            CheckRecruitPermissionApi.this.listener.onStart();
                        }
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (CheckRecruitPermissionApi.this.listener != null) {
                            // The check passes only if the API call succeeded and
                            // CheckResult.isResult() is true. Any other response is reported as
                            // onFail with the message "api fail".
                            if (result.isSuccess() &&
                                    result.getSuccess(CheckResult.class).isResult()) {
                                CreateUtils.trace(this, "success");
                                // TYPE_APPLY goes to the apply callback. Every other value, which
                                // in practice is only TYPE_INVITE, goes to the invite callback.
                                switch (type) {
                                    case TYPE_APPLY:
                                        CheckRecruitPermissionApi.this.listener.onCheckApplyPermissionSuccess();
                                        break;
                                    default:
                                        CheckRecruitPermissionApi.this.listener.onCheckInvitePermissionSuccess();
                                        break;
                                }
                            } else {
                                CheckRecruitPermissionApi.this.listener.onFail(new Exception("api fail"), "api fail");
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception error, String message) {
                        if (CheckRecruitPermissionApi.this.listener != null) {
                            CheckRecruitPermissionApi.this.listener.onFail(error, message);
                        }
                    }

                    @Override
                    protected void onFinally() {
                        if (CheckRecruitPermissionApi.this.listener != null) {
                            CheckRecruitPermissionApi.this.listener.onFinally();
                        }
                        // The flag is cleared after the listener's onFinally. A new check started
                        // from inside that callback is therefore still rejected as busy.
                        isRequesting = false;
                    }
                });
    }

    public void checkApplyPermission(String clubId) {
        // A call made while a check is running is dropped with only a trace. The listener gets no
        // callback for it.
        if (isRequesting) {
            CreateUtils.trace(this, "CheckRecruitPermissionApi is busy, please try latter.");
            return;
        }
        // removeUrlParams clears a join_user_id left by an earlier invite check on this shared
        // request.
        type = TYPE_APPLY;
        permissionRequest
                .addUrlParams("type", String.valueOf(type))
                .addUrlParams("club_id", clubId)
                .removeUrlParams("join_user_id")
                .sendRequest();
    }

    public void checkInvitePermission(String clubId, int joinUserId) {
        if (isRequesting) {
            CreateUtils.trace(this, "CheckRecruitPermissionApi is busy, please try latter.");
            return;
        }
        // The literal "2" sent below has the same value as TYPE_INVITE.
        type = TYPE_INVITE;
        permissionRequest
                .addUrlParams("type", "2")
                .addUrlParams("club_id", clubId)
                .addUrlParams("join_user_id", String.valueOf(joinUserId))
                .sendRequest();
    }

    /**
     * The methods are empty defaults, so a caller overrides only the events it needs.
     */
    public static class OnCheckPermissionListener {
        public void onStart() {
        }

        public void onCheckInvitePermissionSuccess() {
        }

        public void onCheckApplyPermissionSuccess() {
        }

        public void onFinally() {
        }

        public void onFail(Exception error, String message) {

        }
    }
}
