/*
 * Pairs a region's profile with its banner list in one object.
 */
package com.evneren.gugu.modules.region.domain;

/**
 * 区站信息实体
 */

public class RegionOfficialInfo {

    public RegionInfoVal info;
    public RegionInfoBannerVal banner;

}
