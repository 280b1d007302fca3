/*
 * Loads one page of comics for a category and tag name and delivers the list through
 * ComicTagCallback. tagComics sends four POST body parameters, with a matching JSON object,
 * through _callApi from BaseApi and returns the HttpHandler. The success handler parses the body
 * into TagComics using a TypeToken. An OK status passes getData().getComics() to the callback, any
 * other status goes to parseError, and exceptions go to onComicTagFailure.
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
import com.evneren.gugu.model.TagComics;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 漫画标签类
 */
public class ComicTagComicsApi extends BaseApi {

    /**
     * Query string for the tag action, passed to API.constructApi to form the request address.
     */
    public static String TAG_COMICS = "?m=Api&c=Comic&a=tag_comics";

    /**
     * getComicTagData may receive an empty list. onComicTagFailure runs from onFailure or when the
     * response cannot be read, not for a non-OK status.
     */
    public interface ComicTagCallback {
        public void getComicTagData(List<comics> list);

        public void onComicTagFailure(String msg);
    }

    private Map<String, String> mParam = new HashMap<String, String>();

    public ComicTagComicsApi(Context context) {
        super(context);
    }

    /**
     * 按标签获取漫画列表
     */
    public HttpHandler tagComics(String category, String tag_name, int page, String pagesize, final ComicTagCallback callBack) {
        // page arrives as an int and is turned into text by concatenation, so 3 is sent as "3".
        // pagesize is already a string and is sent as given.
        RequestParams params = new RequestParams();
        params.addBodyParameter("category", category);
        params.addBodyParameter("tag_name", tag_name);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("pagesize", pagesize);

        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("category", category);
        jsonData.addProperty("tag_name", tag_name);
        jsonData.addProperty("page", page + "");
        jsonData.addProperty("pagesize", pagesize);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(TAG_COMICS), jsonData, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a transport failure, the api_failure string plus the exception code goes to
                // _failed with false. The callback receives only the library's message, not the
                // exception.
                _failed(_ctx.getString(R.string.api_failure) + " " + error.getExceptionCode(), false);
                CreateUtils.trace(ComicTagComicsApi.this, "tagComics() request fail");
                if (callBack != null) {
                    callBack.onComicTagFailure(msg);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                CreateUtils.trace(ComicTagComicsApi.this, "tagComics() request success " + response.result);

                try {
                    // The TypeToken gives JSONHelper.getObject the TagComics type to build from
                    // the raw body.
                    Type type = new TypeToken<TagComics>() {
                    }.getType();
                    TagComics comicData = JSONHelper.getObject(response.result, type);
                    if (comicData != null && comicData.getStatus().equals(API.HTTP_STATUS_OK)) {
                        // The callback runs before the empty check, so an empty list is still
                        // delivered and the empty case is only traced. A null getData() throws
                        // here, and the catch reports it through onComicTagFailure.
                        if (callBack != null)
                            callBack.getComicTagData(comicData.getData().getComics());

                        // Reads the comics list a second time only to trace the no-results string
                        // when it holds 0 entries.
                        if (comicData.getData().getComics().size() == 0)
                            CreateUtils.trace(this, "tagComics", _ctx.getResources().getString(R.string.toast_noone));
                    } else {
                        // A null parse result or a non-OK status is left to parseError with false,
                        // and callBack hears nothing.
                        parseError(response, false);
                    }
                } catch (Exception e) {
                    CreateUtils.trace(ComicTagComicsApi.this, "tagComics() parse error " + e);
                    if (callBack != null) {
                        // e.getMessage() is forwarded as msg, the same slot that onFailure fills
                        // with the library's message.
                        callBack.onComicTagFailure(e.getMessage());
                    }
                }
            }
        });

        return httpHandler;
    }
}
