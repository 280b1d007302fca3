/*
 * Deletes one comic on the server by id and tells the caller when the server confirms it. delComic
 * posts the id as a body parameter and in a JsonObject to the COMIC_DEL action and returns the
 * handler. On an OK reply it calls getDeleteData with null and then onDeleteSuccess. Failures go
 * to the inherited _failed or parseError and the callback is not told about them.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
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
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicDeleteComicApi extends BaseApi {
    public static String COMIC_DEL = "?m=Api&c=Comic&a=comic_del";

    private Map<String, String> mParam = new HashMap<>();

    public ComicDeleteComicApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler delComic(String comic_id,final ComicDeleteCallback callBack) {
        RequestParams params = new RequestParams();
        // The server field is id, not comic_id as in the favorite classes.
        params.addBodyParameter("id", comic_id);

        JsonObject postData = new JsonObject();
        postData.addProperty("id", comic_id);
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(COMIC_DEL), postData,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {

                        CreateUtils.trace(this, "delComic() request failed " + msg);
                        // The error text is api_failure followed by a space and the exception
                        // code, for example the text then " 500"; the callback gets nothing on
                        // failure.
                        _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode());
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(this, "delComic() request success " + response.result);
                        JMCommonData list_data;
                        // JSONHelper.getObject returning null is treated like a non-OK status and
                        // falls to parseError.
                        list_data = JSONHelper.getObject(response.result, JMCommonData.class);
                        if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                            if (callBack != null) {
                                // The list argument is always null here, so implementations must
                                // not iterate it; onDeleteSuccess follows immediately after.
                                callBack.getDeleteData(null);
                                callBack.onDeleteSuccess();
                            }
                        } else {
                            // true is passed to parseError here, unlike the false used by the
                            // favorite classes.
                            parseError(response, true);
                        }
                    }
                });
        return httpHandler;
    }

    /**
     * Neither method fires on transport failure or a non-OK reply, so callers waiting on this
     * interface alone can wait indefinitely.
     */
    public interface ComicDeleteCallback {
        void getDeleteData(List<comics> mList);

        void onDeleteSuccess();
    }
}
