/*
 * Runs two club honor message calls. The first is a paged list, sent with version 1 and parsed
 * from "honor_list". The second clears the "new" tag on one message. Both requests are built once
 * in the constructor. refreshData and loadMoreData drive the list, and cancelNewTag adds its
 * parameters to the shared request and sends it.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.ClubHonorMsg;

import java.util.List;

public class ClubHonorMsgApi extends AbsApi {
    private static final String CLUB_HONOR_MSG_LIST = "?m=Api&c=Club&a=club_message_honor_list";
    private static final String CLUB_HONOR_MSG_CANCEL_NEW = "?m=Api&c=Club&a=cancel_message_honor_new_tag";

    private PagingRequest honorListRequest;
    private Request cancelNewTagRequest;

    public ClubHonorMsgApi(Activity activity, SingleTypeRefreshAndLoadMoreCallback<List<ClubHonorMsg>> honorListCallback, StatusCallback cancelNewTagCallback) {
        super(activity);

        if (honorListCallback != null) {
            // This rule is what lets the generic callback parse and stop paging. It is attached
            // only when a list callback is given.
            honorListCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ClubHonorMsg>>() {
                @Override
                public List<ClubHonorMsg> parseToTargetData(ApiResult result) {
                    // The anonymous TypeToken subclass keeps the generic element type
                    // List<ClubHonorMsg>, which a plain class literal cannot express to Gson.
                    return JSONHelper.fromJson(result.getData().getAsJsonObject().get("honor_list"), new TypeToken<List<ClubHonorMsg>>() {
                    }.getType());
                }

                @Override
                public boolean isNoMoreData(@Nullable List<ClubHonorMsg> targetData) {
                    // honorListRequest is assigned after this rule is made but before any response
                    // can call it. For example, with a page size of 15, a page of 4 messages ends
                    // paging.
                    return targetData == null || targetData.size() < honorListRequest.getPageSize();
                }
            });
        }
        honorListRequest = new PagingRequest(activity, CLUB_HONOR_MSG_LIST)
                .setMethod(0)
                .addUrlParams("version", "1")
                .setListener(honorListCallback);
        // The request is built once here and reused on every cancelNewTag call, with the same
        // callback each time.
        cancelNewTagRequest = Request.build(CLUB_HONOR_MSG_CANCEL_NEW)
                .setMethod(0)
                .setRequestCallback(cancelNewTagCallback);
    }

    public void refreshData() {
        honorListRequest.refresh();
    }

    public void loadMoreData() {
        honorListRequest.loadMore();
    }

    /**
     * Every call sets all five parameters before sending, so no key is skipped. type and spType
     * are sent as decimal strings.
     */
    public void cancelNewTag(String groupId, String magazineId, String workId, int type, int spType) {
        cancelNewTagRequest.addUrlParams("group_id", groupId)
                .addUrlParams("magazine_id", magazineId)
                .addUrlParams("work_id", workId)
                .addUrlParams("type", String.valueOf(type))
                .addUrlParams("sp_type", String.valueOf(spType))
                .sendRequest();
    }

}
