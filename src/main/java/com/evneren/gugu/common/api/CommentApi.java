/*
 * Wraps five comment endpoints: adding a comment to a comic (cloud) or to a news item, and listing
 * comments for a comic, for a comic in cloud form, or for a news item. Each method builds the same
 * fields twice, as RequestParams and as a JSON object, calls _callApi from API, and returns its
 * HttpHandler. Replies are parsed into JMCommonData. When the status equals HTTP_STATUS_OK and
 * data is present, they are forwarded to a shared ICommentApiCallback; other outcomes go to
 * onFailure, parseError, _failed or a trace line, depending on the method. The add methods and the
 * cloud and news list methods show a progress dialog for the life of the request; commentList
 * shows none.
 */
package com.evneren.gugu.common.api;

import android.content.Context;
import android.util.Log;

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
import com.evneren.gugu.common.model.data;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class CommentApi extends API{

    /**
     * Relative query paths for each endpoint; every method passes one through API.constructApi.
     * The list paths go out as GET and the add paths as POST.
     */
    public static String COMMENT_LIST_CLOUD = "?m=Api&c=Comic&a=comment_list_cloud";
    public static String COMMENT_LIST = "?m=Api&c=Comic&a=comment_list";
    public static String COMMENT_LIST_NEWS = "?m=Api&c=App&a=comment_list_news";
    public static String COMMENT_ADD_CLOUD = "?m=Api&c=Comic&a=comment_add_cloud";
    public static String COMMENT_ADD_NEWS = "?m=Api&c=App&a=comment_add_news";
    /**
     * Tag for the Log.d lines written when an add request fails; the list methods trace through
     * CreateUtils instead.
     */
    private final String TAG = "CommentApi";

    /***
     * 与漫画模块之间的关联
     */
    public interface ICommentApiCallback {
        /**
         * Delivers the parsed data object with the position given to commentList, or 0 from
         * commentListCloud and commentListNews.
         */
        void onCommentsData(data data, int position);
        void onIStart();
        void onFailure(String msg);
        /**
         * Called by both add methods after a successful post, and also when the reply's status is
         * not OK.
         */
        void onAddComments();
        /**
         * Receives the first entry of the reply's alert list; the add methods call it just before
         * onAddComments.
         */
        void onAlertsCommentBy(Alerts alerts);
    }

    public CommentApi(Context ctx) {
        super(ctx);
    }

    /***
     * 评论的添加(cloud)
     * @param comic_id
     * @param message
     * @param reply_to
     * @param callBack
     * @return
     */
    public HttpHandler commentAddCloud(String comic_id, String message, String reply_to,final ICommentApiCallback callBack) {

        // 参数
        RequestParams params = new RequestParams();
        // Unlike CommentAddApi.sendComment, neither add method here sends a version field.
        params.addBodyParameter("comic_id", comic_id);
        params.addBodyParameter("message", message);
        params.addBodyParameter("reply_to", reply_to);

        // json参数
        JsonObject queryData = new JsonObject();
        queryData.addProperty("comic_id", comic_id);
        // Only the JSON copy is escaped; the form body keeps '<' and '>' as typed. For example,
        // "<b>" becomes "&lt;b&gt;".
        queryData.addProperty("message", message.replace("<","&lt;").replace(">","&gt;"));
        queryData.addProperty("reply_to", reply_to);

        // POST to the cloud add endpoint; the anonymous callback below is the only place the
        // result is handled, and _callApi's handler is returned to the caller.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST,
                params,
                API.constructApi(COMMENT_ADD_CLOUD),
                queryData,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Log.d(TAG, "commentAddCloud() request fail " + msg);
                        TPUtil.stopProgressDialog();
                        if(callBack != null){     //连接失败处理
                            callBack.onFailure(msg);
                        }else {
                            // Without a callback, the failure is shown through _failed with the
                            // api_failure text plus the xUtils exception code.
                            _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(),false);
                        }
                    }

                    @Override
                    public void onStart() {
                        // This dialog cannot be dismissed by the user. It is closed at the top of
                        // onSuccess and in onFailure.
                        TPUtil.startProgressDialog(_ctx.getString(R.string.processing),_ctx,false);//提示，并设置不可关闭
                    }
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        TPUtil.stopProgressDialog();
                        CreateUtils.trace(this, "commentAddCloud()", _ctx.getString(R.string.commented_succeed));
                        CreateUtils.trace(this, "commentAddCloud() request success " + response.result);
                        try {
                            JMCommonData list_data = JSONHelper.fromJson(response.result, JMCommonData.class);
                            // Outcomes: OK with alerts [A, ...] and a callback gives
                            // onAlertsCommentBy(A) then onAddComments(). OK with a null or empty
                            // alert list gives onAddComments() alone, and OK with null data gives
                            // nothing. Any other status still gives onAddComments() and traces the
                            // commented_fail text.
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                if (list_data.getData() != null) {
                                    if(list_data.getData().getAlerts() != null && list_data.getData().getAlerts().size() > 0){
                                        Alerts alerts = list_data.getData().getAlerts().get(0);
                                        if(alerts != null && callBack != null){
                                            callBack.onAlertsCommentBy(alerts);
                                            callBack.onAddComments();
                                        }

                                    }else {
                                        if (callBack != null) {
                                            callBack.onAddComments();
                                        }
                                    }
                                }
                            }else {
                                callBack.onAddComments();
                                CreateUtils.trace(this, "SendComment", _ctx.getString(R.string.commented_fail));
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.onFailure(_ctx.getString(R.string.api_failure));
                            }
                        }
                    }
                });
        return httpHandler;
    }

    /***
     * 评论的添加(news)
     * @param comic_id
     * @param message
     * @param reply_to
     * @param callBack
     * @return
     */
    public HttpHandler commentAddNews(String comic_id, String message, String reply_to,final ICommentApiCallback callBack) {

        // 参数
        RequestParams params = new RequestParams();
        // The comic_id argument carries the news item's id; it is sent under the key news_id in
        // both the form body and the JSON copy.
        params.addBodyParameter("news_id", comic_id);
        params.addBodyParameter("message", message);
        params.addBodyParameter("reply_to", reply_to);

        // json参数
        JsonObject queryData = new JsonObject();
        queryData.addProperty("news_id", comic_id);
        // As in commentAddCloud, only the JSON copy has '<' and '>' replaced by entity text.
        queryData.addProperty("message", message.replace("<","&lt;").replace(">","&gt;"));
        queryData.addProperty("reply_to", reply_to);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST,
                params,
                API.constructApi(COMMENT_ADD_NEWS),
                queryData,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Log.d(TAG, "commentAddNews() request fail " + msg);
                        TPUtil.stopProgressDialog();
                        if(callBack != null){
                            callBack.onFailure(msg);
                        }else {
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
                        CreateUtils.trace(this, "commentAddNews", _ctx.getString(R.string.commented_succeed));
                        CreateUtils.trace(this, "commentAddNews() request success " + response.result);
                        try {
                            JMCommonData list_data = JSONHelper.fromJson(response.result, JMCommonData.class);
                            // Same branching as commentAddCloud: the first alert, if present and
                            // non-null, goes to onAlertsCommentBy before onAddComments, and a
                            // non-OK status also ends in onAddComments and a commented_fail trace.
                            if (list_data != null && list_data.getStatus().equals(HTTP_STATUS_OK)) {
                                if (list_data.getData() != null) {
                                    if(list_data.getData().getAlerts() != null && list_data.getData().getAlerts().size() > 0){
                                        Alerts alerts = list_data.getData().getAlerts().get(0);
                                        if(alerts != null){
                                            callBack.onAlertsCommentBy(alerts);
                                            callBack.onAddComments();
                                        }

                                    }else {
                                        if (callBack != null) {
                                            callBack.onAddComments();
                                        }
                                    }
                                }
                            }else {
                                callBack.onAddComments();
                                CreateUtils.trace(this, "SendComment", _ctx.getString(R.string.commented_fail));
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.onFailure(_ctx.getString(R.string.api_failure));
                            }
                        }
                    }
                });
        return httpHandler;
    }

    /***
     * 评论列表（漫画与个人空间）
     * @param comic_id
     * @param page
     * @param pagesize
     * @param callBack
     * @return
     */
    public HttpHandler commentList(String comic_id,int page, int pagesize,final int position,final ICommentApiCallback callBack) {

        // Query-string parameters for a GET; ints become decimal strings, so page 2 and pagesize
        // 20 are sent as "2" and "20".
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("comic_id", comic_id);
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("pagesize", "" + pagesize);

        // json参数
        JsonObject queryData = new JsonObject();
        queryData.addProperty("comic_id", comic_id);
        // The JSON copy repeats the query fields, and page and pagesize are strings there too, not
        // JSON numbers.
        queryData.addProperty("page", "" + page);
        queryData.addProperty("pagesize", "" + pagesize);

        // No progress dialog is shown for this list: onStart is empty, and neither branch closes a
        // dialog.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
                params,
                API.constructApi(COMMENT_LIST),
                queryData,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        CreateUtils.trace(CommentApi.this,"commentList() request fail " + msg);
                        // With a callback, the raw xUtils message is forwarded; without one, the
                        // user sees the api_failure text and the exception code through _failed.
                        if(callBack != null){
                            callBack.onFailure(msg);
                        }else {
                            _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(),false);
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(CommentApi.this, "commentList() request success " + response.result);
                        try {
                            JMCommonData list_data = JSONHelper.fromJson(response.result, JMCommonData.class);
                            // Only an OK status with non-null data reaches the callback; position
                            // is passed back unchanged, letting the caller match the reply to the
                            // request that asked for it.
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                if (list_data.getData() != null) {
                                    if (callBack != null) {
                                        callBack.onCommentsData(list_data.getData(),position);
                                    }
                                }
                            }else {
                                // A non-OK status is handed to parseError with the full response;
                                // the callback gets neither data nor a failure call.
                                parseError(response,false);
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.onFailure(_ctx.getString(R.string.api_failure));
                            }
                        }
                    }
                });
        return httpHandler;

    }

    /***
     * 评论列表（漫画）
     * @param comic_id
     * @param page
     * @param pagesize
     * @param callBack
     * @return
     */
    public HttpHandler commentListCloud(String comic_id,int page, int pagesize,final ICommentApiCallback callBack) {

        // Same query fields as commentList, but this variant takes no position and always reports
        // 0.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("comic_id", comic_id);
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("pagesize", "" + pagesize);

        // json参数
        JsonObject queryData = new JsonObject();
        queryData.addProperty("comic_id", comic_id);
        queryData.addProperty("page", "" + page);
        queryData.addProperty("pagesize", "" + pagesize);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
                params,
                API.constructApi(COMMENT_LIST_CLOUD),
                queryData,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        CreateUtils.trace(this, "commentListCloud() request fail " + msg);
                        TPUtil.stopProgressDialog();
                        // Unlike commentList, a null callback gets no _failed message here; the
                        // failure is only traced.
                        if(callBack != null){
                            callBack.onFailure(msg);
                        }
                    }

                    @Override
                    public void onStart() {
                        // Opens a loading dialog with false as its third argument, as the add
                        // methods do; it is closed in onFailure and at the start of the try in
                        // onSuccess.
                        TPUtil.startProgressDialog(_ctx.getString(R.string.loading), _ctx,false);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(this, "commentListCloud() request success " + response.result);
                        try {
                            // Closing the dialog first means it is dismissed even if parsing below
                            // throws.
                            TPUtil.stopProgressDialog();
                            JMCommonData list_data = JSONHelper.fromJson(response.result, JMCommonData.class);
                            // An OK status with data sends the data to the callback with position
                            // 0; when the callback is null, parsing still runs but nothing is
                            // delivered.
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                if (list_data.getData() != null) {
                                    if (callBack != null) {
                                        callBack.onCommentsData(list_data.getData(), 0);
                                        // The empty-list check runs only after onCommentsData has
                                        // been called, and it only passes the toast_noone text to
                                        // CreateUtils.trace.
                                        if (list_data.getData().getComments().size() == 0) {
                                            CreateUtils.trace(this,"commentListCloud",_ctx.getResources().getString(R.string.toast_noone));
                                        }
                                    }
                                }

                            }else {
                                // Non-OK replies go to parseError; the dialog was already closed
                                // above.
                                parseError(response,false);
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.onFailure(_ctx.getString(R.string.api_failure));
                            }
                        }
                    }
                });
        return httpHandler;

    }

    /***
     * 评论列表（图文）
     * @param comic_id
     * @param page
     * @param pagesize
     * @param callBack
     * @return
     */
    public HttpHandler commentListNews(String comic_id,int page, int pagesize,final ICommentApiCallback callBack) {

        RequestParams params = new RequestParams();
        // As in commentAddNews, the comic_id argument is sent under the key news_id.
        params.addQueryStringParameter("news_id", comic_id);
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("pagesize", "" + pagesize);

        // json参数
        JsonObject queryData = new JsonObject();
        queryData.addProperty("news_id", comic_id);
        queryData.addProperty("page", "" + page);
        queryData.addProperty("pagesize", "" + pagesize);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
                params,
                API.constructApi(COMMENT_LIST_NEWS),
                queryData,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        CreateUtils.trace(this, "commentListNews() request fail " + msg);
                        TPUtil.stopProgressDialog();
                        // As in commentListCloud, failures with no callback are only traced.
                        if(callBack != null){
                            callBack.onFailure(msg);
                        }
                    }

                    @Override
                    public void onStart() {
                        TPUtil.startProgressDialog(_ctx.getString(R.string.loading), _ctx,false);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(this, "commentListNews() request success " + response.result);
                        try {
                            // Stops the dialog before parsing, so a thrown exception cannot leave
                            // it open.
                            TPUtil.stopProgressDialog();
                            JMCommonData list_data = JSONHelper.fromJson(response.result, JMCommonData.class);
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                if (list_data.getData() != null) {
                                    if (callBack != null) {
                                        // News lists always report position 0 to onCommentsData.
                                        callBack.onCommentsData(list_data.getData(), 0);
                                    }
                                }
                                if (list_data.getData().getComments().size() == 0) {
                                    if (callBack != null) {
                                    }
                                }
                            }else {
                                parseError(response,false);
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.onFailure(_ctx.getString(R.string.api_failure));
                            }
                        }
                    }
                });
        // The handler from _callApi is returned to the caller the same way as in every other
        // method here.
        return httpHandler;

    }

}
