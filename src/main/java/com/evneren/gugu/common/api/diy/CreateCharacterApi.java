/*
 * Creates a new character on the server with a POST and reports the outcome to a callback
 * delegate. createCharacter sends the name and a sex code along with "tmp" placeholders for the
 * json_data and title_thumb fields, then parses the response through the API base class. A parsed
 * element is mapped to a Character, its ids are synced and an empty name is replaced with the
 * default before onCreateCharacterSuccess is called; an unparsed response becomes a service error,
 * and a transport failure becomes a network error. When no delegate is set, only the unparsed case
 * reaches parseError.
 */
package com.evneren.gugu.common.api.diy;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

/**
 * <p>创建DIY对象Api</p>
 */
public class CreateCharacterApi extends API
{
	/**
	 * Relative query string for the add action, resolved through Request.constructApi.
	 */
	public static String CHARACTER_ADD = "?m=Api&c=Comic&a=character_add";

	private ICreateCharacterCallback _delegate;

	public CreateCharacterApi(Context context, ICreateCharacterCallback callback)
	{
		super(context);
		this._delegate = callback;
	}

    public ICreateCharacterCallback getDelegate() {
        return _delegate;
    }

    public void setDelegate(ICreateCharacterCallback _delegate) {
        this._delegate = _delegate;
    }

    /**
    * <p>创建DIY对象</p>
    */
    public HttpHandler createCharacter(String name, String sex)
    {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("name", name);
        // The "tmp" markers mark a character that has no saved data or thumbnail yet;
        // CharacterListApi leaves such entries out of its lists.
        params.put("json_data", "tmp");
        params.put("title_thumb", "tmp");
        // sex must not be null; "female" sends "1" and any other value, such as "male", sends "0".
        params.put("sex", ((sex.equals("female"))?"1":"0"));
        CreateUtils.trace(this, "createCharacter() params " + getJsonData(params));

        return _callApi(
                HttpRequest.HttpMethod.POST,
                getRequestParam(params, HttpRequest.HttpMethod.POST),
                Request.constructApi(CHARACTER_ADD),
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
                        CreateUtils.trace(CreateCharacterApi.this, "createCharacter() request success " + responseInfo.result);
                        try
                        {
                            // A null element means the response carried no usable data and is
                            // treated as a service error below.
                            JsonElement element = parseData(responseInfo, false);

                            if (element != null) {
                                if (_delegate != null) {
									com.evneren.gugu.data.model.clothing.Character characterData;
                                    // A mapping failure, or an exception thrown by
                                    // onCreateCharacterSuccess, is printed and reported to the
                                    // delegate as a service error.
                                    try {
										characterData = JSONHelper.fromJson(element, com.evneren.gugu.data.model.clothing.Character.class);
										characterData.syncIds();
										// A null or empty name from the server is replaced by
										// Constants.DEFAULT_CHARACTER_NAME, so the delegate always
										// receives a named character.
										if (TPUtil.isStrEmpty(characterData.getName())) {
											characterData.setName(Constants.DEFAULT_CHARACTER_NAME);
										}
										_delegate.onCreateCharacterSuccess(characterData);
									}
									catch (Exception e){
										e.printStackTrace();
										_delegate.onCreateCharacterServiceError();
									}
                                }
                            } else {
                                CreateUtils.trace(CreateCharacterApi.this, "createCharacter() request error nothing parsed.");
                                if (_delegate != null) {
									_delegate.onCreateCharacterServiceError();
                                } else {
                                    // With no delegate to notify, the response is handed to
                                    // parseError instead.
                                    parseError(responseInfo, false);
                                }
                            }
                        }catch (Exception ex){
                            // Any exception from parseData or the error branch is only traced; the
                            // delegate receives no callback in that case.
                            CreateUtils.trace(CreateCharacterApi.this, "onSuccess parser error ");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        // Transport failures are traced and reported only when a delegate is set.
                        if(_delegate != null) {
                            CreateUtils.trace(CreateCharacterApi.this, "createCharacter() resquest failure. " + msg + ", " + error);
                            _delegate.onCreateCharacterNetworkError();
                        }
                    }
                });
    }

    public interface ICreateCharacterCallback
    {
		void onCreateCharacterSuccess(com.evneren.gugu.data.model.clothing.Character data);
		void onCreateCharacterServiceError();
		void onCreateCharacterNetworkError();
    }

}
