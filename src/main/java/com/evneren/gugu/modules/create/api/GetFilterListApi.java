/*
 * Fetches the filter list from the server and hands it, parsed into FilterModel objects, to an
 * IGetFilterListApi listener. getFilterListApi only supplies the action path to getDetail, which
 * sends the caller's blocksize as a URL parameter. On success the filter_list field of the
 * response data is parsed and passed on. On failure only the error text reaches the listener.
 */
package com.evneren.gugu.modules.create.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.models.FilterModel;

import java.util.List;

public class GetFilterListApi extends AbsApi {

    private static String ACTION = "?m=Api&c=CloudPackage&a=get_filter_list";

    public GetFilterListApi(Activity act) {
        super(act);
    }

    public void getFilterListApi(int blocksize, final IGetFilterListApi callback) {
        getDetail(blocksize, ACTION, callback);
    }

    /**
     * 请求数据
     *
     * @param action   请求路径
     */
    private void getDetail(int blocksize, String action, final IGetFilterListApi callback) {
        // blocksize is sent as its decimal string, for example 20 becomes "20".
        Request.build(action).setMethod(0)
                .addUrlParams("blocksize", "" + blocksize)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // This expects the response data to be a JSON object holding filter_list;
                        // that field is turned back into JSON text and parsed by JSONHelper. The
                        // callback is used without a null check, so callers must pass one.
                        List<FilterModel> list = JSONHelper.getList(result.getData().getAsJsonObject().get("filter_list").toString(), FilterModel.class);
                        callback.onGetFilterListApiSuccess(list);
                    }

                    @Override
                    protected void onFail(Exception e, String exp) {
                        callback.onGetFilterListApiFail(exp);
                    }
                });
    }

    /**
     * Receives the parsed list on success, or on failure the message text without the exception.
     */
    public interface IGetFilterListApi {
        void onGetFilterListApiSuccess(List<FilterModel> list);

        void onGetFilterListApiFail(String errmsg);
    }

}
