/*
 * Declares the callback contract for a package search, which reports a list of PackageList results
 * or a bare error; the constructor casts its Context to Activity, so it must be given one.
 */
package com.evneren.gugu.common.api.cloud;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.json2model.cloud.PackageList;

import java.util.List;

public class SearchPackageApi extends AbsApi {
    private Request mRequest;

    public interface ISearchPackageApiCallback {
        void onSearchPackageSucceed(List<PackageList> data);

        void onSearchPackageError();
    }

    public SearchPackageApi(Context ctx) {
        super((Activity) ctx);
    }
}
