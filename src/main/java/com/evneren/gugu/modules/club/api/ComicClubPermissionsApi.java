/*
 * Wraps the club permission endpoints: a query that returns the club's whole permission set, two
 * on/off toggles (joining by application and joining without review) and a quick join. Each method
 * builds a Request, sends it with a RequestCallback bound to the host activity, and reports
 * through a caller callback that is skipped when null. A response whose isSuccess is false ends in
 * onError with the server's message. A failure reported through onFail ends in onError with its
 * error text. When quick join's result flag is set, the club id is also recorded in the user
 * settings.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.model.ComicClubPermission;
import com.evneren.gugu.modules.club.model.ComicClubPermissionItem;

/**
 * 圈子权限API
 */
public class ComicClubPermissionsApi extends AbsApi {

    /**
     * The query is sent with method code 0 and the club id as a URL parameter. The toggles and
     * quick join use method code 1 and put the club id in the body.
     */
    private static final String PERMISSION_QUERY = "?m=Api&c=Club&a=get_club_permiss";

    /**
     * Each toggle has a pair of endpoints, and the caller's enable flag picks one. For example,
     * enable=false on changeJoinState sends close_allow_apply.
     */
    private static final String PERMISSION_DISABLE_JOIN = "?m=Api&c=Club&a=close_allow_apply";
    private static final String PERMISSION_ENABLE_JOIN = "?m=Api&c=Club&a=open_allow_apply";

    /**
     * Quick join endpoint; the returned item's result flag decides whether the club id is saved
     * locally.
     */
    private static final String PERMISSION_JOIN_CLUB = "?m=Api&c=Club&a=quick_join_club";

    private static final String PERMISSION_DISABLE_NO_REVIEW = "?m=Api&c=Club&a=close_no_audit";
    private static final String PERMISSION_ENABLE_NO_REVIEW = "?m=Api&c=Club&a=open_no_audit";

    public ComicClubPermissionsApi(Activity act) {
        super(act);
    }

    /**
     * 查询权限
     * @param clubId 圈子ID
     */
    public void queryPermissions(String clubId, final PermissionQueryCallback callback) {
        // The response is parsed into ComicClubPermission only when isSuccess is true. Otherwise
        // the text inside the server's message object goes to onError.
        Request.build(PERMISSION_QUERY)
                .setMethod(0)
                .addUrlParams("club_id", clubId)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        if(apiResult.isSuccess()){
                            ComicClubPermission data = apiResult.getSuccess(ComicClubPermission.class);
                            if(callback != null) {
                                callback.onQuerySuccess(data);
                            }
                        }else{
                            if(callback != null) {
                                callback.onError(apiResult.getMessage().getMessage());
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String err_msg) {
                        if(callback != null) {
                            callback.onError(err_msg);
                        }
                    }
                });
    }

    /**
     * 更改加入圈子的状态
     * @param clubId 圈子ID
     * @param enable 是否启用
     */
    public void changeJoinState(String clubId, final boolean enable, final PermissionChangeCallback callback) {
        // The new state is carried by the choice of endpoint, not by a parameter, so the body
        // holds only club_id. The changed permission comes back as a single
        // ComicClubPermissionItem.
        Request.build(enable ? PERMISSION_ENABLE_JOIN : PERMISSION_DISABLE_JOIN)
                .setMethod(1)
                .addBodyParams("club_id", clubId)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        if(apiResult.isSuccess()){
                            ComicClubPermissionItem data = apiResult.getSuccess(ComicClubPermissionItem.class);
                            if(callback != null) {
                                callback.onPermissionChanged(data);
                            }
                        }else{
                            if(callback != null) {
                                callback.onError(apiResult.getMessage().getMessage());
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String err_msg) {
                        if(callback != null) {
                            callback.onError(err_msg);
                        }
                    }
                });
    }

    /**
     * 更改免审核状态
     * @param clubId 圈子ID
     * @param enable 是否启用
     */
    public void changeNoReviewState(String clubId, final boolean enable, final PermissionChangeCallback callback) {
        // Same request and response handling as changeJoinState, applied to the no-review pair of
        // endpoints.
        Request.build(enable ? PERMISSION_ENABLE_NO_REVIEW : PERMISSION_DISABLE_NO_REVIEW)
                .setMethod(1)
                .addBodyParams("club_id", clubId)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        if(apiResult.isSuccess()){
                            ComicClubPermissionItem data = apiResult.getSuccess(ComicClubPermissionItem.class);
                            if(callback != null) {
                                callback.onPermissionChanged(data);
                            }
                        }else{
                            if(callback != null) {
                                callback.onError(apiResult.getMessage().getMessage());
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String err_msg) {
                        if(callback != null) {
                            callback.onError(err_msg);
                        }
                    }
                });
    }

    /**
     * Joins the club in one request. The payload is parsed into an item with no isSuccess branch,
     * and the callback receives that item whether or not its result flag is set.
     */
    public void quickJoinClub(final String clubId, final PermissionChangeCallback callback) {
        Request.build(PERMISSION_JOIN_CLUB)
                .setMethod(1)
                .addBodyParams("club_id", clubId)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        ComicClubPermissionItem data = apiResult.getSuccess(ComicClubPermissionItem.class);
                        // When the flag is set, clubId is stored under comicClubId in the user
                        // settings before the callback runs. Code reached from the callback can
                        // therefore already read it.
                        if(data.isResult()){
                            SettingsManagement.user().put("comicClubId", clubId);
                        }
                        if(callback != null){
                            callback.onPermissionChanged(data);
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String err_msg) {
                        // In this method, only failures reported through onFail reach onError.
                        if(callback != null) {
                            callback.onError(err_msg);
                        }
                    }
                });

    }


    /**
     * Package-private base of both public callbacks. Each of them inherits its onError, so every
     * caller handles server and transport errors in one method.
     */
    interface Callback {
        void onError(String errMsg);
    }
    /**
     * Receives the full permission set from queryPermissions.
     */
    public interface PermissionQueryCallback extends Callback {
        void onQuerySuccess(ComicClubPermission data);
    }

    /**
     * Shared by both toggles and quickJoinClub, which each report a single changed permission
     * item.
     */
    public interface PermissionChangeCallback extends Callback {
        void onPermissionChanged(ComicClubPermissionItem data);
    }
}
