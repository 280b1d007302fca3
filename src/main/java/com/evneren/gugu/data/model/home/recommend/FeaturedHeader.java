package com.evneren.gugu.data.model.home.recommend;

/**
 * The head of the recommend feed as the repositories read it: the featured page's header (fields,
 * Banner and Entry are that class's).
 */
public class FeaturedHeader extends com.evneren.gugu.modules.home.featured.data.FeaturedHeader {
}
