/*
 * Posts a new comic comment and turns the server's reply into calls on an ICommentAddApiCallback.
 * sendComment packs comic_id, message, reply_to and a fixed version of "1" twice, as form body
 * fields and as a JSON object, hands both to _callApi from API, and returns the handler it gets
 * back. While the request runs, a progress dialog is shown: it is opened in onStart and closed
 * first thing in both onFailure and onSuccess. Results go to the callback when one is given; with
 * a null callback, transport errors go to _failed and parsed results are only traced.
 */
package com.evneren.gugu.common.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class CommentAddApi extends API {

    /**
     * Relative query path; constructApi turns it into the address passed to _callApi.
     */
    public static String COMMENT_ADD = "?m=Api&c=Comic&a=comment_add";

    /***
     * 与漫画模块之间的关联
     */
    public interface ICommentAddApiCallback {
        /**
         * Receives the comment_id from an OK reply's data; when an alert is present, this call
         * comes after onComicCommentAddAlerts.
         */
        void onComicAddComments(String comment_id);
        void onComicCommentAddAlerts(Alerts alerts);
        /**
         * Gets either the raw transport error message or, when parsing or dispatching throws, the
         * localized api_failure string.
         */
        void onCommentAddNetworkError(String msg);
    }

    public CommentAddApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler sendComment(String comic_id,String message,String reply_to,final ICommentAddApiCallback callBack) {

        // 参数
        RequestParams params = new RequestParams();
        params.addBodyParameter("comic_id", comic_id);
        params.addBodyParameter("message", message);
        params.addBodyParameter("reply_to", reply_to);
        // The version field is fixed at "1" in both the form body and the JSON copy.
        params.addBodyParameter("version","1");

        // json参数
        JsonObject queryData = new JsonObject();
        queryData.addProperty("comic_id", comic_id);
        // Only the JSON copy gets '<' and '>' escaped; the form body keeps the raw text. For
        // example, "a<b>" becomes "a&lt;b&gt;".
        queryData.addProperty("message", message.replace("<","&lt;").replace(">","&gt;"));
        queryData.addProperty("reply_to", reply_to);
        queryData.addProperty("version","1");

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST,
                params,
                constructApi(COMMENT_ADD),
                queryData,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        TPUtil.stopProgressDialog();
                        if(callBack != null){
                            callBack.onCommentAddNetworkError(msg);
                        }else {
                            // Without a callback, the user-facing message is the localized
                            // api_failure text followed by the xUtils exception code.
                            _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(),false);
                        }
                    }

                    @Override
                    public void onStart() {
                        TPUtil.startProgressDialog(_ctx.getString(R.string.processing),_ctx,false);//提示，并设置不可关闭
                    }
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        TPUtil.stopProgressDialog();
                        CreateUtils.trace(CommentAddApi.this, "SendComment",_ctx.getString(R.string.commented_succeed));
                        CreateUtils.trace(CommentAddApi.this, "SendComment() request success " + response.result);
                        try {
                            JMCommonData list_data = JSONHelper.fromJson(response.result, JMCommonData.class);
                            // Branches on the parsed reply. With a non-empty alert list whose
                            // first entry is non-null, the callback gets that alert and then the
                            // comment id, e.g. alerts [A] gives onComicCommentAddAlerts(A) then
                            // onComicAddComments(id). With no alerts or an empty list it gets only
                            // the id. Null data gives no call, and a non-OK status is only traced,
                            // so the caller hears nothing.
                            if (list_data != null && list_data.getStatus().equals(HTTP_STATUS_OK)) {
                                if (list_data.getData() != null) {
                                    if (list_data.getData().getAlerts() != null && list_data.getData().getAlerts().size() > 0) {
                                        Alerts alerts = list_data.getData().getAlerts().get(0);
                                        if (alerts != null && callBack != null) {
                                            callBack.onComicCommentAddAlerts(alerts);
                                            callBack.onComicAddComments(list_data.getData().getComment_id());
                                        }
                                    } else {
                                        if (callBack != null) {
                                            callBack.onComicAddComments(list_data.getData().getComment_id());
                                        }
                                    }
                                }
                            } else {
                                CreateUtils.trace(this, "SendComment", _ctx.getString(R.string.commented_fail));
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.onCommentAddNetworkError(_ctx.getString(R.string.api_failure));
                            }
                        }
                    }
                });
        return httpHandler;
    }

}
