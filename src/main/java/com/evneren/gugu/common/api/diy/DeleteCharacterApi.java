/*
 * Deletes one character on the server with a POST and reports the outcome to a callback delegate.
 * deleteCharacter sends the id, parses the response through the API base class and reports the
 * deleted id, preferring a character_id from the response over the id that was sent. An unparsed
 * response becomes a service error and a transport failure becomes a network error. When no
 * delegate is set, only the unparsed case reaches parseError.
 */
package com.evneren.gugu.common.api.diy;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

/**
 * <p>删除DIY 单对象</p>
 */
public class DeleteCharacterApi extends API
{
	/**
	 * Relative query string for the delete action, resolved through Request.constructApi.
	 */
	public static String CHARACTER_DEL = "?m=Api&c=Comic&a=character_del";

	private IDeleteCharacterCallback _delegate;

	public DeleteCharacterApi(Context context, IDeleteCharacterCallback callback)
	{
		super(context);
		this._delegate = callback;
	}

    public IDeleteCharacterCallback getDelegate() {
        return _delegate;
    }

    public void setDelegate(IDeleteCharacterCallback _delegate) {
        this._delegate = _delegate;
    }

    /**
    * <p>删除DIY对象</p>
    */
    public HttpHandler deleteCharacter(final String id)
    {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("id", id);
        CreateUtils.trace(this,"deleteCharacter() " + getJsonData(params));

        return _callApi(
                HttpRequest.HttpMethod.POST,
                getRequestParam(params, HttpRequest.HttpMethod.POST),
                Request.constructApi(CHARACTER_DEL),
                getJsonData(params),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart()
                    {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading)
                    {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        CreateUtils.trace(DeleteCharacterApi.this, "deleteCharacter() request success " + responseInfo.result);
                        try {
                            JsonElement element = parseData(responseInfo, false);

                            if (element != null) {
                                if (_delegate != null) {
                                    try {
                                        // Starts from the id that was sent, so
                                        // onDeleteCharacterSuccess still gets an id when the
                                        // response lacks character_id.
                                        String characterId = id;
                                        // A response that is not a JSON object throws here. That
                                        // exception is printed and reported to the delegate as a
                                        // service error.
                                        JsonObject characterObj = element.getAsJsonObject();
                                        // A character_id in the response overrides the requested
                                        // id; for example, sending "12" with a response holding
                                        // character_id "12" reports "12" either way.
                                        if (characterObj.get("character_id") != null)
                                            characterId = characterObj.get("character_id").getAsString();

                                        if (_delegate != null)
                                            _delegate.onDeleteCharacterSuccess(characterId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        _delegate.onDeleteCharacterServiceError();
                                    }
                                }
                            } else {
                                // A null element means nothing usable was parsed and is treated as
                                // a service error.
                                CreateUtils.trace(DeleteCharacterApi.this, "deleteCharacter() request error nothing parsed.");
                                if (_delegate != null) {
                                    _delegate.onDeleteCharacterServiceError();
                                } else {
                                    // With no delegate to notify, the response is handed to
                                    // parseError instead.
                                    parseError(responseInfo, false);
                                }
                            }
                        }catch (Exception ex){
                            // Exceptions from parseData or the error branch are only traced; the
                            // delegate receives no callback then.
                            CreateUtils.trace(DeleteCharacterApi.this, "onSuccess parser error ");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        // Unlike the create call, the failure and its message are not traced here,
                        // only reported to the delegate.
                        if(_delegate != null)
                        {
                            _delegate.onDeleteCharacterNetworkError();
                        }
                    }
                });
    }

    /**
     * Success receives the id of the deleted character, either from the response or the one that
     * was sent.
     */
    public interface IDeleteCharacterCallback
    {
		public void onDeleteCharacterSuccess(String id);
		public void onDeleteCharacterServiceError();
		public void onDeleteCharacterNetworkError();
    }

}
