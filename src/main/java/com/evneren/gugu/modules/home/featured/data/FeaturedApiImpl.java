/*
 * Implements FeaturedApi on top of the app's Request builder. Each fetch builds a request for one
 * server action, and its RequestCallback turns the ApiResult into the matching FeaturedApi
 * callback. A result whose isSuccess is false is reported through the failure callback with the
 * server's message, and a transport failure is reported with its msg. A successful banner result
 * is parsed whole into FeaturedHeader, while a successful item result is read field by field from
 * its data object.
 */
package com.evneren.gugu.modules.home.featured.data;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

import java.util.List;

public class FeaturedApiImpl extends AbsApi implements FeaturedApi {
    public static final int PAGE_SIZE = 20;
    public FeaturedApiImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void getBanners(@NonNull final BannerCallback callback) {
        Request.build("?m=Api&c=HomePage&a=get_home_banner_list")
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // When the result does not report success, the server's own message goes
                        // to onBannerFailed, the same callback a transport failure reaches.
                        if (result.isSuccess()) {
                            callback.onBannerDataReceived(result.getSuccess(FeaturedHeader.class));
                        } else {
                            callback.onBannerFailed(result.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onBannerFailed(msg);
                    }
                });
    }

    @Override
    public void getFeatureItems(boolean firstPage, @NonNull final FeaturesCallback callback) {
        Request.build("?m=Api&c=HomePage&a=get_home_content_list")
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            // nums stays 0 when the data object has no content_new field. For
                            // example, data holding only a list gives a new-item count of 0.
                            int nums = 0;
                            // hasNextPage is not changed below, so every successful response is
                            // reported with loading more allowed.
                            boolean hasNextPage = true;

                            JsonObject obj = result.getData().getAsJsonObject();

                            if (obj.has("content_new")) {
                                nums = obj.get("content_new").getAsInt();
                            }

                            // The item list is read from the "list" field, using a Gson TypeToken
                            // to keep the List<FeaturedItem> element type.
                            List<FeaturedItem> items = result.getSuccessList(new TypeToken<List<FeaturedItem>>(){}.getType(),
                                    "list");

                            callback.onFeatureListReceived(items, hasNextPage, nums);
                        } else {
                            callback.onFeatureFailed(result.getMessage().getMessage());
                        }

                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onFeatureFailed(msg);
                    }
                });
    }

    @Override
    public int getPageSize() {
        // Returns the fixed page length of 20.
        return PAGE_SIZE;
    }
}
