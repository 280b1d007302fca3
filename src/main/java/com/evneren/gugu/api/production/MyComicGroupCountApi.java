/*
 * Fetches comic group counts from the myComicGroupCount action with a GET and hands the data
 * section to a callback fixed at construction. initData builds the request from an empty parameter
 * map, so no request field is added here. Responses are parsed with mGson. An HTTP_STATUS_OK
 * status delivers getData() to onMyComicGroupCountSuccess, and any other result or a parse
 * exception reports onComicGroupCountServiceError. A transport failure passes the exception and
 * message to onMyComicGroupCountNetworkError.
 */
package com.evneren.gugu.api.production;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.production.MyComicGroupCount;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MyComicGroupCountApi extends BaseApi {

    /**
     * Must be non-null, since each handler calls it without a check.
     */
    private MyComicGroupCountCallback mCallback;
    private static final String ACTION = "?m=Api&c=Comic&a=myComicGroupCount";
    /**
     * Created empty and never filled in this class, so both request forms are built from an empty
     * map.
     */
    private Map<String, String> mParam;

    public MyComicGroupCountApi(Context ctx, MyComicGroupCountCallback callback) {
        super(ctx);
        mCallback = callback;
        mParam = new HashMap<>();
    }

    public HttpHandler initData() {
        // GET is given both to getRequestParam and to _callApi, so the parameters are built for
        // the method that is actually used.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(ACTION), getJsonData(mParam),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(MyComicGroupCountApi.this, "result" + responseInfo.result);
                        try {
                            Type type = new TypeToken<MyComicGroupCount>() {
                            }.getType();

                            MyComicGroupCount myComicGroupCount = mGson.fromJson(responseInfo.result, type);

                            // With the constant first, a null status falls into the else branch
                            // instead of throwing.
                            if (myComicGroupCount != null && API.HTTP_STATUS_OK.equals(myComicGroupCount.getStatus())) {

                                // Only the nested data object is passed on; the status wrapper
                                // stays here.
                                mCallback.onMyComicGroupCountSuccess(myComicGroupCount.getData());
                            } else {
                                // No parseError call here, so apart from the trace this callback
                                // is the only report.
                                mCallback.onComicGroupCountServiceError();
                                CreateUtils.trace(MyComicGroupCountApi.this, "onMyGroupsServiceError()");
                            }
                        } catch (Exception e) {
                            // A parse exception is traced and reported as a service error.
                            CreateUtils.trace(MyComicGroupCountApi.this, "initData parser error ");
                            mCallback.onComicGroupCountServiceError();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Forwards both the HttpException and the library's message, so
                        // implementers can show or log the transport error.
                        mCallback.onMyComicGroupCountNetworkError(e, s);
                        CreateUtils.trace(MyComicGroupCountApi.this, "onMyGroupsNetworkError()");
                    }
                });
        return httpHandler;
    }

    /**
     * Of the three methods, only the network-error one receives error detail.
     */
    public interface MyComicGroupCountCallback {

        void onMyComicGroupCountNetworkError(HttpException e, String s);

        void onComicGroupCountServiceError();

        void onMyComicGroupCountSuccess(MyComicGroupCount.MyComicGroupCountData data);

    }
}
