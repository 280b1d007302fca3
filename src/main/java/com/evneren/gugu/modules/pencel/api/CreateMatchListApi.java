/*
 * Fetches the list of active matches and hands the parsed CreateMatchData to a callback. The
 * request is built lazily on the first getMatchList call and reused afterwards, so each later call
 * just sends the same request again.
 */
package com.evneren.gugu.modules.pencel.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.pencel.model.CreateMatchData;

import java.lang.ref.WeakReference;

public class CreateMatchListApi {
    private final WeakReference<Activity> cacheAct;
    private Request request;
    private static final String MATCH_LIST="?m=Api&c=ComicCreate&a=get_active_match_list";

    public CreateMatchListApi(Activity activity){
        this.cacheAct = new WeakReference<>(activity);
    }

    /**
     * The callback is bound only when the request is first built. Later calls resend that request,
     * results still go to the first callback, and the new argument is not used.
     */
    public void getMatchList(final ICreateMatchListCallback callback){
        if(request == null){
            request = Request.build(MATCH_LIST)
                    .setRequestCallback(new RequestCallback(cacheAct.get()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // Replies not marked successful are dropped without calling
                            // onMatchListFail.
                            if(result.isSuccess()){
                                // The whole success payload is mapped onto one CreateMatchData
                                // object, which may be null if the callback is null-checked but
                                // the payload is not.
                                CreateMatchData success = result.getSuccess(CreateMatchData.class);
                                if(callback!=null){
                                    callback.onMatchListSuccess(success);
                                }
                            }

                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if(callback!=null){
                                callback.onMatchListFail(e,msg);
                            }
                        }
                    });
        }
        request.sendRequest();
    }

    public interface ICreateMatchListCallback{
        void onMatchListSuccess(CreateMatchData data);
        void onMatchListFail(Exception e,String des);
    }
}
