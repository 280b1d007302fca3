/*
 * Turns a list of LiveAnchor records into RecommendUserInfo cards, one per anchor and in the same
 * order. firstInfo holds at most the first two live tags, separated by a space. secondInfo joins
 * the formatted fan count and live count with fixed label text.
 */
package com.evneren.gugu.modules.home.live.model;

import com.evneren.gugu.data.model.live.LiveAnchor;
import com.evneren.gugu.module.live.LiveNumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserWrapper {
    public List<RecommendUserInfo> userList;

    /**
     * anchorList must not be null, since the for-each loop in parseAnchor throws on null. An empty
     * list gives an empty userList.
     */
    public static RecommendUserWrapper create(List<LiveAnchor> anchorList) {
        RecommendUserWrapper wrapper = new RecommendUserWrapper();
        wrapper.parseAnchor(anchorList);
        return wrapper;
    }

    private void parseAnchor(List<LiveAnchor> anchorList) {
        userList = new ArrayList<>();
        for (LiveAnchor anchor : anchorList) {
            RecommendUserInfo userInfo = new RecommendUserInfo();
            userInfo.avatar = anchor.avatar;
            userInfo.userId = anchor.userId;
            userInfo.name = anchor.nickname;
            userInfo.identityLevel = anchor.identityLevel;
            if (anchor.liveTags != null && anchor.liveTags.size() > 0) {
                StringBuilder tag = new StringBuilder();
                // Example: tags a, b and c give maxCount 2, so the result is "a b". A single tag a
                // gives "a" with no trailing space.
                int maxCount = Math.min(2, anchor.liveTags.size());
                for (int i = 0; i < maxCount; i++) {
                    tag.append(anchor.liveTags.get(i));
                    if (i < maxCount - 1) {
                        tag.append(" ");
                    }
                }
                userInfo.firstInfo = tag.toString();
            } else {
                // No tags gives an empty string rather than null.
                userInfo.firstInfo = "";
            }
            userInfo.secondInfo = LiveNumberFormatter.formatW(anchor.fansTotal)
                    + "粉丝，" + LiveNumberFormatter.formatW(anchor.liveTotal) + "场直播";
            userList.add(userInfo);
        }
    }
}
