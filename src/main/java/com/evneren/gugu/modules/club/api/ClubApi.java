/*
 * Static helpers that each build and send one club request and return the Request to the caller:
 * manage info, quitting a club, and the member list. quitClub puts club_id in the body with
 * setMethod(1). The other two put it in the URL with setMethod(0).
 */
package com.evneren.gugu.modules.club.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.data.model.club.ClubHomePageData;
import com.evneren.gugu.data.model.club.ComicClubMember;

import java.util.List;

public class ClubApi {
    private static final String GET_CLUB_MANAGE_INFO = "?m=Api&c=Club&a=get_manage_info"; //获取公会管理信息
    private static final String QUIT_CLUB = "?m=Api&c=Club&a=quit_club"; //退出公会
    private static final String GET_MEMBER_LIST = "?m=Api&c=Club&a=get_member_list"; //获取成员列表

    public static Request getClubManageInfo(String clubId, SingleTypeCallback<ClubHomePageData> callback) {
        return Request.build(GET_CLUB_MANAGE_INFO)
                .setMethod(0)
                .addUrlParams("club_id", clubId)
                .sendRequest(callback);
    }

    public static Request quitClub(String clubId, StatusLoadingCallback callback) {
        return Request.build(QUIT_CLUB)
                .setMethod(1)
                .addBodyParams("club_id", clubId)
                .sendRequest(callback);
    }

    public static Request getClubMemberList(String clubId, SingleListTypeCallback<List<ComicClubMember>> callback) {
        // The list parameter name is cleared before sending. A null callback throws a
        // NullPointerException here, so no request is sent.
        callback.setListParamName(null);
        return Request.build(GET_MEMBER_LIST)
                .setMethod(0)
                .addUrlParams("club_id", clubId)
                .sendRequest(callback);
    }
}
