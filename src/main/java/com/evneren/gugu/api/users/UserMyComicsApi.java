/*
 * Pages through a comics list and keeps the page number in one parameter map that lives as long as
 * the object. getMyComics resets page to "1" and reports through onUserMyComicsGetDataSuccess.
 * getMyComicsMore moves page with pageAdd and reports through onUserMyComicsGetMoreDataSuccess.
 * Both go through the private overload, which builds the GET parameters and the JSON from mParam.
 * Because mParam is shared, a refresh and a load-more in flight together both read and change the
 * same page value.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.user.JMMyProdutionData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.List;

public class UserMyComicsApi extends BaseApi {

    private static final String MY_COMICS = "?m=Api&c=Comic&a=my_comics";

    /**
     * Holds page and pagesize as strings. pagesize stays "10" and page starts at "1".
     */
    private HashMap<String, String> mParam = new HashMap<>();

    private boolean isMore;

    public interface IUserMyComicsApiCallback {

        void onUserMyComicsGetDataSuccess(List<comics> datas);

        void onUserMyComicsGetMoreDataSuccess(List<comics> datas);

        void onUserMyComicsGetDataFailure();

        void onUserMyComicsGetDataError();

    }

    public UserMyComicsApi(Context _ctx) {
        super(_ctx);
        mParam.put("page", "1");
        mParam.put("pagesize", "10");
    }

    /**
     * isMore decides which success callback receives the list and whether a failure rolls the page
     * back.
     */
    private HttpHandler getMyComics(final IUserMyComicsApiCallback mCallBack, final boolean isMore) {
        return _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), constructApi(MY_COMICS), getJsonData(mParam), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CreateUtils.trace(UserMyComicsApi.this, "result = " + responseInfo.result);
                try {
                    JMMyProdutionData data = JSONHelper.getObject(responseInfo.result, JMMyProdutionData.class);
                    // A body that does not parse into JMMyProdutionData is reported through
                    // onUserMyComicsGetDataError, kept apart from the transport failure callback.
                    if(data == null && mCallBack != null) {
                        mCallBack.onUserMyComicsGetDataError();
                        return;
                    }
                    if(mCallBack != null) {
                        if(!isMore) {
                            mCallBack.onUserMyComicsGetDataSuccess(data.getData());
                        } else {
                            mCallBack.onUserMyComicsGetMoreDataSuccess(data.getData());
                        }
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a failed load-more, subtracts one from page, so "3" becomes "2". A failed
                // first-page load leaves page at "1". A parse error does not roll the page back.
                if(isMore) {
                    mParam.put("page", String.valueOf(Integer.parseInt(mParam.get("page")) - 1));
                }
                if(mCallBack != null) {
                    mCallBack.onUserMyComicsGetDataFailure();
                }
            }
        });

    }

    public void getMyComics(IUserMyComicsApiCallback mCallBack) {
        // The reset comes before the call, so a refresh always asks for page 1 whatever earlier
        // load-mores did.
        mParam.put("page", "1");
        getMyComics(mCallBack, false);
    }

    public void getMyComicsMore(IUserMyComicsApiCallback mCallBack) {
        // pageAdd changes mParam before the request, and the same map then supplies that request's
        // parameters.
        pageAdd(mParam);
        getMyComics(mCallBack, true);
    }
}
