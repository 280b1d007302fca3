/*
 * Declares only a callback contract for package info results, a success call carrying a
 * PackageList and an error call; the constructor requires an Activity context.
 */
package com.evneren.gugu.modules.create.views.android.api;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.json2model.cloud.PackageList;

public class PackageInfoStaticApi extends AbsApi {

    public PackageInfoStaticApi(Context context) {
        super((Activity) context);
    }

    public interface IPackageInfoStaticApiCallBack {
        void onPackageInfoStaticSucceed(PackageList data);

        void onPackageInfoStaticError();
    }
}
