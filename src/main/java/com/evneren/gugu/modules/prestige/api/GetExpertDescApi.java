/*
 * Sends a request for the expert description text and hands it, typed as a String, to the supplied
 * SingleTypeCallback. The static method works without constructing the class.
 */
package com.evneren.gugu.modules.prestige.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;

public class GetExpertDescApi extends AbsApi {


    public GetExpertDescApi(Activity act){
        super(act);
    }

    private static final String ACTION = "?m=Api&c=Tribe&a=get_expert_desc";

    public static Request getExpertDesc(SingleTypeCallback<String> callback){

        return Request.build(ACTION).setMethod(0).sendRequest(callback);

    }
}
