/*
 * Fetches one system notification's detail by id over GET and routes the result to one of three
 * NotificationInfoApiCallback methods. initData puts the id into the shared parameter map and
 * passes that map to _callApi both as request parameters and as JSON data, along with the built
 * URL. It returns the HttpHandler it gets back. The xUtils RequestCallBack parses the response
 * string into NotificationInfo using a Gson TypeToken and checks its status before handing on the
 * data.
 */
package com.evneren.gugu.common.api.message;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.message.domain.NotificationInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统消息详情
 */
public class NotificationInfoApi extends BaseApi {

    private final static String ACTION = "?m=Api&c=Notification&a=notification_info";

    private NotificationInfoApiCallback mCallback;

    /**
     * Reused across initData calls. Each call overwrites the "id" entry, so the map holds only the
     * latest id.
     */
    private Map<String, String> mParam;

    public NotificationInfoApi(Context ctx, NotificationInfoApiCallback callback) {
        super(ctx);
        mCallback = callback;
        mParam = new HashMap<>();
    }

    public HttpHandler initData(String id) {
        mParam.put("id", id);
        HttpHandler httpHandler = _callApi(
                HttpRequest.HttpMethod.GET,
                getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION),
                getJsonData(mParam),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(NotificationInfoApi.this,"result==" +  responseInfo.result);
                        try {
                            // The anonymous TypeToken subclass carries the full generic type to
                            // JSONHelper.fromJson.
                            Type type = new TypeToken<NotificationInfo>() {
                            }.getType();
                            NotificationInfo mNotificationInfo = (NotificationInfo) JSONHelper.fromJson(responseInfo.result, type);
                            // A body that parses to null, or whose status differs from
                            // API.HTTP_STATUS_OK, counts as a service error once parseError has
                            // seen the raw response. The success method is not called.
                            if (mNotificationInfo == null || !API.HTTP_STATUS_OK.equals(mNotificationInfo.getStatus())) {
                                parseError(responseInfo);
                                mCallback.onNotificationInfoApiServiceError();
                                return;
                            }
                            if (mCallback != null) {
                                mCallback.onNotificationInfoApiSucceed(mNotificationInfo.getData());
                            }
                        } catch ( Exception e) {
                            CreateUtils.trace(NotificationInfoApi.this,"Exception ==" +  responseInfo.result);
                            if (mCallback != null) {
                                mCallback.onNotificationInfoApiServiceError();
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Transport failures go here, separate from the service-error path used
                        // for bad or non-OK bodies.
                        mCallback.onNotificationInfoApiNetworkError();
                    }
                });
        return httpHandler;
    }

    /**
     * One method per response: success, network error or service error. A failure while handling
     * the response, including one thrown by the success method, is also reported as a service error.
     */
    public interface NotificationInfoApiCallback {
        void onNotificationInfoApiSucceed(NotificationInfo.NotificationInfoData bean);

        void onNotificationInfoApiNetworkError();

        void onNotificationInfoApiServiceError();
    }

}
