/*
 * Sends a string of comic ids and a group id to the comic_to_group action by POST and signals the
 * outcome to a callback. ComicToGroup builds a map of the two fields and uses the BaseApi helpers
 * to turn it into POST parameters and JSON. It sends both with _callApi. On an HTTP success the
 * body is parsed as JMCommonData. A status equal to HTTP_STATUS_OK reaches onComicToGroupSucceed,
 * a null parse or any other status goes to parseError, and a parse exception is only traced.
 */
package com.evneren.gugu.api.production;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

public class ComicToGroupApi extends BaseApi {

    /**
     * Relative action path, public, static and non-final, resolved by API.constructApi.
     */
    public static String COMIC_TO_GROUP = "?m=Api&c=Comic&a=comic_to_group"; // 更新漫剧分组

    public ComicToGroupApi(Context ctx) {
        super(ctx);
    }

    /**
     * ids travels as one string, so whatever list format it holds is left to the caller and the
     * server. The groupid argument is sent under the key group_id.
     */
    public HttpHandler ComicToGroup(String ids, String groupid, final IComicToGroupApiCallback callBack) {

        HashMap<String, String> param = new HashMap<>();
        param.put("ids", ids);
        param.put("group_id", groupid);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), API.constructApi(COMIC_TO_GROUP), getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                CreateUtils.trace(this, "ComicToGroup()" + " request fail " + msg);
                if (callBack != null) {
                    callBack.onComicToGroupNetworkError();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                CreateUtils.trace(this, "ComicToGroup()" + " request success " + response.result);

                try {
                    // Parses by Class rather than a TypeToken, which is enough because
                    // JMCommonData is not generic.
                    JMCommonData list_data = JSONHelper.getObject(response.result,
                            JMCommonData.class);
                    // iscoo records whether the success branch ran, so a null parse and a non-OK
                    // status share the single parseError call below.
                    boolean iscoo = false;
                    if (list_data != null) {
                        // A null status throws here and goes to the catch, which skips parseError.
                        if (list_data.getStatus().equals(HTTP_STATUS_OK)) {
                            iscoo = true;
                            if (callBack != null) {
                                callBack.onComicToGroupSucceed();
                            }
                        }
                    }
                    if (iscoo == false) {
                        // Passes true to BaseApi's parseError, where the other requests in these
                        // files pass false.
                        parseError(response, true);
                    }
                } catch (Exception e) {
                    // The raw body is traced so the response that could not be parsed can be
                    // inspected.
                    CreateUtils.trace(this, "ComicToGroup()" + " parser error " + response.result);

                }

            }

        });

        return httpHandler;
    }

    /**
     * The success and network-error methods carry no data.
     */
    public interface IComicToGroupApiCallback {

        public void onComicToGroupSucceed();

        public void onComicToGroupNetworkError();

        public void onComicToGroupServiceError();
    }
}
