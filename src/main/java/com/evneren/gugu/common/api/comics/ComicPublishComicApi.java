/*
 * Publishes a comic by id. It sends comic_id in the request body and shows the host activity's
 * loading dialog while the request runs. The ApiResult is turned into an IStatusCallback success
 * or failure.
 */
package com.evneren.gugu.common.api.comics;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.RequestParams;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.IDialogManager;

/**
 * 发布漫画
 */

public class ComicPublishComicApi extends AbsApi {
    public static String PUBLISH = "?m=Api&c=Comic&a=publish";
    public ComicPublishComicApi(Activity ctx) {
        super(ctx);
    }

    public void publishComic(String comic_id, final IStatusCallback callBack){
        RequestParams params = new RequestParams();
        params.addBodyParameter("comic_id", comic_id);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("comic_id", comic_id);
        Request.build(PUBLISH)
                .setMethod(1)
                .addBodyParams("comic_id", comic_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onStart() {
                        // The dialog is shown only while the activity is still reachable and
                        // implements IDialogManager; otherwise the request runs without one.
                        if (getActivity() != null && getActivity() instanceof IDialogManager) {
                            ((IDialogManager)getActivity()).showLoadingDialog();
                        }
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (callBack != null) {
                            // A response that arrives but is not a success is reported as a
                            // failure carrying the server's message text.
                            if (result.isSuccess()) {
                                callBack.onSuccess();
                            } else {
                                callBack.onFail(result.getMessage().getMessage());
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Failures before a result is produced pass only msg; the Exception is not
                        // forwarded.
                        if (callBack != null) callBack.onFail(msg);
                    }

                    @Override
                    protected void onFinally() {
                        // The same activity check as in onStart is applied before dismissing the
                        // dialog.
                        if (getActivity() != null && getActivity() instanceof IDialogManager) {
                            ((IDialogManager)getActivity()).dismissLoadingDialog();
                        }
                    }
                });
    }
}
