package com.evneren.gugu.common.utils;

/**
 * The shared-base name of {@link com.evneren.gugu.utils.PullToRefreshUtil}.
 */
public class PullToRefreshUtil extends com.evneren.gugu.utils.PullToRefreshUtil {
}
