package com.evneren.gugu.data.model.home.recommend;

/**
 * A featured block of the recommend feed as the repository reads it: the block of the featured
 * page (fields, Content, Spec and ChannelInfo are that class's).
 */
public class FeaturedItem extends com.evneren.gugu.modules.home.featured.data.FeaturedItem {
}
