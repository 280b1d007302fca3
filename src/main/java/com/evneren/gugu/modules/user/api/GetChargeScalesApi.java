/*
 * Requests the diamond charge scales and hands either the parsed DiamondChargeScale or the failure
 * message to an IGetChargeScales listener; the activity for the RequestCallback is held weakly.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.DiamondChargeScale;

import java.lang.ref.WeakReference;

public class GetChargeScalesApi {
    private WeakReference<Activity> cacheAct;
    private static String ACTION = "?m=Api&c=UserRes&a=get_charge_scales";

    public GetChargeScalesApi(Activity act) {
        cacheAct = new WeakReference<>(act);
    }

    public void getChargeScales(IGetChargeScales iGetChargeScales) {
        getDetail(ACTION, iGetChargeScales);
    }

    private void getDetail(String action, IGetChargeScales iGetChargeScales) {
        Request.build(action).setMethod(0).sendRequest(new RequestCallback(getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                // Unlike the success handling in the other APIs here, there is no isSuccess or
                // null check: whatever getSuccess returns for DiamondChargeScale goes straight to
                // the listener.
                iGetChargeScales.onGetChargeScalesSuccess(result.getSuccess(DiamondChargeScale.class));
            }

            @Override
            protected void onFail(Exception e, String error) {
                iGetChargeScales.onGetChargeScalesFail(error);
            }
        });
    }

    /**
     * Returns null once the activity has been collected.
     */
    private Activity getActivity() {
        return cacheAct != null ? cacheAct.get() : null;
    }


    public interface IGetChargeScales {
        void onGetChargeScalesSuccess(DiamondChargeScale data);
        void onGetChargeScalesFail(String error);
    }
}
