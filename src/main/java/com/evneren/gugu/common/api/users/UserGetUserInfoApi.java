/*
 * Fetches a user's profile details and splits the reply between two success methods on the
 * callback. getUserInfo falls back to the stored user id when none is given and sends the id both
 * as a query parameter and in the JSON data. On an OK status it passes both the whole data object
 * and its profile user to the callback. Error statuses go to parseError, while exceptions and
 * network failures go to onGetUserInfoFailure.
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
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.model.data;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class UserGetUserInfoApi extends BaseApi {


    /************
     * 对象变量
     *****************/
    public static String USER_INFO = "?m=Api&c=User&a=user_info";
    private boolean isMsg = false;

    public UserGetUserInfoApi(Context ctx) {
        super(ctx);
    }

    @Override
    public void destroy() {
        // Adds nothing beyond the BaseApi teardown.
        super.destroy();
    }

    /**
     * 获取用户详情信息
     *
     * @param callBack
     * @return
     */
    public HttpHandler getUserInfo(String uid, final iUserGetUserInfoCallback callBack) {

        // A uid that TPUtil.isStrEmpty judges empty is replaced by the id from SettingsManagement.
        // A caller can therefore pass an empty uid to load the stored user's profile.
        if (TPUtil.isStrEmpty(uid)) {
            uid = SettingsManagement.getUserId();
        }
        RequestParams params = new RequestParams();
        // The id goes out twice: as the user_id query parameter and as a user_id property in the
        // JSON object handed to _callApi.
        params.addQueryStringParameter("user_id", uid);
        JsonObject queryData = new JsonObject();
        queryData.addProperty("user_id", uid);
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params,
                API.constructApi(USER_INFO), queryData,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(this, "getUserInfo() request success " + response.result);
                        try {
                            JMCommonData list_data = JSONHelper.fromJson(response.result, JMCommonData.class);
                            // getStatus is called on the result directly, so a reply without a
                            // status throws. That case is reported through onGetUserInfoFailure
                            // with the exception message.
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                // A status of OK with null data calls nothing on the callback.
                                if (list_data.getData() != null) {
                                    user u = list_data.getData().getProfile();
                                    data jmData = list_data.getData();
                                    if (callBack != null) {
                                        // Callers that use both methods receive the whole data
                                        // object first. The profile user taken from it comes
                                        // second, and it is null if the data holds no profile.
                                        callBack.onGetUserInfData(jmData);
                                        callBack.onGetUserInfUserData(u);
                                    }
                                }
                            } else {
                                // The callback gets no call here. Only parseError sees the error
                                // status.
                                parseError(response, false);
                            }
                        } catch (Exception e) {
                            callBack.onGetUserInfoFailure(e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // The failure text passed on is the message the HTTP library gave.
                        callBack.onGetUserInfoFailure(msg);
                        CreateUtils.trace(this, "getUserInfo() request fail " + msg);
                    }
                });
        return httpHandler;
    }

    public interface iUserGetUserInfoCallback {
        //获取减去其他接口后的用户数据
        public void onGetUserInfData(data Info);

        //获取用户数据
        public void onGetUserInfUserData(user user);

        //访问网络失败
        public void onGetUserInfoFailure(String msg);
    }
}
