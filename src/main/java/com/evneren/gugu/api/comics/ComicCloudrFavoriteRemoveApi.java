/*
 * Adds or removes a cloud comic from favorites in one POST, choosing the action from the caller's
 * current flag. favoriteOrRemoveCloud reads hasF, picks FAVORITE_CLOUD or FAVORITE_REMOVE_CLOUD,
 * sends comic_id as a body parameter and in a JsonObject, and returns the handler. Its
 * RequestCallBack reports start, failure and the new favorite flag through
 * IComicCloudFavoriteRemoveCallback. No call on callBack is null-checked, so a caller must pass a
 * non-null callback.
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
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

public class ComicCloudrFavoriteRemoveApi extends BaseApi {
    /**
     * Action used when hasF is "0", meaning the comic is to be added.
     */
    public static String FAVORITE_CLOUD = "?m=Api&c=Comic&a=favorite_cloud";
    /**
     * Action used for every other hasF value, including null.
     */
    public static String FAVORITE_REMOVE_CLOUD = "?m=Api&c=Comic&a=favorite_remove_cloud";


    private Map<String, String> mParam = new HashMap<>();


    public ComicCloudrFavoriteRemoveApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler favoriteOrRemoveCloud(String mCloudComicId, String hasF, final IComicCloudFavoriteRemoveCallback callBack) {
        final boolean isfavorite;
        // Only the exact string "0" selects adding; for example hasF "1", "true" or null all
        // select removal.
        isfavorite = "0".equals(hasF);
        RequestParams params = new RequestParams();
        // comic_id goes as a body parameter because the request is a POST.
        params.addBodyParameter("comic_id", mCloudComicId);

        JsonObject queryData = new JsonObject();
        queryData.addProperty("comic_id", mCloudComicId);
        String url = API.constructApi(FAVORITE_CLOUD);
        if (!isfavorite) {
            url = API.constructApi(FAVORITE_REMOVE_CLOUD);
        }

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, url, queryData,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {

                        CreateUtils.trace(this, "favoriteOrRemoveCloud() request fail " + msg);
                        // _failed runs first with the api_failure text, then the caller receives
                        // the raw library message.
                        _failed(_ctx.getString(R.string.api_failure), false);
                        callBack.onCloudFavoriteRemoveFailure(msg);
                    }

                    @Override
                    public void onStart() {
                        callBack.onCloudFavoriteRemoveStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(this, "favoriteOrRemoveCloud() request success " + response.result);
                        try {
                            // Both an add and a removal are confirmed by reading the reply status.
                            JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                // The reported flag is the opposite of what was sent: hasF "0"
                                // adds and reports "1", while hasF "1" removes and reports "0", so
                                // the caller can store the returned value for its next call.
                                callBack.onHasFavorite(isfavorite ? "1" : "0");
                                CreateUtils.trace(this, "favoriteOrRemoveCloud", _ctx.getString(isfavorite ? R.string.ha_favorite : R.string.ha_unfavorite));
                            } else {
                                // A non-OK or unreadable reply goes to parseError with false, then
                                // the caller gets the generic api_failure text rather than a
                                // server message.
                                parseError(response, false);
                                callBack.onCloudFavoriteRemoveFailure(_ctx.getString(R.string.api_failure));
                            }

                        } catch (Exception localException) {

                        }
                    }
                });
        return httpHandler;
    }

    /**
     * onHasFavorite receives the new state as "1" for favorited or "0" for not, suitable to pass
     * back as hasF next time.
     */
    public interface IComicCloudFavoriteRemoveCallback {
        void onCloudFavoriteRemoveStart();

        void onHasFavorite(String hasF);

        void onCloudFavoriteRemoveFailure(String msg);
    }
}
