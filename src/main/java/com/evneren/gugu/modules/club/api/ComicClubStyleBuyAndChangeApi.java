/*
 * Sends club style change and purchase requests and hands each response to the caller's
 * SingleListTypeCallback, typed as a list of ComicClubUpgrade. Both requests carry the style id
 * and version "1" as URL parameters, and they differ only in the action path.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.modules.club.model.ComicClubUpgrade;

import java.util.List;

public class ComicClubStyleBuyAndChangeApi extends AbsApi {
    private static final String STYLE_CHANGE = "?m=Api&c=Club&a=club_style_change";
    private static final String STYLE_BUY = "?m=Api&c=Club&a=club_style_buy";

    public ComicClubStyleBuyAndChangeApi(Context context) {
        // The cast requires an Activity. Any other Context throws ClassCastException at
        // construction.
        super((Activity) context);
    }

    public void styleChange(int styleID, SingleListTypeCallback<List<ComicClubUpgrade>> callback) {
        // styleID is sent as its decimal string, so 12 becomes "12". A fresh Request is built on
        // every call, so no state is kept between calls.
        Request.build(STYLE_CHANGE).setMethod(0)
                .addUrlParams("style_id", String.valueOf(styleID))
                .addUrlParams("version", "1")
                .setRequestCallback(callback).sendRequest();
    }

    public void styleBuy(int styleID, SingleListTypeCallback<List<ComicClubUpgrade>> callback) {
        Request.build(STYLE_BUY).setMethod(0)
                .addUrlParams("style_id", String.valueOf(styleID))
                .addUrlParams("version", "1")
                .setRequestCallback(callback).sendRequest();
    }
}
