/*
 * Requests the user's own package categories from the CloudPackage my_package_category action,
 * filtered by category id, sp_type and block size, and passes the parsed list to an IListCallback.
 * One Request is built on the first call and reused; each call adds its URL parameters and sends
 * the request.
 */
package com.evneren.gugu.modules.create.views.android.api;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.common.utils.JSONHelper;

import java.util.List;

public class MyPackageCategoryApi extends AbsApi {

    public static final int BLOCK_SIZE_GM = 1;
    public static final int BLOCK_SIZE_SMALL = 2;
    public static final int BLOCK_SIZE_BIG = 3;

    private final String MY_PACKAGE_CATEGORY = "?m=Api&c=CloudPackage&a=my_package_category";

    /**
     * ctx must be an Activity; any other Context fails the cast with ClassCastException.
     */
    public MyPackageCategoryApi(Context ctx) {
        super((Activity) ctx);
    }

    private Request request;

    /**
     * The callback object is created only on the first call, so it keeps the mCallBack passed
     * then; callbacks given on later calls are not used.
     */
    public void myPackageCategory(String categoryId, String spType, String blockSizeType, final IListCallback<MyPackageCategoryData> mCallBack) {
        if (request == null) {
            request = Request.build(MY_PACKAGE_CATEGORY).setMethod(0)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // The whole data payload is turned back into a JSON string and parsed
                            // into MyPackageCategoryData items, even when no callback is set.
                            List<MyPackageCategoryData> mAllMyPackageCategoryDatas = JSONHelper.getList(result.getData().toString(), MyPackageCategoryData.class);
                            if (mCallBack != null) {
                                mCallBack.onGetListSuccess(mAllMyPackageCategoryDatas);
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (mCallBack != null) {
                                mCallBack.onGetListFail(msg);
                            }
                        }
                    });
        }

        request.addUrlParams("category_id", categoryId)
                .addUrlParams("sp_type", spType)
                .addUrlParams("block_size", blockSizeType).sendRequest();
    }
}
