/*
 * Each send method builds a Request from a fixed query path with setMethod(0) and routes the
 * answer to a pair of IIMApiCallback methods. Success is reported only when the result says
 * success and the parsed value is non-null. Otherwise the Fail method is called, with null
 * exception and message when the request itself went through. Member lists and single users share
 * sendGetUsers, so both land in onGetClubMemberInfo. The activity goes to every RequestCallback,
 * and the one callback object receives every answer.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.HxMy;
import com.evneren.gugu.modules.im.domain.EaseUser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Fetches the Easemob (Hyphenate) accounts from the back end: my own account, my club's group
 * account, the accounts of my club's members and of a single user. Results go to the callback.
 */
public class IMApi {
    /**
     * One fixed query path per back-end call; only the single-user lookup adds a URL parameter on
     * top.
     */
    private static final String GET_MY_HX_INFO = "?m=Api&c=Chat&a=get_my_hx_info";
    private static final String GET_MY_CLUB_HX_INFO = "?m=Api&c=Chat&a=get_my_club_hx_info";
    private static final String GET_CLUB_MEMBER_HX_LIST = "?m=Api&c=Chat&a=get_club_member_hx_list";
    private static final String GET_USER_HX_INFO = "?m=Api&c=Chat&a=get_user_hx_info";

    public interface IIMApiCallback {
        void onGetMyHxInfo(HxMy hxMy);

        void onGetMyHxInfoFail(Exception e, String msg);

        void onGetMyClubHxInfo(HxMy hxMy);

        void onGetMyClubHxInfoFail(Exception e, String msg);

        void onGetClubMemberInfo(List<EaseUser> users);

        void onGetClubMemberInfoFail(Exception e, String msg);
    }

    /**
     * Both fields are final, so an IMApi always reports to the listener it was built with; a
     * different listener needs another instance.
     */
    private final Activity activity;
    private final IIMApiCallback callback;

    public IMApi(Activity activity, IIMApiCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void sendGetMyHxInfo() {
        Request.build(GET_MY_HX_INFO)
                .setMethod(0)
                .sendRequest(new RequestCallback(activity) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // A result that says success but does not parse to a HxMy still yields
                        // null here, which sends the request down the fail path below.
                        HxMy hxMy = result.isSuccess() ? result.getSuccess(HxMy.class) : null;
                        if (hxMy != null) {
                            callback.onGetMyHxInfo(hxMy);
                        } else {
                            // The request went through but gave no usable account, so no exception
                            // or message is available; listeners must accept two nulls.
                            callback.onGetMyHxInfoFail(null, null);
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Transport or server failures keep the exception and message that
                        // RequestCallback supplies.
                        callback.onGetMyHxInfoFail(e, msg);
                    }
                });
    }

    public void sendGetMyClubHxInfo() {
        // Same flow as sendGetMyHxInfo, for the club's group account, reported through the club
        // callback pair.
        Request.build(GET_MY_CLUB_HX_INFO)
                .setMethod(0)
                .sendRequest(new RequestCallback(activity) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        HxMy hxMy = result.isSuccess() ? result.getSuccess(HxMy.class) : null;
                        if (hxMy != null) {
                            callback.onGetMyClubHxInfo(hxMy);
                        } else {
                            callback.onGetMyClubHxInfoFail(null, null);
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onGetMyClubHxInfoFail(e, msg);
                    }
                });
    }

    public void sendGetClubMemberInfo() {
        // Shares sendGetUsers, so the result arrives through onGetClubMemberInfo or
        // onGetClubMemberInfoFail.
        sendGetUsers(Request.build(GET_CLUB_MEMBER_HX_LIST).setMethod(0));
    }

    /**
     * The single user comes back through the member callback, as a list of one.
     */
    public void sendGetUserHxInfo(String username) {
        // The answer is parsed as a list and reported through the member callbacks, so a listener
        // that uses both this call and sendGetClubMemberInfo must track which one it sent.
        sendGetUsers(Request.build(GET_USER_HX_INFO).setMethod(0).addUrlParams("username", username));
    }

    /**
     * After the Easemob server failed to sync, my account is fetched again so that the login is
     * redone.
     */
    public void handleEaseServerSyncError() {
        // Reports through onGetMyHxInfo or onGetMyHxInfoFail, just like a direct call to
        // sendGetMyHxInfo.
        sendGetMyHxInfo();
    }

    /**
     * Common path for list answers; the caller fills in the path and parameters before passing the
     * request in.
     */
    private void sendGetUsers(Request request) {
        request.sendRequest(new RequestCallback(activity) {
            @Override
            protected void onSuccess(ApiResult result) {
                // The anonymous TypeToken keeps the generic List<EaseUser> type that erasure would
                // otherwise lose, so the parser can build EaseUser elements.
                List<EaseUser> users = result.isSuccess()
                        ? result.<List<EaseUser>>getSuccessList(new TypeToken<List<EaseUser>>() {
                        }.getType())
                        : null;
                // An empty list is not null, so a club with no members still counts as success and
                // reaches onGetClubMemberInfo with zero users.
                if (users != null) {
                    callback.onGetClubMemberInfo(users);
                } else {
                    callback.onGetClubMemberInfoFail(null, null);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onGetClubMemberInfoFail(e, msg);
            }
        });
    }
}
