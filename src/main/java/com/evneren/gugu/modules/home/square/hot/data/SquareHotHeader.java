/*
 * Holds the parts of the square's hot tab header: unread message data, a Scenarized block, banners
 * and regions.
 */
package com.evneren.gugu.modules.home.square.hot.data;

import com.evneren.gugu.modules.home.square.region.Region;

import java.util.List;

/**
 * 广场热门标签头部
 */

public class SquareHotHeader {

    public SquareMessage message;
    public Scenarized scenarized;
    public List<Banner> banners;
    public List<Region> regions;

}
