/*
 * Toggles a comic's favorite state with a POST and reports the resulting flag to a caller-supplied
 * callback. favoriteOne reads hasF to decide whether the comic is currently favorited, picks
 * FAVORITE or FAVORITE_REMOVE, sends comic_id as a body parameter and in a JsonObject, and returns
 * the handler. The RequestCallBack calls ComicFavoriteOneCallback on start, on transport failure,
 * on a successful toggle, and on any exception while handling the reply. callBack is used without
 * null checks, so it must be non-null.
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
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

public class ComicFavoriteOneApi extends BaseApi {
    /**
     * Used when hasF says the comic is not yet a favorite.
     */
    public static String FAVORITE = "?m=Api&c=Comic&a=favorite";
    /**
     * Used when hasF is "1" or Constants.TRUE.
     */
    public static String FAVORITE_REMOVE = "?m=Api&c=Comic&a=favorite_remove";


    private Map<String, String> mParam = new HashMap<>();


    public ComicFavoriteOneApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler favoriteOne(String mComicId, String hasF, final ComicFavoriteOneCallback callBack) {
        final boolean isfavorite;
        // Here isfavorite means "already favorited", the reverse of the cloud favorite class; null
        // or "0" counts as not favorited and leads to an add.
        if ("1".equals(hasF) || Constants.TRUE.equals(hasF)) {
            isfavorite = true;
        } else {
            isfavorite = false;
        }


        RequestParams params = new RequestParams();
        params.addBodyParameter("comic_id", mComicId);

        JsonObject queryData = new JsonObject();
        queryData.addProperty("comic_id", mComicId);
        // Defaults to adding and switches to removal only when the comic is already a favorite.
        String url = API.constructApi(FAVORITE);
        if (isfavorite) {
            url = API.constructApi(FAVORITE_REMOVE);
        }

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, url, queryData,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {

                        CreateUtils.trace(ComicFavoriteOneApi.this, "FavoriteOne() request fail " + msg);
                        // The shared failure handler runs before the caller is told, both with the
                        // generic api_failure text and false.
                        _failed(_ctx.getString(R.string.api_failure), false);
                        callBack.oncFavoriteFailure(msg);
                    }

                    @Override
                    public void onStart() {
                        callBack.oncFavoriteIStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(ComicFavoriteOneApi.this, "FavoriteOne() request success " + response.result);
                        try {
                            // Both an add and a removal are confirmed by reading the reply status.
                            // A non-OK status goes to parseError and onHasFavorite is not called.
                            JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                // Reports the flipped state: hasF "1" triggers a removal and
                                // reports "0", while hasF "0" triggers an add and reports "1".
                                callBack.onHasFavorite(isfavorite ? "0" : "1");
                                // Both outcomes use matching string resources so the trace names
                                // what actually happened.
                                CreateUtils.trace(_ctx, "favoriteOne", _ctx.getString(isfavorite ? R.string.ha_unfavorite : R.string.ha_favorite));
                            } else {
                                parseError(response, false);
                            }

                        } catch (Exception localException) {
                            // Any exception while parsing or in the caller's onHasFavorite lands
                            // here and is reported as a failure with its message.
                            callBack.oncFavoriteFailure(localException.getMessage());
                        }
                    }
                });
        return httpHandler;
    }

    /**
     * oncFavoriteIStart comes first, then onHasFavorite or oncFavoriteFailure, or neither when the
     * status is non-OK.
     */
    public interface ComicFavoriteOneCallback {
        void oncFavoriteIStart();

        void onHasFavorite(String hasF);

        void oncFavoriteFailure(String msg);
    }
}
