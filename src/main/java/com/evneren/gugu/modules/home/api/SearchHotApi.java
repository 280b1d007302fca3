/*
 * Fetches the hot-search keywords with one request and passes the string list, or the failure
 * message, to an optional caller callback. No paging or stored state is involved: each
 * loadSearchHot call builds and sends a fresh request.
 */
package com.evneren.gugu.modules.home.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;

import java.util.List;

public class SearchHotApi extends AbsApi implements ISearchHotApi{
    private final String ACTION = "?m=Api&c=Search&a=search_panel";
    /**
     * Kept as the typed Activity because the list callback built in loadSearchHot is constructed
     * with it.
     */
    private Activity activity;
    public SearchHotApi(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public void loadSearchHot(@Nullable final IListCallback<String> callback) {
        Request.build(ACTION)
                .setMethod(0)
                .setRequestCallback(new SingleListTypeCallback<List<String>>(activity, "key_list") {
                    @Override
                    public void onSuccess(List<String> data) {
                        // The parameter is @Nullable, so with no callback the loaded list is
                        // simply dropped.
                        if (callback != null) {
                            callback.onGetListSuccess(data);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // As on success, a null callback means the failure message is ignored.
                        if (callback != null) {
                            callback.onGetListFail(msg);
                        }
                    }
                })
                .sendRequest();
    }
}
