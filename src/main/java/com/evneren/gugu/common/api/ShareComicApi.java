/*
 * Asks the server to record a comic share and hands any alerts from its reply to the caller.
 * shareComic puts comic_id and version=1 into both query parameters and a JSON body, then passes
 * them with the endpoint path to the inherited _callApi as a GET. On success the reply text is
 * parsed into JMCommonData. A missing result or a non-ok status goes to parseError, and otherwise
 * the alerts reach the callback. A failed request is only traced.
 */
package com.evneren.gugu.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.lang.reflect.Type;
import java.util.List;

public class ShareComicApi extends API {
	public static String COMIC_SHARE = "?m=Api&c=Comic&a=comic_share";

    public interface IShareComicApiCallback {
        public void onShareAlerts(List<Alerts> alerts);
    }
	public ShareComicApi(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Returns the handler from _callApi so the caller can keep hold of the request; callBack may
	 * be null, and then any alerts are dropped.
	 */
	public HttpHandler shareComic(String comic_id,final IShareComicApiCallback callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("comic_id", comic_id);
		params.addQueryStringParameter("version", "1");
        JsonObject postData = new JsonObject();
        postData.addProperty("comic_id", comic_id);
        postData.addProperty("version", "1");
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params,
				constructApi(COMIC_SHARE),postData,new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(ShareComicApi.this, "shareComic() request fail "+msg);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.tracerr(ShareComicApi.this, "shareComic() request success "+response.result);
						// The cast requires the context given to the constructor to be an Activity
						// whenever a success reply arrives.
						TPUtil.stopProgressDialog((Activity) _ctx);
	                    Type type_list = new TypeToken<JMCommonData>() {}.getType();
	                    JMCommonData list_data = JSONHelper.fromJson(response.result,type_list);
                        // A null parse result and any status other than HTTP_STATUS_OK take the
                        // same error path, and no callback runs.
                        if (list_data == null || !list_data.getStatus().equals(HTTP_STATUS_OK)) {
                            parseError(response, Boolean.TRUE);
                            return;
                        }
                        if (list_data.getData() == null) {
                            return;
                        }
                        // Null data or a null alert list ends quietly, while an empty list is
                        // still passed on as it is.
                        if (list_data.getData().getAlerts()!= null) {
                            if(callBack!=null){
                                callBack.onShareAlerts(list_data.getData().getAlerts());
                            }
                        }
					}
		});
		return httpHandler;
	}
}
