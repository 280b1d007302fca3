/*
 * Fetches the character list from the server's character_list_new endpoint and hands the parsed
 * characters to a callback object. The three requests share one parameter map, so the paging state
 * lives there: refresh resets the page to 0, loadMore adds one before sending, and getCharacters
 * sends whatever page is current. Each request runs the reply through the inherited parseData and
 * maps each entry of its "characters" array to a characters object with Gson. Each request reports
 * its list through its own callback method, while network failures and unparsable data go to two
 * shared error callbacks.
 */
package com.evneren.gugu.api.diy;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.characters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CharacterListApi extends BaseApi {

    /**
     * Receives the results of all three requests. Each handler checks it for null only when the
     * reply arrives, so a delegate swapped in with setDelegate while a request is pending gets
     * that request's result.
     */
    private ICharacterListCallback _delegate;
    public static String CHARACTER_LIST = "?m=Api&c=Comic&a=character_list_new";
    /**
     * Sent as the pagesize parameter, as a string like every value in mParam.
     */
    private static final String PER_PAGE = "100";
    /**
     * Request parameters shared by all three requests. The "page" entry is the paging state: it
     * starts at "0" and loadMore reads it back with Integer.parseInt, so it must stay a decimal
     * string.
     */
    private Map<String, String> mParam = new HashMap<>();

    /**
     * Only getCharacters calls onCharacterListSuccess, only refresh calls onRefresh and only
     * loadMore calls onLoadMore; the two error methods are shared by all three requests.
     */
    public interface ICharacterListCallback {

        public void onCharacterListNetworkError();
        public void onCharacterListServiceError();
        public void onCharacterListSuccess(ArrayList<characters> characters);

        public void onLoadMore(ArrayList<characters> characters);
        public void onRefresh(ArrayList<characters> characters);

    }

    public CharacterListApi(Context ctx, ICharacterListCallback delegate) {
        super(ctx);
        mParam.put("page", "0");
        mParam.put("pagesize", PER_PAGE);
        this._delegate = delegate;
    }

    public ICharacterListCallback getDelegate() {
        return _delegate;
    }

    public void setDelegate(ICharacterListCallback delegate) {
        this._delegate = delegate;
    }

    /**
     * Requests the page currently stored in mParam without changing it. After two loadMore calls
     * it therefore fetches page 2 again, not page 0.
     */
    public HttpHandler getCharacters() {
        CreateUtils.trace(CharacterListApi.this, "getCharacters() " + getJsonData(mParam));
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), CharacterListApi.this.constructApi(CHARACTER_LIST), CharacterListApi.this.getJsonData(mParam), new RequestCallBack<String>() {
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
                CreateUtils.trace(CharacterListApi.this, "getCharacters() request success " + response.result);

                try {
                    // parseData returns null when the reply carries no usable data; that case goes
                    // to the else branch below.
                    JsonElement dataElement = parseData(response, false);

                    if (dataElement != null) {
                        // With no delegate the list is never built and nothing is reported.
                        if (_delegate != null) {
                            try {

                                ArrayList<characters> characterList = new ArrayList<characters>();
                                JsonObject object = dataElement.getAsJsonObject();

                                // A missing or non-array "characters" field is not an error: the
                                // delegate then gets an empty list.
                                if (object.get("characters") != null) {
                                    JsonElement charactersElm = object.get("characters");
                                    if (charactersElm.isJsonArray()) {
                                        JsonArray charactersArr = charactersElm.getAsJsonArray();

                                        for (int i = 0; i < charactersArr.size(); i ++) {
                                            JsonElement elm = charactersArr.get(i);
                                            characters ch = mGson.fromJson(elm, characters.class);
                                            // A character whose json_data is null makes the equals
                                            // check below throw, which discards the whole list and
                                            // reports a service error instead.
                                            ch.syncIds();
                                            // characters still holding placeholder data are skipped
                                            if (!ch.getJson_data().equals("tmp"))
                                                characterList.add(ch);
                                        }
                                    }
                                }

                                // Called even when the list is empty.
                                _delegate.onCharacterListSuccess(characterList);
                            } catch (Exception e) {
                                // Any exception while building the list, such as data that is not
                                // a JSON object, discards the partial list and reports a service
                                // error.
                                e.printStackTrace();
                                _delegate.onCharacterListServiceError();
                            }
                        }
                    } else {
                        CreateUtils.trace(CharacterListApi.this, "getCharacters() request error nothing parsed.");

                        if (_delegate != null) {
                            _delegate.onCharacterListServiceError();
                        } else {
                            // Without a delegate the failure goes to the inherited parseError
                            // instead.
                            parseError(response, false);
                        }

                    }
                } catch (Exception e) {
                    // Exceptions that escape the branches above, such as one thrown by parseData
                    // or by an error callback, are only traced here; the delegate hears nothing
                    // more.
                    CreateUtils.trace(CharacterListApi.this, "getCharacters() onSuccess parser error ");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CreateUtils.trace(CharacterListApi.this, "onFailure() request failire " + msg + ", " + error);

                if (_delegate != null) {
                    // Transport failures from the HTTP layer arrive here, not in onSuccess.
                    _delegate.onCharacterListNetworkError();
                }
            }
        });

        return httpHandler;
    }

    /**
     * Resets paging to page 0 before sending, so a following loadMore asks for page 1. Unlike
     * getCharacters, this path neither calls syncIds nor drops entries whose json_data is "tmp",
     * so the refreshed list can contain placeholder characters.
     */
    public HttpHandler refresh() {
        mParam.put("page", "0");
        CreateUtils.trace(CharacterListApi.this, "getCharacters() " + getJsonData(mParam));
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), CharacterListApi.this.constructApi(CHARACTER_LIST), CharacterListApi.this.getJsonData(mParam), new RequestCallBack<String>() {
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
                CreateUtils.trace(CharacterListApi.this, "getCharacters() request success " + response.result);

                try {
                    JsonElement dataElement = parseData(response, false);

                    if (dataElement != null) {
                        if (_delegate != null) {

                            try {

                                ArrayList<characters> characterList = new ArrayList<characters>();
                                JsonObject object = dataElement.getAsJsonObject();

                                if (object.get("characters") != null) {
                                    JsonElement charactersElm = object.get("characters");
                                    if (charactersElm.isJsonArray()) {
                                        JsonArray charactersArr = charactersElm.getAsJsonArray();

                                        for (int i = 0; i < charactersArr.size(); i ++) {
                                            JsonElement elm = charactersArr.get(i);
                                            characters ch = mGson.fromJson(elm, characters.class);
                                            characterList.add(ch);
                                        }
                                    }
                                }

                                // The refreshed list goes to onRefresh, not
                                // onCharacterListSuccess.
                                _delegate.onRefresh(characterList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                _delegate.onCharacterListServiceError();
                            }
                        }
                    } else {
                        CreateUtils.trace(CharacterListApi.this, "getCharacters() request error nothing parsed.");

                        if (_delegate != null) {
                            _delegate.onCharacterListServiceError();
                        } else {
                            parseError(response, false);
                        }

                    }
                } catch (Exception e) {
                    CreateUtils.trace(CharacterListApi.this, "refresh onSuccess parser error ");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (_delegate != null) {
                    _delegate.onCharacterListNetworkError();
                }
            }
        });

        return httpHandler;
    }

    /**
     * Advances the page before the request is sent and never rolls it back, so a failed load still
     * moves the page on. For example, with page "0" the first call sends page 1 and leaves "1" in
     * mParam, even if that request fails.
     */
    public HttpHandler loadMore() {
        Integer page_size = Integer.parseInt(mParam.get("page"));
        mParam.put("page", "" + (page_size + 1));

        CreateUtils.trace(CharacterListApi.this, "getCharacters() " + getJsonData(mParam));
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), CharacterListApi.this.constructApi(CHARACTER_LIST), CharacterListApi.this.getJsonData(mParam), new RequestCallBack<String>() {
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
                CreateUtils.trace(CharacterListApi.this, "getCharacters() request success " + response.result);

                try {
                    JsonElement dataElement = parseData(response, false);

                    if (dataElement != null) {
                        if (_delegate != null) {

                            try {

                                ArrayList<characters> characterList = new ArrayList<characters>();
                                JsonObject object = dataElement.getAsJsonObject();

                                if (object.get("characters") != null) {
                                    JsonElement charactersElm = object.get("characters");
                                    if (charactersElm.isJsonArray()) {
                                        JsonArray charactersArr = charactersElm.getAsJsonArray();

                                        for (int i = 0; i < charactersArr.size(); i ++) {
                                            JsonElement elm = charactersArr.get(i);
                                            characters ch = mGson.fromJson(elm, characters.class);
                                            // As in refresh, entries are added without syncIds or
                                            // the "tmp" filter.
                                            characterList.add(ch);
                                        }
                                    }
                                }

                                // Only this page's entries are passed; earlier pages are not
                                // included.
                                _delegate.onLoadMore(characterList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                _delegate.onCharacterListServiceError();
                            }
                        }
                    } else {
                        CreateUtils.trace(CharacterListApi.this, "getCharacters() request error nothing parsed.");

                        if (_delegate != null) {
                            _delegate.onCharacterListServiceError();
                        } else {
                            parseError(response, false);
                        }

                    }
                } catch (Exception e) {
                    CreateUtils.trace(CharacterListApi.this, "loadmore onSuccess parser error ");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (_delegate != null) {
                    // Network failures on any of the three requests share this single callback, so
                    // the delegate cannot tell which request failed.
                    _delegate.onCharacterListNetworkError();
                }
            }
        });

        return httpHandler;
    }

}
