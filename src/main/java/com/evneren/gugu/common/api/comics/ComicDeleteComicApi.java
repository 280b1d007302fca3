/*
 * Deletes a comic by id and reports the outcome through ComicDeleteCallback. Each call builds a
 * fresh Request, and its anonymous RequestCallback forwards success or failure to the caller.
 */
package com.evneren.gugu.common.api.comics;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

/**
 * 删除漫画
 */

public class ComicDeleteComicApi extends AbsApi {
    public static String COMIC_DEL = "?m=Api&c=Comic&a=comic_del";

    public ComicDeleteComicApi(Activity ctx) {
        super(ctx);
    }

    public void delComic(String comic_id, final ComicDeleteCallback callBack) {
        Request.build(COMIC_DEL)
                .addBodyParams("id", comic_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    // Returning false turns off the base callback's global handling of unknown
                    // error codes for this request only.
                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return false;
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        // If the request completes but the result is not a success, neither
                        // callback method is called, so the caller gets no notice.
                        if (result.isSuccess()) {
                            if (callBack != null) callBack.onDeleteSuccess();
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // A null callBack is allowed; then both outcomes are simply ignored.
                        if (callBack != null) callBack.onDeleteFail(e, msg);
                    }
                });
    }


    public interface ComicDeleteCallback{
        void onDeleteSuccess();
        void onDeleteFail(Exception e, String msg);
    }
}
