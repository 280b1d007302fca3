/*
 * Requests the hot-author ranking for a user by POST and delivers the parsed ranking to a
 * callback. getHotListRank puts user_id into the body parameters and into a JSON object, and
 * passes both with the ranking endpoint to the inherited _callApi. It then returns the handler. A
 * transport failure goes to _failed and to onHotListRankFailure. A successful HTTP response
 * reaches onHotListRankSuccess only when it parses and its status equals HTTP_STATUS_OK.
 */
package com.evneren.gugu.api.hotAuthor;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMHotListRankData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;

public class HotListRankApi extends API {

    /**
     * Relative action path given to API.constructApi. It is public, static and non-final, so other
     * code can reassign it.
     */
    public static String HOT_LIST_RANK = "?m=Api&c=User&a=hot_list_rank"; // 热门作者排名数据

    public HotListRankApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler getHotListRank(final String user_id, final IHotListRankApiCallback callBack) {
        RequestParams params = new RequestParams();
        // The body parameter matches the POST method chosen below, while the list request uses
        // query-string parameters with GET.
        params.addBodyParameter("user_id", user_id);

        JsonObject postData = new JsonObject();
        postData.addProperty("user_id", user_id);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(HOT_LIST_RANK), postData, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // Forwards the localized failure text plus the exception's code to the base class
                // with false, as the list request does.
                _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
                CreateUtils.trace(this, "------->" + "getHotListRank()" + " request fail");

                if (callBack != null) {
                    callBack.onHotListRankFailure(exception, msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {

                CreateUtils.trace(this, "------->" + "getHotListRank()" + " request success =" + response.result);

                try {

                    // TypeToken captures JMHotListRankData as a Type for JSONHelper.getObject.
                    Type type = new TypeToken<JMHotListRankData>() {
                    }.getType();
                    JMHotListRankData hotListRankData = JSONHelper.getObject(response.result, type);

                    // getStatus() is called on the parsed object directly, so a null status throws
                    // and lands in the catch below.
                    if (hotListRankData != null && hotListRankData.getStatus().equals(HTTP_STATUS_OK)) {
                        if (callBack != null) {
                            callBack.onHotListRankSuccess(hotListRankData);
                        }
                    }

                } catch (Exception e) {
                    // The exception is not rethrown or passed on; this trace is its only record.
                    CreateUtils.trace(HotListRankApi.this, "------->" + "getHotListRank()" + " request parser error =");
                }
            }
        });

        return httpHandler;
    }


    /**
     * The failure method receives the library's HttpException and message from onFailure.
     */
    public interface IHotListRankApiCallback {

        public void onHotListRankSuccess(JMHotListRankData hotListRankData);

        public void onHotListRankFailure(HttpException exception, String msg);

    }

}
