/*
 * Sends a gift of coins and gems to another user with a POST to the gift_points endpoint, and
 * tells the caller only when the server accepts it. The reply is read as JMCommonData. An OK
 * status with data calls onGiftPoints, and an error_340 code is traced with the award-failure
 * string. Any other reply goes to parseError.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

public class ComicGiftPointsApi extends BaseApi {
    public static String GIFT_POINTS = "?m=Api&c=User&a=gift_points";
    /**
     * onGiftPoints passes nothing back; the caller learns only that the gift went through.
     */
    public interface ComicGiftPointsCallback {
        void onGiftPoints();
    }
    private Map<String, String> mParam = new HashMap<String, String>();
    public ComicGiftPointsApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler giftPoints(String coins, String gems, String authorId, final ComicGiftPointsCallback callBack) {
        // The three values are set both as body parameters and as JSON properties, with authorId
        // sent under to_user.
        RequestParams params = new RequestParams();
        params.addBodyParameter("coins", coins);
        params.addBodyParameter("gems", gems);
        params.addBodyParameter("to_user", authorId);

        JsonObject postData = new JsonObject();
        postData.addProperty("coins", coins);
        postData.addProperty("gems", gems);
        postData.addProperty("to_user", authorId);

        HttpHandler httpHandler = _callApi(HttpMethod.POST, params, constructApi(GIFT_POINTS), postData, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        CreateUtils.trace(ComicGiftPointsApi.this, "giftPoints() request success " + responseInfo.result);

                        JMCommonData list_data = JSONHelper.getObject(responseInfo.result , JMCommonData.class);

                        if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {

                            // An OK status with null data does nothing: neither the callback nor
                            // parseError runs.
                            if(list_data.getData()!=null){

                                if (callBack!=null) callBack.onGiftPoints();
                            }

                        } else {

                            // The error_340 case is only traced and skips parseError, so no
                            // generic error handling runs for it.
                            if(list_data != null && list_data.getData() != null && "error_340".equals(list_data.getData().getError_code())){
                                CreateUtils.trace(ComicGiftPointsApi.this, "giftPoints", _ctx.getResources().getString(R.string.ha_award_failure));
                            }else{
                                parseError(responseInfo, false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure is only traced. The callback has no failure method and
                        // is not called.
                        CreateUtils.trace(ComicGiftPointsApi.this, "giftPoints", _ctx.getResources().getString(R.string.common_api_failure));
                    }
                }
        );

        return httpHandler;
    }
}
