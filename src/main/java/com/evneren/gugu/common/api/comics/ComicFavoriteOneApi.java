/*
 * Toggles a comic's favorite state on the server. favoriteOne picks the add or remove endpoint
 * from the caller's current state, posts the comic id, and reports the new state through
 * ComicFavoriteOneCallback as "1" or "0". Start, failure and result all reach the same callback,
 * which must not be null because it is called without a check.
 */
package com.evneren.gugu.common.api.comics;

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
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Map;

public class ComicFavoriteOneApi extends BaseApi {
    private Map<String, String> mParam = new HashMap<>();
    public static String FAVORITE = "?m=Api&c=Comic&a=favorite";
    public static String FAVORITE_REMOVE = "?m=Api&c=Comic&a=favorite_remove";


    public interface ComicFavoriteOneCallback {
        void oncFavoriteIStart();
        void onHasFavorite(String duration);
        void oncFavoriteFailure(String strMsg);
    }

    public ComicFavoriteOneApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler favoriteOne(String comic_id, String has_favorite,
                                   final ComicFavoriteOneCallback callBack) {
        final boolean isFavorited;
        HttpHandler httpHandler = null;
        // Only the exact strings "1" and "true" count as favorited; null, "0", "false" or "TRUE"
        // all lead to an add request. Example: has_favorite "true" selects FAVORITE_REMOVE.
        isFavorited = "1".equals(has_favorite) || "true".equals(has_favorite);
        RequestParams params = new RequestParams();
        // The comic id goes in the POST body, and the JSON copy below carries the same value to
        // _callApi.
        params.addBodyParameter("comic_id", comic_id);
        //创建获取数据的对象
        JsonObject favoriteOneJson = new JsonObject();
        favoriteOneJson.addProperty("comic_id", comic_id);
        //实例化API地址
        String favorite = API.constructApi(FAVORITE);
        if (isFavorited)
            favorite = API.constructApi(FAVORITE_REMOVE);
        //解析数据
        httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, favorite, favoriteOneJson,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String strMsg) {
                        CreateUtils.trace(ComicFavoriteOneApi.this, "FavoriteOne() request fail " + strMsg);
                        // _failed shows the generic failure string while the callback receives the
                        // raw library message, so both fire when the transport fails.
                        _failed(_ctx.getString(R.string.api_failure), false);
                        callBack.oncFavoriteFailure(strMsg);
                    }

                    @Override
                    public void onStart() {
                        callBack.oncFavoriteIStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(ComicFavoriteOneApi.this, "FavoriteOne() request success " + responseInfo.result);
                        try {
                            // Adding a favorite checks the response status before reporting "1"; a
                            // removal skips parsing and reports "0" for any response that arrives.
                            if (!isFavorited) {
                                JMCommonData list_data = JSONHelper.fromJson(responseInfo.result,
                                        JMCommonData.class);
                                if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                    callBack.onHasFavorite("1");
                                    CreateUtils.trace(_ctx, "favoriteOne", _ctx.getString(R.string.ha_favorite));
                                } else {
                                    // A null parse result or a non-OK status goes to parseError,
                                    // and no callback fires.
                                    parseError(responseInfo, false);
                                }
                            } else {
                                callBack.onHasFavorite("0");
                                CreateUtils.trace(_ctx, "favoriteOne", _ctx.getString(R.string.ha_unfavorite));
                            }
                        } catch (Exception e) {
                            // Parse errors, including a null status that makes equals throw, are
                            // reported as the generic failure string, not the exception text.
                            callBack.oncFavoriteFailure(_ctx.getString(R.string.api_failure));
                        }
                    }
                }
        );
        return httpHandler;
    }
}
