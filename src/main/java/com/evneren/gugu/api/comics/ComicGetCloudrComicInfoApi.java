/*
 * Fetches the details of one cloud comic by id and passes its CloudComicData to the caller.
 * getCloudComicInfo sends comic_id as a GET query parameter and in a JsonObject through _callApi
 * and returns the handler. On success the body is parsed into CloudComicsInfo, the status is
 * checked, and the inner data object is extracted. Start, data and failure each go to
 * IGetCloudComicInfoCallback, with every call guarded against a null callBack.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.CloudComicData;
import com.evneren.gugu.model.CloudComicsInfo;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ComicGetCloudrComicInfoApi extends BaseApi {
    /**
     * Action query that API.constructApi turns into the full request URL.
     */
    public static String GETCLOUDCOMICINFO = "?m=Api&c=Comic&a=getCloudComicInfo";

    private Map<String, String> mParam = new HashMap<>();

    public ComicGetCloudrComicInfoApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler getCloudComicInfo(String itemid, final IGetCloudComicInfoCallback callBack) {
        RequestParams params = new RequestParams();
        // A single comic_id parameter identifies the comic; no paging is involved.
        params.addQueryStringParameter("comic_id", itemid);

        JsonObject postData = new JsonObject();
        postData.addProperty("comic_id", itemid);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(GETCLOUDCOMICINFO), postData,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        CreateUtils.trace(this, "getCloudComicInfo() request fail " + msg);
                        if (callBack != null) {
                            // Only the library message is forwarded; the exception object is
                            // dropped.
                            callBack.onCloudComicFailure(msg);
                        }
                    }

                    @Override
                    public void onStart() {
                        if (callBack != null) {
                            // Fires before any network result, giving the caller a point to show
                            // progress.
                            callBack.onCloudComicStart();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(this, "getCloudComicInfo() request success " + response.result);
                        CloudComicsInfo mCloudComicData;
                        try {
                            Type type = new TypeToken<CloudComicsInfo>() {
                            }.getType();
                            // The TypeToken gives JSONHelper the concrete target type; its result
                            // is cast without a null check.
                            mCloudComicData = (CloudComicsInfo) JSONHelper.getObject(response.result, type);
                            // A null parse result or a null status throws NullPointerException
                            // here, which the catch below reports as a failure.
                            if (mCloudComicData.getStatus().equals(API.HTTP_STATUS_OK)) {
                                CloudComicData info = mCloudComicData.getData();
                                // An OK reply without data produces only a toast_noone trace and
                                // no callback call.
                                if (info != null) {
                                    if (callBack != null) {
                                        callBack.onCloudComicData(info);
                                    }
                                } else {
                                    CreateUtils.trace(this, "getCloudComicInfo", _ctx.getString(R.string.toast_noone));
                                }
                            } else {
                                // A non-OK status is handed to parseError and the callback is not
                                // called.
                                parseError(response);
                            }
                        } catch (Exception localException) {
                            CreateUtils.trace(this, "getCloudComicInfo() parse fail " + localException);
                            if (callBack != null) {
                                // String.valueOf turns a null exception message into the text
                                // "null", so the caller never receives a null msg.
                                callBack.onCloudComicFailure(String.valueOf(localException.getMessage()));
                            }
                        }
                    }
                });
        return httpHandler;
    }


    /**
     * After onCloudComicStart, at most one of onCloudComicData or onCloudComicFailure fires; a
     * non-OK status or missing data fires neither.
     */
    public interface IGetCloudComicInfoCallback {

        void onCloudComicStart();

        void onCloudComicData(CloudComicData data);

        void onCloudComicFailure(String msg);
    }
}
