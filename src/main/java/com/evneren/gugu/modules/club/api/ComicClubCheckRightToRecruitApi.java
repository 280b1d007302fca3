/*
 * Sends a request asking whether a club may recruit for a given type, and passes the parsed
 * ComicClubSwitchAllowInviteData, or a bare error signal, to the listener given at construction.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.club.model.ComicClubSwitchAllowInviteData;

/**
 * 查询俱乐部是否有权限招募等
 */
public class ComicClubCheckRightToRecruitApi extends AbsApi {

    private static final String ACTION = "?m=Api&c=Club&a=check_right_to_recruit"; //查询俱乐部是否有权限招募

    private ComicClubCheckRightToRecruitApiCallBack mCallBack;

    public ComicClubCheckRightToRecruitApi(Activity activity,
                                           ComicClubCheckRightToRecruitApiCallBack callBack) {
        super(activity);
        this.mCallBack = callBack;
    }

    public void initData(String type, String clubId) {
        // type and club_id travel as URL parameters, and SingleTypeCallback parses the response
        // into ComicClubSwitchAllowInviteData before onSuccess runs.
        Request.build(ACTION).setMethod(0)
                .addUrlParams("type", type)
                .addUrlParams("club_id", clubId)
                .sendRequest(new SingleTypeCallback<ComicClubSwitchAllowInviteData>(getActivity()) {
                    @Override
                    public void onSuccess(ComicClubSwitchAllowInviteData data) {
                        if (mCallBack != null)
                            mCallBack.onComicClubCheckRightToRecruitApiSucceed(data);
                    }

                    @Override
                    public void onFail(String statusCode) {
                        if (mCallBack != null)
                            mCallBack.onComicClubCheckRightToRecruitApiError();
                    }
                });
    }

    public interface ComicClubCheckRightToRecruitApiCallBack {
        void onComicClubCheckRightToRecruitApiSucceed(ComicClubSwitchAllowInviteData data);
        void onComicClubCheckRightToRecruitApiError();
    }
}
