/*
 * Fetches a club's member activity-contribution ranking through the shared Request builder and
 * hands it to a listener. The caller constructs the object with an activity and a listener, then
 * calls initData. On a successful parse, the response's top-level active value and rank are
 * wrapped in a new item and placed at the head of the member list before the listener gets that
 * list. A request failure goes to the error callback.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.club.model.ComicClubContribution;
import com.evneren.gugu.modules.club.model.ComicClubContribution.ComicClubContributionItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClubActiveContributeRankApi {

    private static final String ACTION = "?m=Api&c=Club&a=club_active_contribute_rank";

    public interface IClubActiveContributeRankApi {

        void onClubActiveContributeRankApiSuccess(List<ComicClubContributionItem> items);

        void onClubActiveContributeRankApiError();

    }

    private IClubActiveContributeRankApi mCallback;
    /**
     * Held weakly so this object does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> mAct;
    private Request comicRequest;

    public ClubActiveContributeRankApi(Activity ctx, IClubActiveContributeRankApi callBack) {
        mCallback = callBack;
        mAct = new WeakReference<>(ctx);

    }

    public void initData() {
        comicRequest = Request.build(ACTION)
                .sendRequest(new RequestCallback(mAct.get()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // When isSuccess() is false or the parsed model is null, neither listener
                        // method runs, so the caller gets no reply at all.
                        if (result.isSuccess()) {
                            ComicClubContribution comicClubContribution = result.getSuccess(ComicClubContribution.class);
                            if (comicClubContribution != null && mCallback != null) {
                                ComicClubContributionItem comicClubContributionItem = new ComicClubContributionItem();
                                comicClubContributionItem.setActive_value(comicClubContribution.getActive_value());
                                comicClubContributionItem.setActive_rank(comicClubContribution.getActive_rank());
                                // Inserting at index 0 shifts every member down one place, so a
                                // list of three members arrives with four entries, the first being
                                // the summary item; the model's own list is changed in place.
                                comicClubContribution.getMember_list().add(0, comicClubContributionItem);
                                mCallback.onClubActiveContributeRankApiSuccess(comicClubContribution.getMember_list());
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String error) {
                        if (mCallback != null)
                            mCallback.onClubActiveContributeRankApiError();
                    }
                });
    }
}
