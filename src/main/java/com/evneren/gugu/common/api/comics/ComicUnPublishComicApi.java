/*
 * Withdraws a published comic by id through the publish_remove endpoint. It sends comic_id in the
 * body and wraps the request in the host activity's loading dialog. The ApiResult is mapped to
 * IStatusCallback onSuccess or onFail.
 */
package com.evneren.gugu.common.api.comics;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.IDialogManager;

/**
 * 漫画取消发布
 */

public class ComicUnPublishComicApi extends AbsApi {
    public static String UNPUBLISH = "?m=Api&c=Comic&a=publish_remove";

    public ComicUnPublishComicApi(Activity ctx) {
        super(ctx);
    }

    public void unPublishComic(String comic_id, final IStatusCallback callBack){
        Request.build(UNPUBLISH)
                .setMethod(1)
                .addBodyParams("comic_id", comic_id)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onStart() {
                        // The loading dialog appears only if the activity is still present and
                        // implements IDialogManager.
                        if (getActivity() != null && getActivity() instanceof IDialogManager) {
                            ((IDialogManager)getActivity()).showLoadingDialog();
                        }
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (callBack != null) {
                            // A completed request whose result is not a success reaches onFail
                            // with the message text taken from the result.
                            if (result.isSuccess()) {
                                callBack.onSuccess();
                            } else {
                                callBack.onFail(result.getMessage().getMessage());
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Request-level failures report only msg; the Exception stays here.
                        if (callBack != null) callBack.onFail(msg);
                    }

                    @Override
                    protected void onFinally() {
                        // The dialog is dismissed under the same activity check that guarded
                        // showing it.
                        if (getActivity() != null && getActivity() instanceof IDialogManager) {
                            ((IDialogManager)getActivity()).dismissLoadingDialog();
                        }
                    }
                });
    }
}
