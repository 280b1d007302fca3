/*
 * Fetches one page of comics for a given id and passes the parsed list of comics objects to a
 * caller-supplied callback. posComicsDay builds id, page and pagesize as GET query parameters and
 * also as a JsonObject, hands both to _callApi, and returns the handler it gets back. The
 * anonymous RequestCallBack turns start, failure and success into calls on
 * ComicChoicenessMoreCallback, each guarded against a null callBack. On success the body is read
 * with org.json and the comics array is converted through JSONHelper.getList before the status is
 * examined.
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
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选更多---漫画实列
 */
public class ComicChoicenessMoreApi extends BaseApi {
    /**
     * Same field name as in the group variant but a different action, so these two classes are not
     * interchangeable despite the shared method name posComicsDay.
     */
    public static String POS_COMICS_DAY = "?m=Api&c=Comic&a=pos_comics_day";

    private Map<String, String> mParam = new HashMap<>();

    public ComicChoicenessMoreApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler posComicsDay(String id, int page, String pagesize, final ComicChoicenessMoreCallback callBack) {
        RequestParams params = new RequestParams();
        // The key here is id, whereas the group variant sends pos_id for the same first argument.
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("pagesize", pagesize + "");

        JsonObject postData = new JsonObject();
        postData.addProperty("id", id);
        postData.addProperty("page", page + "");
        postData.addProperty("pagesize", pagesize + "");

        // constructApi builds the full URL from the action string; GET carries the query
        // parameters.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, constructApi(POS_COMICS_DAY), postData,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // The failure is traced with msg and the same msg is forwarded to the
                        // caller.
                        CreateUtils.trace(this, "posComicsDay() request fail " + msg);
                        if (callBack != null) {
                            callBack.onChoicenessMoreFailure(msg);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onStart() {
                        // Runs before the request completes, so a caller can show loading state
                        // here.
                        if (callBack != null) {
                            callBack.onChoicenessMoreStart();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(this, "posComicsDay() request success " + response.result);
                        try {
                            JSONObject jsonObject = new JSONObject(response.result);
                            // getJSONObject and getString throw JSONException when data or comics
                            // is absent, sending control to the catch below before the status is
                            // ever read.
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            List<comics> comic_list = JSONHelper.getList(jsonData.getString("comics"), comics.class);
                            if (jsonObject.get("status").equals(API.HTTP_STATUS_OK)) {
                                // For an OK reply, an empty comics list produces only a trace with
                                // the toast_noone string and no callback call.
                                if (comic_list.size() > 0) {
                                    if (callBack != null) {
                                        callBack.getChoicenessMoreData(comic_list);
                                    }
                                } else {
                                    CreateUtils.trace(this, "posComicsDay", _ctx.getString(R.string.toast_noone));
                                }

                            } else {
                                // Any status other than API.HTTP_STATUS_OK goes to parseError,
                                // with no callback call.
                                parseError(response);
                            }
                        } catch (JSONException e1) {
                            // The stack trace is printed and the exception message is passed on as
                            // the failure text.
                            e1.printStackTrace();
                            if (callBack != null) {
                                callBack.onChoicenessMoreFailure(e1.getMessage());
                            }
                        }
                    }
                });
        return httpHandler;
    }

    /**
     * At most one of getChoicenessMoreData or onChoicenessMoreFailure follows
     * onChoicenessMoreStart; an empty page or a non-OK status fires neither.
     */
    public interface ComicChoicenessMoreCallback {
        void onChoicenessMoreStart();

        void getChoicenessMoreData(List<comics> mList);

        void onChoicenessMoreFailure(String msg);
    }
}
