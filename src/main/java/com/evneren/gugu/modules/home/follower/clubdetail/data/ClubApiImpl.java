/*
 * Implements the club API on top of the app's request layer. Follow and unfollow send one-off
 * requests keyed by club id and answer through Callback with a boolean, while club info is fetched
 * and parsed into a ClubInfoVO. Activity pages go through a single FlowPageRequest that is built
 * in the constructor and shared by both page queries. That request reads its last ID through
 * mFlowPageLastID from mLastClubId. A first-page query resets that ID to null and calls refresh(),
 * while a next-page query stores the caller's lastId and calls loadMore().
 */
package com.evneren.gugu.modules.home.follower.clubdetail.data;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClubApiImpl extends AbsApi implements ClubApi {
    /**
     * Configured on the paging request and also returned by activitiesPageSize, so both always
     * report the same number.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Null for a first-page query, otherwise the lastId argument of the latest next-page query. It
     * holds the caller's lastId, not the clubId argument.
     */
    private String mLastClubId = null;
    /**
     * Reads the field at the moment it is asked, so updates to mLastClubId take effect without
     * rebuilding the paging request.
     */
    private final IFlowPageLastID mFlowPageLastID = new IFlowPageLastID() {
        @Override
        public String getLastID() {
            return mLastClubId;
        }
    };

    private FlowPageRequest mPagingRequest;

    public ClubApiImpl(Activity activity) {
        super(activity);

        // Built once from the AbsApi activity, and reused by both page queries rather than created
        // per call.
        mPagingRequest = new FlowPageRequest(getActivity(), "?m=Api&c=HomePage&a=get_club_log_list", mFlowPageLastID);
        mPagingRequest.setPageSize(PAGE_SIZE);
    }


    @Override
    public void followClub(@NonNull final String clubId, @NonNull final Callback callback) {
        Request.build("?m=Api&c=Club&a=follow_club")
                .addUrlParams("club_id", clubId)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The follow_success event carrying the club id is posted on EventBus only
                        // when the result succeeds, and before the caller is told true.
                        if(result.isSuccess()) {
                            WeiboEvent event = new WeiboEvent();
                            event.type = "follow_success";
                            event.data = clubId;
                            EventBus.getDefault().post(event);

                            callback.onSuccess(true);
                        }
                        else
                            callback.onSuccess(false);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Transport failures collapse to false and drop both the exception and the
                        // message, so callers cannot tell them apart from a server refusal.
                        callback.onSuccess(false);
                    }
                });
    }

    @Override
    public void unFollowClub(@NonNull final String clubId, @NonNull final Callback callback) {
        Request.build("?m=Api&c=Club&a=unfollow_club")
                .addUrlParams("club_id", clubId)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The un_follow_success event is posted for every server response,
                        // including ones where isSuccess is false. Only the callback value depends
                        // on the result.
                        WeiboEvent event = new WeiboEvent();
                        event.type = "un_follow_success";
                        event.data = clubId;
                        EventBus.getDefault().post(event);

                        if(result.isSuccess())
                            callback.onSuccess(true);
                        else
                            callback.onSuccess(false);
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onSuccess(false);
                    }
                });
    }

    @Override
    public void clearNewSate(@NonNull String planId, @NonNull Callback callback) {

    }

    @Override
    public void queryClubInfo(@NonNull String clubId, @NonNull final QueryCallback callback) {
        Request.build("?m=Api&c=Club&a=get_out_club_info")
                .setMethod(0)
                .addUrlParams("club_id", clubId)
                .setRequestCallback(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            // The data element must be a JSON object. It is turned back into a
                            // string and parsed by JSONHelper into ClubInfoVO.
                            String json = result.getData().getAsJsonObject().toString();
                            ClubInfoVO userInfo = JSONHelper.fromJson(json, ClubInfoVO.class);
                            callback.onSuccess(userInfo);
                        } else {
                            callback.onFailed(result.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onFailed(msg);
                    }
                })
                .sendRequest();
    }

    @Override
    public void queryActivitiesFirstPage(@NonNull String clubId, @NonNull final LoadListCallback callback) {
        // Reset before refresh so the provider yields null for the first page. Otherwise it would
        // still return the ID left by an earlier next-page call.
        mLastClubId = null;
        mPagingRequest.setLastIDRul(mFlowPageLastID);
        // club_id is added to the shared request on every call.
        mPagingRequest.addUrlParams("club_id", clubId);
        // Only onRefreshSuccess forwards results, matching the refresh() call below. Load-more
        // results delivered to this listener are dropped.
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    // Takes the list element under data, turns it back into a string and parses it
                    // into ClubActivitiesVO items.
                    List<ClubActivitiesVO> works = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), ClubActivitiesVO.class);
                    callback.onSuccess(works);
                } else {
                    callback.onFailed(result.getMessage().getMessage());
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {

            }

            @Override
            public void onFail(Exception e, String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onFinally() {

            }
        });

        mPagingRequest.refresh();
    }

    @Override
    public void queryActivitiesNextPage(@NonNull String clubId, @NonNull String lastId, @NonNull final LoadListCallback callback) {
        // Stored so the provider returns the caller's lastId when loadMore builds the request.
        mLastClubId = lastId;
        mPagingRequest.setLastIDRul(mFlowPageLastID);
        mPagingRequest.addUrlParams("club_id", clubId);
        // Mirrors the first-page listener: only onLoadMoreSuccess forwards results, paired with
        // the loadMore() call below.
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {

            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    List<ClubActivitiesVO> works = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), ClubActivitiesVO.class);
                    callback.onSuccess(works);
                } else {
                    callback.onFailed(result.getMessage().getMessage());
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onFinally() {

            }
        });
        mPagingRequest.loadMore();
    }

    @Override
    public int activitiesPageSize() {
        return PAGE_SIZE;
    }
}
