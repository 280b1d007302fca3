/*
 * Withdraws a published comic by id with a POST and signals completion through
 * ComicUnPublishCallback. unPublishComic sends comic_id through _callApi from BaseApi and returns
 * the HttpHandler. The success handler stops the progress dialog, parses the body into
 * JMCommonData and calls the callback on an OK status. Other statuses go to parseError, and
 * unreadable bodies go to _failed.
 */
package com.evneren.gugu.api.comics;

import android.app.Activity;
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
import com.evneren.gugu.utils.TPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取消发布
 */
public class ComicUnPublishComicApi extends BaseApi {
    public static String UNPUBLISH = "?m=Api&c=Comic&a=publish_remove";

    /**
     * Used here only as a completion signal: the one call passes null as the list.
     */
    public interface ComicUnPublishCallback {
        public void getComicTagData(List<comics> list);
    }

    private Map<String, String> mParam = new HashMap<String, String>();

    public ComicUnPublishComicApi(Context context) {
        super(context);
    }

    /**
     * 取消发布
     *
     * @param callBack
     * @return
     */
    public HttpHandler unPublishComic(final String comic_id, final ComicUnPublishCallback callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("comic_id", comic_id);

        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("comic_id", comic_id);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(UNPUBLISH), jsonData, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // This path uses the one-argument form of _failed with the api_failure string and
                // the exception code. No callback method runs on a transport failure.
                _failed(_ctx.getString(R.string.api_failure) + " " + error.getExceptionCode());
                CreateUtils.trace(this, "unPublishComic() request fail");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                CreateUtils.trace(this, "unPublishComic() request success " + response.result);
                // The dialog is stopped before parsing, so it closes for OK, non-OK and unreadable
                // bodies alike.
                TPUtil.stopProgressDialog((Activity) _ctx);
                try {
                    JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
                    if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                        if (callBack != null)
                            callBack.getComicTagData(null);
                    } else {
                        // A non-OK status or a null parse result goes to parseError with true, and
                        // the callback is not called.
                        parseError(response, true);
                    }
                } catch (Exception e) {
                    // An exception while parsing shows only the api_failure string, without a
                    // code, and skips the callback.
                    _failed(_ctx.getString(R.string.api_failure));
                    CreateUtils.trace(this, "unPublishComic() parse fail " + e);
                }
            }
        });

        return httpHandler;
    }
}
