/*
 * Posts recruitment settings to the server: type and content always, plus club id, work id and
 * tags when they are non-empty. On a successful result it shows a success toast and notifies the
 * listener; on failure it only notifies the listener. The four-argument initData delegates to the
 * five-argument one with tags set to null.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.ToastUtils;

/**
 * 设置招募等信息
 */
public class ComicClubEditRecruitApi extends AbsApi {

    private static final String ACTION = "?m=Api&c=Club&a=edit_recruit"; //设置招募等信息

    private ComicClubEditRecruitApiCallBack mCallBack;

    public ComicClubEditRecruitApi(Activity activity,
                                   ComicClubEditRecruitApiCallBack callBack) {
        super(activity);
        this.mCallBack = callBack;
    }

    public void initData(String clubId, String type, String content, String workId) {
        // Delegates with tags null, so the tags check below alone decides whether tags is sent.
        initData(clubId, type, content, workId, null);
    }

    /**
     * Kept in a field and replaced by each initData call.
     */
    private Request request;

    public void initData(String clubId, String type, String content, String workId, String tags) {
        // type and content are always added as body parameters, whatever their values.
        request =  Request.build(ACTION).setMethod(1)
                .addBodyParams("type", type)
                .addBodyParams("content", content);
        // Each optional field is added only when TPUtil.isStrEmpty reports it non-empty, so an
        // empty club id, work id or tags value is never sent.
        if (!TPUtil.isStrEmpty(clubId))
            request.addBodyParams("club_id", clubId);
        if (!TPUtil.isStrEmpty(workId))
            request.addBodyParams("work_id", workId);
        if (!TPUtil.isStrEmpty(tags))
            request.addBodyParams("tags", tags);
        request.sendRequest(new RequestCallback(getActivity()){
                                    @Override
                                    protected void onSuccess(ApiResult result) {
                                        // Toast and listener run only on a success flag; a result
                                        // that arrives without it triggers neither the success nor
                                        // the error callback.
                                        if (result.isSuccess()) {
                                            ToastUtils.show(R.string.create_publish_success);
                                            if (mCallBack != null)
                                                mCallBack.onComicClubEditRecruitApiSucceed();
                                        }
                                    }

                                    @Override
                                    protected void onFail(Exception error, String msg) {
                                        // The failure path shows no toast and passes no error
                                        // detail to the listener.
                                        if (mCallBack != null)
                                            mCallBack.onComicClubEditRecruitApiError();
                                    }
                                });
    }

    public interface ComicClubEditRecruitApiCallBack {
        void onComicClubEditRecruitApiSucceed();
        void onComicClubEditRecruitApiError();
    }
}
