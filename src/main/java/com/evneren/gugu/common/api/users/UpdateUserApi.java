/*
 * Sends a user profile edit to the server, putting only the profile fields that have content into
 * the request body. A single Request and its callback are built on the first update call and
 * reused after that. The callback forwards the response data or the error to the
 * IUpdateUserCallback given at construction. Whether the request layer handles error codes itself
 * comes from a field read at response time, and the two-argument update sets that field.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.lib.core.common.ToastUtils;

public class UpdateUserApi extends AbsApi {

    public static String USER_EDIT = "?m=Api&c=User&a=user_edit";

    private Request mRequest;
    private IUpdateUserCallback _delegate;

    /**
     * The context is cast to Activity before use, so it has to be one.
     */
    public UpdateUserApi(Context context, IUpdateUserCallback cb) {
        super((Activity) context);
        this._delegate = cb;
    }

    /**
     * Starts as true and changes only through update(profile, flag). The new value then stays in
     * force for later update(profile) calls. The callback reads it when a response arrives, not
     * when the request is sent.
     */
    private boolean isHandleErrorCode = true;

    public void update(UserProfile profile, boolean isHandleErrorCode) {
        this.isHandleErrorCode = isHandleErrorCode;
        update(profile);
    }

    public void update(UserProfile profile) {
        if (null == mRequest) {
            mRequest = Request.build(USER_EDIT)
                    .setMethod(1)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            if (_delegate != null) {
                                // The raw data element is passed on without parsing.
                                _delegate.onUpdateUserSuccess(result.getData());
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (_delegate != null) {
                                // A toast appears only for an ApiException and only when a
                                // delegate is set. Other exceptions reach the delegate without a
                                // toast.
                                if (e instanceof ApiException) {
                                    ToastUtils.show(msg);
                                }
                                _delegate.onUpdateUserError(e, msg);
                            }
                        }

                        @Override
                        protected boolean isHandleErrorCode() {
                            return UpdateUserApi.this.isHandleErrorCode;
                        }
                    });
        }

        // Each field is added only when TPUtil.isStrEmpty reports it non-empty, so a blank field
        // is left out of the request body.
        if (!TPUtil.isStrEmpty(profile.password)) {
            mRequest.addBodyParams("password", profile.password);
        }
        if (!TPUtil.isStrEmpty(profile.intro)) {
            mRequest.addBodyParams("intro", profile.intro);
        }
        if (!TPUtil.isStrEmpty(profile.nickname)) {
            mRequest.addBodyParams("nickname", profile.nickname);
        }
        if (!TPUtil.isStrEmpty(profile.commentNotify)) {
            mRequest.addBodyParams("comment_notify", profile.commentNotify + "");
        }
        if (!TPUtil.isStrEmpty(profile.favoriteNotify)) {
            mRequest.addBodyParams("favorite_notify", profile.favoriteNotify + "");
        }
        if (!TPUtil.isStrEmpty(profile.notifySoundEnabled)) {
            mRequest.addBodyParams("notify_sound_enabled", profile.notifySoundEnabled + "");
        }
        if (!TPUtil.isStrEmpty(profile.notifySound)) {
            mRequest.addBodyParams("notify_sound", profile.notifySound);
        }
        if (!TPUtil.isStrEmpty(profile.sfx)) {
            mRequest.addBodyParams("sfx", profile.sfx + "");
        }
        if (!TPUtil.isStrEmpty(profile.vibration)) {
            mRequest.addBodyParams("vibration", profile.vibration + "");
        }
        if (!TPUtil.isStrEmpty(profile.allowFavorite)) {
            mRequest.addBodyParams("allow_favorite", profile.allowFavorite + "");
        }
        if (!TPUtil.isStrEmpty(profile.hideAllComics)) {
            mRequest.addBodyParams("hide_all_comics", profile.hideAllComics + "");
        }

        // version is always sent, whatever the profile holds.
        mRequest.addBodyParams("version", "1");

        if (!TPUtil.isStrEmpty(profile.sex)) {
            mRequest.addBodyParams("sex", profile.sex);
        }
        if (!TPUtil.isStrEmpty(profile.location)) {
            mRequest.addBodyParams("location", profile.location);
        }
        if (!TPUtil.isStrEmpty(profile.avatar)) {
            mRequest.addBodyParams("avatar", profile.avatar);
        }
        if (!TPUtil.isStrEmpty(profile.monthId)) {
            mRequest.addBodyParams("month_id", profile.monthId);
        }
        if (!TPUtil.isStrEmpty(profile.yearId)) {
            mRequest.addBodyParams("year_id", profile.yearId);
        }
        if (!TPUtil.isStrEmpty(profile.dayId)) {
            // dayId is sent under the key date_id.
            mRequest.addBodyParams("date_id", profile.dayId);
        }
        mRequest.sendRequest();
    }

    public void update(String nickname, String avatar, String intro) {
        // Only nickname, avatar and intro are set here. The other fields keep UserProfile's
        // defaults and go through the same emptiness checks.
        UserProfile profile = new UserProfile();
        profile.nickname = nickname;
        profile.avatar = avatar;
        profile.intro = intro;
        update(profile);
    }

    public interface IUpdateUserCallback {
        void onUpdateUserSuccess(JsonElement data);

        void onUpdateUserError(Exception e, String message);
    }
}
