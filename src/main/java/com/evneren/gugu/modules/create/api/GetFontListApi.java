/*
 * Fetches the font list from the server and hands it to an IGetFontListApi listener as
 * FontListDownLoadModel objects. getFontList passes the fixed action path to getDetail, which
 * sends the request with no parameters. On success the font_list field of the response data is
 * parsed. On failure the message text is forwarded.
 */
package com.evneren.gugu.modules.create.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.models.FontListDownLoadModel;

import java.util.List;

/**
 * 获取字体列表
 */

public class GetFontListApi extends AbsApi {

    private static String ACTION = "?m=Api&c=CloudPackage&a=get_font_list";

    public GetFontListApi(Activity act){
        super(act);
    }

    public void getFontList(final IGetFontListApi callback){
        getDetail(ACTION, callback);
    }

    /**
     * 请求数据
     *
     * @param action   请求路径
     */
    private void getDetail(String action, final IGetFontListApi callback) {
        Request.build(action).setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The response data must be a JSON object with a font_list field. Its JSON
                        // text is parsed into the model list, and the callback is called without a
                        // null check.
                        List<FontListDownLoadModel> list = JSONHelper.getList(result.getData().getAsJsonObject().get("font_list").toString(), FontListDownLoadModel.class);
                        callback.onGetFontListApiSuccess(list);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // The exception object is dropped here, and only the message string
                        // reaches the listener.
                        callback.onGetFontListApiFail(msg);
                    }
                });
    }

    public interface IGetFontListApi {
        void onGetFontListApiSuccess(List<FontListDownLoadModel> list);

        void onGetFontListApiFail(String errmsg);
    }

}
