/*
 * Fetches the list of magazines shown for a club and forwards the parsed data to a listener fixed
 * at construction. initData stores the given id under the key club_id, sends a GET to the
 * magazine-user-list action and parses the reply as ComicClubMagaineShowList. An OK status passes
 * getData() to the listener. A parse exception becomes a service error, and a transport failure
 * becomes a network error.
 */
package com.evneren.gugu.modules.club.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.ComicClubMagaineShowList;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class ComicClubMagazineShowListApi extends BaseApi {

    private static final String ACTION = "?m=Api&c=Club&a=magazine_user_list";
    /**
     * Created once per instance, so repeated initData calls overwrite club_id in the same map.
     */
    private HashMap<String, String> mParam;
    /**
     * Used without a null check on every path below, so the listener given to the constructor must
     * be non-null.
     */
    private ComicClubMagaineShowListApiCallBack mCallBack;

    public interface ComicClubMagaineShowListApiCallBack {

        void onComicClubMagazineShowListApiSucceed(ComicClubMagaineShowList.ComicClubMagazineShowListData data);

        void onComicClubMagaineShowListApiServiceError();

        void onComicClubMagaineShowListApiNetworkError();

    }

    public ComicClubMagazineShowListApi(Context context, ComicClubMagaineShowListApiCallBack callBack) {
        super(context);
        mCallBack = callBack;
        mParam = new HashMap<String, String>();
    }

    public HttpHandler initData(String magine_id) {
        // The argument goes into the request under the key club_id.
        mParam.put("club_id", magine_id);
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
                getRequestParam(mParam, HttpRequest.HttpMethod.GET), constructApi(ACTION), getJsonData(mParam),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(this, "initData() request success " + responseInfo.result);
                        try {
                            ComicClubMagaineShowList comicClubMagaineShowList = JSONHelper.fromJson(responseInfo.result, ComicClubMagaineShowList.class);
                            CreateUtils.trace(this, "data = " + comicClubMagaineShowList);
                            // A null parse or a non-OK status reaches only parseError, and no
                            // listener method runs on that branch.
                            if (comicClubMagaineShowList != null && API.HTTP_STATUS_OK.equals(comicClubMagaineShowList.getStatus())) {
                                mCallBack.onComicClubMagazineShowListApiSucceed(comicClubMagaineShowList.getData());
                            } else {
                                parseError(responseInfo, true);
                            }
                        } catch (Exception e) {
                            // An exception from the success listener also lands here, and since
                            // this path has no notified flag, the listener then gets a service
                            // error as well.
                            CreateUtils.trace(this, "initData() parser error " + responseInfo.result);
                            mCallBack.onComicClubMagaineShowListApiServiceError();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        CreateUtils.trace(this, "initData() request fail " + s);
                        mCallBack.onComicClubMagaineShowListApiNetworkError();
                    }
                });

        return httpHandler;
    }

}
