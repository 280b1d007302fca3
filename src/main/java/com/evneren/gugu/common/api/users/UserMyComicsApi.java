/*
 * Pages through the current user's own comics using one shared parameter map for page and
 * pagesize, starting at page 1 with 10 per page. getMyComics resets to page 1, and getMyComicsMore
 * calls pageAdd on the map. Both go through one private request method, whose flag decides whether
 * the parsed list is reported as a fresh load or as more data. Parse results, parse failures and
 * network failures each have their own callback method.
 */
package com.evneren.gugu.common.api.users;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.json2model.user.JMMyProdutionData;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.List;

public class UserMyComicsApi extends BaseApi {
    /************
     * 对象变量
     *****************/
    private boolean isMore;
    /**
     * Shared by every request from this object, and the page kept here is the one the next
     * load-more advances from.
     */
    private HashMap<String, String> mParam = new HashMap<String, String>();
    private static final String MY_COMICS = "?m=Api&c=Comic&a=my_comics";

    public UserMyComicsApi(Context ctx) {
        super(ctx);
        mParam.put("page", "1");
        mParam.put("pagesize", "10");


    }

    /**
     * 获取我的创作(作品的请求列表)
     */
    private HttpHandler getMyComics(final IUserMyComicsApiCallback mCallBack, final boolean isMore) {
        // The map is sent as GET parameters and as JSON data. No status field is checked, so any
        // reply that parses to a non-null JMMyProdutionData counts as success.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                constructApi(MY_COMICS), getJsonData(mParam), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(UserMyComicsApi.this, "result = " + responseInfo.result);
                        try {
                            JMMyProdutionData data = JSONHelper.fromJson(responseInfo.result, JMMyProdutionData.class);
                            // A null parse result and a thrown exception both go to
                            // onUserMyComicsGetDataError. onUserMyComicsGetDataFailure is used
                            // only for network failures.
                            if (data == null) {
                                if (mCallBack != null) {
                                    mCallBack.onUserMyComicsGetDataError();
                                }
                            } else {
                                if (mCallBack != null) {
                                    // The flag only picks which success method receives the list.
                                    // The list passed is data.getData() either way.
                                    if (!isMore) {
                                        mCallBack.onUserMyComicsGetDataSuccess(data.getData());
                                    } else {
                                        mCallBack.onUserMyComicsGetMoreDataSuccess(data.getData());
                                    }

                                }
                            }
                        } catch (Exception e) {
                            if (mCallBack != null) {
                                mCallBack.onUserMyComicsGetDataError();
                            }

                        }

                    }


                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (mCallBack != null) {
                            mCallBack.onUserMyComicsGetDataFailure();
                        }
                    }
                });
        return httpHandler;
    }

    public void getMyComics(IUserMyComicsApiCallback mCallBack) {
        // Resetting the page makes a refresh after load-mores start from the first page again.
        mParam.put("page", "1");
        getMyComics(mCallBack, false);
    }

    public void getMyComicsMore(IUserMyComicsApiCallback mCallBack) {
        // The page is advanced before the request is sent, and nothing here restores it
        // afterwards.
        pageAdd(mParam);
        getMyComics(mCallBack, true);
    }

    public interface IUserMyComicsApiCallback {
        /**
         * 返回我的创作数据
         */
        public void onUserMyComicsGetDataSuccess(List<Comics> data);

        /**
         * 返回多余的数据
         */
        public void onUserMyComicsGetMoreDataSuccess(List<Comics> data);

        /**
         * 数据回传失败
         */
        public void onUserMyComicsGetDataFailure();

        /**
         * 服务器返回的数据有问题
         */
        public void onUserMyComicsGetDataError();
    }

}
