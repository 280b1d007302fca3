/*
 * Converts user recommendations from the data layer into the home live module's RecommendUserInfo
 * objects and keeps the resulting list in a final field.
 */
package com.evneren.gugu.modules.comment.model;

import com.evneren.gugu.modules.home.live.model.RecommendUserInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserData {
    public final List<RecommendUserInfo> recommendUserInfos;

    public RecommendUserData(List<RecommendUserInfo> recommendUserInfos) {
        this.recommendUserInfos = recommendUserInfos;
    }

    /**
     * Builds a new list in input order, with one item per element. The nickname maps to name, the
     * recommendation reason becomes firstInfo and the text becomes secondInfo. An empty input
     * gives an empty list, and a null input throws NullPointerException in the loop.
     */
    public static RecommendUserData transform(List<com.evneren.gugu.data.model.user.RecommendUserInfo> recs) {
        final List<RecommendUserInfo> recommendUserInfos = new ArrayList<>();
        for (com.evneren.gugu.data.model.user.RecommendUserInfo rec : recs) {
            final RecommendUserInfo recommendUserInfo = new RecommendUserInfo();
            recommendUserInfo.userId = rec.userId;
            recommendUserInfo.avatar = rec.avatar;
            recommendUserInfo.name = rec.nickname;
            recommendUserInfo.firstInfo = rec.recommendReason;
            recommendUserInfo.secondInfo = rec.text;
            recommendUserInfo.identityLevel = rec.identityLevel;
            recommendUserInfo.identityDesc = rec.identityDesc;
            recommendUserInfos.add(recommendUserInfo);
        }
        return new RecommendUserData(recommendUserInfos);
    }
}
