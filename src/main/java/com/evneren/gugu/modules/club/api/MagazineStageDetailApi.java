/*
 * Fetches magazine instalment details through one of two actions, one for instalment info and one
 * for the displayed instalment. Both go through a shared private request method and produce the
 * same MagazineStageDetail type. The Activity is held weakly and passed to each RequestCallback.
 * On success, result.getSuccess(MagazineStageDetail.class) is passed straight through, and on
 * failure the message string is passed on.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.MagazineStageDetail;

import java.lang.ref.WeakReference;

public class MagazineStageDetailApi {

    private WeakReference<Activity> cacheAct;
    private static String ACTION_STAGE_INFO = "?m=Api&c=Magazine&a=instalments_info";
    private static String ACTION_DISPLAY_STAGE = "?m=Api&c=Magazine&a=instalments_display";

    public interface IMagazineStageDetail {
        void onGetMagazineStageDetailSuccess(MagazineStageDetail magazineStageDetail);

        void onGetMagazineStageDetailFail(String message);
    }

    public MagazineStageDetailApi(Activity activity) {
        this.cacheAct = new WeakReference<>(activity);
    }

    public void getDisplayStage(int instalmentsID, IMagazineStageDetail magazineStageDetail) {
        // instalmentsID is sent as its decimal string, so 5 becomes "5".
        getDetail(ACTION_DISPLAY_STAGE, instalmentsID, magazineStageDetail);
    }

    public void getStageInfo(int instalmentsID, IMagazineStageDetail magazineStageDetail) {
        getDetail(ACTION_STAGE_INFO, instalmentsID, magazineStageDetail);
    }


    /**
     * The callback is invoked without a null check, so a null listener throws when the response
     * arrives.
     */
    private void getDetail(String action, int stageID, final IMagazineStageDetail callback) {
        Request.build(action).setMethod(0)
                .addUrlParams("instalments_id", String.valueOf(stageID))
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        callback.onGetMagazineStageDetailSuccess(result.getSuccess(MagazineStageDetail.class));
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onGetMagazineStageDetailFail(msg);
                    }
                });
    }


    private Activity getActivity() {
        // Returns null when no reference is held or when the Activity has been collected, and
        // RequestCallback receives that null as it is.
        return cacheAct != null ? cacheAct.get() : null;
    }
}
