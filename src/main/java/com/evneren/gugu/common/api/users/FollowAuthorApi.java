/*
 * Toggles whether the current user follows another user with one request. followOne picks the
 * follow or follow_remove route from the caller's current follow state. It sends the target id and
 * a fixed version both as body parameters and as a JSON object, and hands a callback to the
 * inherited _callApi. On success the progress dialog is stopped and the listener learns the
 * outcome; on failure only the dialog is stopped and the listener hears nothing.
 */
package com.evneren.gugu.common.api.users;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

public class FollowAuthorApi extends API {

    /**
     * Relative query strings passed to constructApi to build the URL of each route.
     */
    public static String FOLLOW 			= "?m=Api&c=User&a=follow";
    public static String FOLLOW_REMOVE		= "?m=Api&c=User&a=follow_remove";

    public FollowAuthorApi(Context ctx) {
        super(ctx);
    }

    /**
     * All three are called only from the success path; when onFollowAuthorAlerts fires, it comes
     * before onFollow.
     */
    public interface IFollowAuthorApiCallback {
        void onFollow();
        void onUnFollow();
        void onFollowAuthorAlerts(Alerts data);
    }

    public HttpHandler followOne(String uid, String hasFollow, final IFollowAuthorApiCallback callBack) {
        // Only the exact strings "1" and "true" count as already following, so hasFollow="true"
        // unfollows while "TRUE", "0" or null follow.
        final boolean hasFollowed = "1".equals(hasFollow) || "true".equals(hasFollow);
        RequestParams params = new RequestParams();
        params.addBodyParameter("following_id", uid);
        params.addBodyParameter("version", "1");

        JsonObject queryData = new JsonObject();
        queryData.addProperty("following_id", uid);
        queryData.addProperty("version", "1");

        String url = constructApi(FOLLOW);
        if(hasFollowed) {
            url = constructApi(FOLLOW_REMOVE);
        }

        final boolean isFollowed = hasFollowed;
        HttpHandler httpHandler =  _callApi(HttpRequest.HttpMethod.POST, params, url, queryData, new RequestCallBack<String>() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(this, "followOne() request success " + responseInfo.result);
                try {
                    TPUtil.stopProgressDialog();
                    // For an unfollow the body is not parsed: any successful reply leads straight
                    // to onUnFollow.
                    if(!isFollowed) {
                        JMCommonData list_data = JSONHelper.fromJson(responseInfo.result, JMCommonData.class);
                        if (list_data != null) {
                            // When the message key contains "error", only the server message is
                            // traced and no callback runs.
                            if (list_data.getMessage().getKey().contains("error")) {
                                CreateUtils.trace(this, "followOne", list_data.getMessage().getMessage());
                            } else {
                                if (list_data.getData() != null) {
                                    // Only the first alert is delivered, and only from a non-empty
                                    // list; onFollow runs with or without an alert, but only when
                                    // data is present.
                                    List<Alerts> _alerts = list_data.getData().getAlerts();
                                    if(_alerts != null && !_alerts.isEmpty() && callBack != null)
                                        callBack.onFollowAuthorAlerts(_alerts.get(0));
                                    if (callBack != null) {
                                        CreateUtils.trace(_ctx, "followOne", 
                                            TPUtil.parseResString(_ctx, R.string.success_follow));
                                        callBack.onFollow();
                                    }
                                }
                            }
                        }
                    } else if (callBack != null) {
                        CreateUtils.trace(_ctx, "followOne", 
                            TPUtil.parseResString(_ctx, R.string.hmbgva_toast_unfollowed));
                        callBack.onUnFollow();
                    }
                } catch (Exception e) { }
            }

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                CreateUtils.trace(this, "followOne() request fail " + errorMsg);
                TPUtil.stopProgressDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

        });

        // Returned so the caller can keep hold of the in-flight request.
        return httpHandler;
    }
}
