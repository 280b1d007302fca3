/*
 * Saves an existing character's name, content, thumbnail and sex to the server and returns the
 * saved character from the reply. updateCharacter posts the character's fields and also writes the
 * chosen sex back into the passed object. Results reach two listeners: the delegate gets the
 * parsed character or an error. An optional RequestCallBack passed with each call receives the raw
 * start, loading, success and failure events.
 */
package com.evneren.gugu.api.diy;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.TPUtil;

import java.util.HashMap;

public class UpdateCharacterApi extends BaseApi {

    private IUpdateCharacterCallback _delegate;
    public static String CHARACTER_UPDATE = "?m=Api&c=Comic&a=character_edit";

    public interface IUpdateCharacterCallback {

        public void onUpdateCharacterNetworkError();
        public void onUpdateCharacterServiceError();
        public void onUpdateCharacterSuccess(characters character);
    }

    public UpdateCharacterApi(Context ctx, IUpdateCharacterCallback delegate) {
        super(ctx);
        this._delegate = delegate;
    }

    public IUpdateCharacterCallback getDelegate() {
        return _delegate;
    }

    public void setDelegate(IUpdateCharacterCallback delegate) {
        this._delegate = delegate;
    }

    /**
     * callBack may be null. The passed character is changed before the request is sent: its sex is
     * set from gender, so it keeps the new value even if the save fails.
     */
    public HttpHandler updateCharacter(final characters character, String gender, final RequestCallBack<String> callBack) {
        HashMap<String, String> param = new HashMap<>();
        // The character's db id identifies the record to edit; the other fields are sent as they
        // are.
        param.put("id", "" + character.getDb_id());
        param.put("name", character.getName());
        param.put("json_data", character.getJson_data());
        param.put("title_thumb", character.getTitle_thumb());

        // Same rule as CreateCharacterApi: only the exact string "female" maps to 1, and gender
        // must not be null.
        int sex =  gender.equals("female")? 1: 0;
        character.setSex(sex);
        param.put("sex", "" + sex);

        CreateUtils.trace(UpdateCharacterApi.this, "saveCharacter() " + getJsonData(param));

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), UpdateCharacterApi.this.constructApi(CHARACTER_UPDATE), UpdateCharacterApi.this.getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // 开始请求时触发
                if (callBack != null) callBack.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // 下载中触发
                if (callBack != null) callBack.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                CreateUtils.trace(UpdateCharacterApi.this, "saveCharacter() request success " + response.result);
                try {
                    JsonElement dataElement = parseData(response, false);

                    if (dataElement != null) {
                        if (_delegate != null) {

                            try {
                                // This is a new object parsed from the reply, not the character
                                // passed in; the passed object gets nothing back from the server.
                                characters character = mGson.fromJson(dataElement, characters.class);
                                character.syncIds();
                                if (TPUtil.isStrEmpty(character.getName())) {
                                    character.setName(Constants.DEFAULT_CHARACTER_NAME);
                                }
                                _delegate.onUpdateCharacterSuccess(character);
                            } catch (Exception e) {
                                e.printStackTrace();
                                _delegate.onUpdateCharacterServiceError();
                            }
                        }

                        // The raw callback gets onSuccess after the delegate whenever data was
                        // parsed. This holds even if the delegate path above reported a service
                        // error or no delegate is set.
                        if (callBack != null) callBack.onSuccess(response);
                    } else {
                        // When nothing is parsed, callBack gets neither onSuccess nor onFailure.
                        CreateUtils.trace(UpdateCharacterApi.this, "saveCharacter() request error nothing parsed.");

                        if (_delegate != null) {
                            _delegate.onUpdateCharacterServiceError();
                        } else {
                            parseError(response, false);
                        }

                    }
                } catch (Exception e) {
                    CreateUtils.trace(UpdateCharacterApi.this, "onSuccess parser error ");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CreateUtils.trace(UpdateCharacterApi.this, "onFailure() request failire " + msg + ", " + error);

                if (_delegate != null) {
                    _delegate.onUpdateCharacterNetworkError();
                }

                // Both listeners hear of a transport failure, the delegate first.
                if (callBack != null) callBack.onFailure(error, msg);
            }
        });

        return httpHandler;
    }
}
