/*
 * Requests prestige data from the Tribe endpoint and lets the supplied SingleTypeCallback deliver
 * it as a PrestigeValue. The static method builds a new Request for each call and keeps no state.
 */
package com.evneren.gugu.modules.prestige.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.prestige.api.vo.PrestigeValue;

public class GetMyPrestigeApi extends AbsApi {
    public GetMyPrestigeApi(Activity act) {
        super(act);
    }

    private static final String ACTION = "?m=Api&c=Tribe&a=my_fame_value";

    public static Request getMyPrestigeValue(SingleTypeCallback<PrestigeValue> callback) {
        return Request.build(ACTION).setMethod(0).sendRequest(callback);
    }
}
