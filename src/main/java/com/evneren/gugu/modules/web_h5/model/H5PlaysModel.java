/*
 * Sends share requests for a drama and for a drama group to the Api/ChumanDrama endpoints. Each
 * method builds a request with method code 1 and a single body parameter, then sends it with a
 * callback whose success and failure handlers are empty, so callers get no result or error back.
 */
package com.evneren.gugu.modules.web_h5.model;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

public class H5PlaysModel extends AbsApi {
    private static final String API_M = "Api";
    private static final String API_C = "ChumanDrama";


    /**
     * Endpoint paths are built once from the module, controller and action names; SHARE_DRAMA is
     * public while the group path stays private.
     */
    public static final String SHARE_DRAMA                  = Request.constructApi(API_M, API_C, "share_drama");
    private static final String SHARE_DRAMA_SERIAL          = Request.constructApi(API_M, API_C, "share_drama_group");
    public H5PlaysModel(Activity context) {
        super(context);
    }
    /**
     * 分享剧本
     */
    public void shareDramaRequest(String dramaId){
        // The drama id is sent as the drama_id body parameter.
        Request.build(SHARE_DRAMA)
                .setMethod(1)
                .addBodyParams("drama_id", dramaId)
                .sendRequest(new AbsRequestCallback() {

                    @Override
                    protected void onSuccess(ApiResult result) {

                    }

                    @Override
                    protected void onFail(Exception e, String errorMsg) {

                    }
                });
    }

    /**
     * 分享剧本连载
     */
    public void shareDramaSerialRequest(String groupId){
        // Same as shareDramaRequest but sends group_id to the share_drama_group action.
        Request.build(SHARE_DRAMA_SERIAL)
                .setMethod(1)
                .addBodyParams("group_id", groupId)
                .sendRequest(new AbsRequestCallback() {

                    @Override
                    protected void onSuccess(ApiResult result) {

                    }

                    @Override
                    protected void onFail(Exception e, String errorMsg) {

                    }
                });
    }

}
