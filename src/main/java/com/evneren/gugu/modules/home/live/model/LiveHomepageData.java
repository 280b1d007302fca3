/*
 * Groups the followed and recommended live data shown on the live home page.
 */
package com.evneren.gugu.modules.home.live.model;

import com.evneren.gugu.data.model.live.FollowLiveInfo;
import com.evneren.gugu.data.model.live.RecommendLiveInfo;

public class LiveHomepageData {
    public FollowLiveInfo followedLive;
    public RecommendLiveInfo recommendLive;
}
