/*
 * Loads the club home page data, sending version 2 as a URL parameter. On a successful result it
 * first saves the club id and the create_club_coins value into settings, then passes the data to
 * the caller's callback. A failed request calls the callback's error method instead.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ClubHomePageData;

import java.lang.ref.WeakReference;

public class ClubHomePageApi extends AbsApi {
    private static final String CLUB_HOME_PAGE = "?m=Api&c=Club&a=club_home_page";

    /**
     * Held weakly. mAct.get() is read when the request is sent and returns null if the activity
     * has already been collected.
     */
    private WeakReference<Activity> mAct;

    public ClubHomePageApi(Activity activity) {
        super(activity);
        mAct = new WeakReference<Activity>(activity);
    }

    public void clubHomePage(final IClubHomePageApiCallBack callBack) {
        Request.build(CLUB_HOME_PAGE)
                .setMethod(0)
                .addUrlParams("version", "2")
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // A response that arrives but is not a success saves nothing and calls
                        // neither callback method.
                        if (result.isSuccess()) {
                            ClubHomePageData data = result.getSuccess(ClubHomePageData.class);
                            // Settings are written before the callback runs, so code in the
                            // callback already sees the new club id and coin value.
                            SettingsManagement.setComicClubId(data.getClub_id());
                            SettingsManagement.user().put("create_club_coins", data.getCreate_club_coins());
                            if (callBack != null) {
                                callBack.onClubHomePageApiSucceed(data);
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception error, String message) {
                        if (callBack != null) {
                            callBack.onClubHomePageApiError();
                        }
                    }
                });
    }

    public interface IClubHomePageApiCallBack {
        void onClubHomePageApiSucceed(ClubHomePageData data);

        void onClubHomePageApiError();
    }
}
