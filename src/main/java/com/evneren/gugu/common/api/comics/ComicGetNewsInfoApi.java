/*
 * Fetches one news item's details by id and hands them to a callback. getNewsInfo sends news_id as
 * a body parameter through Request, and the Activity-bound RequestCallback routes the outcome: a
 * parsed Comics object goes to the callback's data methods, and failures go to onGetNewsInfoFail.
 */
package com.evneren.gugu.common.api.comics;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.model.comic.Comics;

public class ComicGetNewsInfoApi extends AbsApi {
    public static String GETNEWSINFO = "?m=Api&c=App&a=getNewsInfo";
    public ComicGetNewsInfoApi(Activity context) {
        super(context);
    }

    public void getNewsInfo(String newsId, final ComicGetNewsInfoCallback callBack) {
        Request.build(GETNEWSINFO)
                .addBodyParams("news_id", newsId)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        Comics com = result.getSuccess(Comics.class);
                        // If the payload does not parse to a Comics object, neither the success
                        // callbacks nor the failure callback fires, so the caller hears nothing.
                        if (com != null) {
                            if (callBack != null) {
                                // The like state is reported first, as a string built by
                                // concatenation, and the full item follows.
                                callBack.onHasLike("" + com.getHas_like());
                                callBack.onGetNewsInfoComicData(com);
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String message) {
                        if (callBack != null) {
                            callBack.onGetNewsInfoFail(e, message);
                        }
                    }
                });
    }


    public interface ComicGetNewsInfoCallback {
        void onHasLike(String hasLike);

        void onGetNewsInfoComicData(Comics item);

        void onGetNewsInfoFail(Exception e, String message);
    }
}
