package com.evneren.gugu.module.friend.circleofconcern.adapter;

import com.evneren.gugu.module.subscribe.view.RecommendUserView;

/**
 * What the circle of concern list does when a recommended user's avatar, follow or unfollow
 * button is tapped; the same actions as the recommend user row of the subscribe page.
 */
public interface OnActionListener extends RecommendUserView.OnActionListener {
}
