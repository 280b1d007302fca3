/*
 * Deletes a character on the server by id and tells a callback object which id was removed.
 * deleteCharacter posts the id. When the reply carries data, the id in its character_id field is
 * reported, and the requested id is used when that field is absent. Network failures, unparsable
 * replies and malformed ids go to the two error callbacks.
 */
package com.evneren.gugu.api.diy;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;

import java.util.HashMap;

public class DeleteCharacterApi extends BaseApi {

    private IDeleteCharacterCallback _delegate;
    public static String CHARACTER_DEL = "?m=Api&c=Comic&a=character_del";

    public interface IDeleteCharacterCallback {

        public void onDeleteCharacterNetworkError();
        public void onDeleteCharacterServiceError();
        public void onDeleteCharacterSuccess (int id);
    }

    public DeleteCharacterApi(Context ctx, IDeleteCharacterCallback delegate) {
        super(ctx);
        this._delegate = delegate;
    }

    public IDeleteCharacterCallback getDelegate() {
        return _delegate;
    }

    public void setDelegate(IDeleteCharacterCallback delegate) {
        this._delegate = delegate;
    }

    /**
     * id is captured by the response handler and serves as the default deleted id.
     */
    public HttpHandler deleteCharacter(final int id) {
        HashMap<String, String> param = new HashMap<>();
        param.put("id", "" + id);

        CreateUtils.trace(DeleteCharacterApi.this, "deleteCharacter() " + getJsonData(param));

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), DeleteCharacterApi.this.constructApi(CHARACTER_DEL), DeleteCharacterApi.this.getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // 开始请求时触发
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // 下载中触发
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                CreateUtils.trace(DeleteCharacterApi.this, "deleteCharacter() request success " + response.result);
                try {
                    JsonElement dataElement = parseData(response, false);

                    if (dataElement != null) {
                        if (_delegate != null) {
                            try {
                                // For example, deleteCharacter(42) reports 42 for a reply without
                                // character_id, and 17 for a reply whose character_id is "17".
                                int deleted_id = id;

                                // Throws if the data is not a JSON object. The catch below then
                                // reports a service error to the delegate.
                                JsonObject object = dataElement.getAsJsonObject();

                                if (object.get("character_id") != null) {
                                    // getAsString accepts both a JSON number and a JSON string, so
                                    // 42 and "42" both yield 42. An explicit null value is a
                                    // JsonNull, whose getAsString throws, so it also ends as a
                                    // service error.
                                    JsonElement idElm = object.get("character_id");
                                    // A non-numeric character_id makes parseInt throw, and the
                                    // delegate gets a service error.
                                    String strId = idElm.getAsString();
                                    deleted_id = Integer.parseInt(strId);
                                }

                                // Success is reported only after the id has been resolved, so a
                                // bad character_id never produces a success call.
                                if (DeleteCharacterApi.this._delegate != null) _delegate.onDeleteCharacterSuccess(deleted_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (_delegate != null) _delegate.onDeleteCharacterServiceError();
                            }
                        }
                    } else {
                        CreateUtils.trace(DeleteCharacterApi.this, "deleteCharacter() request error nothing parsed.");

                        if (_delegate != null) {
                            _delegate.onDeleteCharacterServiceError();
                        } else {
                            // Without a delegate the failure goes to the inherited parseError
                            // instead.
                            parseError(response, false);
                        }

                    }
                } catch (Exception e) {
                    CreateUtils.trace(DeleteCharacterApi.this, "onSuccess parser error ");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (_delegate != null) {
                    // Transport failures from the HTTP layer arrive here, not in onSuccess.
                    _delegate.onDeleteCharacterNetworkError();
                }
            }
        });

        return httpHandler;
    }

}
