/*
 * Post detail response: the post plus the viewer's moderation permissions.
 */
package com.evneren.gugu.modules.region.domain;

/**
 * 区站帖子详情
 */
public class RegionPostInfoVal {

    public RegionPostVal info;
    public RegionInfoPostList.Permiss permiss;

}
