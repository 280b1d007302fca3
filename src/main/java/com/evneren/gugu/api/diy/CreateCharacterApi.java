/*
 * Creates a new character on the server from a name and a sex, with placeholder content, and
 * passes the stored character parsed from the reply to a callback object. createCharacter posts
 * the parameters. The response handler maps the data with Gson, runs syncIds and fills in a
 * default name when the server returns none. Network failures and unparsable or unmappable replies
 * are reported through two separate error callbacks.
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

public class CreateCharacterApi extends BaseApi {

    private ICreateCharacterCallback _delegate;
    public static String CHARACTER_ADD = "?m=Api&c=Comic&a=character_add";
    public static int SEX_CODE_MALE = 0;
    /**
     * These codes match what createCharacter sends: 1 for "female", 0 otherwise.
     */
    public static int SEX_CODE_FEMALE = 1;

    public interface ICreateCharacterCallback {

        public void onCreateCharacterNetworkError();
        public void onCreateCharacterServiceError();
        public void onCreateCharacterSuccess(characters character);
    }

    public CreateCharacterApi(Context ctx, ICreateCharacterCallback delegate) {
        super(ctx);
        this._delegate = delegate;
    }

    public ICreateCharacterCallback getDelegate() {
        return _delegate;
    }

    public void setDelegate(ICreateCharacterCallback delegate) {
        this._delegate = delegate;
    }

    /**
     * gender must not be null, since equals is called on it before the request is sent.
     */
    public HttpHandler createCharacter (final String name, final String gender) {
        HashMap<String, String> param = new HashMap<>();
        param.put("name", name);
        // New characters are created with "tmp" as json_data and title_thumb.
        // CharacterListApi.getCharacters skips characters whose json_data equals "tmp", so a
        // character created here is left out of that list until its json_data is changed.
        param.put("json_data", "tmp");
        param.put("title_thumb", "tmp");

        // Only the exact, case-sensitive string "female" gives 1; "Female", "male" or anything
        // else gives 0.
        int sex =  gender.equals("female")? 1: 0;
        param.put("sex", "" + sex);

        CreateUtils.trace(CreateCharacterApi.this, "createCharacter() params " + getJsonData(param));

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), CreateCharacterApi.this.constructApi(CHARACTER_ADD), CreateCharacterApi.this.getJsonData(param), new RequestCallBack<String>() {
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
                CreateUtils.trace(CreateCharacterApi.this, "createCharacter() request success " + response.result);
                try {
                    JsonElement dataElement = parseData(response, false);

                    if (dataElement != null) {
                        if (_delegate != null) {

                            try {
                                // The data element itself is mapped to a characters object. A
                                // reply Gson cannot map throws here and is reported as a service
                                // error.
                                characters character = mGson.fromJson(dataElement, characters.class);
                                character.syncIds();
                                // An empty name from the server is replaced with
                                // Constants.DEFAULT_CHARACTER_NAME before the delegate sees it.
                                if (TPUtil.isStrEmpty(character.getName())) {
                                    character.setName(Constants.DEFAULT_CHARACTER_NAME);
                                }
                                _delegate.onCreateCharacterSuccess(character);
                            } catch (Exception e) {
                                e.printStackTrace();
                                _delegate.onCreateCharacterServiceError();
                            }
                        }
                    } else {
                        CreateUtils.trace(CreateCharacterApi.this, "createCharacter() request error nothing parsed.");

                        if (_delegate != null) {
                            _delegate.onCreateCharacterServiceError();
                        } else {
                            // Without a delegate the failure goes to the inherited parseError
                            // instead.
                            parseError(response, false);
                        }

                    }
                } catch (Exception e) {
                    CreateUtils.trace(CreateCharacterApi.this, "onSuccess parser error ");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (_delegate != null) {
                    // The failure is traced only when a delegate is set.
                    CreateUtils.trace(CreateCharacterApi.this, "createCharacter() resquest failure. " + msg + ", " + error);
                    _delegate.onCreateCharacterNetworkError();
                }
            }
        });

        return httpHandler;
    }

}
